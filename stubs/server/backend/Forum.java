/*
 * Part of the backend stand-in (see Backend.java): forum routes (boards, posts, likes, comments, floor replies, bookmarks, reports, writing).
 */
package backend;

class Forum {

	static void register() {
	}
}
