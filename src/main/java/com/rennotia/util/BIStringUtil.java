/*
 * Text helper whose one check says whether a CharSequence has content.
 */
package com.rennotia.util;

import android.annotation.SuppressLint;

/**
 * @ClassName: StringUtils
 * @Description:字符串工具类
 */
@SuppressLint("SimpleDateFormat")
public class BIStringUtil {

	/**
	 * 判断charSequence是否为空
	 * @param charSequence 待判断的文本
	 * @return ture为不为空，false为为空
	 */
	public  static boolean isNotEmpty(CharSequence charSequence){
		
		// In effect this is true only for non-null text of length at least 1: null and "" give
		// false, and " " gives true.
		if(charSequence!=null&&charSequence!=""&&!charSequence.equals("")&&!charSequence.equals(null)&&charSequence.length()>=1){
			return true;
		}else{
			return false;
		}

	}

}
