/*
 * Part of the backend stand-in (see Backend.java): health statistics, rankings and level routes.
 */
package backend;

class Stats {

	static void register() {
	}
}
