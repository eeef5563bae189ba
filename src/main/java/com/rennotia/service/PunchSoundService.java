/*
 * onBind returns null, so clients cannot bind; no other callbacks are overridden.
 */
package com.rennotia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 打卡音效服务：只会被停止，没有地方启动它。
 */
public class PunchSoundService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
