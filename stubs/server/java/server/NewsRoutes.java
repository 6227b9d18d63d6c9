/*
 * Server stand-in routes of area B: news, community, research, lectures, ShiGuang, meetings.
 */
package server;

class NewsRoutes {
	static void register(DoctorServer srv) {
	}
}
