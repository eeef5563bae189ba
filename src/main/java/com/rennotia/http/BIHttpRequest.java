/*
 * Sends one request per execute call through xUtils HttpUtils and reports the outcome to a
 * BIHttpResultsInfo listener. A failed request becomes a toast plus getError, and a successful
 * body is read as a JSON envelope with ret, msg and data. The last sent request is kept so cannle
 * can stop it.
 */
package com.rennotia.http;

import android.content.Context;

import com.rennotia.activity.R;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BIHttpRequest {

	private Context context=null;
	/**
	 * Each execute overwrites this, so cannle only reaches the latest request.
	 */
	private HttpHandler<Object> handler=null;

	public BIHttpRequest(Context context) {
		this.context=context;
	}

	/**
	 * 执行网络请求
	 * @param method 请求方式
	 * @param params 请求的参数
	 * @param httpUrl 请求的地址
	 * @param isNetWork 是否访问网络
	 * @param isForcedRead 是否强制读取
	 * @param resultsInfo 接口回调方法
	 */
	public void execute(HttpRequest.HttpMethod method,RequestParams params,String httpUrl,boolean isNetWork,boolean isForcedRead,BIHttpResultsInfo resultsInfo){
		HttpUtils http = new HttpUtils();
		// Expiry 0 makes any stored response stale at once, so each call goes to the server.
		http.configCurrentHttpCacheExpiry(0);
		if (isNetWork) {
			//访问网络
			handler=http.send(method, httpUrl, params, new BIRequestCallBack(resultsInfo));
		}else{
			// Without network the request is still sent when isForcedRead is true. Otherwise the
			// listener gets getError right away, with no start call.
			if (isForcedRead) {
				handler=http.send(method, httpUrl, params, new BIRequestCallBack(resultsInfo));
			}else {
				BIToast.makeText(context, R.string.network_unavailable);
				resultsInfo.getError();
			}
		}
		
	}
	
	public void cannle(){
		if (handler!=null&&!handler.isCancelled()) {
			handler.cancel();
		}
	}

	/**
	 * 请求数据回调监听
	 */
	private class BIRequestCallBack extends RequestCallBack<Object>{
        
		private BIHttpResultsInfo httpResultsInfo=null;
		
		public BIRequestCallBack(BIHttpResultsInfo resultsInfo) {
			this.httpResultsInfo=resultsInfo;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			httpResultsInfo.start();
		}
		
		@Override
		public void onFailure(HttpException exception, String error) {
			CharSequence message=null;
			
			String errorStatusCode=String.valueOf(exception.getExceptionCode());

			// Exception code 0 is treated as a connection failure and any other code as server
			// busy. getError runs either way, then the message is toasted.
			if (errorStatusCode.equals("0")) {
				message=context.getResources().getString(R.string.network_connect_failed);
				httpResultsInfo.getError();
			}else{
				message=context.getResources().getString(R.string.server_busy);
				httpResultsInfo.getError();
			}
			if (BIStringUtil.isNotEmpty(message)) {
				BIToast.makeText(context, message);
			}

		}

		@Override
		public void onSuccess(ResponseInfo<Object> responseInfo) {
			// success fires before parsing, so it runs even when the body then fails as JSON.
			httpResultsInfo.success();
			
			Object object=responseInfo.result;

			if (object!=null) {
				
				try {
					
					JSONObject obj=new JSONObject(object.toString());
					
					// msg and ret are required, or else getString or getInt throws and only
					// jSONException follows; data is optional. E.g.
					// {"ret":0,"msg":"ok","data":"x"} gives getStatus(0, null) then
					// getResult("x"), and {"ret":3,"msg":"bad"} gives getStatus(3, "bad") then
					// getResultNoData.
					String msg = obj.getString("msg");
					int status = obj.getInt("ret");
					String data=obj.optString("data");
					if (status==0) {
						httpResultsInfo.getStatus(status, null);
					}else {
						httpResultsInfo.getStatus(status, msg);
					}
					if (BIStringUtil.isNotEmpty(data)) {
						httpResultsInfo.getResult(data);
					}else {
						httpResultsInfo.getResultNoData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					httpResultsInfo.jSONException();
				}

			}else {
				httpResultsInfo.getResultNoData();
			}
		}
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			
		}
	}
}
