/*
 * Server stand-in routes of area E: tools, drugs, examinations, calculations, downloads.
 */
package server;

class ToolRoutes {
	static void register(DoctorServer srv) {
	}
}
