/*
 * Installs itself as the process-wide default handler for uncaught exceptions. On a crash it
 * reports the throwable to Umeng analytics, finishes the tracked activities and kills the process.
 * init must run first so context is set before any crash.
 */
package com.rennotia.util;

import android.content.Context;

import com.rennotia.activity.PFApplication;
import com.umeng.analytics.MobclickAgent;

public class BICrashHandler implements Thread.UncaughtExceptionHandler {

	private static BICrashHandler crashHandler = null;

	private BICrashHandler() {
	}

	public static BICrashHandler getInstance() {
		if (crashHandler == null) {
			crashHandler = new BICrashHandler();
		}
		return crashHandler;
	}

	private Context context = null;

	public void init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable t) {
		
		MobclickAgent.reportError(context, t);
		// 应用闪退后统一活动的finish接口，释放内存中剩余的Activity
		PFApplication.getInstance().clearAllActivity();
		MobclickAgent.onKillProcess(context);
		// Killing the process comes last so the report and cleanup above run first.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
