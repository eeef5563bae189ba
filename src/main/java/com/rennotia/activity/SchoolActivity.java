/*
 * Hosts two tabs, each backed by a SchoolFragment that loads a list filtered by the category id of
 * the TransferTypeInfo passed in under "info". Checking a radio button calls changeFragment.
 * changeFragment hides every fragment kept in mFragmentList, then shows the fragment with that
 * tab's tag, creating and adding it on first use. Without that extra, the activity finishes before
 * any views are set up.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rennotia.entity.TransferTypeInfo;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SchoolActivity extends BIBaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private BIBaseTitlebar titlebar = null;

	private RadioGroup mRadioGroup = null;
	private RadioButton rb_news, rb_hot;

	private List<Fragment> mFragmentList = null;
	
	private TransferTypeInfo typeInfo = null;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		if (mFragmentList == null) {
			mFragmentList = new ArrayList<Fragment>();
		}
		
		// A missing intent or a missing info object both end the activity with an early return,
		// because initUI and changeFragment dereference typeInfo.
		Intent intent = getIntent();
		if (intent != null) {
			typeInfo = (TransferTypeInfo) intent.getSerializableExtra("info");
			if (typeInfo == null) {
				finish();
				return;
			}
		}else {
			finish();
			return;
		}

		initUI();
	}

	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(typeInfo.getTitle());

		mRadioGroup = (RadioGroup) findViewById(R.id.activity_school_radiogroup);

		rb_news = (RadioButton) findViewById(R.id.activity_school_rb1);
		rb_hot = (RadioButton) findViewById(R.id.activity_school_rb2);

		rb_news.setText(R.string.bkl_school_string2);
		rb_hot.setText(R.string.bkl_school_string3);

		mRadioGroup.setOnCheckedChangeListener(this);
		// performClick checks the first tab, which fires onCheckedChanged and creates the first
		// fragment, so the listener must be set before this line.
		rb_news.performClick();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.activity_school_rb1:
			changeFragment("new_school");
			break;
		case R.id.activity_school_rb2:
			changeFragment("hot_school");
			break;

		default:
			break;
		}
	}

	/**
	 * The fragment manager's tag lookup, not the list, decides whether to create a fragment: once
	 * added, a fragment is reused and only shown again.
	 */
	private void changeFragment(String tag) {
		hideFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("category_id", String.valueOf(typeInfo.getId()));
			
			if (tag.equals("new_school")) {
				fragment = SchoolFragment.getInstace("http://api.example/index.php?s=/blog/index/lists",params);
			}else if (tag.equals("hot_school")) {
				fragment = SchoolFragment.getInstace("http://api.example/index.php?s=/blog/index/getEssence",params);
			}
			
			// Only newly created fragments are added to the list, and hideFragment iterates that
			// list.
			mFragmentList.add(fragment);
			transaction.add(R.id.activity_school_framelayout, fragment, tag);
		} else {
			transaction.show(fragment);
		}
		transaction.commitAllowingStateLoss();
	}
			
	/**
	 * Runs as a separate transaction committed before changeFragment's own transaction and hides
	 * every tracked fragment; with an empty list it commits no changes.
	 */
	private void hideFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : mFragmentList) {
			ft.hide(f);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On request code 1000 with data, the tracked list is emptied and replaced, then the first
		// tab's tag is shown again.
		if (requestCode == 1000) {
			if (data != null) {
				if (mFragmentList != null) {
					mFragmentList.clear();
				}
				mFragmentList = new ArrayList<Fragment>();
				changeFragment("new_school");
			}
		}
	}
}
