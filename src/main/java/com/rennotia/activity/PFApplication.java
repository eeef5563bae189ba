/*
 * Holds app-wide state. It keeps a static singleton set in onCreate, a static network flag, and a
 * list of live activities for finishing them in bulk. It also sums the unread counts stored in
 * preferences and builds image-loader display options. ImageLoader is initialised here, before any
 * screen calls displayImage.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennotia.util.BICrashHandler;
import com.rennotia.util.BIPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用入口：网络状态、活动管理、未读消息数和图片加载配置
 */
public class PFApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance must not be used earlier.
	 */
	private static PFApplication instance = null;

	// 网络是否可用，之后由MainActivity的网络广播更新
	public static boolean isNetWork = true;

	// 坚守天数
	public int upholdDayCount = 0;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static PFApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 启动时的网络状态，取不到时按可用处理
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// If the service is unavailable the flag keeps its default of true. With no active network
		// it becomes false.
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			isNetWork = info != null && info.isAvailable();
		}
		// Must run before any ImageLoader.displayImage call elsewhere in the app.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		BICrashHandler.getInstance().init(this);
	}

	/** 记录活动，每次onPause都会调用，不重复添加 */
	public void addActivity(Activity activity) {
		// 去掉已关闭的活动
		Iterator<Activity> it = activityList.iterator();
		// Finishing activities are pruned first so the list does not keep them. The contains check
		// means repeated onPause calls add an activity only once.
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		if (!activity.isFinishing() && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 关闭所有活动 */
	public void clearAllActivity() {
		// Every tracked activity is finished, then the list is emptied.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/** 关闭除cls以外的所有活动 */
	public void clearOtherActivity(Class<?> cls) {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Compares exact classes, so every instance of cls stays and subclasses of cls are
			// finished.
			if (!cls.equals(activity.getClass())) {
				activity.finish();
				it.remove();
			}
		}
	}

	/** 未读私信、关注和回复数之和 */
	public int getAllUnReadInfoCount(Context context) {
		int count = 0;
		String[] keys = { "private_letter_count", "attention", "unread_new_info" };
		for (String key : keys) {
			// Uses the same per-key preference files as MyselfFragment; counts of 2, 0 and 5
			// return 7.
			count += new BIPreferences(context, key).getData_int(key);
		}
		return count;
	}

	/** 以drawableRes为加载中、空地址和失败时的图片 */
	public DisplayImageOptions getDisplayImageOptions(int drawableRes) {
		// The one drawable stands in for loading, empty and failed images; results are cached in
		// memory and on disk.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
