/*
 * A privacy password string together with an isOpen on/off flag.
 */
package com.rennotia.entity;

/**
 * 隐私密码
 */
public class PrivacyPasswordInfo {

	public String pwd;

	public boolean isOpen;

}
