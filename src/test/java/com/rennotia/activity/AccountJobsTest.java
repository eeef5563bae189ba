/*
 * Drives the account screens against the running backend. Users are set up by direct route calls;
 * the test then opens screens with Robolectric, taps their views and follows the intents they
 * start. Each test checks toasts, saved preferences, the user cache, broadcasts and what the
 * server returns afterwards. Results between screens are handed over by hand with receiveResult,
 * because Robolectric does not deliver them. mainScreen holds the controller of the last
 * MainActivity built by launch, so fromMe and the update test can pause and resume it; launch must
 * run before either uses it.
 */
package com.rennotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.rennotia.JobTestBase;
import com.rennotia.database.DBManager;
import com.rennotia.entity.LoginInfo;
import com.rennotia.entity.PrivacyPasswordInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.CacheManager;

/** Account jobs: register, log in, silent re-login, log out, privacy password, update, settings, feedback, push bind. */
public class AccountJobsTest extends JobTestBase {

	/**
	 * Posting a name and password to this route returns the user as the server stores it now,
	 * which is how saved profile edits are checked.
	 */
	private static final String LOGIN = "http://app.example/index.php?s=/home/user/login";
	/**
	 * Set only by launch(int); fromMe calls pause on it, so using fromMe before any launch would
	 * throw.
	 */
	private ActivityController<MainActivity> mainScreen;

	// Login -> Register (for result) -> Login filled -> login -> profile editor -> saved on the server -> Main
	@Test
	public void registerFillsLoginThenProfileIsCompleted() throws Exception {
		LoginActivity login = openLogin("main");
		tap(login.findViewById(R.id.pf_login_register));
		// The register screen is started for a result; the request code must be 1000, and the same
		// intent is used later to hand the result back to login.
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1000, toRegister.requestCode);
		RegisterActivity register = open(toRegister.intent);
		// The remainder keeps at most eight digits so each run registers a fresh name; for
		// example, a nanoTime of 1234567890123 gives reg67890123.
		String name = "reg" + System.nanoTime() % 100000000;
		type(register, R.id.activity_register_name_ed, name);
		type(register, R.id.activity_register_password_ed, "secret7");
		type(register, R.id.activity_register_re_password_ed, "secret7");
		tap(register.findViewById(R.id.activity_register_btn));
		// waitFor keeps idling the main looper until the server's reply arrives and the register
		// screen finishes itself.
		waitFor(register::isFinishing);
		// Handing the register result to login fills its name and password fields; the two asserts
		// below depend on this.
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		assertEquals(name, text(login, R.id.pf_login_edit_name));
		assertEquals("secret7", text(login, R.id.pf_login_edit_pwd));

		tap(login.findViewById(R.id.pf_login_join));
		waitFor(login::isFinishing);
		// started drains the login screen's started queue and keeps the last editor intent; the
		// extra asks the editor to show the head picture.
		Intent toEditor = started(login, UserInfoEditorAcitvity.class);
		assertTrue(toEditor.getBooleanExtra("isShowHead", false));
		UserInfoEditorAcitvity editor = open(toEditor);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.user_info_head).getVisibility());
		assertEquals(name, text(editor, R.id.user_info_nickname));
		// An empty nickname is refused with a toast before any request is sent.
		type(editor, R.id.user_info_nickname, "");
		tap(editor.findViewById(R.id.titlebar_layout_right));
		assertEquals(editor.getString(R.string.user_info_editor_nickname_null), ShadowToast.getTextOfLatestToast());

		type(editor, R.id.user_info_nickname, "新人");
		type(editor, R.id.user_info_age, "26");
		// click, not tap, because tap also asserts that the view is enabled and visible.
		click(editor.findViewById(R.id.user_info_male));
		tap(editor.findViewById(R.id.user_info_province));
		ShadowActivity.IntentForResult toCity = shadowOf(editor).getNextStartedActivityForResult();
		CitySelectActivity city = open(toCity.intent);
		ListView list = (ListView) city.findViewById(R.id.pull_to_refresh_shop_goods_list);
		// getView builds a row without layout; position 1 with id 1 picks the list's second entry,
		// and the line after hands the choice back to the editor.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(editor).receiveResult(toCity.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		String province = text(editor, R.id.user_info_province);
		assertEquals(list.getAdapter().getItem(1), province);
		tap(editor.findViewById(R.id.titlebar_layout_right));
		waitFor(editor::isFinishing);
		// The extra defaults to true, so a missing extra fails the assert just as a true value
		// would.
		assertFalse(started(editor, MainActivity.class).getBooleanExtra("isShowPriPwd", true));

		// The server's copy is checked through the login route with the new password; the male
		// button is stored as sex 1.
		JSONObject stored = new JSONObject(call(LOGIN, "username=" + name + "&password=secret7"));
		assertEquals("新人", stored.getString("nickname"));
		assertEquals("1", stored.getString("sex"));
		assertEquals("26", stored.getString("age"));
		assertEquals(province, stored.getString("pos_province"));
		assertEquals("新人", CacheManager.getInstance().getUserInfo().getNickname());
	}

	// Log in, the saved login prefills the next Login screen only when remembered; the agreement shows the asset
	@Test
	public void logInRemembersPasswordAndShowsAgreement() throws Exception {
		// The user exists only on the server; the app has not logged in.
		String name = registered("acct");
		LoginActivity login = openLogin("main");
		type(login, R.id.pf_login_edit_name, name);
		type(login, R.id.pf_login_edit_pwd, "123456");
		((CheckBox) login.findViewById(R.id.pf_login_edit_remember_pwd)).setChecked(false);
		tap(login.findViewById(R.id.pf_login_join));
		waitFor(login::isFinishing);
		// Even the success path reports through a toast, and its text is checked here.
		assertEquals(login.getString(R.string.pf_login_err_accqui), ShadowToast.getTextOfLatestToast());
		assertFalse(started(login, MainActivity.class).getBooleanExtra("isShowPriPwd", true));
		UserInfo user = CacheManager.getInstance().getUserInfo();
		assertEquals(name, user.getNickname());
		// The saved login keeps the user's id even without a remembered password.
		assertEquals(user.getUid(), new BIPreferences(app(), "login_info").getLoginInfo().getId());

		LoginActivity again = openLogin("main");
		// The saved name prefills the field; the password stays empty because remember was off.
		assertEquals(name, text(again, R.id.pf_login_edit_name));
		assertEquals("", text(again, R.id.pf_login_edit_pwd));
		type(again, R.id.pf_login_edit_pwd, "123456");
		((CheckBox) again.findViewById(R.id.pf_login_edit_remember_pwd)).setChecked(true);
		tap(again.findViewById(R.id.pf_login_join));
		waitFor(again::isFinishing);
		LoginActivity third = openLogin("main");
		// After a login with remember checked, a third login screen is prefilled with the
		// password.
		assertEquals("123456", text(third, R.id.pf_login_edit_pwd));

		tap(third.findViewById(R.id.pf_login_user_agreement));
		UserAgreementActivity agreement = open(started(third, UserAgreementActivity.class));
		// The agreement screen shows text that starts with the expected heading.
		assertTrue(text(agreement, R.id.user_agreement).startsWith("用户协议"));
	}

	// Opening the app logs in again silently with the saved login and caches the server's current user
	@Test
	public void openingHomeLogsInSilently() throws Exception {
		// loggedInUser puts the user in the cache and saves the login, as a real login would.
		UserInfo user = loggedInUser("relog");
		// Renaming on the server without telling the app means only a fresh silent login can bring
		// the new nickname into the cache.
		call("http://app.example/index.php?s=/home/user/editInfo",
				"uid=" + user.getUid() + "&nickname=" + URLEncoder.encode("改过", "UTF-8"));
		MainActivity main = launch();
		// Passes once the silent login's reply has replaced the cached user.
		waitFor(() -> "改过".equals(CacheManager.getInstance().getUserInfo().getNickname()));
		settle();
		// settle lets the other start requests finish first, so a late redirect to login would
		// also be caught.
		assertNull(started(main, LoginActivity.class));
	}

	// Me -> Settings -> log out; the next start's silent login fails -> Login pwdIsNull
	@Test
	public void logOutThenNextStartAsksForPassword() throws Exception {
		UserInfo user = loggedInUser("out");
		MainActivity main = launch();
		settle();
		SettingActivity settings = fromMe(main, R.id.myself_layout_setting, SettingActivity.class);
		// The log-out row starts login with flag main and finishes both Settings and MainActivity.
		tap(settings.findViewById(R.id.act_setting_cancel_account));
		assertEquals("main", started(settings, LoginActivity.class).getStringExtra("flag"));
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		LoginInfo saved = new BIPreferences(app(), "login_info").getLoginInfo();
		assertEquals("", saved.getPwd());
		// The user's row must also be gone from the local database.
		for (Object row : DBManager.getInstace(app()).query(UserInfo.class)) {
			assertFalse(user.getUid().equals(((UserInfo) row).getUid()));
		}
		// Logging out unbinds push, which shows up as an unbind broadcast.
		assertTrue(broadcast(FrontiaPushMessageReceiver.METHOD_UNBIND));

		// Each poll drains the started queue, so find keeps every intent in seen; checking the
		// queue afresh on each poll would lose intents drained earlier.
		MainActivity next = launch();
		List<Intent> seen = new ArrayList<Intent>();
		waitFor(() -> find(next, seen, LoginActivity.class.getName()) != null);
		Intent relogin = find(next, seen, LoginActivity.class.getName());
		// With no saved password the silent login fails, and login is opened with flag pwdIsNull.
		assertEquals("pwdIsNull", relogin.getStringExtra("flag"));
		LoginActivity login = open(relogin);
		assertEquals(saved.getName(), text(login, R.id.pf_login_edit_name));
		assertEquals("", text(login, R.id.pf_login_edit_pwd));
	}

	// Settings checkbox sets the password (flag 2), unchecking turns it off, the row turns it off (flag 1)
	@Test
	public void privacyPasswordSetAndTurnedOff() throws Exception {
		loggedInUser("lock");
		SettingActivity settings = fromMe(launch(), R.id.myself_layout_setting, SettingActivity.class);
		CheckBox box = (CheckBox) settings.findViewById(R.id.act_setting_open_privacy_password);
		click(box);
		Intent toSet = started(settings, PrivacyPasswordActivity.class);
		// Checking the box opens the password screen in set mode, flag 2.
		assertEquals(2, toSet.getIntExtra("flag", 0));
		PrivacyPasswordActivity set = open(toSet);
		keys(set, "1234");
		// The first four digits only ask for a repeat; the repeat saves the password and finishes
		// the screen.
		assertEquals(set.getString(R.string.privacy_pwd_again), ShadowToast.getTextOfLatestToast());
		keys(set, "1234");
		assertTrue(set.isFinishing());
		assertPrivacy(true, "1234");
		// A freshly opened Settings reads the saved state, so the box shows checked without
		// opening the password screen.
		settings = open(new Intent(app(), SettingActivity.class)); // reopened: the box shows on, nothing opens
		box = (CheckBox) settings.findViewById(R.id.act_setting_open_privacy_password);
		assertTrue(box.isChecked());
		assertNull(started(settings, PrivacyPasswordActivity.class));
		click(box);
		// Unchecking turns the password off with no screen, and the old code 1234 stays saved.
		assertPrivacy(false, "1234");

		click(box);
		set = open(started(settings, PrivacyPasswordActivity.class));
		keys(set, "5678");
		keys(set, "5678");
		assertPrivacy(true, "5678");
		tap(settings.findViewById(R.id.act_setting_privacy_password));
		Intent toClose = started(settings, PrivacyPasswordActivity.class);
		// The password row opens the screen with flag 1; here the current code is entered twice,
		// and afterwards the password is off but still saved.
		assertEquals(1, toClose.getIntExtra("flag", 0));
		PrivacyPasswordActivity close = open(toClose);
		keys(close, "5678");
		keys(close, "5678");
		assertTrue(close.isFinishing());
		assertPrivacy(false, "5678");
	}

	// A later start with the password on locks (flag 3); wrong code toasts, right code opens; forgot -> login -> off
	@Test
	public void lockAtStartAndForgottenPassword() throws Exception {
		loggedInUser("forgot");
		// The password is switched on directly in preferences, skipping the set screen.
		PrivacyPasswordInfo on = new PrivacyPasswordInfo();
		on.isOpen = true;
		on.pwd = "2468";
		new BIPreferences(app(), "PrivacyPassword").setPrivacyPasswordInfo(on);

		Intent toLock = started(launch(), PrivacyPasswordActivity.class);
		// A start count of 2 makes MainActivity start the lock screen with flag 3.
		assertEquals(3, toLock.getIntExtra("flag", 0));
		PrivacyPasswordActivity lock = open(toLock);
		keys(lock, "1357");
		assertEquals(lock.getString(R.string.privacy_pwd_wrong), ShadowToast.getTextOfLatestToast());
		// A wrong code only toasts; the lock stays open until the right code finishes it.
		assertFalse(lock.isFinishing());
		keys(lock, "2468");
		assertTrue(lock.isFinishing());

		// Start count 1 also leads to the lock screen.
		lock = open(started(launch(1), PrivacyPasswordActivity.class)); // the second start, prompt shown, locks too
		tap(lock.findViewById(R.id.privacy_forget_pwd));
		ShadowActivity.IntentForResult toLogin = shadowOf(lock).getNextStartedActivityForResult();
		// Forgot starts login for a result with flag privacy_password, and the password field
		// starts empty.
		assertEquals("privacy_password", toLogin.intent.getStringExtra("flag"));
		LoginActivity login = open(toLogin.intent);
		assertEquals("", text(login, R.id.pf_login_edit_pwd));
		type(login, R.id.pf_login_edit_pwd, "123456");
		tap(login.findViewById(R.id.pf_login_join));
		waitFor(login::isFinishing);
		// A successful login from this flag returns result code 1000.
		assertEquals(1000, shadowOf(login).getResultCode());
		// Handing the result back finishes the lock and turns the password off, also clearing the
		// saved code.
		shadowOf(lock).receiveResult(toLogin.intent, 1000, shadowOf(login).getResultIntent());
		assertTrue(lock.isFinishing());
		assertPrivacy(false, "");
	}

	// The silent check at start offers the server's version; sure downloads the APK and asks to install it;
	// Settings checks on demand and then shows the version line
	@Test
	public void updateOfferedDownloadedAndInstalled() throws Exception {
		loggedInUser("update");
		MainActivity main = launch();
		// The version check at start shows the update dialog once the server's version reply
		// arrives.
		waitFor(() -> updateDialog() != null);
		String url = CacheManager.getInstance().getVersionInfo().getUrl();
		// The download lands at this fixed path; it is deleted in finally so the next run starts
		// without it.
		File apk = new File("/sdcard/pornfree/download/pornfree.apk");
		try {
			// The left button accepts the update and starts the download.
			tap(updateDialog().findViewById(R.id.dialog_orientation_left));
			List<Intent> seen = new ArrayList<Intent>();
			// The install intent is started only when the download completes.
			waitFor(() -> find(main, seen, Intent.ACTION_VIEW) != null);
			Intent install = find(main, seen, Intent.ACTION_VIEW);
			settle();
			find(main, seen, Intent.ACTION_VIEW);
			// After settling, a second drain adds any late intents to seen, so the count proves
			// the install was started once.
			assertEquals(1, seen.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).count()); // installed once
			assertEquals(Uri.fromFile(apk), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The served file's Content-Length is compared with the downloaded file's length, so a
			// partial download fails.
			HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
			assertTrue(served.getContentLengthLong() > 0);
			assertEquals(served.getContentLengthLong(), apk.length());
			served.disconnect();
		} finally {
			apk.delete();
		}

		SettingActivity settings = fromMe(main, R.id.myself_layout_setting, SettingActivity.class);
		tap(settings.findViewById(R.id.act_setting_check_version));
		waitFor(() -> updateDialog() != null);
		// The right button closes the dialog without downloading.
		tap(updateDialog().findViewById(R.id.dialog_orientation_right));
		// fromMe left MainActivity paused; it is resumed before fromMe goes through it again.
		mainScreen.resume();
		SettingActivity reopened = fromMe(main, R.id.myself_layout_setting, SettingActivity.class);
		// The version line joins the have-update text, two spaces and the server's version name.
		assertEquals(reopened.getString(R.string.str_have_updata) + "  "
				+ CacheManager.getInstance().getVersionInfo().getName(), text(reopened, R.id.act_setting_version_info));
	}

	// Push (on unless turned off) stops and starts the push stand-in, the check-in sound is saved, cache, about page
	@Test
	public void settingsPushSoundCacheAndAbout() throws Exception {
		loggedInUser("set");
		SettingActivity settings = fromMe(launch(), R.id.myself_layout_setting, SettingActivity.class);
		CheckBox push = (CheckBox) settings.findViewById(R.id.act_setting_open_push);
		CheckBox voice = (CheckBox) settings.findViewById(R.id.act_setting_open_voice);
		// Both switches start checked for a new user.
		assertTrue(push.isChecked() && voice.isChecked());
		// Earlier broadcasts, including the bind at start, are cleared so the checks below see
		// only these clicks.
		shadowOf(app()).clearBroadcastIntents();
		click(push);
		// Each push click writes the preference and sends a matching unbind or bind broadcast.
		assertFalse(new BIPreferences(app(), "baidu_push").getData_boolean("baidu_push"));
		assertTrue(broadcast(FrontiaPushMessageReceiver.METHOD_UNBIND));
		click(push);
		assertTrue(new BIPreferences(app(), "baidu_push").getData_boolean("baidu_push"));
		assertTrue(broadcast(FrontiaPushMessageReceiver.METHOD_BIND));

		click(voice);
		// The check-in sound switch only flips its preference.
		assertFalse(new BIPreferences(app(), "punch_voice").getData_boolean("punch_voice"));
		click(voice);
		assertTrue(new BIPreferences(app(), "punch_voice").getData_boolean("punch_voice"));

		tap(settings.findViewById(R.id.act_setting_clear_cache));
		assertEquals(settings.getString(R.string.str_cache_clearn_success), ShadowToast.getTextOfLatestToast());

		tap(settings.findViewById(R.id.act_setting_about_pornfree));
		Intent about = started(settings, WebViewActivity.class);
		assertEquals(settings.getString(R.string.act_setting_about_pornfree), about.getStringExtra("key_title"));
		String url = about.getStringExtra("request_url");
		// The about page's url must serve HTML whose body carries the expected title.
		assertTrue(new URL(url).openConnection().getContentType().startsWith("text/html"));
		assertTrue(new String(read(url), StandardCharsets.UTF_8).contains("<title>关于</title>"));
	}

	// Me -> Feedback; empty text is refused, a text is sent and the screen closes
	@Test
	public void feedbackIsSent() throws Exception {
		loggedInUser("fb");
		FeedbackActivity feedback = fromMe(launch(), R.id.myself_layout_feedback, FeedbackActivity.class);
		// Sending with empty text only toasts.
		tap(feedback.findViewById(R.id.titlebar_layout_right));
		assertEquals(feedback.getString(R.string.text_feed_back_null), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.edit_input_feed_back, "签到提醒能否自定义时间？");
		tap(feedback.findViewById(R.id.titlebar_layout_right));
		// The screen finishes once the server answers the sent text.
		waitFor(feedback::isFinishing);
		assertNull(started(feedback, LoginActivity.class));
	}

	// A start with push on binds: the stand-in's bind answer reaches the receiver, which posts it to the server
	@Test
	public void pushBindIsStoredOnTheUser() throws Exception {
		UserInfo user = loggedInUser("push");
		// Push is switched on so this start sends a bind.
		new BIPreferences(app(), "baidu_push").setData_boolean("baidu_push", true);
		launch();
		Intent bind = null;
		// The last bind broadcast holds the user and channel ids that the receiver posts to the
		// server.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (FrontiaPushMessageReceiver.METHOD_BIND.equals(i.getStringExtra(FrontiaPushMessageReceiver.EXTRA_METHOD))) {
				bind = i;
			}
		}
		String userId = bind.getStringExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID);
		String channelId = bind.getStringExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID);
		String route = "http://service.example/index.php/Face/Public/getUserInfo";
		// Polls the server's user route until the posted user id appears, because the receiver
		// posts it in its own request.
		waitFor(() -> userId.equals(new JSONObject(call(route, "uid=" + user.getUid())).optString("user_id")));
		JSONObject stored = new JSONObject(call(route, "uid=" + user.getUid()));
		assertEquals(channelId, stored.getString("channel_id"));
		assertEquals("android", stored.getString("type"));
	}

	// Login checks: empty name, empty password, a wrong password refused by the server (ret 300)
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		// The checks run in order: empty name, then empty password, then the server's refusal.
		String name = registered("acct");
		LoginActivity login = openLogin("main");
		tap(login.findViewById(R.id.pf_login_join));
		assertEquals(login.getString(R.string.pf_not_username), ShadowToast.getTextOfLatestToast());
		type(login, R.id.pf_login_edit_name, name);
		tap(login.findViewById(R.id.pf_login_join));
		assertEquals(login.getString(R.string.pf_not_pwd), ShadowToast.getTextOfLatestToast());
		type(login, R.id.pf_login_edit_pwd, "654321");
		tap(login.findViewById(R.id.pf_login_join));
		// String.valueOf turns the toast's CharSequence (or a missing toast) into text that equals
		// can compare.
		waitFor(() -> login.getString(R.string.pf_login_err).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// A refused login leaves the screen open and caches no user.
		assertNull(CacheManager.getInstance().getUserInfo());
	}

	// Register checks: empty name, empty passwords, wrong length, passwords that differ, a taken name (ret 200)
	@Test
	public void registerRefusesBadInputAndTakenName() throws Exception {
		LoginActivity login = openLogin("main");
		tap(login.findViewById(R.id.pf_login_register));
		RegisterActivity register = open(shadowOf(login).getNextStartedActivityForResult().intent);
		View button = register.findViewById(R.id.activity_register_btn);
		tap(button);
		// Each tap shows the first rule that fails: empty name first, then empty passwords; a
		// single password still counts as empty.
		assertEquals(register.getString(R.string.bkl_register_toast_string1), ShadowToast.getTextOfLatestToast());
		type(register, R.id.activity_register_name_ed, registered("acct"));
		tap(button);
		assertEquals(register.getString(R.string.bkl_register_toast_string2), ShadowToast.getTextOfLatestToast());
		type(register, R.id.activity_register_password_ed, "12345");
		tap(button);
		assertEquals(register.getString(R.string.bkl_register_toast_string2), ShadowToast.getTextOfLatestToast());
		type(register, R.id.activity_register_re_password_ed, "12345");
		tap(button);
		// Two equal five-digit passwords are refused for their length.
		assertEquals(register.getString(R.string.bkl_register_toast_string5), ShadowToast.getTextOfLatestToast());
		type(register, R.id.activity_register_password_ed, "1234567");
		tap(button);
		// A seven-digit password that differs from the five-digit repeat is refused as different.
		assertEquals(register.getString(R.string.bkl_register_toast_string6), ShadowToast.getTextOfLatestToast());
		type(register, R.id.activity_register_re_password_ed, "1234567");
		tap(button);
		// Once the input is valid, the server refuses the name because registered has already
		// taken it, and the screen stays open.
		waitFor(() -> register.getString(R.string.bkl_login_toast_string4).equals(
				String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());
	}

	// Privacy password: a volume key leaves the screen alone; a second entry that differs is refused, nothing is saved
	@Test
	public void privacyPasswordRefusesDifferentRepeat() throws Exception {
		loggedInUser("differ");
		SettingActivity settings = fromMe(launch(), R.id.myself_layout_setting, SettingActivity.class);
		click(settings.findViewById(R.id.act_setting_open_privacy_password));
		PrivacyPasswordActivity set = open(started(settings, PrivacyPasswordActivity.class));
		// A volume key goes through onKeyDown and must not close the screen.
		set.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(set.isFinishing());
		keys(set, "1234");
		keys(set, "4321");
		// A repeat that differs toasts and keeps the screen open.
		assertEquals(set.getString(R.string.privacy_pwd_differ), ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		// Nothing was saved, so the preference still has the new user's default: off with an empty
		// code.
		assertPrivacy(false, "");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A later start of the app: the splash leads to MainActivity (isShowPriPwd=true). */
	private MainActivity launch() {
		// Start count 2 stands for a later start; count 1 is the second start and is used in the
		// lock test.
		return launch(2);
	}

	private MainActivity launch(int startCount) {
		// The count is written before the splash is built, so it is in place when the splash and
		// MainActivity are created.
		new BIPreferences(app(), "start_count").setData_int("start_count", startCount);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// MainActivity is built from the intent the splash started, keeping its extras; the
		// controller is kept for later pause and resume.
		mainScreen = Robolectric.buildActivity(MainActivity.class, started(splash, MainActivity.class)).setup();
		return mainScreen.get();
	}

	/** Taps the "me" tab and one of its rows and opens the row's screen; MainActivity pauses as it comes up. */
	private <T extends Activity> T fromMe(MainActivity main, int row, Class<T> screen) throws Exception {
		click(main.findViewById(R.id.rb_main_my));
		T opened = tapToOpen(main, row, screen);
		// Pausing MainActivity matches the new screen coming up over it.
		mainScreen.pause();
		return opened;
	}

	private static LoginActivity openLogin(String flag) throws Exception {
		return open(new Intent(app(), LoginActivity.class).putExtra("flag", flag));
	}

	private static void click(View v) {
		// Unlike tap, this clicks without asserting that the view is enabled and visible, then
		// idles the main looper.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the digits on the screen's numeric keyboard. */
	private static void keys(Activity a, String digits) {
		ViewGroup keyboard = (ViewGroup) a.findViewById(R.id.privacy_keyboard);
		for (char c : digits.toCharArray()) {
			// c - '0' turns a digit character into an int that is boxed as an Integer, for example
			// '7' - '0' = 7; findViewWithTag compares with equals, so the key tags must be
			// Integers.
			click(keyboard.findViewWithTag(c - '0'));
		}
	}

	private static void assertPrivacy(boolean open, String pwd) {
		// Reads the privacy info as saved in preferences, not as any screen shows it.
		PrivacyPasswordInfo info = new BIPreferences(app(), "PrivacyPassword").getPrivacyPasswordInfo();
		assertEquals(open, info.isOpen);
		assertEquals(pwd, info.pwd);
	}

	/** Whether the push stand-in answered with the given method. */
	private static boolean broadcast(String method) {
		// Broadcasts are recorded and never drained, so earlier ones still match; the settings
		// test clears them first.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (FrontiaPushMessageReceiver.ACTION_RECEIVE.equals(i.getAction())
					&& method.equals(i.getStringExtra(FrontiaPushMessageReceiver.EXTRA_METHOD))) {
				return true;
			}
		}
		return false;
	}

	/** Collects the screens started so far into seen and returns one with the class name or action, or null. */
	private static Intent find(Activity from, List<Intent> seen, String classOrAction) {
		// Draining the started queue here means intents read now are found again only through
		// seen.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			seen.add(i);
		}
		// The first match in seen wins, so a later call can return the same earlier intent.
		for (Intent i : seen) {
			if (classOrAction.equals(i.getAction())
					|| (i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))) {
				return i;
			}
		}
		return null;
	}

	/** The shown update dialog (its message starts with the update question), or null. */
	private static Dialog updateDialog() {
		String question = app().getString(R.string.DIALOG_VERSION_UPDATA);
		// The dialog is found by its message text, which starts with the update question.
		return shownDialog(message -> message.startsWith(question));
	}
}
