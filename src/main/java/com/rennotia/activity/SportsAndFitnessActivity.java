/*
 * Hosts a SportsAndFoodFragment in its frame, built from the flag string and the TransferTypeInfo
 * id in the launching intent, with no types filter. initUI reads those extras and finishes the
 * page when either is missing. onCreate then returns before it reads typeInfo.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rennotia.entity.TransferTypeInfo;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;

/**
 * 运动与健身列表页
 */
public class SportsAndFitnessActivity extends BIBaseActivity {
	private BIBaseTitlebar titlebar = null;
	
	private String flag;
	/**
	 * Read from the "info" extra. Its id, as a string, becomes the fragment's category id.
	 */
	private TransferTypeInfo typeInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_and_fitness);
		
		// initUI must run first, because the fragment below reads flag and typeInfo from the
		// intent. Without them the page has already finished.
		initUI();
		if (isFinishing()) {
			return;
		}
		
		Fragment fragment = SportsAndFoodFragment.getInstance("http://app.example/index.php?s=/face/Zhengzhuang/getinfo", flag, String.valueOf(typeInfo.getId()), null);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.act_sports_and_fhnessframelayout, fragment);
		// commitAllowingStateLoss lets the add go through even after state has been saved, but the
		// change can then be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}
	
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.act_sports_and_fitness_titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(R.string.fragment_sports_and_fitness_item_titlebar);
		
		Intent intent = this.getIntent();
		if(intent != null) {
			flag = intent.getStringExtra("flag");
			typeInfo = (TransferTypeInfo) intent.getSerializableExtra("info");
			
			//没有接到flag或TransferTypeInfo类型，则结束本页
			if(flag == null || typeInfo == null) {
				this.finish();
			}
		}
	}

	@Override
	public Activity getActivity() {
		return SportsAndFitnessActivity.this;
	}
	
}
