/*
 * Shows a pull-to-refresh list of posts that it loads page by page with POST requests to httpUrl,
 * using the params given to getInstance. onResume starts the first load while nothing is shown
 * yet. Pulling the header sets pagenum back to 1, and pulling the footer asks for the next page
 * only when the last response said one exists. getNetInfo adds the paging fields and sends one
 * shared request. Its callback adds the rows to listAll, which the adapter shows, and on page 1 it
 * rebuilds the pinned top posts in the list header. A row click opens HallDetailActivity with the
 * post id, and a result with code 19 removes that post from the list.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotia.adapter.CollectListViewAdapter;
import com.rennotia.entity.PostsInfo;
import com.rennotia.entity.PostsItemInfo;
import com.rennotia.entity.PostsTopInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIToast;
import com.rennotia.view.BIBaseFragment;
import com.rennotia.view.BIPullToRefreshView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 帖子 列表
 */
public class PostsListFragment extends BIBaseFragment implements BIPullToRefreshView.OnFooterRefreshListener,
		BIPullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Container inside the list header view that holds one row per pinned top post;
	 * setListViewHeader rebuilds it.
	 */
	private LinearLayout mLayoutHeader;
	private ListView mListView;
	private BIPullToRefreshView mPullToRefreshView;
	private TextView mTextView;
	/**
	 * Built lazily by getNetInfo and reused for every page; onDestroy releases it.
	 */
	private BIHttpRequest request = null;
	private RequestParams params = null;
	private String httpUrl;
	private CollectListViewAdapter adapter = null;

	/**
	 * Static, so the code passed to the latest getInstance call is the one every instance uses on
	 * item clicks.
	 */
	public static int POSTS_LIST_REQUESTCODE = 18;

	/**
	 * Next page to request: it starts at 1, goes up by one after each page that has data, and a
	 * header pull sets it back to 1.
	 */
	private int pagenum = 1;
	private int pagesize = 20;
	/**
	 * Taken from the response's hasNextPage and read by onFooterRefresh.
	 */
	private boolean isHasPage = false; // 是否有下一页
	/**
	 * All rows loaded so far; the adapter is built over this same list, and page 1 clears it
	 * before adding.
	 */
	private List<PostsInfo> listAll = null;

	/**
	 * Each instance keeps its own parameters and route. A request code of 0 makes item clicks use
	 * plain startActivity instead of startActivityForResult.
	 */
	public static PostsListFragment getInstance(RequestParams para, String url, int reqCode) {
		POSTS_LIST_REQUESTCODE = reqCode;
		PostsListFragment fragment = new PostsListFragment();
		fragment.params = para;
		fragment.httpUrl = url;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created only when null, so loaded rows stay when the view is created again.
		if (listAll == null) {
			listAll = new ArrayList<PostsInfo>();
		}
		View view = View.inflate(getActivity(), R.layout.fragment_posts_list, null);
		mListView = (ListView) view.findViewById(R.id.posts_listview);
		mPullToRefreshView = (BIPullToRefreshView) view.findViewById(R.id.posts_pull_refresh_view);
		mTextView = (TextView) view.findViewById(R.id.posts_no_data);

		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// A color resource is loaded as a drawable and used as the refresh view background, and a
		// divider height of 0 hides the list dividers.
		Drawable layoutDrawable = getResources().getDrawable(R.color.listview_devider_color);
		mListView.setDividerHeight(0);
		mPullToRefreshView.setBackgroundDrawable(layoutDrawable);
		mPullToRefreshView.setHeaderUI(R.drawable.header_bg, R.color.textColor_grey);
		mPullToRefreshView.setFooterUI(R.drawable.footer_bg, R.color.textColor_grey);

		// Each row fades from alpha 0 to 1 while scaling from twice its size down to normal, both
		// over 400 ms, and the scale uses the default top-left pivot.
		AnimationSet set = new AnimationSet(false);
		Animation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(400);
		Animation scale = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f);
		scale.setDuration(400);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		LayoutAnimationController controller = new LayoutAnimationController(set);
		mListView.setLayoutAnimation(controller);

		// The header goes in before any adapter is set, because setAdapter only happens later in
		// getResult.
		View mViewHeader = View.inflate(getActivity(), R.layout.posts_list_header, null);
		mLayoutHeader = (LinearLayout) mViewHeader.findViewById(R.id.posts_header_layout);
		mListView.addHeaderView(mViewHeader);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list adapter wraps the header, so position 0 is the header and getItem
				// returns null there; the null check makes header taps do nothing.
				PostsInfo info = (PostsInfo) parent.getAdapter().getItem(position);
				if (info != null) {
					Intent intent = new Intent(getActivity(), HallDetailActivity.class);
					intent.putExtra("id", info.getId());
					if (POSTS_LIST_REQUESTCODE == 0) {
						startActivity(intent);
					} else {
						startActivityForResult(intent, POSTS_LIST_REQUESTCODE);
						getActivity().overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while nothing is shown, so coming back to a filled list does not fetch it
		// again.
		if (adapter == null || adapter.getCount() < 1) {
			showProgressDialog(true);
			getNetInfo();
		}

	}

	@Override
	public void onFooterRefresh(BIPullToRefreshView view) {
		// With no next page, a toast shows and the footer is finished right away; otherwise
		// success or getError finishes it.
		if (isHasPage) {
			getNetInfo();
		} else {
			BIToast.makeText(getActivity(), R.string.loading_not_more_data);
			view.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(BIPullToRefreshView view) {
		// Resetting to page 1 makes getResult clear listAll and rebuild the pinned header.
		pagenum = 1;
		getNetInfo();
	}

	private void getNetInfo() {
		// With null params, the request goes out without paging fields.
		if (params != null) {
			// These body parameters are added to the params object on every request.
			params.addBodyParameter("pagenum", String.valueOf(pagenum));
			params.addBodyParameter("pagesize", String.valueOf(pagesize));
		}

		if (request == null) {
			request = new BIHttpRequest(getActivity());
		}
		request.cannle();
		request.execute(HttpRequest.HttpMethod.POST, params, httpUrl, PFApplication.isNetWork, false, new BIHttpResultsInfo() {

			@Override
			public void success() {
				// Both refresh indicators are ended whichever pull started the load, and the
				// progress dialog from onResume is closed.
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
			public void getStatus(int arg0, CharSequence arg1) {

			}

			@Override
			public void getResult(String result) {

				// A response that fails to parse leaves the list, page number and header
				// unchanged.
				PostsItemInfo response = new BIJsonResolve().resolveSingle(result, PostsItemInfo.class);
				if (response != null) {
					isHasPage = response.isHasNextPage();
					List<PostsInfo> list = response.getPagedatas();
					// The pinned top posts come only with page 1, and when top is null the old
					// header rows stay.
					if (pagenum == 1) {
						List<PostsTopInfo> listTop = response.getTop();
						if (listTop != null) {
							setListViewHeader(listTop);
						}
					}

					if (list != null) {

						// Example: page 1 returns 20 rows, so listAll is cleared and holds 20, and
						// pagenum becomes 2. Page 2 returns 15 rows, so listAll holds 35 and
						// pagenum becomes 3.
						if (pagenum == 1 && list != null) {
							listAll.clear();
						}
						if (listAll == null) {
							listAll = list;
						} else {
							listAll.addAll(list);
						}
						// The first page with rows creates the adapter over listAll, and later
						// pages pass the same listAll to addItem.
						if (adapter == null) {
							adapter = new CollectListViewAdapter(getActivity(), listAll);
							mListView.setAdapter(adapter);
						} else {
							adapter.addItem(listAll);
						}
						pagenum++;
					} else {
						// A response without pagedatas shows the no-data text when nothing is
						// loaded and hides it otherwise, and pagenum does not change.
						if (listAll.size() < 1 || adapter.getCount() < 1) {
							if (mTextView != null) {
								mTextView.setVisibility(View.VISIBLE);
							}
						} else {
							if (mTextView != null) {
								mTextView.setVisibility(View.GONE);
							}
						}
					}
				}

			}

			@Override
			public void getError() {
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				cancelProgressDialog();
			}

			@Override
			public void getResultNoData() {
				// The no-data text shows when the list or adapter does not exist yet or is empty.
				if (listAll != null && adapter != null) {
					if (listAll.size() < 1 || adapter.getCount() < 1) {
						if (mTextView != null) {
							mTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (mTextView != null) {
							mTextView.setVisibility(View.GONE);
						}
					}
				} else {
					if (mTextView != null) {
						mTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void setListViewHeader(List<PostsTopInfo> list) {
		// Cleared first so that loading page 1 again does not stack duplicate rows.
		mLayoutHeader.removeAllViews();
		for (final PostsTopInfo topInfo : list) {
			// Rows are skipped while the fragment is detached from its activity.
			if (getActivity() != null) {
				View view = View.inflate(getActivity(), R.layout.item_posts_top, null);
				TextView mTextTitle = (TextView) view.findViewById(R.id.posts_top_title);
				LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.posts_top_layout);
				mLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), HallDetailActivity.class);
						intent.putExtra("id", topInfo.id);
						startActivity(intent);
					}
				});
				mTextTitle.setText(topInfo.title);
				mLayoutHeader.addView(view);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 19 is handled. The returned post is matched by id, the first match is removed,
		// and the adapter gets the updated list.
		if (requestCode == 19) {
			if (data != null) {
				PostsInfo info = (PostsInfo) data.getSerializableExtra("info");
				if (info != null) {
					for (PostsInfo p : listAll) {
						if (p.getId().equals(info.getId())) {
							listAll.remove(p);
							// Stopping right after the removal keeps the for-each loop from going
							// on over a list that was changed under it.
							break;
						}
					}
					if (adapter != null) {
						adapter.addItem(listAll);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter, list and request are released here, and the header rows are removed last.
		if (adapter != null) {
			adapter.clearAdapter();
			adapter = null;
		}
		// The arguments are cleared with the fragment.
		params = null;
		httpUrl = null;
		if (listAll != null) {
			listAll.clear();
			listAll = null;
		}
		if (request != null) {
			request.cannle();
			request = null;
		}
		mLayoutHeader.removeAllViews();

	}
}
