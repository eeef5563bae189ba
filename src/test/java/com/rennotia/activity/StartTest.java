/*
 * Robolectric tests of app start-up. The splash screen sends a first launch through the swipe
 * guide to login. A later launch, with start_count set to 2 in preferences, goes to the main
 * screen, which opens the privacy-password lock when an enabled password is stored. The third test
 * checks the main screen's network flag after a connectivity broadcast, the double-back exit and
 * the installed crash handler. Preferences are written before each activity is built because
 * setup() runs that activity's creation at once.
 */
package com.rennotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.rennotia.JobTestBase.started;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.rennotia.entity.PrivacyPasswordInfo;
import com.rennotia.util.BICrashHandler;
import com.rennotia.util.BIPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsGuideThenLogin() {
		// setup() runs create, start and resume, so any screen the splash starts during them is
		// already recorded by the shadow.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent guide = shadowOf(splash).getNextStartedActivity();
		assertEquals(LeadingActivity.class.getName(), guide.getComponent().getClassName());

		LeadingActivity leading = Robolectric.buildActivity(LeadingActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) leading.findViewById(R.id.leading_viewpager);
		// The pager jumps to its last page without smooth scrolling; the idle lets it lay the
		// pages out so that getChildAt finds them.
		int last = pager.getAdapter().getCount() - 1;
		pager.setCurrentItem(last, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Every laid-out child's image is clicked because which child holds the last page is not
		// fixed; the check below needs only one of these clicks to have started login.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.item_leading_image).performClick();
		}
		Intent login = shadowOf(leading).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("main", login.getStringExtra("flag"));
	}

	@Test
	public void laterLaunchWithPrivacyPasswordShowsLock() {
		// A start count of 2 makes this a later launch, so the splash skips the guide.
		new BIPreferences(RuntimeEnvironment.getApplication(), "start_count").setData_int("start_count", 2);
		PrivacyPasswordInfo info = new PrivacyPasswordInfo();
		info.isOpen = true;
		info.pwd = "1234";
		new BIPreferences(RuntimeEnvironment.getApplication(), "PrivacyPassword").setPrivacyPasswordInfo(info);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Intent lock = started(activity, PrivacyPasswordActivity.class);
		// The lock must receive 3; the default 0 would only come back if the extra were missing.
		assertEquals(3, lock.getIntExtra("flag", 0));
	}

	@Test
	public void mainScreenTracksNetworkExitsOnDoubleBackAndHasCrashHandler() {
		// Robolectric creates the application before the test body runs, so the handler has to be
		// in place by then.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BICrashHandler);
		new BIPreferences(RuntimeEnvironment.getApplication(), "start_count").setData_int("start_count", 2);
		// paused and resumed once, as when another screen was on top, so the app tracks it
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the broadcast should clear the flag; the idle delivers the
		// broadcast on the main looper first.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(PFApplication.isNetWork);

		// The first back press only shows the toast and leaves the activity running; the second
		// one finishes it.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.BIMainActivity_001), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
