/*
 * Shows the market screen by inflating its layout; the activity holds no state and only returns
 * itself from getActivity.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rennotia.view.BIBaseActivity;

/**
 * 商城
 */
public class MarketActivity extends BIBaseActivity{
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_market);
	}
	
}
