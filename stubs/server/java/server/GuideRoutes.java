/*
 * Server stand-in routes of area D: guides, literature search, journals, manuals, atlas.
 */
package server;

class GuideRoutes {
	static void register(DoctorServer srv) {
	}
}
