/*
 * Mutable holder for a saved login: user id, name, password and the remember-password flag, each
 * with a getter and setter. rememberpwd is false until set.
 */
package com.rennotia.entity;

/**
 * 登录信息（保存在SharedPreferences中，非接口返回）
 */
public class LoginInfo {

	private String id;// 用户id

	private String name;// 用户名

	private String pwd;// 密码

	private boolean rememberpwd;// 是否记住密码

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public boolean isRememberpwd() {
		return rememberpwd;
	}

	public void setRememberpwd(boolean rememberpwd) {
		this.rememberpwd = rememberpwd;
	}

}
