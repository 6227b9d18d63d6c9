/*
 * Server stand-in routes of area H1: follow-up patients, chat, bookings, fees, clinic hours, profile.
 */
package server;

class FollowUpRoutes {
	static void register(DoctorServer srv) {
	}
}
