/*
 * Server stand-in routes of area C: case discussions, the case folder, the schedule.
 */
package server;

class CaseRoutes {
	static void register(DoctorServer srv) {
	}
}
