/*
 * Shows one conversation's messages and lets the user post new ones. If the intent carries no
 * talk_id, getTalkId first asks the server to create one from toUid, then chains into getNetInfo;
 * otherwise getNetInfo loads the first page directly. Loaded pages and posted messages all go into
 * allList, the same list handed to LeaveMessageAdapter, so every path edits that list and then
 * refreshes the adapter. Every request needs the cached UserInfo; without it the login screen is
 * opened instead.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotia.adapter.LeaveMessageAdapter;
import com.rennotia.entity.LeaveMessageInfo;
import com.rennotia.entity.LeaveMessageItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.BITools;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIPullToRefreshView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/********************
 * @类说明 留言页面
 */
public class LeaveMessageActivity extends BIBaseActivity implements
		BIPullToRefreshView.OnHeaderRefreshListener {

	private BIBaseTitlebar titlebar;
	private EditText mEditText;
	private TextView mTextSend;
	private BIPullToRefreshView mPullToRefreshView;
	private ListView mListView;

	/**
	 * Next page number to request. It starts at 1, is reset to 1 by pull-to-refresh, and grows by
	 * one after each page that parses with a non-null list.
	 */
	private int pagenum = 1;
	private int pagesize = 20;
	private String talk_id; // 会话id
	private String nickname;
	private String toUid;
	/**
	 * Backing list shared with the adapter. Page 1 clears it, later pages append to it, and sent
	 * messages are added at its end.
	 */
	private List<LeaveMessageItemInfo> allList = null;
	private LeaveMessageAdapter adapter = null;

	@Override
	public Activity getActivity() {
		return LeaveMessageActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);

		// The nickname extra is required, because it becomes the title bar text. Either branch
		// below leaves the progress dialog open until a request callback closes it.
		Intent intent = getIntent();
		if (intent != null) {
			nickname = intent.getStringExtra("nickname");
			talk_id = intent.getStringExtra("talk_id");
			toUid = intent.getStringExtra("toUid");
			if (nickname == null) {
				finish();
			}
			// With no session id, one is created from toUid, and the messages are loaded once that
			// id arrives.
			if (talk_id == null) {
				showProgressDialog(true);
				getTalkId();
			} else {
				showProgressDialog(true);
				getNetInfo();
			}
		} else {
			finish();
		}
		if (allList == null) {
			allList = new ArrayList<LeaveMessageItemInfo>();
		}
		initUI();
	}

	/** 初始化控件 */
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setMiddleText(nickname);
		titlebar.setLeftBack();

		mEditText = (EditText) findViewById(R.id.al_edittext_content);
		mTextSend = (TextView) findViewById(R.id.al_text_send);
		mTextSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendContent();
			}
		});

		View listviewUI = findViewById(R.id.pf_layout_listview);
		mPullToRefreshView = (BIPullToRefreshView) listviewUI
				.findViewById(R.id.bi_puf_refreshview);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.isShowFootView(false);

		mListView = (ListView) listviewUI
				.findViewById(R.id.pf_public_listview_id);
		mListView.setSelector(R.drawable.pf_listview_item_bg);
		mListView.setDividerHeight(0);
		mListView.setLayoutAnimation(null);
	}

	/**
	 * 获取会话ID
	 * 
	 */
	private void getTalkId() {
		// Without a target user no session can be created, so the dialog is closed and nothing is
		// sent.
		if (toUid == null) {
			cancelProgressDialog();
			return;
		}

		final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			Intent intent = new Intent(LeaveMessageActivity.this,
					LoginActivity.class);
			startActivity(intent);
			cancelProgressDialog();
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userInfo.getUid());
		params.addBodyParameter("to_uid", toUid);

		BIHttpRequest httpRequest = new BIHttpRequest(
				LeaveMessageActivity.this);
		httpRequest.execute(HttpRequest.HttpMethod.POST, params,
				"https://app.example/index.php?s=/inter/center/createTalk",
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {

					@Override
					public void success() {
					}

					@Override
					public void start() {
					}

					@Override
					public void jSONException() {
					}

					@Override
					public void getStatus(int status, CharSequence msg) {
					}

					@Override
					public void getResultNoData() {
					}

					@Override
					public void getResult(String result) {
						// On a parsed reply the dialog stays open, because getNetInfo closes it
						// when the message request ends. If talk_id is missing from the reply, a
						// JSONException is thrown, the user sees a request error and the screen
						// closes.
						try {
							JSONObject object = new JSONObject(result);
							talk_id = object.getString("talk_id");
							getNetInfo();
						} catch (JSONException e) {
							cancelProgressDialog();
							e.printStackTrace();
							BIToast.makeText(getApplicationContext(), R.string.bkl_base_request_error);
							finish();
						}
					}

					@Override
					public void getError() {
						cancelProgressDialog();
					}
				});
	}

	/** 刷新监听 */
	@Override
	public void onHeaderRefresh(BIPullToRefreshView view) {
		// Resetting to page 1 makes the next result replace the list instead of appending to it.
		pagenum = 1;
		getNetInfo();
	}

	/** 获取网络数据 */
	private void getNetInfo() {
		// The session id is required, so a failed getTalkId or a missing extra ends here and only
		// the dialog is closed.
		if (talk_id == null) {
			cancelProgressDialog();
			return;
		}

		final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			Intent intent = new Intent(LeaveMessageActivity.this,
					LoginActivity.class);
			startActivity(intent);
			cancelProgressDialog();
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userInfo.getUid());
		params.addBodyParameter("talk_id", talk_id);
		params.addBodyParameter("pagenum", String.valueOf(pagenum));
		params.addBodyParameter("pagesize", String.valueOf(pagesize));

		BIHttpRequest httpRequest = new BIHttpRequest(
				LeaveMessageActivity.this);
		httpRequest.cannle();
		httpRequest.execute(HttpRequest.HttpMethod.POST, params,
				"https://app.example/index.php?s=/inter/center/getSession",
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {

					@Override
					public void success() {
						// Both success and error stop the header refresh animation, so a pull
						// gesture never stays spinning.
						cancelProgressDialog();
						mPullToRefreshView.onHeaderRefreshComplete();
					}

					@Override
					public void start() {
					}

					@Override
					public void jSONException() {
						mPullToRefreshView.onHeaderRefreshComplete();
					}

					@Override
					public void getStatus(int status, CharSequence statusTxt) {
					}

					@Override
					public void getResultNoData() {
					}

					@Override
					public void getResult(String result) {
						BIJsonResolve json = new BIJsonResolve();
						LeaveMessageInfo info = json
								.resolveSingle(result, LeaveMessageInfo.class);
						if (info != null) {
							List<LeaveMessageItemInfo> list = info.pagedatas;
							if (list != null) {
								// Example: on the first load pagenum is 1, so the list is cleared
								// and up to 20 items are added. The view jumps to the end of the
								// list and pagenum becomes 2. A later call with pagenum 2 appends
								// its items after them without moving the view.
								if (pagenum == 1) {
									allList.clear();
								}
								allList.addAll(list);
								// The adapter is created lazily on the first non-null result.
								// After that, updateItem is given the same list.
								if (adapter == null) {
									adapter = new LeaveMessageAdapter(
											LeaveMessageActivity.this, allList,
											userInfo);
									mListView.setAdapter(adapter);
								} else {
									adapter.updateItem(allList);
								}
								if (pagenum == 1) {
									mListView.setSelection(allList.size());
								}
								pagenum++;
							}
						}
					}

					@Override
					public void getError() {
						cancelProgressDialog();
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				});
	}

	/**
	 * Posts the text in the input box to the current session. The message the server returns is
	 * appended locally, so the list is not reloaded.
	 */
	private void sendContent() {
		final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			Intent intent = new Intent(LeaveMessageActivity.this,
					LoginActivity.class);
			startActivity(intent);
			return;
		}

		String content = mEditText.getText().toString();
		// Empty input shows a toast and sends nothing.
		if (!BIStringUtil.isNotEmpty(content)) {
			BIToast.makeText(getApplicationContext(), R.string.pf_not_null);
			return;
		}

		showProgressDialog(false);

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userInfo.getUid());
		params.addBodyParameter("talk_id", talk_id);
		params.addBodyParameter("content", content);

		BIHttpRequest httpRequest = new BIHttpRequest(
				LeaveMessageActivity.this);
		httpRequest.execute(HttpRequest.HttpMethod.POST, params,
				"https://app.example/index.php?s=/inter/center/postMessage",
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {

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
					public void getStatus(int status, CharSequence statusTxt) {
					}

					@Override
					public void getResultNoData() {
					}

					@Override
					public void getResult(String result) {
						// The input is cleared and the keyboard hidden as soon as any result
						// arrives, even if the reply does not parse into a message item.
						mEditText.setText("");
						BITools.hideKeyboard(LeaveMessageActivity.this,
								mEditText);
						BIJsonResolve json = new BIJsonResolve();
						LeaveMessageItemInfo info = json
								.resolveSingle(result, LeaveMessageItemInfo.class);
						if (info != null) {
							allList.add(info);
							if (adapter == null) {
								adapter = new LeaveMessageAdapter(
										LeaveMessageActivity.this, allList,
										userInfo);
								mListView.setAdapter(adapter);
							} else {
								adapter.updateItem(allList);
							}
						}
					}

					@Override
					public void getError() {
						cancelProgressDialog();
					}
				});
	}
}
