/*
 * Server stand-in routes of area G: talent questions and answers, points.
 */
package server;

class TalentRoutes {
	static void register(DoctorServer srv) {
	}
}
