/*
 * Wraps one private SharedPreferences file, named at construction, with typed get and set calls
 * plus bundles for login and privacy password data. Each setter commits synchronously. Missing
 * keys read back as null, 0 or true depending on type.
 */
package com.rennotia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennotia.entity.LoginInfo;
import com.rennotia.entity.PrivacyPasswordInfo;

/**
 * 主要密码数据以明文的保存在该类中，因此在涉及帐号信息时应采用记住密码机制
 * 方法1setData_string和方法2getData_string为设置和获取一个字符串；
 * 方法3 setData_int和方法4getData_int为设置和获取整型数据；
 * 方法5setData_boolean和方法6getData_boolean为设置和获取布尔值
 */
public class BIPreferences {

	private SharedPreferences sp = null;
	private Context context = null;

	public BIPreferences(Context c, String name) {
		this.context = c;
		// A null name leaves sp null, and every later call then throws NullPointerException.
		if (name != null) {
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
	}
	/**
	 * 设置保存在xml的数据的值
	 * @param name 保存在xml的键
	 * @param value 保存在xml的值
	 */
	public void setData_string(String name, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(name, value);
		// commit writes synchronously on the calling thread and returns once the value is stored.
		editor.commit();
	}
	/**
	 * 获取保存在xml的数据的值
	 * @param name 键值
	 * @return 保存值
	 */
	public String getData_string(String name) {
		return sp.getString(name, null);
	}
	 
	public void setData_int(String name, int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	public int getData_int(String name) {
		return sp.getInt(name, 0);
	}

	public void setData_boolean(String name, boolean data) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(name, data);
		editor.commit();
	}

	/**
	 * 未保存时默认为true
	 * @param name
	 * @return
	 */
	public boolean getData_boolean(String name) {
		return sp.getBoolean(name, true);
	}

	public void setLoginInfo(LoginInfo info) {// 在登录界面填写完登录信息后保存
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isRememberpwd", info.isRememberpwd());
		editor.putString("uid", info.getId());
		editor.putString("name", info.getName());
		editor.putString("pwd", info.getPwd());
		editor.commit();
	}

	public LoginInfo getLoginInfo() {
		LoginInfo info = new LoginInfo();
		info.setId(sp.getString("uid", null));
		info.setName(sp.getString("name", null));
		// The stored password falls back to whatever a new LoginInfo already holds, and
		// isRememberpwd defaults to true.
		info.setPwd(sp.getString("pwd", info.getPwd()));
		info.setRememberpwd(sp.getBoolean("isRememberpwd", true));
		return info;
	}

	public void setPrivacyPasswordInfo(PrivacyPasswordInfo info) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isopen", info.isOpen);
		// pwd is the same key setLoginInfo writes, so both kinds of info kept in one file
		// overwrite each other's password.
		editor.putString("pwd", info.pwd);
		editor.commit();
	}

	public PrivacyPasswordInfo getPrivacyPasswordInfo() {
		PrivacyPasswordInfo info = new PrivacyPasswordInfo();
		// Unlike getData_boolean, isopen defaults to false, and pwd defaults to an empty string.
		info.isOpen = sp.getBoolean("isopen", false);
		info.pwd = sp.getString("pwd", "");
		return info;
	}
}
