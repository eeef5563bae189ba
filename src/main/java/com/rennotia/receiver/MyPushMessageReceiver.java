/*
 * Handles push callbacks from the Frontia SDK. A successful bind registers the device's push ids
 * with the app server for the cached user, an incoming message bumps a stored unread counter and
 * broadcasts the change, and a tapped notification opens the screen for its type. Message and
 * click payloads both carry a JSON type field: private_letter and attention get their own
 * handling, and every other value falls through to the replies path. The tag and unbind callbacks
 * do nothing.
 */
package com.rennotia.receiver;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.rennotia.activity.AttentionAndFansActivity;
import com.rennotia.activity.MyPrivateLetterActivity;
import com.rennotia.activity.MyReplyActivity;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.CacheManager;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// Registration happens only on bind success with both ids present; a failed bind is
		// ignored without retry.
		if (errorCode == 0) {
			// Bind Success
			if (userId != null && channelId != null)
			bindPush(context,userId,channelId);
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		if (message!=null) {
			try {
				// The message must be JSON whose custom_content field is itself a JSON string
				// holding type. Any parse failure is only logged, so no counter changes.
				JSONObject obj = new JSONObject(message);
				String content = obj.getString("custom_content"); 
				JSONObject contentObj = new JSONObject(content);
				String type = contentObj.getString("type");
				
				if (type.equals("private_letter")) {
					setUnReadInfo(context, "private_letter_count", "private_letter");
				}else if (type.equals("attention")) {
					setUnReadInfo(context, "attention", "attention");
				}else{
					setUnReadInfo(context, "unread_new_info", "unread");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
    
	/**
	 * flag names both the preferences file and the key inside it, and info is the value put in the
	 * broadcast. Example: a private_letter message reads private_letter_count (0 when never
	 * stored), writes it back as 1, then sends flag=private_letter and isHas=true.
	 */
	private void setUnReadInfo(Context context,String flag,String info) {
		BIPreferences pf = new BIPreferences(context, flag);
		int unread_info = pf.getData_int(flag);
		unread_info += 1;
		pf.setData_int(flag, unread_info);
		
		//用于个人界面显示未读条数图标
		Intent intents = new Intent("com.rennotia.activity.MyselfFragment.unbroadcastReceiver");
		intents.putExtra("flag", info);
		context.sendBroadcast(intents); 
		
		// 用于在桌面显示未读图标
		Intent i = new Intent("com.rennotia.activity.MainActivity.broadcastReceiver");
		i.putExtra("isHas", true);
		context.sendBroadcast(i);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		try {
			
			// customContentString is parsed directly here, with type at its top level, while
			// onMessage reads it from the nested custom_content of message. A null payload opens
			// nothing.
			if (customContentString!=null) {
				JSONObject obj = new JSONObject(customContentString);
	            String type = obj.getString("type");
	            Intent intent = new Intent();
	            if (type.equals("private_letter")) {
	            	intent.setClass(context.getApplicationContext(), MyPrivateLetterActivity.class);
				}else if (type.equals("attention")) {
					intent.setClass(context.getApplicationContext(), AttentionAndFansActivity.class);
				}else{
					intent.setClass(context.getApplicationContext(), MyReplyActivity.class);
				}
     
                // The start comes from the application context, not an Activity, so
                // FLAG_ACTIVITY_NEW_TASK is needed or startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}
	
	private void bindPush(Context context, String userId, String channelId) {
		// Without a cached user the ids are never sent, so binding before login registers nothing.
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo != null) {
			RequestParams params=new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("channel_id", channelId);
			params.addBodyParameter("type", "android");
			
			BIHttpRequest request=new BIHttpRequest(context);
			
			request.cannle();
			// isNetWork false with isForcedRead true always takes the forced send branch. Every
			// listener method is empty, so the reply is ignored, though BIHttpRequest still toasts
			// on a failed request.
			request.execute(HttpRequest.HttpMethod.POST, params, "http://service.example/index.php/Face/Public/getUserInfo", false, true, new BIHttpResultsInfo() {
				
				@Override
				public void success() {
					
				}
				
				@Override
				public void jSONException() {
					
				}
				
				@Override
				public void getStatus(int status, CharSequence msg) {
					
				}
				
				@Override
				public void getResult(String data) {
					
				}
				
				@Override
				public void start() {
					
				}
				
				@Override
				public void getError() {
					
				}
				
				@Override
				public void getResultNoData() {
					
				}
			});
		}
	}
}
