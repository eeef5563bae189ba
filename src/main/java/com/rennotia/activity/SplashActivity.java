/*
 * Sends the first launch to the guide screen and later launches to the main screen with the
 * private-password check on. It then finishes itself, so back does not return to it.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rennotia.util.BIPreferences;

/**
 * 启动页：首次启动进入引导页，之后进入主页面并验证私密密码
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		// start_count由MainActivity写入，为0说明还没进过主页面
		if (new BIPreferences(this, "start_count").getData_int("start_count") == 0) {
			intent = new Intent(this, LeadingActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("isShowPriPwd", true);
		}
		startActivity(intent);
		finish();
	}
}
