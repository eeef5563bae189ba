/*
 * Shows a paged list of users linked to one symptom record passed in the intent under "info", and
 * opens that user's personal center on tap. onCreate builds the views, then loads page one.
 * Pulling down reloads from page one, and pulling up loads the next page while the server reports
 * more. Each load posts the cached user's uid, the record's zid and the paging values through one
 * reused request object. The result callback appends the returned items to a single shared list
 * that backs the adapter.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotia.adapter.AttentionAndFansAdapter;
import com.rennotia.entity.SymptomManagementInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.entity.WithTheBrothersInfo;
import com.rennotia.entity.WithTheBrothersItemInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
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
 * 症状管理-与其他症状的兄弟
 * 
 */
public class WithTheBrothersActivity extends BIBaseActivity implements
		BIPullToRefreshView.OnFooterRefreshListener, BIPullToRefreshView.OnHeaderRefreshListener {
	private BIBaseTitlebar titlebar;
	private TextView mTextBrotherCount;
	private BIPullToRefreshView mPullToRefreshView;
	private ListView mListView;
	/**
	 * Record from the launching intent; its name, user count and zid feed the title, the count
	 * text and every request.
	 */
	private SymptomManagementInfo managementInfo = null;
	/**
	 * Next page to request, starting at 1; it goes up after each response that carries a list and
	 * is reset to 1 on pull-down.
	 */
	private int pagenum = 1;
	private int pagesize = 20;
	private BIHttpRequest request = null;
	private AttentionAndFansAdapter adapter = null;
	/**
	 * Rows gathered across all loaded pages; the adapter is built on this same list.
	 */
	private List<WithTheBrothersItemInfo> withAllList = null;
	/**
	 * Set from the last response's hasNextPage; it stays false until a response arrives, so a
	 * pull-up before then only shows the no-more toast.
	 */
	private boolean isHasNext;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_brother);
		Intent intent = getIntent();
		if (intent != null) {
			managementInfo = (SymptomManagementInfo) intent
					.getSerializableExtra("info");
			// A missing record ends the activity before any view or request reads it.
			if (managementInfo == null) {
				finish();
				return;
			}
		}
		if (withAllList == null)
			withAllList = new ArrayList<WithTheBrothersItemInfo>();
		initUI();
		showProgressDialog(true);
		getNetInfo();
	}

	private void initUI() {
		titlebar = (BIBaseTitlebar) findViewById(R.id.titlebar);
		titlebar.setLeftBack();
		titlebar.setMiddleText(managementInfo.getName());//设置标题
		mTextBrotherCount = (TextView) findViewById(R.id.textbrothercount);
		String count = managementInfo.getUsercount();
		String countFormat = getResources().getString(R.string.txt_with_brother_count);
		// An empty count falls back to formatting 0 into the same string resource.
		if (BIStringUtil.isNotEmpty(count))
			mTextBrotherCount.setText(String.format(countFormat, count));
		else
			mTextBrotherCount.setText(String.format(countFormat, 0));

		View listview = findViewById(R.id.include_listview);
		mPullToRefreshView = (BIPullToRefreshView) listview
				.findViewById(R.id.pull_refresh_view);
		mListView = (ListView) listview.findViewById(R.id.listview);

		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.isShowHeadView(false);
		mListView.setDivider(getResources().getDrawable(R.color.line));
		mListView.setDividerHeight(1);
		mListView.setLayoutAnimation(null);
		// 列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				WithTheBrothersItemInfo info = (WithTheBrothersItemInfo) adapter
						.getItem(position);
				if (info != null) {
					Intent intent = new Intent(WithTheBrothersActivity.this,
							PersonalCenterActivity.class);
					intent.putExtra("uid", info.uid);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onFooterRefresh(BIPullToRefreshView view) {
		// With no further page no request is sent, so the footer indicator has to be stopped here.
		if (isHasNext) {
			getNetInfo();
		} else {
			BIToast.makeText(getApplicationContext(),R.string.bi_footview_nomore);
			view.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(BIPullToRefreshView view) {
		// Reset so the next response clears the list and fills it with page one instead of
		// appending.
		pagenum = 1;
		getNetInfo();
	}

	private void getNetInfo() {
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		// With no cached user, the login screen opens and the progress dialog and refresh end.
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			cancelProgressDialog();
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", userInfo.getUid());
			params.addBodyParameter("zid", managementInfo.getZid());
			params.addBodyParameter("pagenum", String.valueOf(pagenum));
			params.addBodyParameter("pagesize", String.valueOf(pagesize));
			// One request object serves all loads; cannle is called on it before each new execute
			// and again in onDestroy.
			if (request == null)
				request = new BIHttpRequest(getActivity());
			request.cannle();
			request.execute(HttpRequest.HttpMethod.POST, params,
					"http://service.example/index.php?s=/inter/center/getTogether",
					PFApplication.isNetWork, false, new BIHttpResultsInfo() {

				@Override
				public void start() {
					
				}

				@Override
				public void success() {
					// Both this and getError close the dialog and end both refresh indicators,
					// whichever direction started the load.
					cancelProgressDialog();
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
				}

				@Override
				public void getResultNoData() {
					
				}

				@Override
				public void getResult(String result) {
					WithTheBrothersInfo	res = new BIJsonResolve()
					.resolveSingle(result, WithTheBrothersInfo.class);
					if (res != null) {
						isHasNext=res.hasNextPage;
						List<WithTheBrothersItemInfo> list = res.pagedatas;
						if (list != null) {
							// Example with pagesize 20: the first load sends pagenum 1, clears the
							// list, adds up to 20 rows, then pagenum becomes 2. A pull-up sends 2
							// and appends; a pull-down resets to 1, and that response clears
							// first.
							if (pagenum == 1)
								withAllList.clear();
							withAllList.addAll(list);
							// The adapter is created on the first response with a list; later
							// responses only hand it the updated list.
							if (adapter == null) {
								adapter = new AttentionAndFansAdapter(WithTheBrothersActivity.this,
										withAllList,
										true);
								mListView.setAdapter(adapter);
							} else
								adapter.updateItem(withAllList);
							// Advanced only when a list came back, so after a response without one
							// the next pull asks for the same page again.
							pagenum++;
						}
					}
				}

				@Override
				public void getStatus(int code, CharSequence msg) {
					
				}

				@Override
				public void getError() {
					cancelProgressDialog();
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
				}

				@Override
				public void jSONException() {
					
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (request != null)
			request.cannle();
	}

}
