/*
 * Shows the user's ranking. It sets the title bar's text and back button, then adds a new
 * MyRankingFragment to the content frame, and that fragment does all the loading.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;

/**
 * 我的动力
 */
public class MyExperienceActivity extends BIBaseActivity{
	private BIBaseTitlebar titlebar = null;
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_myexperience);
		
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar_myexperience);
		titlebar.setMiddleText(R.string.Home_User_007);
		titlebar.setLeftBack();
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ts = manager.beginTransaction();
		// A fresh fragment is added on every onCreate, including after recreation.
		MyRankingFragment fragment = new MyRankingFragment();
		ts.add(R.id.fl_myexperience_content,fragment);
		ts.commit();
	}
}
