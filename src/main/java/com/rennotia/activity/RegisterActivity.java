/*
 * Collects a user name and a password typed twice, checks them locally, and posts them as a
 * registration request. The same object is both the click listener and the callback for the HTTP
 * result. onClick validates the input and stores name and pwd in fields. register() sends those
 * fields, and getStatus later reads the same fields to hand them back to the caller through
 * setResult before closing. The progress dialog opened in register() is closed by success() or
 * getError().
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class RegisterActivity extends BIBaseActivity implements
		View.OnClickListener, BIHttpResultsInfo{
	
	//头部状态栏
	private BIBaseTitlebar titlebar = null;
	
	//控件
	private EditText mEditName,mEditPwd1,mEditPwd2;
	private Button mButton;
	
	/**
	 * Set in onClick before register() runs and read again in getStatus, so they must not change
	 * while a request is pending.
	 */
	private String name = null,pwd = null;
	
	private BIHttpRequest request = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initUI();
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI(){
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setMiddleText(R.string.bkl_register_string1);
		titlebar.setLeftBack();
		
		mEditName = (EditText) findViewById(R.id.activity_register_name_ed);
		mEditPwd1 = (EditText) findViewById(R.id.activity_register_password_ed);
		mEditPwd2 = (EditText) findViewById(R.id.activity_register_re_password_ed);
		mButton = (Button) findViewById(R.id.activity_register_btn);
		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_btn:
			
			name = mEditName.getText().toString().trim();
			String pwd1 = mEditPwd1.getText().toString().trim();
			String pwd2 = mEditPwd2.getText().toString().trim();
			
			// Checks run in order and stop at the first failure, each showing a toast: empty name,
			// empty first password, empty second password (same message as the first), length,
			// then mismatch.
			if (!BIStringUtil.isNotEmpty(name)) {
				BIToast.makeText(getActivity(), R.string.bkl_register_toast_string1);
			}else {
				if (!BIStringUtil.isNotEmpty(pwd1)) {
					BIToast.makeText(getActivity(), R.string.bkl_register_toast_string2);
				}else {
					if (!BIStringUtil.isNotEmpty(pwd2)) {
						BIToast.makeText(getActivity(), R.string.bkl_register_toast_string2);
					}else {
						// Length is checked on the trimmed pwd1 only, and pwd2 must equal it, so
						// the bound covers both; for example "abc12" (5 chars) gets the length
						// toast even when both fields match.
						if (pwd1.length()>=6 && pwd1.length()<=30) {
							if (pwd1.equals(pwd2)) {
								pwd = pwd1;
								register();
							}else {
								BIToast.makeText(getActivity(), R.string.bkl_register_toast_string6);
							}
						}else {
							BIToast.makeText(getActivity(), R.string.bkl_register_toast_string5);
						}
					}
				}
			}
			
			break;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	private void register(){
		
		showProgressDialog(false);
		
		// A new request object is built on every submit, so the field only refers to the latest
		// one.
		request = new BIHttpRequest(getActivity());
		request.cannle();
		RequestParams params = new RequestParams();
		// Name and password go as form body fields of the POST.
		params.addBodyParameter("username",name);
		params.addBodyParameter("password",pwd);
		request.execute(HttpRequest.HttpMethod.POST,params,"https://api.example/index.php?s=/home/user/register",
				PFApplication.isNetWork, false, this);
		
	}

	@Override
	public void start() {
		
	}

	@Override
	public void success() {
		cancelProgressDialog();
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
	public void jSONException() {
		
	}

	@Override
	public void getStatus(int status, CharSequence message) {
		// Status 0 returns the entered name and password to the caller with result code 1000 and
		// closes this screen; 200, 300 and 400 each show their own toast, and any other status
		// shows a fallback toast.
		if (status == 0) {
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("pwd", pwd);
			setResult(1000,intent);
			finish();
		}else if (status == 200) {
			BIToast.makeText(getActivity(), R.string.bkl_login_toast_string4);
		}else if (status == 300) {
			BIToast.makeText(getActivity(), R.string.bkl_base_request_error);
		}else if (status ==400) {
			BIToast.makeText(getActivity(), R.string.bkl_login_toast_string5);
		}else {
			BIToast.makeText(getActivity(), R.string.bkl_register_toast_string7);
		}
		
	}
	
}
