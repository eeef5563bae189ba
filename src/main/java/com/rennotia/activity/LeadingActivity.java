/*
 * Shows the swipeable guide pages in a portrait, full-screen window, then hands off to the login
 * screen. Page changes are passed to LeadingAdapter.setCheck with the selected position. The
 * public startTo opens LoginActivity with flag main and finishes this activity, so going back does
 * not return to the guide.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.rennotia.adapter.LeadingAdapter;
import com.rennotia.view.BIBaseActivity;

/**
 * 引导活动
 */
public class LeadingActivity extends BIBaseActivity {

	public Activity getActivity() {
		return this;
	}

	// 声名视图片 
	private ViewPager viewPager = null;
	// 适配器
	private LeadingAdapter adapter = null;

	// 活动创建
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 设置导向为竖立
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置窗体为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Orientation and full-screen flags are applied before super.onCreate and before the
		// content view is set.
		super.onCreate(savedInstanceState);

		// 设置活动显示页面为引导页
		setContentView(R.layout.activity_leading);
		// 初始化视图片
		viewPager = (ViewPager) findViewById(R.id.leading_viewpager);
		// 初始化适配器
		adapter = new LeadingAdapter(this);
		// 设置适配器
		viewPager.setAdapter(adapter);
		// 设置视图监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// 页面改变后
			public void onPageSelected(int position) {
				// 判断适配器是否为空，不为空设置选中页
				if (adapter != null)
					adapter.setCheck(position);

			}
		});

	}

	// 跳转方法
	public void startTo() {

		Intent intent = new Intent(LeadingActivity.this, LoginActivity.class);
		intent.putExtra("flag", "main");
		startActivity(intent);
		finish();
	}
}
