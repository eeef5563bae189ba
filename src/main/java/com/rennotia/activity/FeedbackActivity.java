/*
 * Sends the user's typed text to the server as feedback, together with the cached user id. The
 * title bar's right button starts the send. When the user is not logged in, the login screen opens
 * instead, and empty text only shows a toast. One request object is kept for the activity and
 * cancelled before each reuse and on destroy, and the screen closes when the server reports status
 * 0.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BIBaseActivity{

	private BIBaseTitlebar titlebar	= null;
	
	private EditText editText		= null;
	/**
	 * Created on the first send and reused for later sends.
	 */
	private BIHttpRequest request	= null;
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity);
		titlebar = (BIBaseTitlebar) findViewById(R.id.base_titlebar);
		titlebar.setMiddleText(R.string.text_feed_back);
		titlebar.setLeftBack();
		titlebar.setRightLayoutOnClickListener(R.string.text_feed_back_send, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeedBack();
			}
		});
		
		editText	= (EditText) findViewById(R.id.edit_input_feed_back);
	}

	private void sendFeedBack() {
		if(!CacheManager.getInstance().isLogin()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}else {
			String text	= editText.getText().toString();
			if(!BIStringUtil.isNotEmpty(text)) {
				BIToast.makeText(getActivity(), R.string.text_feed_back_null);
			}else {
				showProgressDialog(false);
				RequestParams params = new RequestParams();
				params.addBodyParameter("content", text);
				params.addBodyParameter("uid", CacheManager.getInstance().getUserInfoId());
				if(request == null) {
					request = new BIHttpRequest(getActivity());
				}
				// Cancels any earlier send still in flight before the new one starts.
				request.cannle();
				request.execute(HttpRequest.HttpMethod.POST, params, "http://app.example/index.php?s=/face/public/yijian", PFApplication.isNetWork, false, new BIHttpResultsInfo() {
					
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
					public void getStatus(int result,CharSequence msg) {
						BIToast.makeText(getActivity(), msg);
						// Every status message is shown, but only status 0 closes the screen; on
						// other statuses the typed text stays for another try.
						if(result == 0){
							finish();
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
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending send so its callbacks do not run after the activity is gone.
		if(request != null) {
			request.cannle();
			request = null;
		}
	}

}
