/*
 * Shows the post list of one forum section, named by the "id" and "title" extras, by placing a
 * PostsListFragment into frame_content. The title-bar button opens WritePostsActivity with request
 * code 1000, and when that activity returns, the fragment is replaced with a new one so the list
 * loads again.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;

/**
 * 论坛帖子列表
 * 
 * 
 */
public class PostsListActivity extends BIBaseActivity {
	private BIBaseTitlebar titlebar;// 标题控件

	private String title;
	private String id;

	@Override
	public Activity getActivity() {
		return PostsListActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts_list);

		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			id = intent.getStringExtra("id");
			// finish() does not end onCreate, so initUI and gotoPostsList still run with whatever
			// extras were read.
			if (title == null || id == null) {
				finish();
			}
		} else {
			finish();
		}

		initUI();
		gotoPostsList();
	}

	/**
	 * 初始化UI控件
	 */
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(title);
		// The section's id and title go to the writing screen, and its result comes back under
		// request code 1000.
		titlebar.setRightLLayoutBackgroundOnClickListener(R.drawable.publicity_title_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostsListActivity.this, WritePostsActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("title", title);
				intent.putExtra("flag", "1");
				startActivityForResult(intent, 1000);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
			}
		});
	}

	/**
	 * 进入帖子列表
	 */
	private void gotoPostsList() {
		RequestParams params = new RequestParams();
		// The request body carries only the section id, and the fragment sends it to the list URL.
		params.addBodyParameter("id", id);
		PostsListFragment fragment = PostsListFragment.getInstance(params, "http://app.example/index.php?s=/forum/index/getList", 0);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragment);
		// Allows the commit after the state is saved, as can happen when it runs from
		// onActivityResult; such a commit is not restored if the activity is later rebuilt.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any result code, including a cancelled write.
		if (requestCode == 1000) {
			gotoPostsList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
