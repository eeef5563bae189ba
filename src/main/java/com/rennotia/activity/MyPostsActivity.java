/*
 * Lists the posts written by the current user. Once the title bar is set up, it reads the cached
 * UserInfo and either opens LoginActivity or adds a PostsListFragment that requests the user's
 * posts with their uid.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rennotia.entity.UserInfo;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;

/**
 * 我的帖子
 */
public class MyPostsActivity extends BIBaseActivity{
	private BIBaseTitlebar titlebar = null;
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myposts);
		initUI();
		// 判断用户是否登录
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		// Login is judged by whether a cached UserInfo exists, while the collection screen asks
		// CacheManager.isLogin instead.
		if (userInfo == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			// The activity stays underneath the login screen with no fragment added, and it does
			// not reload the list on return.
			startActivity(intent);
		} else {
			RequestParams param = new RequestParams();
			// Sends the cached user's uid as the "uid" body parameter for the myPost request.
			param.addBodyParameter("uid", userInfo.getUid());
			PostsListFragment fragment = PostsListFragment.getInstance(param,"http://service.example/index.php?s=/usercenter/message/myPost",0);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(R.id.fl_myposts_content, fragment);
			ft.commit();
		}
	}
	private void initUI(){
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar_myposts);
		titlebar.setMiddleText(R.string.Home_Communication_003);
		titlebar.setLeftBack();
	}
}
