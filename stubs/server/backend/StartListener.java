/*
 * Part of the backend stand-in (see Backend.java): starts it once when a test run begins, so the README's
 * test command needs nothing else; it stops when the test JVM exits.
 */
package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		Backend.start();
	}
}
