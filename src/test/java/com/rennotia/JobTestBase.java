package com.rennotia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennotia.activity.MainActivity;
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

	private static final String LOGIN = "http://app.example/index.php?s=/home/user/login";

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

	/** Calls a backend route directly (for set-up), returning the whole reply {ret, msg, data}. */
	public static JSONObject reply(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		InputStream in = c.getInputStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Calls a backend route directly (for set-up), returning the reply's data text. */
	public static String call(String url, String form) throws Exception {
		return reply(url, form).getString("data");
	}

	/** The body of a plain GET of the url (a page or a served file). */
	public static byte[] read(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The running server (started for the test run outside the test's class loader); its lock holds its routes. */
	public static Object server() throws Exception {
		java.lang.reflect.Field running = ClassLoader.getSystemClassLoader().loadClass("backend.Backend")
				.getDeclaredField("running");
		running.setAccessible(true);
		return running.get(null);
	}

	/** Registers a new user on the server (password 123456), returning its name. */
	public static String registered(String prefix) throws Exception {
		String name = prefix + System.nanoTime() % 100000000;
		call("http://api.example/index.php?s=/home/user/register", "username=" + name + "&password=123456");
		return name;
	}

	/** The user as the server's login route gives it now (stats computed at the call); the app is not told. */
	public static JSONObject stats(String name) throws Exception {
		return new JSONObject(call(LOGIN, "username=" + name + "&password=123456"));
	}

	/** Registers a new user on the server and returns it as its login gives it; the app stays logged out. */
	public static UserInfo registeredUser(String prefix) throws Exception {
		return new BIJsonResolve().resolveSingle(stats(registered(prefix)).toString(), UserInfo.class);
	}

	/** Registers a new user on the server and logs in as the app does (cached user and saved login), returning it. */
	public static UserInfo loggedInUser(String prefix) throws Exception {
		UserInfo user = registeredUser(prefix);
		CacheManager.getInstance().setUserInfo(user, RuntimeEnvironment.getApplication());
		LoginInfo login = new LoginInfo();
		login.setId(user.getUid());
		login.setName(user.getNickname()); // a new user's nickname is the name it registered
		login.setPwd("123456");
		login.setRememberpwd(true);
		new BIPreferences(RuntimeEnvironment.getApplication(), "login_info").setLoginInfo(login);
		return user;
	}

	/**
	 * The most recent screen started with the given class, or null; it reads (and empties) the one queue of started
	 * screens, so from may be the activity that started it or the application.
	 */
	public static Intent started(ContextWrapper from, Class<?> type) {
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

	/**
	 * Taps a view of the screen (a row or a tile) and opens the screen that must start from it, letting its first
	 * requests finish.
	 */
	public static <T extends Activity> T tapToOpen(Activity screen, int tapped, Class<T> type) throws Exception {
		tap(screen.findViewById(tapped));
		Intent intent = started(screen, type);
		assertNotNull(type.getSimpleName() + " started", intent);
		T opened = open(intent);
		settle();
		return opened;
	}

	/** MainActivity as a later launch of the app opens it, on the given tab. */
	public static MainActivity mainOn(int tab) {
		return mainOn(tab, false);
	}

	/** MainActivity as the app opens it after login, on the given tab (a radio button: it checks itself). */
	public static MainActivity mainOn(int tab, boolean firstLaunch) {
		new BIPreferences(RuntimeEnvironment.getApplication(), "start_count").setData_int("start_count", firstLaunch ? 0 : 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main.findViewById(tab));
		settle();
		return main;
	}

	/** Clicks the shown row at the position of a laid-out list, as a finger would. */
	public static void clickItem(AdapterView<?> list, int position) {
		settle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown dialog whose message text passes the test, or null. */
	public static Dialog shownDialog(Predicate<String> message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView msg = (TextView) d.findViewById(R.id.dialog_orientation_msg);
			if (d.isShowing() && msg != null && message.test(msg.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(View v) {
		assertTrue(v.isEnabled() && v.getVisibility() == View.VISIBLE);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture file of the given size, as the gallery would hand one over. */
	public static File picture(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.rgb(70, 130, 180));
		File file = File.createTempFile("gallery", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// ---- set-up through the server's routes

	/** Checks the user in for today on the server. */
	public static void checkIn(UserInfo user) throws Exception {
		call("http://api.example/index.php?s=/home/addons/execute/_addons/checkin/_controller/checkin/_action/check_in",
				"uid=" + user.getUid() + "&content=");
	}

	/** Adds a symptom of this name (at most eight characters) to the catalogue, returning its zid. */
	public static String newSymptom(String name) throws Exception {
		return new JSONObject(call("http://app.example/index.php?s=/face/zhengzhuang/addZheng",
				"name=" + URLEncoder.encode(name, "UTF-8"))).getString("zid");
	}

	/** Writes a post by uid on the server, in the board forumId (empty: none), returning its id. */
	public static String newPost(String uid, String forumId, String title) throws Exception {
		return new JSONObject(call("http://forum-app.example/index.php?s=/forum/index/doEdit", "uid=" + uid
				+ (forumId.isEmpty() ? "" : "&forum_id=" + forumId) + "&title=" + URLEncoder.encode(title, "UTF-8")
				+ "&content=" + URLEncoder.encode("<p>" + title + "</p>", "UTF-8"))).getString("id");
	}
}
