/*
 * Shows two tabbed lists from the same food endpoint and switches between them with a radio group.
 * The launching intent must carry a "flag" string and a serializable "info" object, or the
 * activity closes before it builds any UI. Each tab's fragment is created once and added under a
 * tag, and after that it is only shown or hidden, so its state survives tab switches.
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

import java.util.ArrayList;
import java.util.List;

public class FoodNutritionActivity extends BIBaseActivity implements RadioGroup.OnCheckedChangeListener{

	private BIBaseTitlebar titlebar			= null;
	private RadioGroup mRadioGroup			= null;
	private RadioButton rb_news,rb_hot;
	
	private String flag;
	private TransferTypeInfo typeInfo		= null;
	/**
	 * Holds every fragment added here so that hideFragment can hide them all before one is shown.
	 */
	private List<Fragment> mFragmentList	= null;
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity);
		if(mFragmentList == null)
			mFragmentList	= new ArrayList<Fragment>();
		Intent intent	= getIntent();
		if(intent!=null){
			flag	= intent.getStringExtra("flag");
			typeInfo = (TransferTypeInfo) intent.getSerializableExtra("info");
			// Both extras feed every fragment's request, so a missing one ends the activity.
			if(flag==null||typeInfo==null){
				finish();
				return;
			}
		}else{
			finish();
			return;
		}
		
		initUI();
	}

	private void initUI() {
		titlebar		= (BIBaseTitlebar) findViewById(R.id.base_titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(R.string.find_text_food_care);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		rb_news = (RadioButton) findViewById(R.id.rb_news);
		rb_hot = (RadioButton) findViewById(R.id.rb_hot);
		rb_news.setText(R.string.text_spic);
		rb_hot.setText(R.string.text_meat);
		mRadioGroup.setOnCheckedChangeListener(this);
		// The click fires onCheckedChanged, which shows the first tab at startup.
		rb_news.performClick();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch (checkedId) {
		case R.id.rb_news:
			changeFragment("vegetarian_food");
			break;
		case R.id.rb_hot:
			changeFragment("meat");
			break;
		}
	}
	
	private void changeFragment(String tag) {
		hideFragment();
		FragmentTransaction transaction	= getSupportFragmentManager().beginTransaction();
		// Fragments are looked up by tag, so a second visit to a tab reuses the fragment added on
		// the first visit.
		Fragment fragment				= getSupportFragmentManager().findFragmentByTag(tag);
		if(fragment == null) {
			if(tag.equals("vegetarian_food")){
				// Both tabs call the same URL with the same flag and type id. Only the last
				// argument differs: "2" for this tab and "1" for the other.
				fragment = SportsAndFoodFragment.getInstance("http://app.example/index.php?s=/face/Zhengzhuang/getShi", flag, String.valueOf(typeInfo.getId()), "2");
			}else if(tag.equals("meat")){
				fragment = SportsAndFoodFragment.getInstance("http://app.example/index.php?s=/face/Zhengzhuang/getShi", flag, String.valueOf(typeInfo.getId()), "1");
			}
			mFragmentList.add(fragment);
			transaction.add(R.id.frame_layout, fragment, tag);
		}else {
			transaction.show(fragment);
		}
		// Allowing state loss lets a tab switch commit even after the activity state has been
		// saved.
		transaction.commitAllowingStateLoss();
	}
	
	private void hideFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for(Fragment f : mFragmentList) {
			ft.hide(f);
		}
		ft.commitAllowingStateLoss();
	}
}
