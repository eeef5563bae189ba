/*
 * Shows forum posts in two tabs, all posts and replied posts, selected by a radio group, and lets
 * the user write a new post. It needs a cached user; without one it opens the login screen and
 * closes. Both tab fragments share one set of request parameters holding the user id, and each
 * fragment is created once by tag and then shown or hidden. Returning from the post editor with
 * data rebuilds the fragments, so the all-posts tab is created and loaded again.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.rennotia.entity.UserInfo;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅
 *
 */
public class HallActivity extends BIBaseActivity implements RadioGroup.OnCheckedChangeListener{

	private BIBaseTitlebar titlebar		= null;
	private RadioGroup mRadioGroup		= null;
	
	private List<Fragment> mFragmentList= null;
	private UserInfo userInfo			= null;
	/**
	 * Built once in onCreate with the uid and passed to both fragments.
	 */
	private RequestParams params		= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity);
		
		if(mFragmentList == null)
			mFragmentList	= new ArrayList<Fragment>();
		
		userInfo	= CacheManager.getInstance().getUserInfo();
		if(userInfo == null){
			startActivity(new Intent(HallActivity.this, LoginActivity.class));
			// Finishing here skips initUI, so no fragment is created for a user who is not logged
			// in.
			finish();
		}else{
			params	= new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			initUI();
		}
	}
	
	private void initUI() {
		titlebar		= (BIBaseTitlebar) findViewById(R.id.base_titlebar);
		titlebar.setMiddleText(R.string.text_all_posts);
		titlebar.setLeftBack();
		titlebar.setRightLLayoutBackgroundOnClickListener(R.drawable.ic_edit, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent	= new Intent(HallActivity.this,WritePostsActivity.class);
				intent.putExtra("title", "大厅");
				intent.putExtra("flag", "1");
				// onActivityResult checks for request code 1000 to rebuild the lists after a post.
				startActivityForResult(intent, 1000); //全部帖子返回
				getActivity().overridePendingTransition(R.anim.slide_top_in, R.anim.slide_bottom_out);
			}
		});
		
		mRadioGroup 	= (RadioGroup) findViewById(R.id.radio_group);
		mRadioGroup.setOnCheckedChangeListener(this);
		// Fires onCheckedChanged so the all-posts tab is shown at startup.
		findViewById(R.id.rb_news).performClick();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_news:
			changeFragment("all_posts");
			break;
		case R.id.rb_hot:
			changeFragment("hot");
			break;
		}
	}

	private void changeFragment(String tag) {
		hideFragment();
		FragmentTransaction transaction		= getSupportFragmentManager().beginTransaction();
		Fragment fragment					= getSupportFragmentManager().findFragmentByTag(tag);
		if(fragment == null) {
			if(tag.equals("all_posts")){
				// Both tabs pass 0 as the third argument and differ only in URL.
				fragment = PostsListFragment.getInstance(params, "http://app.example/index.php?s=/forum/index/getAllList", 0);
			}else if(tag.equals("hot")){
				fragment = PostsListFragment.getInstance(params, "http://app.example/index.php?s=/forum/index/getReply", 0);
			}
			mFragmentList.add(fragment);
			transaction.add(R.id.frame_layout, fragment, tag);
		}else {
			transaction.show(fragment);
		}
		transaction.commitAllowingStateLoss();
	}
	
	private void hideFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for(Fragment f : mFragmentList) {
			ft.hide(f);
		}
		ft.commitAllowingStateLoss();
	}


	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an intent leaves the current lists untouched.
		if(requestCode == 1000 && data != null) {
			if(mFragmentList != null) {
				// The lists are dropped, so the one made below fetches page 1 with the new post.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				for(Fragment f : mFragmentList) {
					ft.remove(f);
				}
				ft.commitAllowingStateLoss();
				// Runs the removal immediately, so findFragmentByTag in changeFragment no longer
				// finds the old all-posts fragment and builds a new one.
				getSupportFragmentManager().executePendingTransactions();
				mFragmentList.clear();
			}
			mFragmentList = new ArrayList<Fragment>();
			changeFragment("all_posts");
		}
	}
}
