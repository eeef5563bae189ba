/*
 * Storage paths under the external storage root, fixed when the class loads. The directory paths
 * end in a slash so file names append directly.
 */
package com.rennotia.util;

import android.os.Environment;

public class BIConstant {

	public final static String ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static String cacheImage = ROOT + "/" + "pornfree" + "/"
			+ "cacheImage" + "/";

	public static String network_cache = "pornfree/cache_photo/";

	public final static String APK_SAVE_URL = ROOT + "/" + "pornfree" + "/"
			+ "download" + "/";
}
