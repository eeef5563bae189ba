/*
 * Switches among three fragments (symptoms, statistics, course) with a RadioGroup, keeping each
 * one alive after it is first created. Each fragment is created on first selection and stored
 * under its tag. Later selections hide every known fragment and show the chosen one. Selection
 * starts on the symptoms button.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 健康统计
 * 
 */
public class HealthStatisticsActivity extends BIBaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private BIBaseTitlebar titlebar = null;

	/**
	 * Every fragment added or found so far; hideFragment hides each of them before another is
	 * shown.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();// fragment列表

	/**
	 * Tags under which the fragments are stored and looked up in the FragmentManager.
	 */
	private final String SYMPTOMS = "symptoms";// 症状
	private final String STATISTICS = "statistics";// 统计
	private final String COURSE = "course";// 课程

	private RadioGroup mRadioGroup;// fragment选择按钮

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthstatistics_layout);
		initUI();
	}

	/** 初始化UI */
	private void initUI() {

		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar_rl);
		titlebar.setMiddleText(R.string.txt_health_statistics);
		titlebar.setLeftBack();

		mRadioGroup = (RadioGroup) findViewById(R.id.RadioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		// Clicking the button changes the checked state, which calls onCheckedChanged and shows
		// the symptoms fragment.
		findViewById(R.id.mRadioRemind).performClick();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.mRadioRemind:
			changeFragment(SYMPTOMS);
			break;
		case R.id.mRadioZhiBo:
			changeFragment(STATISTICS);
			break;
		case R.id.mRadioTV:
			changeFragment(COURSE);
			break;
		default:
			break;
		}

	}

	/**
	 * 切换 Fragment
	 * 
	 * @param tag
	 */
	private void changeFragment(String tag) {
		// Hiding runs as its own committed transaction before the add or show transaction is
		// built.
		hideFragment();
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// A fragment found by tag is reused, so its state and data survive switching tabs.
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag(tag);

		if (mFragment == null) {
			if (tag.equals(SYMPTOMS)) {
				mFragment = new HealthSymptomsFragment();
			} else if (tag.equals(STATISTICS)) {
				mFragment = new HealthStatisticsFragment();
			} else if (tag.equals(COURSE)) {
				mFragment = new HealthCourseFragment();
			}
			mFragmentList.add(mFragment);
			mFragmentTransaction.add(R.id.mFragmentForHealth, mFragment, tag);
		} else {
			// A fragment restored after recreation joins the list here, so it is hidden too.
			if (!mFragmentList.contains(mFragment)) {
				mFragmentList.add(mFragment);
			}
			mFragmentTransaction.show(mFragment);
		}

		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	/** 隐藏 fragment */
	private void hideFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		for (Fragment fragment : mFragmentList) {
			ft.hide(fragment);
		}
		ft.commitAllowingStateLoss();
	}

}
