/*
 * PIN screen with four digit boxes, run in one of three modes chosen by the "flag" extra: 1 turns
 * the privacy password off, 2 sets it, and 3 checks it before data is shown. Digits from the
 * NumericKeyboard fill the boxes left to right, the delete key empties them right to left, and a
 * text-change listener on the fourth box runs the check. The outcome is stored through
 * BIPreferences "PrivacyPassword" as a PrivacyPasswordInfo with isOpen and pwd. The back key and
 * the forgot-password login decide what is stored when the user leaves without finishing.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rennotia.entity.PrivacyPasswordInfo;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.BIToast;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.NumericKeyboard;
import com.rennotia.view.PasswordTextView;
import com.umeng.analytics.MobclickAgent;

/**
 * 文件加访问密码
 */
public class PrivacyPasswordActivity extends BIBaseActivity {

	private PasswordTextView edit_pwd1 = null;
	private PasswordTextView edit_pwd2 = null;
	private PasswordTextView edit_pwd3 = null;
	private PasswordTextView edit_pwd4 = null;
	private TextView tv_forget_pwd = null;// 忘记密码
	private TextView tv_delete_pwd = null;// 删除
	private BIBaseTitlebar titlebar = null;
	private NumericKeyboard keyboard = null;
	/**
	 * In modes 1 and 2 this holds the first entry; it is null until an entry is taken and set back
	 * to null after a mismatch. In mode 3 it holds the attempt being checked.
	 */
	private String input = null;
	/**
	 * With no extra the flag is 0, which takes the input title and the two-entry branch, and it
	 * saves with isOpen true just like flag 2.
	 */
	private int flag = 0;// 1:关闭密码 2：开启密码 3:查看数据时验证密码

	/**
	 * Returns the activity itself, so the anonymous listeners below can use it as a context.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_password);

		Intent intent = getIntent();
		if (intent != null) {
			flag = intent.getIntExtra("flag", 0);
		}
		initUI();
	}

	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		// Mode 3 gets no back arrow in the title bar; the back key kills the process instead, as
		// onKeyDown shows.
		if (flag != 3) {
			titlebar.setLeftBack();
		}

		if (flag == 2) {
			titlebar.setMiddleText(R.string.privacy_pwd_set);
		} else if (flag == 1) {
			titlebar.setMiddleText(R.string.privacy_pwd_close);
		} else {
			titlebar.setMiddleText(R.string.privacy_pwd_input);
		}

		keyboard = (NumericKeyboard) findViewById(R.id.privacy_keyboard);
		edit_pwd1 = (PasswordTextView) findViewById(R.id.privacy_pwd_1);
		edit_pwd2 = (PasswordTextView) findViewById(R.id.privacy_pwd_2);
		edit_pwd3 = (PasswordTextView) findViewById(R.id.privacy_pwd_3);
		edit_pwd4 = (PasswordTextView) findViewById(R.id.privacy_pwd_4);
		tv_forget_pwd = (TextView) findViewById(R.id.privacy_forget_pwd);
		tv_delete_pwd = (TextView) findViewById(R.id.privacy_delete_pwd);
		keyboard.setOnNumberClick(new NumericKeyboard.OnNumberClick() {

			@Override
			public void onNumberReturn(int number) {
				setText(String.valueOf(number));// 输入数字
			}
		});

		tv_delete_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteText();// 从后向前清除字符
			}
		});

		edit_pwd4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {

			@Override
			public void textChanged(String content) {
				if (flag == 3) {
					// Example: boxes holding 1, 2, 3 and 4 give "1234", which is compared with the
					// stored pwd.
					input = edit_pwd1.getTextContent() + edit_pwd2.getTextContent() + edit_pwd3.getTextContent() + edit_pwd4.getTextContent();

					BIPreferences perf = new BIPreferences(getActivity(), "PrivacyPassword");
					PrivacyPasswordInfo pri = perf.getPrivacyPasswordInfo();
					// A match finishes the screen; a wrong code shows a toast and empties all four
					// boxes for a new try.
					if (pri.pwd.equals(input)) {
						finish();
					} else {
						BIToast.makeText(getApplicationContext(), R.string.privacy_pwd_wrong);
						clearText();
					}
				} else {

					// Setting or turning off a password takes two entries. The first is kept in input
					// and the boxes are cleared. The second must match before the password is saved,
					// open when setting (flag 2) and closed when turning off (flag 1). A mismatch
					// resets input and starts over.
					if (input == null) {
						input = edit_pwd1.getTextContent() + edit_pwd2.getTextContent() + edit_pwd3.getTextContent() + edit_pwd4.getTextContent();
						BIToast.makeText(getApplicationContext(), R.string.privacy_pwd_again);
						clearText();
					} else {
						String input2 = edit_pwd1.getTextContent() + edit_pwd2.getTextContent() + edit_pwd3.getTextContent() + edit_pwd4.getTextContent();
						if (input.equals(input2)) {
							BIPreferences perf = new BIPreferences(getActivity(), "PrivacyPassword");
							PrivacyPasswordInfo pri = new PrivacyPasswordInfo();
							// Flag 1 stores isOpen false and any other flag stores true, and the
							// confirmed code is saved as pwd either way.
							pri.isOpen = flag != 1;
							pri.pwd = input;
							perf.setPrivacyPasswordInfo(pri);
							finish();
						} else {
							BIToast.makeText(getApplicationContext(), R.string.privacy_pwd_differ);
							clearText();
							input = null;
						}
					}

				}
			}
		});

		tv_forget_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Request code 1000 brings the login result back to onActivityResult below.
				Intent intent = new Intent(PrivacyPasswordActivity.this, LoginActivity.class);
				intent.putExtra("flag", "privacy_password");
				startActivityForResult(intent, 1000);
				getActivity().overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
			}
		});

	}

	/**
	 * 录入字符进密码框
	 */
	private void setText(String text) {
		// The digit goes into the first empty box, and it is dropped when all four boxes are
		// already filled.
		if (TextUtils.isEmpty(edit_pwd1.getTextContent())) {
			edit_pwd1.setTextContent(text);
		} else if (TextUtils.isEmpty(edit_pwd2.getTextContent())) {
			edit_pwd2.setTextContent(text);
		} else if (TextUtils.isEmpty(edit_pwd3.getTextContent())) {
			edit_pwd3.setTextContent(text);
		} else if (TextUtils.isEmpty(edit_pwd4.getTextContent())) {
			edit_pwd4.setTextContent(text);
		}
	}

	private void deleteText() {
		// Only the last filled box is emptied, and nothing happens when all four boxes are already
		// empty.
		if (!TextUtils.isEmpty(edit_pwd4.getTextContent())) {
			edit_pwd4.setTextContent("");
		} else if (!TextUtils.isEmpty(edit_pwd3.getTextContent())) {
			edit_pwd3.setTextContent("");
		} else if (!TextUtils.isEmpty(edit_pwd2.getTextContent())) {
			edit_pwd2.setTextContent("");
		} else if (!TextUtils.isEmpty(edit_pwd1.getTextContent())) {
			edit_pwd1.setTextContent("");
		}
	}

	private void clearText() {
		edit_pwd4.setTextContent("");
		edit_pwd3.setTextContent("");
		edit_pwd2.setTextContent("");
		edit_pwd1.setTextContent("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Runs on the back key only. Leaving the set-password screen stores a closed password with
		// an empty pwd.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else if (flag == 2) {// 开启密码
			// Backing out of setting a password stores the closed state instead of leaving an old
			// one.
			PrivacyPasswordInfo pri = new PrivacyPasswordInfo();
			pri.isOpen = false;
			pri.pwd = "";
			BIPreferences perf = new BIPreferences(PrivacyPasswordActivity.this, "PrivacyPassword");
			perf.setPrivacyPasswordInfo(pri);
			finish();
		} else if (flag == 3) {// 查看数据时显示的密码输入
			// In check mode, back closes every activity, tells MobclickAgent the process is ending
			// and then kills the process, so the screen underneath is never reached.
			PFApplication.getInstance().clearAllActivity();
			MobclickAgent.onKillProcess(getActivity());
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (flag == 1) {// 关闭密码
			finish();
		} else {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000) {// 忘记密码登录回调

			// Any non-null result from the login, whatever its resultCode, stores a closed, empty
			// password and finishes.
			if (data != null) {
				BIPreferences perf = new BIPreferences(PrivacyPasswordActivity.this, "PrivacyPassword");
				PrivacyPasswordInfo pri = new PrivacyPasswordInfo();
				pri.isOpen = false;
				pri.pwd = "";
				perf.setPrivacyPasswordInfo(pri);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
