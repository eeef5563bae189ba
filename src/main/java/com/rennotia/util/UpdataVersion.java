/*
 * Checks a server for a newer app build and, if one exists, offers to download and install it.
 * updataVersion posts a parameterless request, parses the reply into VersionInfo, caches it and
 * compares its version id with the installed versionCode; only a higher id opens the confirm
 * dialog. Confirming starts a download to a fixed path, and ManagerCallBack shows progress in
 * notification 100, then on success opens the installer for that file. The target and notification
 * fields are shared between downloadApk, the callbacks and installApk, and mContext is cast to
 * BIBaseActivity in the request callbacks, so it must be one.
 */
package com.rennotia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.rennotia.R;
import com.rennotia.activity.PFApplication;
import com.rennotia.entity.VersionInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIOrientationDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class UpdataVersion {
	
	/**
	 * When true, a progress dialog is shown before the request; getError and success dismiss it.
	 */
	private boolean isShowDialog = false;
	private Context mContext = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/**
	 * Path of the downloaded file, written by downloadApk and read by installApk.
	 */
	private String target = null;
	
	public UpdataVersion(Context mContext,boolean isShowDialog){
		this.mContext = mContext;
		this.isShowDialog = isShowDialog;
	}
	/**
	 * 检测版本
	 */
	public void updataVersion(){
		if(isShowDialog){
			((BIBaseActivity) mContext).showProgressDialog(false);
		}
		RequestParams params = new RequestParams();
		BIHttpRequest request = new BIHttpRequest(mContext);
		request.cannle();
		request.execute(HttpRequest.HttpMethod.POST, params,"https://app.example/index.php?s=/face/zhengzhuang/androidUpdate", 
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {
			
			@Override
			public void start() {
			}
			
			@Override
			public void jSONException() {
			}
			
			@Override
			public void getError() {
				((BIBaseActivity) mContext).cancelProgressDialog();
			}
			
			@Override
			public void getResultNoData() {
			}
			
			@Override
			public void getResult(String json) {
				BIJsonResolve jsonResolve = new BIJsonResolve();
				VersionInfo info = jsonResolve.resolveSingle(json, VersionInfo.class);
				if(info != null){
					// Cached even when no newer build exists.
					CacheManager.getInstance().setVersionInfo(info);
					PackageManager manager = mContext.getPackageManager();
					try {
						PackageInfo packageInfo = manager.getPackageInfo(mContext.getPackageName(), 0);
						int versionCode = packageInfo.versionCode;
						// Example: server version_id 12 against installed versionCode 11 opens the
						// dialog; 11 or lower does nothing.
						if(info.getVersion_id() > versionCode){
							updataVersionDialog(info);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void getStatus(int status, CharSequence message) {
				
			}
			
			@Override
			public void success() {
				((BIBaseActivity) mContext).cancelProgressDialog();
			}
		});
	}
	
	/**
	 * 更新Dialog
	 */
	private void updataVersionDialog(final VersionInfo info){
		final BIOrientationDialog dialog = new BIOrientationDialog(mContext);
		String msg = mContext.getResources().getString(R.string.DIALOG_VERSION_UPDATA);
		StringBuffer sb = new StringBuffer();
		sb.append(msg).append("\n").append(info.getDescription());
		dialog.setDialogMsg(sb.toString());
		// Confirm closes the dialog, then starts the download; the right button only closes it.
		dialog.setLeftButton(R.string.STR_SURE,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.cancel();
				}
				downloadApk(info.getUrl());
			}
		});
		dialog.setRightButton(R.string.STR_CANCEL,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.cancel();
				}	
			}
		});
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	private HttpHandler<File> handler = null;
	
	/**
	 * 下载APK
	 * @param url
	 */
	private void downloadApk(String url){
		HttpUtils http = new HttpUtils();
		target = "/sdcard/pornfree/download/pornfree.apk";
		File file = new File(target);
		if(file.exists()){
			// Removing an old file keeps the resume flag below from continuing a stale partial
			// download, and autoRename false keeps the name equal to target so installApk finds
			// it.
			file.delete();
		}
		handler = http.download(url, target, true, false, new ManagerCallBack());
	}
	
	/**
	 * 文件下载回调组件
	 */
	public class ManagerCallBack extends RequestCallBack<File>{

		@Override
		public void onStart() {
			super.onStart();
			// Builds the notification fields that onLoading, onSuccess and onFailure dereference.
			initNotification();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// Example: 3500000 of 7000000 bytes gives 50; an unknown or zero total gives 0 instead
			// of dividing by zero. The multiply happens in long before dividing.
			int percent = total > 0 ? (int) ((current * 100) / total) : 0;
			if(percent < 100){
				updateNotification.contentView.setTextViewText(R.id.taskProgressValue, percent + "%");
				updateNotification.contentView.setProgressBar(R.id.taskProgress, 100, percent, false);
				// Reusing id 100 updates the same notification in place; onSuccess and onFailure
				// cancel that id.
				updateNotificationManager.notify(100, updateNotification);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The file is complete and closed only now
			updateNotificationManager.cancel(100);
			//安装APK文件
			installApk();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			System.out.println("msg----------->" + error.getMessage());
			updateNotificationManager.cancel(100);
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * 进度条初始化
	 */
	private void initNotification() {
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		updateNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// The custom layout holds the taskProgress bar and taskProgressValue text that onLoading
		// updates.
		updateNotification.icon = R.drawable.btn_bar_info_un;
		updateNotification.tickerText = "开始下载";
		updateNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.update_task_progress);
		updateNotification.contentIntent = pIntent;
		updateNotificationManager.notify(100, updateNotification);
	}
	
	/**
	 * 安装APK文件
	 */
	private void installApk(){
		Intent intent = new Intent();
		// Lets the start work from a non-Activity context too.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// A file Uri with the APK MIME type routes the intent to the package installer.
		intent.setDataAndType(Uri.fromFile(new File(target)), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

}
