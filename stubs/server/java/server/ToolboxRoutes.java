/*
 * Server stand-in routes of area H2: the follow-up toolbox, patient education and follow-up plans.
 */
package server;

class ToolboxRoutes {
	static void register(DoctorServer srv) {
	}
}
