package com.rennotia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rennotia.entity.LoginInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.CacheManager;

/**
 * Base of the job tests: the app's singletons start empty in each test, the backend stand-in is up (the test
 * run starts it outside Robolectric's sandbox, so tests reach it only through its routes), and helpers wait for
 * the server's answers and follow started screens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTestBase {

	@Before
	public void resetSingletons() throws Exception {
		for (String[] f : new String[][] { { "com.rennotia.util.CacheManager", "cacheManager" },
				{ "com.rennotia.database.DBManager", "manager" }, { "com.rennotia.util.BIToast", "toast" } }) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds (server answers arrive on it), failing after 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Lets pending requests finish: idles until no request has been answered for a moment. */
	public static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a backend route directly (for set-up), returning the reply's data text. */
	public static String call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		InputStream in = c.getInputStream();
		JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		return reply.getString("data");
	}

	/** The running server (started for the test run outside the test's class loader); its lock holds its routes. */
	public static Object server() throws Exception {
		java.lang.reflect.Field running = ClassLoader.getSystemClassLoader().loadClass("backend.Backend")
				.getDeclaredField("running");
		running.setAccessible(true);
		return running.get(null);
	}

	/** Registers a new user on the server and logs in as the app does (cached user and saved login), returning it. */
	public static UserInfo loggedInUser(String prefix) throws Exception {
		String name = prefix + System.nanoTime() % 100000000;
		call("http://api.example/index.php?s=/home/user/register", "username=" + name + "&password=123456");
		String data = call("http://app.example/index.php?s=/home/user/login", "username=" + name + "&password=123456");
		UserInfo user = new BIJsonResolve().resolveSingle(data, UserInfo.class);
		CacheManager.getInstance().setUserInfo(user, RuntimeEnvironment.getApplication());
		LoginInfo login = new LoginInfo();
		login.setId(user.getUid());
		login.setName(name);
		login.setPwd("123456");
		login.setRememberpwd(true);
		new BIPreferences(RuntimeEnvironment.getApplication(), "login_info").setLoginInfo(login);
		return user;
	}

	/** The most recent screen started from the activity with the given class, or null. */
	public static Intent started(Activity from, Class<?> type) {
		Intent found = null;
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				found = i;
			}
		}
		return found;
	}

	/** Opens the screen an intent names, as the app would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(View v) {
		assertTrue(v.isEnabled() && v.getVisibility() == View.VISIBLE);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
