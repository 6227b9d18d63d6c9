/*
 * Server stand-in routes of area F1: the new home's feeds, update check, site search, in-site messages.
 */
package server;

class HomeRoutes {
	static void register(DoctorServer srv) {
	}
}
