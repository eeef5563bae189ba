/*
 * Loads the intent's URL in a WebView under the intent's title. When opened with an essay id, it
 * adds a collect/uncollect button. The button posts to the book or unbook endpoint and, on status
 * 0, flips the local state and relabels itself. finish reports the essay id back only if the state
 * ended up changed.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网页详情（文章详情时可收藏）
 */
public class WebViewActivity extends BIBaseActivity {

	private BIBaseTitlebar titlebar = null;
	// 文章id和收藏状态 0未收藏 1已收藏
	private int essayId = 0;
	/**
	 * 0 for not collected and 1 for collected, taken from the "essay_collection" extra.
	 */
	private int isbook = 0;
	// 收藏状态是否改变
	private boolean isChanged = false;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		Intent intent = getIntent();
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(intent.getStringExtra("key_title"));

		WebView webView = (WebView) findViewById(R.id.web_view);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(intent.getStringExtra("request_url"));

		// 从文章列表进入时显示收藏按钮
		if (intent.hasExtra("essay_id")) {
			// The button is only set up when the "essay_id" extra is present.
			essayId = intent.getIntExtra("essay_id", 0);
			isbook = intent.getIntExtra("essay_collection", 0);
			showBook();
		}
	}

	private void showBook() {
		// Called again after each successful toggle so the label matches isbook.
		titlebar.setRightLayoutOnClickListener(isbook == 0 ? R.string.webview_collect
				: R.string.webview_collected, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collection();
			}
		});
	}

	/** 收藏或取消收藏 */
	private void collection() {
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userInfo.getUid());
		params.addBodyParameter("essay_id", String.valueOf(essayId));
		// The endpoint follows the current state: 0 collects, 1 uncollects.
		String url = isbook == 0 ? "http://service.example/index.php?s=/inter/center/book"
				: "http://service.example/index.php?s=/inter/center/unbook";
		new BIHttpRequest(getActivity()).execute(HttpRequest.HttpMethod.POST, params, url,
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
					public void getStatus(int status, CharSequence msg) {
						if (status == 0) {
							// For example, isbook 0 becomes 1 and isChanged goes from false to
							// true. Failures keep both and show the server message.
							isbook = isbook == 0 ? 1 : 0;
							isChanged = !isChanged;
							showBook();
						} else {
							BIToast.makeText(getActivity(), msg);
						}
					}

					@Override
					public void getResultNoData() {
					}

					@Override
					public void getResult(String result) {
					}

					@Override
					public void getError() {
						cancelProgressDialog();
					}
				});
	}

	@Override
	public void finish() {
		// 收藏状态改变时才返回文章id，列表据此切换收藏状态
		if (isChanged) {
			Intent data = new Intent();
			data.putExtra("essay_id", essayId);
			// Without a change no result is set, so the caller receives RESULT_CANCELED.
			setResult(1000, data);
		}
		super.finish();
	}
}
