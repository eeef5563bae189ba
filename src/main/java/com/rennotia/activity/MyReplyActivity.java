package com.rennotia.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennotia.adapter.MyReplyAdapter;
import com.rennotia.entity.MyReplyInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.BITools;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIPullToRefreshView;
import com.rennotia.view.KeyboardRelativeLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

/**
 * Lists the current user's replies in pages of pagesize, opened with pagenum 1, and lets the user
 * answer one of them from an input bar shown over the list.
 */
public class MyReplyActivity extends BIBaseActivity implements
		BIPullToRefreshView.OnFooterRefreshListener, BIPullToRefreshView.OnHeaderRefreshListener {
	private BIBaseTitlebar titlebar = null;
	private BIPullToRefreshView pullToRefreshView;
	private ListView mListView;
	private int pagenum = 1;
	private int pagesize = 5;
	private BIHttpRequest request = null;
	private MyReplyAdapter adapter = null;

	private EditText mEditText;// 评论输入框
	private TextView mTextSend;// 发送评论按钮
	private RelativeLayout mLayoutReply;// 整块评论布局
	private KeyboardRelativeLayout keyboardRelativeLayout;//软键盘所在RelativeLayout
	private TextView mTextNoData = null;
	private MyReplyInfo myReplyInfo = null;
	/**
	 * Shared by every instance: it is set false before opening a post so that the next onResume
	 * skips one reload, and it is true again after that.
	 */
	public static boolean isRead = true;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_pulltorefreshview);
		NotificationManager nm = (NotificationManager) getSystemService(MyReplyActivity.this.NOTIFICATION_SERVICE);
		// Cancels whatever notification was posted under id 111, since this screen is now showing
		// the replies.
		nm.cancel(111);
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.bi_titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(R.string.data_reply);

		pullToRefreshView = (BIPullToRefreshView) findViewById(R.id.pullToRefreshView);
		mListView = (ListView) findViewById(R.id.listView);

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// Time of the refresh, as shown in the pull-to-refresh header.
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		pullToRefreshView.setHeaderUI(R.drawable.header_bg,
				R.color.textColor_grey);
		pullToRefreshView.setFooterUI(R.drawable.footer_bg,
				R.color.textColor_grey);
		mListView.setDividerHeight(0);
		Drawable drawable = getResources().getDrawable(
				R.drawable.background_main);
		pullToRefreshView.setBackgroundDrawable(drawable);

		// 输入评论
		mLayoutReply = (RelativeLayout) findViewById(R.id.layout_reply);
		mTextSend = (TextView) findViewById(R.id.text_reply_send);
		mEditText = (EditText) findViewById(R.id.edit_reply_content);
		mTextSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toReplyReview();
			}
		});
		mTextNoData = (TextView) findViewById(R.id.text_no_data);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyReplyInfo info = (MyReplyInfo) parent.getAdapter()
						.getItem(position);
				if (info != null) {
					Intent intent = new Intent(getActivity(),
							HallDetailActivity.class);
					intent.putExtra("id", info.getPost_id());
					startActivity(intent);
					isRead = false;
				}
			}
		});
		
		keyboardRelativeLayout = (KeyboardRelativeLayout)findViewById(R.id.keyboardRelativeLayout);
		// Hiding the keyboard also hides the reply bar, so the bar only stays up while it is being
		// typed in.
		keyboardRelativeLayout.setOnKeyboardStateChangedListener(new KeyboardRelativeLayout.BIOnKeyboardStateChangedListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state){
				case KeyboardRelativeLayout.KEYBOARD_STATE_HIDE:// 软键盘隐藏
					mLayoutReply.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Normally reloads the first page on every resume. Coming back from a post opened here
		// skips the reload and keeps the loaded pages.
		if (isRead) {
			pagenum = 1;
			showProgressDialog(true);
			getNetInfo();
		}
		isRead = true;
	}

	@Override
	public void onHeaderRefresh(BIPullToRefreshView view) {
		// A header pull starts over from the first page. getResult then replaces the adapter
		// instead of appending to it.
		pagenum = 1;
		getNetInfo();
	}

	@Override
	public void onFooterRefresh(BIPullToRefreshView view) {
		// A footer pull asks for pagenum, which already points at the next page.
		getNetInfo();
	}

	/**
	 * 获取服务器信息
	 */
	private void getNetInfo() {
		isRead = true;
		final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		// With no cached user, the spinner is closed and login opens. No request is sent.
		if (userInfo == null) {
			cancelProgressDialog();
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			params.addBodyParameter("pagenum", String.valueOf(pagenum));
			params.addBodyParameter("pagesize", String.valueOf(pagesize));
			if (request == null) {
				request = new BIHttpRequest(getActivity());
			}
			request.cannle();
			request.execute(
					HttpRequest.HttpMethod.POST,
					params,
					"http://api.example/index.php?s=/forum/index/getHui",
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {

						@Override
						public void success() {
							// Both refresh states are ended, because the request may have come
							// from either a header pull or a footer pull.
							pullToRefreshView.onHeaderRefreshComplete();
							pullToRefreshView.onFooterRefreshComplete();
							cancelProgressDialog();
						}

						@Override
						public void start() {
						}

						@Override
						public void jSONException() {
						}

						@Override
						public void getResult(String result) {
							BIJsonResolve resolve = new BIJsonResolve();
							List<MyReplyInfo> lists = resolve.resolveList(
									result, MyReplyInfo.class);
							if (lists != null && lists.size() > 0) {
								// Page 1 replaces the list and later pages are appended. With
								// pagesize 5, the first full result makes pagenum 2, and the next
								// footer pull appends items 6 to 10.
								if (adapter != null && pagenum != 1) {
									adapter.addItems(lists);
								} else {
									adapter = new MyReplyAdapter(
											MyReplyActivity.this, lists);
									mListView.setAdapter(adapter);
								}
								// pagenum advances only when the page had items, so an empty page
								// is asked for again on the next pull.
								pagenum++;
							}
							// The empty text depends on the whole list, not on this page alone.
							if (adapter != null && adapter.getCount() > 0) {
								mTextNoData.setVisibility(View.GONE);
							} else {
								mTextNoData.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void getResultNoData() {
							if (adapter != null && adapter.getCount() > 0) {
								mTextNoData.setVisibility(View.GONE);
							} else {
								mTextNoData.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void getError() {
							pullToRefreshView.onHeaderRefreshComplete();
							pullToRefreshView.onFooterRefreshComplete();
							cancelProgressDialog();
						}

						@Override
						public void getStatus(int status, CharSequence message) {

						}
					});
		}
	}

	/**
	 * 回复评论
	 */
	public void replyReview(MyReplyInfo info) {
		if (info != null) {
			myReplyInfo = info;
			// Calling this again while the bar is open closes it. The info passed in is still
			// stored as the target.
			if (mLayoutReply.getVisibility() == View.GONE) {
				mLayoutReply.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				mEditText.setHint("@" + info.getNickname());
				BITools.showKeyboard(getActivity(), mEditText);
			} else {
				BITools.hideKeyboard(getActivity(), mEditText);
				mLayoutReply.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * 发送评论
	 */
	private void toReplyReview() {
		final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			// This uses the reply chosen in replyReview as the target.
			params.addBodyParameter("to_uid", myReplyInfo.getUid());
			params.addBodyParameter("post_id", myReplyInfo.getPost_id());
			// For "lzl", the reply's own id goes in as to_reply_id. For "post", it goes in as
			// to_f_reply_id with to_reply_id "0". Any other type sends neither field.
			if (myReplyInfo.getType().equals("lzl")) {
				params.addBodyParameter("to_f_reply_id",
						myReplyInfo.getTo_f_reply_id());
				params.addBodyParameter("to_reply_id", myReplyInfo.getId());
			} else if (myReplyInfo.getType().equals("post")) {
				params.addBodyParameter("to_f_reply_id", myReplyInfo.getId());
				params.addBodyParameter("to_reply_id", "0");
			}
			final String content = mEditText.getText().toString();
			if (!BIStringUtil.isNotEmpty(content)) {
				BIToast.makeText(getActivity(), R.string.data_content_no_null);
			} else {
				showProgressDialog(false);
				params.addBodyParameter("content", content);
				BIHttpRequest request = new BIHttpRequest(getActivity());
				request.cannle();
				request.execute(HttpRequest.HttpMethod.POST, params, "http://api.example/index.php?s=/forum/lzl/doSendLZLReply",
						PFApplication.isNetWork, false,
						new BIHttpResultsInfo() {
							
							@Override
							public void success() {
								cancelProgressDialog();
							}
							
							@Override
							public void start() {
							}
							
							@Override
							public void jSONException() {
							}
							
							@Override
							public void getResult(String result) {
							}
							
							@Override
							public void getResultNoData() {
							}

							@Override
							public void getError() {
								cancelProgressDialog();
							}

							@Override
							public void getStatus(int status, CharSequence message) {
								BIToast.makeText(getActivity(),message);
								// The input is cleared and the bar hidden only when status is 0.
								// Any other status keeps the text, so it can be sent again.
								if(status == 0){
									mEditText.setText("");
									BITools.hideKeyboard(getActivity(), mEditText);
									mLayoutReply.setVisibility(View.GONE);
								}
							}
						});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving this screen resets the stored unread count to 0 before the total is read, so the
		// main screen's badge is cleared once nothing is left unread.
		new BIPreferences(getActivity(), "unread_new_info").setData_int("unread_new_info", 0);
		int allUnReadinfoCount = PFApplication.getInstance().getAllUnReadInfoCount(MyReplyActivity.this);
		if(allUnReadinfoCount < 1){
			 Intent intent = new Intent("com.rennotia.activity.MainActivity.broadcastReceiver");
			 intent.putExtra("isHas",false);
			 sendBroadcast(intent);
		}
		//通知"我"界面清除消息面板
		Intent i = new Intent("com.rennotia.activity.MyselfFragment.unbroadcastReceiver");
        i.putExtra("flag", "unread");
        sendBroadcast(i);
	}
}
