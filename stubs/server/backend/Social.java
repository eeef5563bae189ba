/*
 * Part of the backend stand-in (see Backend.java): profile, follow, private message and "me" list routes.
 */
package backend;

class Social {

	static void register() {
	}
}
