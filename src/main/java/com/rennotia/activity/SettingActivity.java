/*
 * Builds the settings screen: up to seven rows (null ones skipped) share one onClick switch, and
 * three check boxes keep their states in separate BIPreferences files. The push and sound boxes
 * share the activity's onCheckedChanged, which saves each change. The privacy password box has its
 * own listener that checks the stored PrivacyPasswordInfo, and onResume syncs it again after the
 * password screen returns. The version text compares the cached VersionInfo with the installed
 * version code. The sign-out row clears local login and unread state, stops push, opens the login
 * screen and finishes.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.rennotia.database.DBManager;
import com.rennotia.entity.LoginInfo;
import com.rennotia.entity.PrivacyPasswordInfo;
import com.rennotia.entity.SymptomManagementInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.entity.VersionInfo;
import com.rennotia.util.BIConstant;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.util.UpdataVersion;
import com.rennotia.util.Utils;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置页面
 */
public class SettingActivity extends BIBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private BIBaseTitlebar titlebar = null;
	/**
	 * Used only to attach click listeners. A slot stays null when the layout has no view with that
	 * id, and initUI skips null slots.
	 */
	private RelativeLayout[] mLayouts = new RelativeLayout[7];
	private TextView mTextVersionInfo;		//版本信息
	private CheckBox mBoxPush;
	private CheckBox mBoxSound;
	private CheckBox mBoxPwd;
	
	/**
	 * Must be assigned before onCreate calls mBoxSound.setChecked. That call fires
	 * onCheckedChanged whenever the state changes, and the listener writes through this field.
	 */
	private BIPreferences prvoice = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		initUI();
		
		prvoice = new BIPreferences(getActivity(), "punch_voice");
		boolean vioce = prvoice.getData_boolean("punch_voice");
		mBoxSound.setChecked(vioce);
	}
	
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.act_setting_titlebar);
		titlebar.setMiddleText(R.string.act_setting_titlebar_middle_text);
		titlebar.setLeftBack();
		
		mLayouts[0] = (RelativeLayout) findViewById(R.id.act_setting_check_version);
		mLayouts[1] = (RelativeLayout) findViewById(R.id.act_setting_attitude_score);
		mLayouts[2] = (RelativeLayout) findViewById(R.id.act_setting_clear_cache);
		mLayouts[3] = (RelativeLayout) findViewById(R.id.act_setting_authentication);
		mLayouts[4] = (RelativeLayout) findViewById(R.id.act_setting_about_pornfree);
		mLayouts[5] = (RelativeLayout) findViewById(R.id.act_setting_cancel_account);
		mLayouts[6] = (RelativeLayout) findViewById(R.id.act_setting_privacy_password);
		
		for(RelativeLayout layout :mLayouts) {
			if(layout != null) {
				layout.setOnClickListener(this);
			}
		}
		
		mTextVersionInfo = (TextView) findViewById(R.id.act_setting_version_info);
		
		mBoxPush = (CheckBox) findViewById(R.id.act_setting_open_push);
		mBoxSound = (CheckBox) findViewById(R.id.act_setting_open_voice);
		mBoxPwd = (CheckBox) findViewById(R.id.act_setting_open_privacy_password);
		
		// Listeners are attached before the stored push state is applied below. If the stored
		// value differs from the box's initial state, setChecked fires onCheckedChanged, which
		// starts or stops push and writes the same value back.
		mBoxPush.setOnCheckedChangeListener(this);
		mBoxSound.setOnCheckedChangeListener(this);
		
		// Checking opens PrivacyPasswordActivity with flag 2. Unchecking keeps the stored password
		// info and only sets isOpen to false. With nothing stored, unchecking changes nothing.
		// A state that matches the stored one (restored in onResume) does neither.
		mBoxPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BIPreferences pf = new BIPreferences(getActivity(), "PrivacyPassword");
				PrivacyPasswordInfo info = pf.getPrivacyPasswordInfo();
				if(info != null && info.isOpen == isChecked) {
					return;
				}
				if(isChecked) {
					Intent intent = new Intent(getActivity(), PrivacyPasswordActivity.class);
					// Flag 2 tells this path apart from the password row in onClick, which passes
					// flag 1.
					intent.putExtra("flag", 2);
					startActivity(intent);
				} else {
					if(info != null) {
						info.isOpen = false;
						pf.setPrivacyPasswordInfo(info);
					}
				}
			}
		});
		
		BIPreferences preferences = new BIPreferences(getActivity(), "baidu_push");
		boolean isPush = preferences.getData_boolean("baidu_push");
		mBoxPush.setChecked(isPush);
		
		// Version_id is compared as an integer with the installed versionCode. For example, cached
		// 12 against installed 10 shows the update text, while 10 or lower shows the
		// latest-version text. Two spaces and the version name follow either text.
		VersionInfo versionInfo = CacheManager.getInstance().getVersionInfo();
		if(versionInfo != null) {
			PackageManager manager = getPackageManager();
			
			PackageInfo packageInfo;
			try {
				packageInfo = manager.getPackageInfo(getPackageName(), 0);
				int versionCode = packageInfo.versionCode;
				
				StringBuffer sb = new StringBuffer();
				if(versionInfo.getVersion_id() > versionCode) {
					sb.append(getResources().getString(R.string.str_have_updata));
				} else {
					sb.append(getResources().getString(R.string.str_has_latest_version));
				}
				sb.append("  ");
				sb.append(versionInfo.getName());
				mTextVersionInfo.setText(sb.toString());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// A failed package lookup hides the version text, the same as when no VersionInfo
				// is cached.
				mTextVersionInfo.setVisibility(View.GONE);
			}
		} else {
			mTextVersionInfo.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		BIPreferences pf = new BIPreferences(this, "PrivacyPassword");
		PrivacyPasswordInfo info = pf.getPrivacyPasswordInfo();
		// With no stored info the box keeps whatever state the user last gave it, including
		// checked after leaving the password screen without saving.
		if(info != null) {
			// The listener ignores a state that matches the stored info, so this opens no screen
			// and writes nothing.
			mBoxPwd.setChecked(info.isOpen);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_setting_check_version:	//检查更新
				boolean isClickCheckVersion = true;
				new UpdataVersion(this, isClickCheckVersion).updataVersion();
			break;
		case R.id.act_setting_privacy_password: {	//隐私密码
				Intent intents = new Intent(this, PrivacyPasswordActivity.class);
				intents.putExtra("flag", 1);
				startActivity(intents);
			}
			break;
		case R.id.act_setting_clear_cache: {	//清除缓存
				// Clears the image loader's disk and memory caches, then the app's own image
				// folder. The toast shows regardless, since no delete result is checked.
				ImageLoader.getInstance().clearDiscCache();	//将缓存图片清除
				ImageLoader.getInstance().clearMemoryCache();

				File file = new File(BIConstant.cacheImage);	// 清除历史图片
				deleteFile(file);
				
				BIToast.makeText(getActivity(), R.string.str_cache_clearn_success);
			}
			break;
		case R.id.act_setting_about_pornfree: {		//关于跑否
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra("key_title", getResources().getString(R.string.act_setting_about_pornfree));
				i.putExtra("request_url", "http://app.example/index.php/Detail/Index/about");
				startActivity(i);
			} 
			break;
		case R.id.act_setting_cancel_account: {		//注销账号
				// Signing out keeps the LoginInfo entry but blanks its password, deletes the
				// UserInfo row with that uid and drops the whole SymptomManagementInfo table. With
				// no stored login, only the table drop and the steps after it run.
				DBManager db = DBManager.getInstace(getActivity());
				BIPreferences pf = new BIPreferences(getActivity(), "login_info");
				LoginInfo info = pf.getLoginInfo();
				if(info != null) {
					db.delete(UserInfo.class, WhereBuilder.b("uid", "=", info.getId()));
					
					info.setPwd("");
					pf.setLoginInfo(info);
				}
				
				db.dropTable(SymptomManagementInfo.class);
				
				//将未读消息以及未读私信清零
				BIPreferences unreadPf = new BIPreferences(getActivity(), "unread_new_info");
				unreadPf.setData_int("unread_new_info", 0);
				
				BIPreferences letterCountPf = new BIPreferences(getActivity(), "private_letter_count");
				letterCountPf.setData_int("private_letter_count", 0);
				
				BIPreferences attentionPf = new BIPreferences(getActivity(), "attention");
				attentionPf.setData_int("attention", 0);
				
				//注销掉百度推送
				PushManager.stopWork(getActivity());
				
				//跳转至登录页面
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Here the flag extra is the string "main", unlike the integer flags sent to
				// PrivacyPasswordActivity.
				intent.putExtra("flag", "main");
				startActivity(intent);
				
				PFApplication.getInstance().clearOtherActivity(LoginActivity.class);
				
				this.finish();
			} 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Files are deleted and directories are walked recursively, but the directories themselves are
	 * not deleted, so the folder tree stays after a cache clear. A null or nonexistent path does
	 * nothing.
	 */
	private void deleteFile(File file) {
		if(file != null && file.exists()) {
			if(file.isFile()) {
				file.delete();
			} else if(file.isDirectory()) {
				File files[] = file.listFiles();
				for(File f : files) {
					deleteFile(f);
				}
			}
		}
	}
	
	//推送及声音开关监听事件
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both the push and sound boxes use this listener, so it dispatches on view id; the
		// password box has its own. Turning push on starts the service with the "api_key"
		// meta-data value, and turning it off stops it. Either way the new state is saved so that
		// initUI can restore it.
		if(buttonView.getId() == R.id.act_setting_open_push) {
			if(isChecked) {
				PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(getActivity(), "api_key"));
			} else {
				PushManager.stopWork(getActivity());
			}
			
			BIPreferences preferences = new BIPreferences(getActivity(), "baidu_push");
			preferences.setData_boolean("baidu_push", isChecked);
		} else if (buttonView.getId() == R.id.act_setting_open_voice) {
			// Saved to the same key that onCreate reads to set the sound box.
			prvoice.setData_boolean("punch_voice", isChecked);
		}
	}

	@Override
	public Activity getActivity() {
		return SettingActivity.this;
	}

}
