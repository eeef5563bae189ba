/*
 * Part of the backend stand-in (see Backend.java): record tab routes (banners, categories, sports and food tasks, articles).
 */
package backend;

class Records {

	static void register() {
	}
}
