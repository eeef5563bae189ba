/*
 * Ranking screen with three radio tabs, each showing its own fragment in ranking_content. Checking
 * a tab hides every tracked fragment and then shows the one for that tab's tag. The fragment is
 * created the first time a tag is used, and when it is reused its onResume is called directly.
 * initUI clicks the nationwide button so that the first tab loads on open.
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
 * 排行榜
 */
public class RankingActivity extends BIBaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Every fragment this activity has added or shown, which hideFragment hides before each
	 * switch.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private BIBaseTitlebar titleBar;

	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		initUI();
	}

	private void initUI() {

		titleBar=(BIBaseTitlebar) findViewById(R.id.ranking_titlebar);
		titleBar.getMiddleText().setText(R.string.ranking_title);
		titleBar.setLeftBack();

		mRadioGroup = (RadioGroup) findViewById(R.id.ranking_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		// The listener is set just before this click, so the click fires onCheckedChanged and
		// loads the first tab.
		findViewById(R.id.ranking_rb_nationwide).performClick();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// A checked id that matches none of the three tabs does nothing.
		switch (checkedId) {
		case R.id.ranking_rb_nationwide://全国签到
			changeFragment("even_sign");
			break;
		case R.id.ranking_rb_level://等级排行
			changeFragment("level");
			break;
		case R.id.ranking_rb_shame://耻辱榜
			changeFragment("fallen");
			break;

		}
	}

	private void changeFragment(String tag) {
		// Hiding is committed in its own transaction before the transaction that adds or shows the
		// chosen tab.
		hideFragment();
		FragmentTransaction ffTransaction = getSupportFragmentManager().beginTransaction();

		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		// Each tag gets its fragment made once, and later switches find it by the same tag.
		if (f == null) {
			if (tag.equals("even_sign")) {
				f = new NationwideFragment();
			} else if (tag.equals("level")) {
				f = new LevelListFragment();
			} else if (tag.equals("fallen")) {
				f = new ShameListFragment();
			}
			mFragmentList.add(f);
			ffTransaction.add(R.id.ranking_content, f, tag);
		} else {
			// Showing a hidden fragment does not make the system call its onResume, so it is
			// called here to reload the fragment.
			f.onResume();// 重新加载时调用
			// A fragment restored after recreation joins the list here, so it is hidden too.
			if (!mFragmentList.contains(f)) {
				mFragmentList.add(f);
			}
			ffTransaction.show(f);
		}
		// Allowing state loss lets a tab switch commit even after the activity state has been
		// saved.
		ffTransaction.commitAllowingStateLoss();
	}

	// 隐藏所有的Fragment
	private void hideFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : mFragmentList) {
			ft.hide(f);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
