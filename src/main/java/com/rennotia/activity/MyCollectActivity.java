/*
 * Shows the signed-in user's collected posts. Once the title bar is set, a logged-out user is sent
 * to LoginActivity; otherwise a request carrying the user's id is built and a PostsListFragment
 * for the collection endpoint goes into the content frame.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;

/**
 * 我收藏的
 */
public class MyCollectActivity extends BIBaseActivity{
	private BIBaseTitlebar titlebar = null;
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postslist);
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar_postslist);
		titlebar.setMiddleText(R.string.Home_Comunity_005);
		titlebar.setLeftBack();
		// 用户登录信息
		if (!CacheManager.getInstance().isLogin()) { // 未登录
			// This activity stays underneath the login screen with an empty content frame, and
			// nothing here loads the list after login.
			startActivity(new Intent(this, LoginActivity.class));
		} else { // 已经登录
			RequestParams param = new RequestParams();
			// The body parameter "uid" identifies whose collection the server returns.
			param.addBodyParameter("uid",CacheManager.getInstance().getUserInfoId());
			PostsListFragment fragment = PostsListFragment.getInstance(param, "http://service.example/index.php?s=/usercenter/message/collection",19);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ts = manager.beginTransaction();
			ts.add(R.id.fl_postslist_content, fragment);
			ts.commit();
		}
	}
}
