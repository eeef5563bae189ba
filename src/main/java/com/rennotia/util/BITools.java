/*
 * Shows and hides the soft keyboard through InputMethodManager. Each public method returns quietly
 * on a null activity or view. Both hide paths end in hideSoftInput, which closes the keyboard
 * attached to the view's window.
 */
package com.rennotia.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class BITools {

	/**
	 * 弹出软键盘
	 */
	public static void showKeyboard(Activity activity, EditText editText) {
		if (activity == null || editText == null) {
			return;
		}
		// Focus comes first because showSoftInput acts on the focused view; without focus the
		// keyboard may not appear.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_IMPLICIT is a request the system may decline.
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 隐藏输入框的软键盘
	 */
	public static void hideKeyboard(Activity activity, EditText editText) {
		if (activity == null || editText == null) {
			return;
		}
		hideSoftInput(activity, editText);
	}

	/**
	 * 隐藏当前焦点所在的软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		// getCurrentFocus returns null when nothing has focus, and hideSoftInput then does
		// nothing.
		hideSoftInput(activity, activity.getCurrentFocus());
	}

	private static void hideSoftInput(Activity activity, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags of 0 hide the keyboard whether it was shown implicitly or explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
