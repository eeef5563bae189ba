/*
 * Shows another user's profile as a header above a paged list of that user's posts, for the user
 * given by the "uid" extra. onCreate builds the views and then sends two POST requests:
 * getUserInfo fills the header widgets and the follow state, and getPostInfo loads pages into
 * allList behind the adapter. Pull-down resets pagenum and reloads posts, pull-up asks for the
 * next page while hasNext holds, and the follow button calls changeAttentionStatus, which flips
 * isAttention and the fans count locally on status 0. Both reusable requests are cancelled before
 * each reissue and in onDestroy.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotia.adapter.CollectListViewAdapter;
import com.rennotia.entity.MyPostsInfo;
import com.rennotia.entity.OtherUserInfo;
import com.rennotia.entity.PostsInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BICircleImageView;
import com.rennotia.view.BIPullToRefreshView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人中心
 * 
 * 
 */
public class PersonalCenterActivity extends BIBaseActivity implements AdapterView.OnItemClickListener,
		BIPullToRefreshView.OnFooterRefreshListener, BIPullToRefreshView.OnHeaderRefreshListener {
	private BIBaseTitlebar titlebar;// 标题控件
	private BIPullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private CollectListViewAdapter adapter = null;

	/** 用户uid */
	private String uid;
	/**
	 * Next page to request: starts at 1, reset to 1 on pull-down, and incremented only after a
	 * page arrives with a non-null list, so after the first load it is 2.
	 */
	private int pagenum = 1;
	private int pagesize = 20;
	/**
	 * Set from the server's hasNextPage on each parsed page; it starts false, so a pull-up before
	 * any page arrives only shows the no-more-data toast.
	 */
	private boolean hasNext;
	/**
	 * Holds every loaded page in order; the adapter is built over this same list object.
	 */
	private List<PostsInfo> allList;

	/**
	 * Kept between calls so getPostInfo can cancel a pending page request before sending a new
	 * one, and so onDestroy can cancel it.
	 */
	private BIHttpRequest postRequest;
	/**
	 * Reused the same way for the profile request.
	 */
	private BIHttpRequest userRequest;

	private TextView mTextPrivateLetter, mTextAttention;
	/**
	 * 0 means the viewer does not follow this user, and any other value means they do; it picks
	 * the follow or unfollow URL and is updated from the profile reply and from a successful
	 * follow change.
	 */
	private int isAttention = 0;
	/**
	 * Stays null until the profile reply parses, and until then tapping the private-letter button
	 * does nothing.
	 */
	private OtherUserInfo otherUserInfo = null;
	private View listviewHeader = null;// lisview顶部view
	private BICircleImageView mImageHead;
	private TextView mTextNickname, mTextSex, mTextLevel, mTextAge, mTextLuAge, mTextArae, mTextFans, mTextSign, mTextRanking;

	@Override
	public Activity getActivity() {
		return PersonalCenterActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publicity_list);

		Intent intent = getIntent();
		if (intent != null) {
			uid = intent.getStringExtra("uid");
			// finish() does not end onCreate, so the rest still runs; with uid null, every request
			// method skips its request.
			if (uid == null) {
				finish();
			}
		}

		initUI();
		allList = new ArrayList<PostsInfo>();
		// Dismissed only by the post list's success or error callbacks, not by the profile
		// request.
		showProgressDialog(true);
		getUserInfo();
		getPostInfo();
	}

	/**
	 * 初始化UI控件
	 */
	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setMiddleText(R.string.personal_center_name);
		titlebar.setLeftBack();
		findViewById(R.id.public_linearlayout).setVisibility(View.GONE);

		View listviewUI = findViewById(R.id.normal_listview_p);
		mPullToRefreshView = (BIPullToRefreshView) listviewUI.findViewById(R.id.normal_pullrefresh_p);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.isShowHeadView(false);
		mListView = (ListView) listviewUI.findViewById(R.id.normal_listview);
		mListView.setOnItemClickListener(this);

		Drawable color = getResources().getDrawable(R.color.listview_devider_color);
		mListView.setDividerHeight(0);
		mPullToRefreshView.setBackgroundDrawable(color);
		mPullToRefreshView.setHeaderUI(R.drawable.pulltorefresh_rotate, R.color.article_color);
		mPullToRefreshView.setFooterUI(R.drawable.pulltorefresh_rotate, R.color.article_color);

		// 处理listview头部
		listviewHeader = LayoutInflater.from(this).inflate(R.layout.activity_personal_center_header, null, false);
		mImageHead = (BICircleImageView) listviewHeader.findViewById(R.id.image_head);
		mTextNickname = (TextView) listviewHeader.findViewById(R.id.text_nickname);
		mTextAttention = (TextView) listviewHeader.findViewById(R.id.text_attention);
		mTextPrivateLetter = (TextView) listviewHeader.findViewById(R.id.text_private_letter);
		mTextLevel = (TextView) listviewHeader.findViewById(R.id.text_level);
		mTextAge = (TextView) listviewHeader.findViewById(R.id.text_age);
		mTextLuAge = (TextView) listviewHeader.findViewById(R.id.text_lu_age);
		mTextArae = (TextView) listviewHeader.findViewById(R.id.text_area);
		mTextFans = (TextView) listviewHeader.findViewById(R.id.text_fans);
		mTextSex = (TextView) listviewHeader.findViewById(R.id.text_sex);
		mTextSign = (TextView) listviewHeader.findViewById(R.id.text_sign);
		mTextRanking = (TextView) listviewHeader.findViewById(R.id.text_ranking);

		// 发私信
		mTextPrivateLetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nickname comes from the loaded profile and "toUid" is the shown user's uid.
				if (otherUserInfo != null) {
					Intent intent = new Intent(PersonalCenterActivity.this, LeaveMessageActivity.class);
					intent.putExtra("nickname", otherUserInfo.nickname);
					intent.putExtra("toUid", uid);
					startActivity(intent);
				}
			}
		});

		// 关注
		mTextAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the endpoint from the current follow state; the state itself only changes
				// when the server answers with status 0.
				if (isAttention == 0) {
					changeAttentionStatus("http://app.example/index.php?s=/inter/center/follow");
				} else {
					changeAttentionStatus("http://app.example/index.php?s=/inter/center/unfollow");
				}
			}
		});

		// 添加头部
		mListView.addHeaderView(listviewHeader);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// parent.getAdapter() is the list's header-wrapping adapter, so position includes the
		// header; tapping the header gives a null item and is ignored.
		PostsInfo listInfo = (PostsInfo) parent.getAdapter().getItem(position);
		if (listInfo != null) {
			Intent intent = new Intent(getActivity(), HallDetailActivity.class);
			intent.putExtra("id", listInfo.getId());
			startActivity(intent);
		}
	}

	@Override
	public void onFooterRefresh(BIPullToRefreshView view) {
		if (hasNext) {
			getPostInfo();
		} else {
			BIToast.makeText(getApplicationContext(), R.string.loading_not_more_data);
			view.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(BIPullToRefreshView view) {
		// initUI always adds the profile header, so this count is at least 1 and a pull-down
		// reloads only the posts.
		int count = mListView.getHeaderViewsCount();
		if (count == 0) {
			getUserInfo();
		}
		// With pagenum back at 1, the reply handler clears allList before adding the first page.
		pagenum = 1;
		getPostInfo();
	}

	/**
	 * 获取用户详细信息
	 * 
	 * @return void
	 */
	private void getUserInfo() {
		if (uid != null) {
			// The request needs the logged-in user's uid as the viewer ("uid") next to the shown
			// user ("to_uid"); without a cached user it opens the login screen and sends nothing.
			UserInfo userinfo = CacheManager.getInstance().getUserInfo();
			if (userinfo == null) {
				// 进入登入界面
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", userinfo.getUid());
				params.addBodyParameter("to_uid", uid);

				if (userRequest == null) {
					userRequest = new BIHttpRequest(this);
				}
				// Cancels any profile request still running before reusing the object, so an older
				// reply cannot overwrite a newer one.
				userRequest.cannle();
				userRequest.execute(HttpRequest.HttpMethod.POST, params, "http://app.example/index.php?s=/inter/center/ucenter",
						PFApplication.isNetWork, false, new BIHttpResultsInfo() {

							@Override
							public void success() {
							}

							@Override
							public void start() {
							}

							@Override
							public void jSONException() {
							}

							@Override
							public void getStatus(int status, CharSequence description) {
							}

							@Override
							public void getResultNoData() {
							}

							@Override
							public void getResult(String result) {
								// If parsing yields null, the header keeps its previous contents.
								OtherUserInfo info = new BIJsonResolve().resolveSingle(result, OtherUserInfo.class);
								if (info != null) {
									otherUserInfo = info;
									// The avatar field is a path, so it is joined to the host
									// before loading, with head_small as the placeholder.
									ImageLoader.getInstance().displayImage("http://app.example" + info.avatar32, mImageHead,
											PFApplication.getInstance().getDisplayImageOptions(R.drawable.head_small));
									mTextNickname.setText(info.nickname);
									mTextLevel.setText(info.title);
									mTextAge.setText(String.format(getResources().getString(R.string.numbs_age), info.age));
									mTextLuAge.setText(String.format(getResources().getString(R.string.numbs_lu_age), info.age_lu));
									mTextArae.setText(info.pos_province);
									mTextFans.setText(info.fans);
									// The server's isfollow becomes the local follow state, and
									// its value picks the label: 0 shows the follow label,
									// anything else the followed label.
									isAttention = info.isfollow;
									if (isAttention == 0) {
										mTextAttention.setBackgroundResource(R.drawable.my_player_bg);
										mTextAttention.setText(R.string.title_attention);
									} else {
										mTextAttention.setBackgroundResource(R.drawable.rankling_player_bg);
										mTextAttention.setText(R.string.title_attention_2);
									}
									String male = getResources().getString(R.string.specialty_male);
									String female = getResources().getString(R.string.specialty_female);
									// 性别（1 男，其他为女）
									mTextSex.setText(info.sex == 1 ? male : female);

									String day = getResources().getString(R.string.sign_total_day);
									// Appends the day suffix to the total count, so 7 becomes "7"
									// plus the suffix text.
									mTextSign.setText(info.total_num + day);
									mTextRanking.setText(String.format(getResources().getString(R.string.numbs_ranking), info.ranking));
								}

							}

							@Override
							public void getError() {
							}
						});
			}
		}
	}

	/**
	 * 获取用户文章列表
	 * 
	 * @return void
	 */
	private void getPostInfo() {
		if (uid != null) {
			RequestParams params = new RequestParams();
			// Posts are fetched for the shown user, 20 per page, starting at the current pagenum.
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("pagenum", String.valueOf(pagenum));
			params.addBodyParameter("pagesize", String.valueOf(pagesize));

			if (postRequest == null) {
				postRequest = new BIHttpRequest(getActivity());
			}
			postRequest.cannle();
			postRequest.execute(HttpRequest.HttpMethod.POST, params, "http://app.example/index.php?s=/usercenter/message/myPost",
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {

						@Override
						public void success() {
							// Ends both refresh animations, whichever one started the request, and
							// dismisses the dialog that onCreate opened.
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.onFooterRefreshComplete();

							cancelProgressDialog();
						}

						@Override
						public void start() {
						}

						@Override
						public void jSONException() {
						}

						@Override
						public void getStatus(int status, CharSequence description) {
							BIToast.makeText(getActivity(), description);
						}

						@Override
						public void getResultNoData() {
							// When the server has nothing and no items are loaded yet, the adapter
							// is removed; items already shown are kept.
							if (adapter == null || adapter.getCount() < 1) {
								mListView.setAdapter(null);
							}
						}

						@Override
						public void getResult(String result) {
							MyPostsInfo listInfo = new BIJsonResolve().resolveSingle(result, MyPostsInfo.class);
							if (listInfo != null) {
								// hasNext is updated even when the page list is null.
								hasNext = listInfo.isHasNextPage();
								List<PostsInfo> list = listInfo.getPagedatas();
								if (list != null) {
									// Page 1 replaces the loaded items and later pages append; if
									// the list is null, pagenum is not advanced and the same page
									// is asked for again next time.
									if (pagenum == 1) {
										allList.clear();
									}
									allList.addAll(list);
									// The adapter is created once over allList; later pages pass
									// the whole accumulated list to addItem, so after a second
									// page of 20 it receives all 40 items.
									if (adapter == null) {
										adapter = new CollectListViewAdapter(PersonalCenterActivity.this, allList);
										mListView.setAdapter(adapter);
									} else {
										adapter.addItem(allList);
									}
									pagenum++;
								}
							}
						}

						@Override
						public void getError() {
							if (adapter == null || adapter.getCount() < 1) {
								mListView.setAdapter(null);
							}
							mPullToRefreshView.onHeaderRefreshComplete();
							mPullToRefreshView.onFooterRefreshComplete();

							cancelProgressDialog();
						}
					});
		}
	}

	/**
	 * 改变关注状态
	 * 
	 * @param url
	 */
	private void changeAttentionStatus(String url) {
		// Sends the logged-in user as "who_follow" and the shown user as "follow_who", using a new
		// request each time that is never cancelled.
		if (uid != null) {
			UserInfo userinfo = CacheManager.getInstance().getUserInfo();
			if (userinfo == null) {
				// 进入登入界面
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// Dismissed by either success or getError.
				showProgressDialog(false);

				RequestParams params = new RequestParams();
				params.addBodyParameter("who_follow", userinfo.getUid());
				params.addBodyParameter("follow_who", uid);

				BIHttpRequest request = new BIHttpRequest(getActivity());
				request.execute(HttpRequest.HttpMethod.POST, params, url, PFApplication.isNetWork, false, new BIHttpResultsInfo() {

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
					public void getStatus(int status, CharSequence description) {
						BIToast.makeText(getApplicationContext(), description);
						// Status 0 counts as success: the follow state, background and label flip,
						// and the fans text is changed by one. For example, following turns "12"
						// into "13", and the count is adjusted only when the text is not empty.
						if (status == 0) {
							String fans;
							if (isAttention == 0) {
								isAttention = 1;
								mTextAttention.setBackgroundResource(R.drawable.rankling_player_bg);
								mTextAttention.setText(R.string.title_attention_2);
								fans = mTextFans.getText().toString();
								if (BIStringUtil.isNotEmpty(fans)) {
									int num = Integer.parseInt(fans);
									num++;
									mTextFans.setText(String.valueOf(num));
								}
							} else {
								isAttention = 0;
								mTextAttention.setBackgroundResource(R.drawable.my_player_bg);
								mTextAttention.setText(R.string.title_attention);
								fans = mTextFans.getText().toString();
								if (BIStringUtil.isNotEmpty(fans)) {
									int num = Integer.parseInt(fans);
									num--;
									mTextFans.setText(String.valueOf(num));
								}
							}
						}
					}

					@Override
					public void getResultNoData() {
					}

					@Override
					public void getResult(String result) {
					}

					@Override
					public void getError() {
						cancelProgressDialog();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the reusable page and profile requests so their callbacks do not touch the views
		// after the activity is destroyed.
		super.onDestroy();
		if (postRequest != null) {
			postRequest.cannle();
		}
		if (userRequest != null) {
			userRequest.cannle();
		}
	}

}
