/*
 * Part of the backend stand-in (see Backend.java): home tab routes (check-in, relapse, ejaculation log, symptoms).
 */
package backend;

class Home {

	static void register() {
	}
}
