/*
 * Shows the user's published essays. It sets up the title bar, then adds a SchoolFragment built
 * with the book-list endpoint and request parameters into the content frame.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;

/**
 * 我发表的
 */
public class MyEssayActivity extends BIBaseActivity{
	private BIBaseTitlebar titlebar = null;
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_myessay);
		initUI();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ts = manager.beginTransaction();
		// fragment
		RequestParams params = new RequestParams();
		// The RequestParams is empty, so this request sends no uid, unlike the posts and
		// collection screens.
		SchoolFragment fragment = SchoolFragment.getInstace("http://service.example/index.php?s=/inter/center/bookList", params);
		ts.add(R.id.fl_myessay, fragment);
		// commitAllowingStateLoss lets the add go through even after the state has been saved, at
		// the risk of the add being lost on restore.
		ts.commitAllowingStateLoss();
	}
	private void initUI(){
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar_myessay);
		titlebar.setLeftBack();
		titlebar.setMiddleText(R.string.Home_Communication_005);
	}
}
