/*
 * Shows short toasts through one shared static Toast, so a new message replaces the text of the
 * one on screen instead of queueing behind it.
 */
package com.rennotia.util;

import android.content.Context;
import android.widget.Toast;

public class BIToast {

	private static Toast toast = null;
	
	/**
	 * 显示Toast提示
	 * @param context 上下文，context
	 * @param id 文本rid
	 */
	public static void makeText(Context context, int id) {
		if (id == 0||context==null) {
			return;
		}
		if (toast == null) {
			// The Toast keeps the context of the first call; later calls only change its text.
			toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
		}else {
			toast.setText(id);
		}
		toast.show();
	}

	/**
	 * 显示Toast提示
	 * @param context 上下文，context
	 * @param charSequence 文本
	 */
	public static void makeText(Context context, CharSequence charSequence) {
		if (charSequence == null||context==null) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, charSequence, Toast.LENGTH_SHORT);
		}else {
			toast.setText(charSequence);
		}
		toast.show();

	}
}
