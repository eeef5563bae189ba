/*
 * Login screen. It pre-fills the name and, if remembered, the password from the "login_info"
 * preferences, and posts the credentials with the activity itself as the HTTP callback. On a
 * parsed user it caches the user and stores the login details. The optional "flag" extra and the
 * return from registration then decide where to go before the screen closes. The
 * "privacy_password" flag hands a result back to the caller, and the "main" flag opens
 * MainActivity.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rennotia.entity.LoginInfo;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/********************
 * @类说明 登录页面
 */
public class LoginActivity extends BIBaseActivity implements View.OnClickListener,
		BIHttpResultsInfo {

	private EditText mEditName;
	private EditText mEditPwd;
	private CheckBox mBoxRememberPwd;
	private TextView mTextJoin;
	private TextView mTextRegister;
	private TextView mTextForgetPwd;
	private TextView mTextUserAgreement;

	private BIBaseTitlebar titlebar = null;
	private BIPreferences preferences = null;
	private LoginInfo loginInfo = null;
	/**
	 * Caller-supplied mode. Values checked here are "privacy_password", "pwdIsNull" and "main".
	 * Null means a plain login.
	 */
	private String flag = null;
	/**
	 * Set when registration returns data, so a later successful login sends the user to the
	 * profile editor.
	 */
	private boolean isAddUserInfo = false;   //注册后返回 需完善个人信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Intent intent = getIntent();
		if (intent != null) {
			flag = intent.getStringExtra("flag");
			System.out.println("flag------->" + flag);
		}

		initUI();
	}

	/** 初始化控件 */
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setMiddleText(R.string.pf_login);

		mEditName = (EditText) findViewById(R.id.pf_login_edit_name);
		mEditPwd = (EditText) findViewById(R.id.pf_login_edit_pwd);
		mBoxRememberPwd = (CheckBox) findViewById(R.id.pf_login_edit_remember_pwd);
		mTextForgetPwd = (TextView) findViewById(R.id.pf_login_forget_pwd);
		mTextJoin = (TextView) findViewById(R.id.pf_login_join);
		mTextRegister = (TextView) findViewById(R.id.pf_login_register);
		mTextUserAgreement = (TextView) findViewById(R.id.pf_login_user_agreement);

		mTextJoin.setOnClickListener(this);
		mTextRegister.setOnClickListener(this);
		mTextForgetPwd.setOnClickListener(this);
		mTextUserAgreement.setOnClickListener(this);

		preferences = new BIPreferences(getActivity(), "login_info");
		loginInfo = preferences.getLoginInfo();

		if (loginInfo != null) {
			// 是否记住密码
			mBoxRememberPwd.setChecked(loginInfo.isRememberpwd());
			// 填写用户名
			mEditName.setText(loginInfo.getName());
			// 判断是否记住密码
			if (loginInfo.isRememberpwd()) {
				// 判断标记
				if (flag == null
						|| !(flag.equals("privacy_password"))) {
					mEditPwd.setText(loginInfo.getPwd());
				}
			}
		}

		// 判断是否要重新输密码
		if (flag != null && flag.equals("pwdIsNull")) {
			// Runs after the pre-fill, so the "pwdIsNull" flag always leaves the password empty
			// even when one is remembered.
			mEditPwd.setText("");
		}

		// 组装协议 需要下划线
		String complete = getResources().getString(
				R.string.pf_login_hint_complete);
		String toUserAgreement = getResources().getString(
				R.string.pf_login_hint_user_agreement);

		// Builds the agreement label as HTML. The first string is shown in one color, followed by
		// two non-breaking spaces, then the agreement text underlined in a second color.
		// Html.fromHtml turns it into styled text.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<body>");
		buffer.append("<font color=\"#FCFCFC\">");
		buffer.append(complete);
		buffer.append("</font>");

		buffer.append("&nbsp;&nbsp;");
		buffer.append("<u>");
		buffer.append("<font color=\"#E28D33\">");
		buffer.append(toUserAgreement);
		buffer.append("</font>");
		buffer.append("</u>");

		buffer.append("</body>");

		mTextUserAgreement.setText(Html.fromHtml(buffer.toString()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pf_login_join:
			// 去登录
			BITools.hideKeyboard(getActivity(), mEditName);
			BITools.hideKeyboard(getActivity(), mEditPwd);
			String name = mEditName.getText().toString().trim();
			String pwd = mEditPwd.getText().toString().trim();
			// Name is checked before password, and both are trimmed, so input of only spaces
			// counts as empty.
			if (!BIStringUtil.isNotEmpty(name)) {
				BIToast.makeText(getActivity(), R.string.pf_not_username);
			} else if (!BIStringUtil.isNotEmpty(pwd)) {
				BIToast.makeText(getActivity(), R.string.pf_not_pwd);
			} else {
				showProgressDialog(false);

				RequestParams params = new RequestParams();
				params.addBodyParameter("username", name);
				params.addBodyParameter("password", pwd);

				BIHttpRequest httpRequest = new BIHttpRequest(getActivity());
				httpRequest.cannle();
				httpRequest.execute(HttpRequest.HttpMethod.POST, params,
						"https://app.example/index.php?s=/home/user/login",
						PFApplication.isNetWork, false, this);
			}
			break;
		case R.id.pf_login_register:
			// 去注册
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			// Request code 1000 is matched in onActivityResult to pick up the newly registered
			// credentials.
			startActivityForResult(intent, 1000);
			break;
		case R.id.pf_login_forget_pwd:
			// 忘记密码
			break;
		case R.id.pf_login_user_agreement:
			// 用户协议
			startActivity(new Intent(LoginActivity.this,
					UserAgreementActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public Activity getActivity() {
		return LoginActivity.this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			// Any returned intent marks the profile editor step, even when it carries no name or
			// password. Empty values leave the fields unchanged.
			if (data != null) {
				String name = data.getStringExtra("name");
				String pwd = data.getStringExtra("pwd");
				if (BIStringUtil.isNotEmpty(name)) {
					mEditName.setText(name);
				}
				if (BIStringUtil.isNotEmpty(pwd)) {
					mEditPwd.setText(pwd);
				}
				isAddUserInfo = true;
			}
		}
	}

	@Override
	public void getStatus(int status, CharSequence statusTxt) {
		// Four fixed codes map to fixed login error messages. Any other status shows the server's
		// text.
		if (status == 0) {
			BIToast.makeText(getActivity(), R.string.pf_login_err_accqui);
		} else if (status == 100) {
			BIToast.makeText(getActivity(), R.string.pf_login_err_disable);
		} else if (status == 200) {
			BIToast.makeText(getActivity(), R.string.pf_login_err_status);
		} else if (status == 300) {
			BIToast.makeText(getActivity(), R.string.pf_login_err);
		} else {
			BIToast.makeText(getActivity(), statusTxt);
		}
	}

	@Override
	public void success() {
		cancelProgressDialog();
	}

	@Override
	public void jSONException() {
	}

	@Override
	public void getResult(String result) {
		BIJsonResolve json = new BIJsonResolve();
		// A reply that does not parse into a user shows a login failure toast and keeps the screen
		// open.
		UserInfo userInfo = json.resolveSingle(result, UserInfo.class);
		if (userInfo != null) {
			// 保存个人信息
			CacheManager.getInstance().setUserInfo(userInfo, getActivity());
			// 保存登录密码相关信息
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setId(userInfo.getUid());
			loginInfo.setName(mEditName.getText().toString().trim());
			// The trimmed password is stored whether or not "remember" is checked. The stored flag
			// controls whether initUI pre-fills it next time.
			loginInfo.setPwd(mEditPwd.getText().toString().trim());
			loginInfo.setRememberpwd(mBoxRememberPwd.isChecked());
			preferences.setLoginInfo(loginInfo);

			// 区分判断 以何种方式进入登陆
			if (flag != null && flag.equals("privacy_password")) {
				// 私密密码
				Intent data = new Intent();
				data.putExtra("ok", "ok");
				setResult(1000, data);
			} else if (isAddUserInfo) {
				// 去完善个人信息
				Intent intent = new Intent(getActivity(),
						UserInfoEditorAcitvity.class);
				intent.putExtra("isShowHead", true);
				startActivity(intent);
			} else if (BIStringUtil.isNotEmpty(flag) && flag.equals("main")) {
				// 回到首页
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("isShowPriPwd", false);
				startActivity(intent);
			}

			finish();
		} else {
			BIToast.makeText(getActivity(), R.string.login_failed);
		}
	}

	@Override
	public void getError() {
		cancelProgressDialog();
	}

	@Override
	public void getResultNoData() {
	}

	@Override
	public void start() {
	}
}
