/*
 * Server stand-in routes of area F2: consultations and round tables.
 */
package server;

class ConsultRoutes {
	static void register(DoctorServer srv) {
	}
}
