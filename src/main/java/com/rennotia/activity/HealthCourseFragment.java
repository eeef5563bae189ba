/*
 * Loads the signed-in user's course list page by page into a ListView, and appends the next page
 * when the footer is pulled. onCreateView starts the first request, and onFooterRefresh repeats
 * getNetIfno with the current pagenum. Responses are accumulated in pornFreeList, which the
 * adapter displays. One BIHttpRequest is reused, and it is cancelled before each new request and
 * when the view is destroyed.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rennotia.adapter.RecorderAdapter;
import com.rennotia.entity.PornFreeCouresInfo;
import com.rennotia.entity.PornFreeCouresItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseFragment;
import com.rennotia.view.BIPullToRefreshView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 戒瘾 健康课程
 * 
 */
public class HealthCourseFragment extends BIBaseFragment implements
		BIPullToRefreshView.OnFooterRefreshListener {

	/** 课程列表 */
	private ListView mListView;

	/** 下拉刷新 */
	private BIPullToRefreshView pullToRefreshView;

	/** 网络请求 */
	private BIHttpRequest request = null;

	/** 课程列表适配器 */
	private RecorderAdapter adapter = null;

	/** 课程列表 */
	private List<PornFreeCouresItemInfo> pornFreeList;

	/** 页码 */
	private int pagenum = 1;

	/** 每页数量 */
	private int pagesize = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is kept across view re-creation, because onDestroyView does not clear it.
		if (pornFreeList == null) {
			pornFreeList = new ArrayList<PornFreeCouresItemInfo>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_layout, null);
		mListView = (ListView) view.findViewById(R.id.mListView);
		mListView.setDividerHeight(0);
		pullToRefreshView = (BIPullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);

		pullToRefreshView
				.setLastUpdated(new Date().toLocaleString());
		pullToRefreshView.setOnFooterRefreshListener(this);
		// Only footer refresh is used; the pull-down header is turned off, so loading the next
		// page is the only gesture.
		pullToRefreshView.isShowHeadView(false);
		mListView.setLayoutAnimation(null);
		showProgressDialog(true);
		getNetIfno();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/** 获取网络数据 */
	private void getNetIfno() {
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();

		// Without a cached user, the spinner and footer state are reset before the login screen
		// opens, so the list is not left loading.
		if (userInfo == null) {
			cancelProgressDialog();
			pullToRefreshView.onFooterRefreshComplete();
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userInfo.getUid());
		params.addBodyParameter("pagenum", String.valueOf(pagenum));
		params.addBodyParameter("pagesize", String.valueOf(pagesize));

		if (request == null) {
			request = new BIHttpRequest(getActivity());
		}
		// Cancelling first keeps a slow earlier page from finishing after a newer request.
		request.cannle();
		request.execute(HttpRequest.HttpMethod.POST, params,
				"http://api.example/index.php?s=/face/zhengzhuang/getShang",
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {

					@Override
					public void success() {
						// Both success and getError end the refresh states and dismiss the dialog.
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
						cancelProgressDialog();
					}

					@Override
					public void jSONException() {

					}

					@Override
					public void getStatus(int status, CharSequence content) {
					}

					@Override
					public void start() {

					}

					@Override
					public void getResult(String result) {
						PornFreeCouresInfo couresInfo = new BIJsonResolve()
								.resolveSingle(result,
										PornFreeCouresInfo.class);
						if (couresInfo != null) {
							List<PornFreeCouresItemInfo> couresItemInfos = couresInfo
									.getPagedatas();
							// Page 1 replaces the list. Later pages append; for example, after the
							// first load pagenum is 2, and a footer pull adds page 2 below page 1.
							if (pagenum == 1) {
								pornFreeList.clear();
							}
							// An empty page leaves the list and adapter untouched, but pagenum
							// still advances.
							if (couresItemInfos != null
									&& couresItemInfos.size() > 0) {
								pornFreeList.addAll(couresItemInfos);
								if (adapter == null) {
									adapter = new RecorderAdapter(getActivity(),
											pornFreeList);
									mListView.setAdapter(adapter);
								} else {
									adapter.updateList(pornFreeList);
								}
							}
							pagenum++;
						}
					}

					@Override
					public void getResultNoData() {

					}

					@Override
					public void getError() {
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
						cancelProgressDialog();
					}
				});
	}

	@Override
	public void onFooterRefresh(BIPullToRefreshView view) {
		getNetIfno();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (request != null) {
			request.cannle();
		}
	}

}
