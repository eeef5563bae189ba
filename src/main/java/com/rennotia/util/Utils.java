/*
 * Reads one value from the application's manifest meta-data. getMetaValue returns null for a null
 * context or key, a missing bundle or key, or a failed package lookup.
 */
package com.rennotia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * 读取AndroidManifest中application下的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				Object value = metaData.get(key);
				// Non-string values come back through toString: an integer 123 gives "123", and a
				// boolean gives "true".
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for this app's own package name, so this branch is only logged, and
			// the method falls through to null.
			e.printStackTrace();
		}
		return null;
	}
}
