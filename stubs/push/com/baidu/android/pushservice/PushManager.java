// Stand-in for the push SDK class of this name, written for this app. There is no push
// server: startWork and stopWork answer at once with a broadcast to the app's own receivers
// (FrontiaPushMessageReceiver subclasses registered for ACTION_RECEIVE in the manifest).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.UUID;

public class PushManager {

	/** SharedPreferences file holding the made-up binding ids. */
	static final String PREFS_NAME = "push_stub_binding";
	private static final String KEY_API_KEY = "api_key";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CHANNEL_ID = "channel_id";

	private PushManager() {
	}

	/**
	 * Binds: sends an ACTION_RECEIVE broadcast with method METHOD_BIND, error code 0 and an
	 * app id, user id and channel id. The ids are derived from the api key and a random UUID
	 * on first use and kept in SharedPreferences, so later calls with the same key get the
	 * same ids. A null api key is treated as an empty one.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		if (context == null) {
			return;
		}
		String key = apiKey == null ? "" : apiKey;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String appId = prefs.getString(KEY_APP_ID, null);
		String userId = prefs.getString(KEY_USER_ID, null);
		String channelId = prefs.getString(KEY_CHANNEL_ID, null);
		if (appId == null || userId == null || channelId == null
				|| !key.equals(prefs.getString(KEY_API_KEY, null))) {
			UUID uuid = UUID.randomUUID();
			appId = String.valueOf(key.hashCode() & 0x7fffffffL);
			userId = String.valueOf((uuid.getMostSignificantBits() ^ key.hashCode()) & Long.MAX_VALUE);
			channelId = String.valueOf(uuid.getLeastSignificantBits() & Long.MAX_VALUE);
			prefs.edit().putString(KEY_API_KEY, key).putString(KEY_APP_ID, appId)
					.putString(KEY_USER_ID, userId).putString(KEY_CHANNEL_ID, channelId).commit();
		}
		Intent intent = answer(context, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, appId);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		context.sendBroadcast(intent);
	}

	/** Unbinds: sends an ACTION_RECEIVE broadcast with method METHOD_UNBIND and error code 0. */
	public static void stopWork(Context context) {
		if (context == null) {
			return;
		}
		context.sendBroadcast(answer(context, FrontiaPushMessageReceiver.METHOD_UNBIND));
	}

	private static Intent answer(Context context, String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		return intent;
	}
}
