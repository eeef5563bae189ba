/*
 * Hosts the app's four bottom tabs and does the start-up work around them. onCreate checks the
 * privacy password, may start push work, shows a tab, registers two receivers and schedules a
 * daily reminder; onDestroy unregisters those receivers. Tab changes go through onCheckedChanged
 * into switchFragment, which keeps one fragment per tab, tagged with its class's simple name, and
 * hides the others. The selected tab id is saved in the instance state so that a recreated
 * activity shows the same tab. Pressing back twice within three seconds kills the process.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.baidu.android.pushservice.PushManager;
import com.rennotia.entity.PrivacyPasswordInfo;
import com.rennotia.receiver.TimedReminderReceiver;
import com.rennotia.service.PunchSoundService;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.BIToast;
import com.rennotia.util.Utils;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIOrientationDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 主页面
 */
public class MainActivity extends BIBaseActivity implements Handler.Callback,
		RadioGroup.OnCheckedChangeListener {

	// 再按一次退出程序
	private boolean mExitAppFlag = false;
	/**
	 * The Handler message code for clearing mExitAppFlag after the back-press window.
	 */
	private final int RESET_EXIT_FLAG = 1;
	/**
	 * Created on the first back press and reused after that.
	 */
	private Handler mHandler = null;
	// 底部导航栏
	private RadioGroup radioGroup;
	// 记录选择的ID
	private final String DATA_SELECTED_ID = "data_selected_id";
	// 当前选中RadioButton Id
	private int selectedId = -1;
	// 连接管理器
	private ConnectivityManager mConnectivityManager;
	// 当前的网络状态
	private NetworkInfo netInfo;
	// 是否有新消息
	private ImageView mImageIsHasNewInfo;
	// 验证私密密码
	private boolean isShowPriPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 验证是否开启私密密码
		Intent intent = getIntent();
		if (intent != null) {
			isShowPriPwd = intent.getBooleanExtra("isShowPriPwd", false);
		}
		// 是否是第一次启动 第一次启动弹框提示是否开启私密密码
		BIPreferences preferences = new BIPreferences(this, "start_count");
		// While the stored count is 1 or less, the prompt shows and the count goes up by one, so
		// the prompt stops once the count reaches 2.
		int count = preferences.getData_int("start_count");
		if (count <= 1) {
			isOpenPriPwd();
			count++;
			preferences.setData_int("start_count", count);
		}
		// The privacy password check runs on every launch with isShowPriPwd set, whether or not
		// the prompt showed.
		if (isShowPriPwd) {
			// 验证是否设置私密密码 并且开启
			BIPreferences pfs = new BIPreferences(this,
					"PrivacyPassword");
			PrivacyPasswordInfo info = pfs.getPrivacyPasswordInfo();
			if (info != null && info.isOpen) {
				Intent intents = new Intent(this,
						PrivacyPasswordActivity.class);
				// Flag 3 is the value used when the password is checked at launch; the first-run
				// dialog sends 2 instead.
				intents.putExtra("flag", 3);
				startActivity(intents);
			}
		}
		// UI
		initUI();
		// 判断是否开启了百度推送开关
		BIPreferences b = new BIPreferences(getActivity(),
				"baidu_push");
		boolean isPush = b.getData_boolean("baidu_push");
		// Push work starts only when the stored switch is on; nothing in this file stops it when
		// the switch is off.
		if (isPush) {
			// 以 API Key 方式启动推送
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(getActivity(), "api_key"));
		}
		// 显示Fragment
		if (savedInstanceState == null) {
			// selectedId starts at -1, so this first call always passes the check in
			// onCheckedChanged and adds the home fragment.
			onCheckedChanged(radioGroup, R.id.rb_main_home);
		} else {
			// On recreation the saved tab is reused, and home is the fallback when no id was
			// saved. The tab fragments restored by the FragmentManager are found again by their
			// tags instead of being duplicated.
			int id = savedInstanceState.getInt(DATA_SELECTED_ID,
					R.id.rb_main_home);
			onCheckedChanged(radioGroup, id);
		}
		// 注册消息通知广播
		registerReceiver(broadcastReceiver, new IntentFilter(
				"com.rennotia.activity.MainActivity.broadcastReceiver"));
		// 动态注册网络监听的广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Both receivers registered here are unregistered in onDestroy; a receiver added here
		// without that pairing would leak.
		registerReceiver(NetReceiver, mFilter);
		// 设置定时通知
		setTimedReminder();
		// 是否显示未读消息
		int counts = PFApplication.getInstance().getAllUnReadInfoCount(this);
		// Sets the unread badge once at start; after that the custom broadcast receiver updates
		// it.
		if (counts > 0) {
			mImageIsHasNewInfo.setVisibility(View.VISIBLE);
		} else {
			mImageIsHasNewInfo.setVisibility(View.GONE);
		}
	}

	private void initUI() {
		radioGroup = (RadioGroup) findViewById(R.id.rg_main);
		radioGroup.setOnCheckedChangeListener(this);
		mImageIsHasNewInfo = (ImageView) findViewById(R.id.main_ivHasNewInfo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current tab so that onCreate can show it again after recreation.
		outState.putInt(DATA_SELECTED_ID, selectedId);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reselecting the current tab does nothing, and a redundant call cannot stack fragment
		// transactions.
		if (selectedId != checkedId) {
			selectedId = checkedId;
			switch (checkedId) {
			// 首页
			case R.id.rb_main_home:
				switchFragment(HomeFragment.class, null);
				break;
			// 交流
			case R.id.rb_main_communication:
				switchFragment(CommunicationFragment.class, null);
				break;
			// 记录
			case R.id.rb_main_record:
				switchFragment(TransferFragment.class, null);
				break;
			// 我
			case R.id.rb_main_my:
				switchFragment(MyselfFragment.class, null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Finds the tab fragment by tag and hides every tab fragment first. It then either adds a new
	 * instance into frame_fragment or shows the existing one, so each tab keeps its state while it
	 * is hidden.
	 */
	private void switchFragment(Class<? extends Fragment> type, Bundle args) {
		FragmentManager manager = getSupportFragmentManager();
		String tagString = type.getSimpleName();
		Fragment fragment = manager.findFragmentByTag(tagString);
		hideAllFragment(manager);
		if (fragment == null) {
			try {
				// newInstance needs a public no-argument constructor. If it fails, the exception
				// is only printed and nothing is added, which leaves every tab hidden.
				fragment = type.newInstance();
				if (args != null) {
					fragment.setArguments(args);
				}
				FragmentTransaction ts = manager.beginTransaction();
				ts.add(R.id.frame_fragment, fragment, tagString);
				ts.commit();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			FragmentTransaction ts = manager.beginTransaction();
			// onResume is called directly, so the reshown tab refreshes even though hiding and
			// showing does not resume it.
			fragment.onResume();
			ts.show(fragment);
			ts.commitAllowingStateLoss();
		}
	}

	private void hideAllFragment(FragmentManager manager) {
		// The tabs' fragments, found by their tags (this support library has no getFragments).
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		// The class list must match the classes used in onCheckedChanged, because tags are the
		// simple class names. A new tab missing from this list would never be hidden.
		for (Class<?> tab : new Class<?>[] { HomeFragment.class, CommunicationFragment.class, TransferFragment.class, MyselfFragment.class }) {
			if (manager.findFragmentByTag(tab.getSimpleName()) != null) {
				fragmentList.add(manager.findFragmentByTag(tab.getSimpleName()));
			}
		}
		if (fragmentList == null || fragmentList.isEmpty()) {
			return;
		}
		FragmentTransaction ts = manager.beginTransaction();
		for (Fragment fragment : fragmentList) {
			ts.hide(fragment);
		}
		ts.commit();
	}

	@Override
	public void onBackPressed() {
		// A second press while the flag is still set clears all activities, reports the kill to
		// analytics and then ends the process.
		if (mExitAppFlag) {
			PFApplication.getInstance().clearAllActivity();
			MobclickAgent.onKillProcess(getActivity());
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			BIToast.makeText(getActivity(), R.string.BIMainActivity_001);
			mExitAppFlag = true;
			if (mHandler == null) {
				mHandler = new Handler(this);
			}
			// After 3000 ms handleMessage clears the flag, so only two presses inside that window
			// exit the app.
			mHandler.sendEmptyMessageDelayed(RESET_EXIT_FLAG, 3000);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		// Returns true only for the reset message and leaves other messages unhandled.
		if (msg.what == RESET_EXIT_FLAG) {
			mExitAppFlag = false;
			result = true;
		}
		return result;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as false and hides the badge.
			boolean isHas = intent.getBooleanExtra("isHas", false);
			if (isHas) {
				mImageIsHasNewInfo.setVisibility(View.VISIBLE);
			} else {
				mImageIsHasNewInfo.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 监听网络广播
	 */
	private BroadcastReceiver NetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null
					&& intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				// Stores the result in the static PFApplication.isNetWork flag, which other code
				// reads; no network at all counts as offline.
				if ((netInfo != null) && (netInfo.isAvailable())) {
					PFApplication.isNetWork = true;
				} else {
					PFApplication.isNetWork = false;
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(NetReceiver);

		// 停止播放音频服务
		Intent serviceIntent = new Intent(MainActivity.this,
				PunchSoundService.class);
		// Stops the punch sound service so that playback does not outlive the main screen.
		stopService(serviceIntent);
	}

	/**
	 * 开启定时器 每日晚上6点通知
	 */
	private void setTimedReminder() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, TimedReminderReceiver.class);
		// Request code 0 with the same intent yields an equal PendingIntent each time, so every
		// launch replaces the earlier repeating alarm instead of adding another.
		PendingIntent pi = PendingIntent
				.getBroadcast(getActivity(), 0, intent, 0);

		long firstTime = SystemClock.elapsedRealtime(); // 开机之后到现在的运行时间：
														// 单位（ms）
		long systemTime = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 使用东八区时间
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The calendar keeps today's date in GMT+8 and only the time of day is set to
		// 18:00:00.000.
		calendar.set(Calendar.MINUTE, 0);
		// 设置下午6点
		calendar.set(Calendar.HOUR_OF_DAY, 18);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long selectTime = calendar.getTimeInMillis(); // 计划时间
		// Example: at 19:00 GMT+8 today's 18:00 has passed, so the target moves to 18:00 tomorrow,
		// 23 hours ahead.
		if (systemTime > selectTime) { // 如果当前的时间超过了计划时间，闹钟的时间设置为第二天
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			selectTime = calendar.getTimeInMillis();
		}
		long time = selectTime - systemTime; // 当前时间到计划时间的间隔
		// Converts the wall-clock delta onto the elapsed-realtime axis that
		// ELAPSED_REALTIME_WAKEUP needs. Example: at 14:00 the delta is 14,400,000 ms, added to
		// the current uptime. The repeat interval is 86,400,000 ms.
		firstTime += time; // 开机到计划时间的时间轴位置
		// 每天定时
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
				1000 * 60 * 60 * 24, pi);
	}

	/**
	 * 是否开启私密密码
	 */
	private void isOpenPriPwd() {
		final BIOrientationDialog dialog = new BIOrientationDialog(this);
		dialog.setDialogMsg(R.string.BIPreferenceActivity_023);
		// The dialog closes only through one of its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLeftButton(R.string.BIPreferenceActivity_024,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						Intent intent = new Intent(getActivity(),
								PrivacyPasswordActivity.class);
						// Flag 2 opens the password screen to set up a password, unlike the flag 3
						// check in onCreate.
						intent.putExtra("flag", 2);
						startActivity(intent);
					}
				});
		dialog.setRightButton(R.string.BIPreferenceActivity_025,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

}
