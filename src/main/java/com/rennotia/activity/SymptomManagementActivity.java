/*
 * Shows the signed-in user's symptom list and a gallery of check entries, both loaded from the
 * server when the screen opens. Each symptom list the server returns replaces the local symptom
 * table. Returning from the create screen rebuilds the list from that table instead. The shared
 * adapter field links loading and saving: the save button posts the adapter's score string and
 * closes the screen when the server reports status 0. The back key can reopen the main screen,
 * depending on how this screen was launched.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.rennotia.adapter.SymptomGalleryAdapter;
import com.rennotia.adapter.SymptomListViewAdapter;
import com.rennotia.database.DBManager;
import com.rennotia.entity.SymptomInfo;
import com.rennotia.entity.SymptomManagementInfo;
import com.rennotia.entity.SymptomTimeInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.service.PunchSoundService;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseListView;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIGallery;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class SymptomManagementActivity extends BIBaseActivity {

	private BIBaseTitlebar titlebar = null;

	private BIGallery mGallery = null;
	private BIBaseListView mListView = null;
	/**
	 * Rebuilt on every load. symptomSave reads the score from whichever adapter is current, so
	 * while this is null the save button does nothing.
	 */
	private SymptomListViewAdapter adapter = null;
	private SymptomGalleryAdapter gAdapter = null;
	/**
	 * Holds the list last shown, which comes either from the server response or from the local
	 * table query in onActivityResult.
	 */
	private List<SymptomManagementInfo> mlist = null;
	private ImageView mImageView;
	
	/**
	 * Launch marker read from the intent. onKeyDown compares it only with "main".
	 */
	private String flag = null;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_symptom_management);
		Intent intent = getIntent();
		if (intent != null) {
			flag = intent.getStringExtra("flag");
		}
		// initUI must run before getNetInfo, because the response callbacks write to the views
		// that initUI looks up.
		initUI();
		getNetInfo();
	}

	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.mBIBaseTitlebar);
		titlebar.setMiddleText(R.string.management_of_symptoms);
		// The left titlebar slot acts as the save button, not as navigation back.
		titlebar.setLeftLayoutOnClickListener(R.string.commons_save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				symptomSave();
			}
		});
		titlebar.setRightLayoutOnClickListener(R.string.text_symptom_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CreateSymptomActivity.class);
				// Request code 1000 is the only code onActivityResult handles.
				startActivityForResult(intent, 1000);
			}
		});
		mGallery = (BIGallery) findViewById(R.id.mGallery);
		mListView = (BIBaseListView) findViewById(R.id.mBIBaseListView);
		Drawable mDrawable = getResources().getDrawable(R.drawable.line_view);
		mListView.setDivider(mDrawable);
		mListView.setDividerHeight(5);
		mListView.setSelector(R.drawable.line_view);
		mImageView = (ImageView) findViewById(R.id.mTISymptomManagementView);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's item is passed on as the "info" extra. A null item opens
				// nothing.
				SymptomManagementInfo info = (SymptomManagementInfo) parent.getAdapter().getItem(position);
				if (info != null) {
					Intent intent = new Intent(getActivity(), WithTheBrothersActivity.class);
					intent.putExtra("info", info);
					startActivity(intent);
				}
			}
		});
	}

	private void getNetInfo() {
		final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		// Without a cached user, the login screen opens and no request is sent. This screen stays
		// behind it with an empty list.
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			// The dialog is closed only by the success() or getError() callbacks.
			showProgressDialog(true);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			// The current timestamp from TimeUtil is sent as a decimal string.
			params.addBodyParameter("time", TimeUtil.getTimestamp() + "");

			BIHttpRequest get = new BIHttpRequest(getActivity());
			get.cannle();
			get.execute(HttpRequest.HttpMethod.POST, params, "http://api.example/index.php?s=/face/zhengzhuang/getZhengUser", PFApplication.isNetWork, false, new BIHttpResultsInfo() {
				@Override
				public void success() {
					cancelProgressDialog();
				}

				@Override
				public void start() {

				}

				@Override
				public void jSONException() {

				}

				@Override
				public void getStatus(int statusCode, CharSequence msg) {

				}

				@Override
				public void getResult(String result) {

					// If parsing yields null, the list, gallery and placeholder are all left
					// unchanged.
					SymptomInfo info = new BIJsonResolve().resolveSingle(result, SymptomInfo.class);
					if (info != null) {
						mlist = info.getZheng();
						if (mlist != null) {
							adapter = new SymptomListViewAdapter(SymptomManagementActivity.this, mlist);
							mListView.setAdapter(adapter);
							// Replace the locally cached symptoms with the server's list
							DBManager dbManager = DBManager.getInstace(getActivity());
							// Dropping the table before inserting makes it hold exactly the server
							// list. onActivityResult later reads this same table.
							dbManager.dropTable(SymptomManagementInfo.class);
							dbManager.insertOrUpdateList(mlist);
							mImageView.setVisibility(View.GONE);
						} else {
							// The image is the empty-state placeholder, shown when the response
							// has no symptom list.
							mImageView.setVisibility(View.VISIBLE);
						}

						List<SymptomTimeInfo> tlist = info.getCheck();
						if (tlist != null) {
							// The gallery is made visible only here. With no check list it keeps
							// its visibility from the layout.
							mGallery.setVisibility(View.VISIBLE);
							gAdapter = new SymptomGalleryAdapter(SymptomManagementActivity.this, tlist, null);
							mGallery.setAdapter(gAdapter);
							// Select the entry for today's day of the month
							mGallery.setSelection(TimeUtil.day_of_month() - 1);
						}
					}
				}

				@Override
				public void getError() {
					cancelProgressDialog();
				}

				@Override
				public void getResultNoData() {
					// A response without data also shows the empty-state placeholder.
					mImageView.setVisibility(View.VISIBLE);
				}
			});

		}
	}

	private void symptomSave() {
		if (adapter != null) {
			// The score string is built by the adapter. If it is null or empty, the screen closes
			// without sending anything.
			String score = adapter.getScore();
			if (!BIStringUtil.isNotEmpty(score)) {
				finish();
			} else {
				showProgressDialog(true);
				RequestParams params = new RequestParams();
				params.addBodyParameter("score", score);

				BIHttpRequest post = new BIHttpRequest(getActivity());
				post.cannle();
				post.execute(HttpRequest.HttpMethod.POST, params, "http://api.example/index.php?s=/face/zhengzhuang/score", PFApplication.isNetWork, false, new BIHttpResultsInfo() {
					@Override
					public void success() {
						cancelProgressDialog();
					}

					@Override
					public void start() {

					}

					@Override
					public void jSONException() {

					}

					@Override
					public void getStatus(int statusCode, CharSequence msg) {
						// Status 0 counts as a successful save and closes the screen. Any other
						// status shows the server message as a toast and keeps the screen open.
						if (statusCode == 0) {
							finish();
						} else {
							BIToast.makeText(getActivity(), msg);
						}
					}

					@Override
					public void getResult(String result) {

					}

					@Override
					public void getError() {
						cancelProgressDialog();
					}

					@Override
					public void getResultNoData() {

					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1000 is handled, and resultCode is ignored. A null data intent leaves the
		// current list untouched.
		if (requestCode == 1000) {
			if (data != null) {
				DBManager dbManager = DBManager.getInstace(getActivity());
				Selector selector = Selector.from(SymptomManagementInfo.class);
				// The list is reloaded from the local table, not fetched again from the server.
				mlist = dbManager.query(selector);
				if (mlist != null) {
					adapter = new SymptomListViewAdapter(SymptomManagementActivity.this, mlist);
					mListView.setAdapter(adapter);
					mImageView.setVisibility(View.GONE);
				} else {
					// With no rows, a null-list adapter empties the view. The adapter field stays
					// non-null, so the save button still reads a score from it.
					adapter = new SymptomListViewAdapter(SymptomManagementActivity.this, null);
					mListView.setAdapter(adapter);
					mImageView.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Checking for null first makes a launch without the extra skip the main screen.
			if (flag != null && flag.equals("main")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("isShowPriPwd", false);
				startActivity(intent);
			}
			// The sound service is stopped on every back press, whatever the flag says.
			stopService(new Intent(this, PunchSoundService.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
