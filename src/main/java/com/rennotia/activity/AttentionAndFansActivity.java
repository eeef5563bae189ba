/*
 * Shows two paged lists of users for the logged-in account, fans and attention, switched by a
 * radio group in the title bar and fetched by POST. The screen starts on fans, the value attIsfans
 * is given. getAttentionInfo builds the request for whichever tab attIsfans names. Its callback
 * appends the parsed page to that tab's list, creates or refreshes that tab's adapter and advances
 * its page counter. Each tab keeps its own list, adapter and page number, so switching back reuses
 * loaded rows, and the footer pull asks for the next page of the tab shown.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rennotia.adapter.AttentionAndFansAdapter;
import com.rennotia.entity.AttentionFansInfo;
import com.rennotia.entity.AttentionFansItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BIPullToRefreshView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: AttentionAndFansActivity
 * @Description: 关注和粉丝
 */
public class AttentionAndFansActivity extends BIBaseActivity implements
		BIPullToRefreshView.OnFooterRefreshListener {
	private BIBaseTitlebar titlebar;

	private BIPullToRefreshView mPullToRefreshView;

	private ListView mListView;

	// 没有数据提示
	private TextView mTextNoData;

	// 粉丝adapter;
	private AttentionAndFansAdapter fansAdapter;

	// 关注adapter;
	private AttentionAndFansAdapter attAdapter;

	// 粉丝列表
	private List<AttentionFansItemInfo> fansList;

	// 关注列表
	private List<AttentionFansItemInfo> attList;

	// 分页
	private int fansPagenum = 1;

	/**
	 * Both lists send 20 as the pagesize parameter on every request.
	 */
	private int fansPagesize = 20;

	/**
	 * Next page to request for the attention list, starting at 1. Page 1 replaces the list instead
	 * of appending to it.
	 */
	private int attPagenum = 1;

	private int attPagesize = 20;

	/**
	 * Tags for the two tabs. attIsfans holds one of them, and getAttentionInfo and its callbacks
	 * compare with equals to pick the list, adapter, page counter and endpoint.
	 */
	private String ATT = "att";

	private String FANS = "fans";

	// att 关注， fans 粉丝
	private String attIsfans = FANS;

	/**
	 * Gives the activity itself as the context for the request, the intents and the preferences
	 * used in this class.
	 */
	@Override
	public Activity getActivity() {
		return AttentionAndFansActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_communication_layout);

		// Both lists are made once and then kept, because each adapter is built over the list
		// object itself and later handed the same object again through updateItem.
		if (attList == null) {
			attList = new ArrayList<AttentionFansItemInfo>();
		}

		if (fansList == null) {
			fansList = new ArrayList<AttentionFansItemInfo>();
		}
		
		//进关注和粉丝页面需要，清除在后台关注中保存的信息
		NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		// Removes the status-bar notification with id 111, if one is showing.
		notificationManager.cancel(111);
		
		// The views must exist before the first request, since the callbacks and the no-user
		// branch use mPullToRefreshView, mListView and mTextNoData.
		initUI();
		// The progress dialog is dismissed in success or getError, or at once with no cached user.
		showProgressDialog(false);
		getAttentionInfo();
	}

	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setLeftBack();

		// The radio group sits in its own layout added to the middle of the title bar, so it is
		// looked up in that inflated view, not in the activity layout.
		View rg = View.inflate(this, R.layout.titlebar_radio_layout, null);
		titlebar.getMiddleLayout().addView(rg);

		RadioGroup mRadioGroup = (RadioGroup) rg
				.findViewById(R.id.titlebar_mygroup);
		mTextNoData = (TextView) findViewById(R.id.layout_text_nodata);
		View view = findViewById(R.id.layout_list);
		mListView = (ListView) view
				.findViewById(R.id.pull_to_refresh_shop_goods_list);

		mListView.setDivider(getResources().getDrawable(R.color.line_light));
		mListView.setDividerHeight(1);
		mListView.setLayoutAnimation(null);

		mPullToRefreshView = (BIPullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		// Only the footer pull, which loads more, is used. The header is hidden and its time stamp
		// is set once here.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.isShowHeadView(false);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AttentionFansItemInfo info = (AttentionFansItemInfo) parent
						.getAdapter().getItem(position);
				// Opens the tapped user's personal center with that user's uid. The result for
				// request code 2000 reaches onActivityResult, which only calls the superclass.
				if (info != null) {
					Intent intent = new Intent(AttentionAndFansActivity.this,
							PersonalCenterActivity.class);
					intent.putExtra("uid", info.uid);
					startActivityForResult(intent, 2000);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_out);
				}

			}

		});

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Hiding the note first means a switch to a loaded tab with rows leaves it
						// hidden. A tab never loaded fetches its first page and lets the callbacks
						// decide the note.
						mTextNoData.setVisibility(View.GONE);
						switch (checkedId) {
						case R.id.radio_fans:
							attIsfans = FANS;
							// A non-null adapter means this tab was loaded before, so its list is
							// shown again without a request. An empty list brings up the no-data
							// note.
							if (fansAdapter != null) {
								mListView.setAdapter(fansAdapter);
								if (fansList.size() < 1) {
									mTextNoData
											.setText(R.string.no_data_note_02);
									mTextNoData.setVisibility(View.VISIBLE);
								}
							} else {
								getAttentionInfo();
							}

							break;
						case R.id.radio_att:
							attIsfans = ATT;
							if (attAdapter != null) {
								mListView.setAdapter(attAdapter);
								if (attList.size() < 1) {
									mTextNoData
											.setText(R.string.no_data_note_02);
									mTextNoData.setVisibility(View.VISIBLE);
								}
							} else {
								getAttentionInfo();
							}
							break;
						}
					}
				});
	}

	@Override
	public void onFooterRefresh(BIPullToRefreshView view) {
		// Loads the next page of the tab shown now, because getAttentionInfo reads that tab's
		// counter, which earlier successful loads have already advanced.
		getAttentionInfo();
	}

	/**
	 * @Title: getAttentionInfo
	 * @Description:加载关注或粉丝的HTTP 连接情况
	 */
	private void getAttentionInfo() {
		// 判断登录状态
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		// With no cached user, the login screen opens, the progress ends and no request is sent.
		if (userInfo == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			cancelProgressDialog();
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}
		RequestParams param = new RequestParams();
		// The uid comes from the cached user and is sent in the body for both lists.
		param.addBodyParameter("uid", userInfo.getUid());
		String url = "";
		// The callbacks below file the response under the tab this request was built for, and touch
		// the list view and the note only while that tab is still shown.
		final String tab = attIsfans;
		// Example: on the attention tab after two loaded pages, attPagenum is 3, so pagenum=3 and
		// pagesize=20 are posted to the follow list endpoint.
		if (attIsfans.equals(ATT)) {
			param.addBodyParameter("pagenum", String.valueOf(attPagenum));
			param.addBodyParameter("pagesize", String.valueOf(attPagesize));
			url = "http://app.example/index.php?s=/inter/center/followList";
		} else {
			param.addBodyParameter("pagenum", String.valueOf(fansPagenum));
			param.addBodyParameter("pagesize", String.valueOf(fansPagesize));
			url = "http://app.example/index.php?s=/inter/center/fansList";
		}
		// A new request object is made on every call, and responses are told apart by the captured
		// tab, not by this object.
		BIHttpRequest request = new BIHttpRequest(getActivity());
		request.execute(HttpRequest.HttpMethod.POST, param, url, PFApplication.isNetWork,
				false, new BIHttpResultsInfo() {

					@Override
					public void success() {
						cancelProgressDialog();
						// Ends both pull states so the footer can be pulled again for the next
						// page.
						mPullToRefreshView.onHeaderRefreshComplete();
						mPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void start() {

					}

					@Override
					public void jSONException() {

					}

					@Override
					public void getStatus(int status, CharSequence msg) {

					}

					@Override
					public void getResultNoData() {
						// A late reply for the tab no longer shown changes nothing, since the note
						// belongs to the visible tab.
						if (!tab.equals(attIsfans)) {
							return;
						}
						if (attIsfans.equals(FANS)) {
							// With no data from the server, the note shows only when this tab has
							// no rows yet. Rows from earlier pages stay, and the note is hidden.
							if (fansAdapter == null || fansAdapter.getCount() < 1) {
								mTextNoData.setText(R.string.no_data_note_02);
								mTextNoData.setVisibility(View.VISIBLE);
							} else {
								mTextNoData.setVisibility(View.GONE);
							}
						} else {

							if (attAdapter == null
									|| attAdapter.getCount() < 1) {
								mTextNoData.setText(R.string.no_data_note_02);
								mTextNoData.setVisibility(View.VISIBLE);
							} else {
								mTextNoData.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void getResult(String resultString) {
						// Parses the body into one info object whose pagedatas field holds the
						// page's items. A null result falls to the else branch, which keeps the
						// current list.
						AttentionFansInfo info = new BIJsonResolve().resolveSingle(resultString, AttentionFansInfo.class);
						if (info != null) {
							List<AttentionFansItemInfo> allList = info.pagedatas;
							if (allList != null) {

								// Uses tab rather than attIsfans, so a page that arrives after a
								// tab switch still goes to the list it was requested for.
								if (tab.equals(FANS)) {
									// Page 1 replaces what the list held, and later pages append.
									// Example: after pages 1 and 2 of 20 items each, fansPagenum
									// is 3 and fansList holds 40.
									if (fansPagenum == 1) {
										fansList.clear();
									}
									fansList.addAll(allList);

									if (fansAdapter == null) {
										fansAdapter = new AttentionAndFansAdapter(
												AttentionAndFansActivity.this,
												fansList, false);
										// The new adapter is attached only while its tab is still
										// shown. Otherwise the tab switch listener attaches it
										// later, because fansAdapter is then no longer null.
										if (tab.equals(attIsfans)) {
											mListView.setAdapter(fansAdapter);
										}
									} else {
										fansAdapter.updateItem(fansList);
									}
									// The counter moves on only here, after a non-null page, so a
									// failed or unparsed load asks for the same page next time.
									fansPagenum++;
								} else {
									if (attPagenum == 1) {
										attList.clear();
									}
									attList.addAll(allList);

									if (attAdapter == null) {
										attAdapter = new AttentionAndFansAdapter(
												AttentionAndFansActivity.this,
												attList, false);
										if (tab.equals(attIsfans)) {
											mListView.setAdapter(attAdapter);
										}
									} else {
										attAdapter.updateItem(attList);
									}
									attPagenum++;
								}
							}
						} else {

							// When the body could not be parsed, the tab's adapter is still made
							// or refreshed over the unchanged list, and the note shows whether
							// that list is empty.
							if (tab.equals(FANS)) {
								if (fansAdapter == null) {
									fansAdapter = new AttentionAndFansAdapter(
											AttentionAndFansActivity.this,
											fansList, false);
									if (tab.equals(attIsfans)) {
										mListView.setAdapter(fansAdapter);
									}
								} else {
									fansAdapter.updateItem(fansList);
								}
								if (fansList.size() < 1) {
									mTextNoData.setText(R.string.no_data_note_02);
									mTextNoData.setVisibility(View.VISIBLE);
								} else {
									mTextNoData.setVisibility(View.GONE);
								}
							} else {
								if (attAdapter == null) {
									attAdapter = new AttentionAndFansAdapter(
											AttentionAndFansActivity.this,
											attList, false);
									if (tab.equals(attIsfans)) {
										mListView.setAdapter(attAdapter);
									}
								} else {
									attAdapter.updateItem(attList);
								}
								if (attList.size() < 1) {
									mTextNoData.setText(R.string.no_data_note_02);
									mTextNoData.setVisibility(View.VISIBLE);
								} else {
									mTextNoData.setVisibility(View.GONE);
								}
							}
						}
					}

					@Override
					public void getError() {
						// Both pull states end before the tab check, so a failed request for a
						// hidden tab still frees the footer.
						cancelProgressDialog();
						mPullToRefreshView.onHeaderRefreshComplete();
						mPullToRefreshView.onFooterRefreshComplete();
						if (!tab.equals(attIsfans)) {
							return;
						}
						if (attIsfans.equals(FANS)) {
							if (fansAdapter == null || fansAdapter.getCount() < 1) {
								mTextNoData.setText(R.string.no_data_note_02);
								mTextNoData.setVisibility(View.VISIBLE);
							} else {
								mTextNoData.setVisibility(View.GONE);
							}
						} else {

							if (attAdapter == null
									|| attAdapter.getCount() < 1) {
								mTextNoData.setText(R.string.no_data_note_02);
								mTextNoData.setVisibility(View.VISIBLE);
							} else {
								mTextNoData.setVisibility(View.GONE);
							}
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stores 0 under the key attention in the preferences named attention.
		new BIPreferences(getActivity(), "attention").setData_int("attention", 0);
		
		// The main screen's broadcast with isHas false goes out only when the application's total
		// unread count is below 1. The broadcast flagged attention is sent on every destroy.
		if (PFApplication.getInstance().getAllUnReadInfoCount(this) < 1) {
			Intent broadcastIntent = new Intent("com.rennotia.activity.MainActivity.broadcastReceiver");
			broadcastIntent.putExtra("isHas", false);
			sendBroadcast(broadcastIntent);
		}
		Intent unreadMarkIntent = new Intent("com.rennotia.activity.MyselfFragment.unbroadcastReceiver");
		unreadMarkIntent.putExtra("flag", "attention");
		sendBroadcast(unreadMarkIntent);
	}
}
