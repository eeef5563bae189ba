/*
 * Lets the signed-in user edit nickname, sex, age and province and posts them to the server. The
 * province comes back from CitySelectActivity through onActivityResult. save needs a cached user
 * and a non-empty nickname. On status 0 it stores only the new nickname in the cached user and
 * finishes. When opened with isShowHead, finish also starts MainActivity without the
 * private-password check, so save and the default back both land on the main page.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rennotia.entity.UserInfo;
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
 * 完善个人信息：昵称、性别、年龄、省份
 */
public class UserInfoEditorAcitvity extends BIBaseActivity {

	private EditText mEditNickname, mEditAge;
	private RadioButton mRadioMale;
	private TextView mTextProvince;
	// 注册后进入：显示提示，保存或返回后进入主页面
	private boolean isShowHead = false;

	/**
	 * Lets the base class and the inner listeners reach this activity.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_editor);
		// Defaults to false when the extra is missing.
		isShowHead = getIntent().getBooleanExtra("isShowHead", false);

		BIBaseTitlebar titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(R.string.user_info_editor_title);
		titlebar.setRightLayoutOnClickListener(R.string.user_info_editor_save,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});

		findViewById(R.id.user_info_head).setVisibility(isShowHead ? View.VISIBLE : View.GONE);
		mEditNickname = (EditText) findViewById(R.id.user_info_nickname);
		mEditAge = (EditText) findViewById(R.id.user_info_age);
		mRadioMale = (RadioButton) findViewById(R.id.user_info_male);
		mTextProvince = (TextView) findViewById(R.id.user_info_province);
		mTextProvince.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1000. The result handler checks the result code, not this request
				// code.
				startActivityForResult(new Intent(getActivity(), CitySelectActivity.class), 1000);
			}
		});

		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		// Only the nickname is prefilled; age, sex and province start from the layout's defaults.
		if (userInfo != null) {
			mEditNickname.setText(userInfo.getNickname());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1000 with data sets the province; a cancelled pick leaves the text
		// unchanged.
		if (resultCode == 1000 && data != null) {
			mTextProvince.setText(data.getStringExtra("cityName"));
		}
	}

	/** 保存个人信息 */
	private void save() {
		// With no signed-in user it opens the login screen and sends nothing.
		final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		final String nickname = mEditNickname.getText().toString().trim();
		// The nickname is trimmed first, so a nickname of only spaces is rejected.
		if (!BIStringUtil.isNotEmpty(nickname)) {
			BIToast.makeText(getActivity(), R.string.user_info_editor_nickname_null);
			return;
		}
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userInfo.getUid());
		params.addBodyParameter("nickname", nickname);
		// Male checked sends "1"; anything else sends "2", even if neither button is checked.
		params.addBodyParameter("sex", mRadioMale.isChecked() ? "1" : "2");
		// Age is sent as typed and may be empty.
		params.addBodyParameter("age", mEditAge.getText().toString().trim());
		// Sends whatever the province view shows, whether or not a city was picked.
		params.addBodyParameter("pos_province", mTextProvince.getText().toString());
		new BIHttpRequest(getActivity()).execute(HttpRequest.HttpMethod.POST, params,
				"http://app.example/index.php?s=/home/user/editInfo",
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
						// On status 0 only the nickname is updated in the cache; sex, age and
						// province are not kept locally. Any other status shows the server message
						// and keeps the screen open.
						if (status == 0) {
							userInfo.setNickname(nickname);
							CacheManager.getInstance().setUserInfo(userInfo, getActivity());
							finish();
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
		// 注册后登录时LoginActivity已关闭，由这里进入主页面
		if (isShowHead) {
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// false, so MainActivity skips the private-password check right after registration.
			intent.putExtra("isShowPriPwd", false);
			startActivity(intent);
		}
		super.finish();
	}
}
