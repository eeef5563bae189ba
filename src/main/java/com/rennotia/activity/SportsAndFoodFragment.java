/*
 * Loads a paged list of SportInfo items from the URL passed to getInstance and shows it in a
 * pull-to-refresh list with the header hidden, so only a footer pull fetches more. Each fetch
 * posts the category id, the cached user's uid, page size 50 and the current page number. Page 1
 * replaces the list, later pages are appended, and then pagenum moves on. onResume fetches when
 * nothing is loaded yet. With no cached user, a fetch opens the login screen instead. Tapping a
 * row opens its detail page in WebViewActivity.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennotia.adapter.SportsListViewAdapter;
import com.rennotia.entity.SportInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseFragment;
import com.rennotia.view.BIPullToRefreshView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载运动与健身、饮食与健康的Fragment
 */
public class SportsAndFoodFragment extends BIBaseFragment implements AdapterView.OnItemClickListener, BIPullToRefreshView.OnFooterRefreshListener {
	/**
	 * Each instance keeps the values of its own getInstance call.
	 */
	private String httpUrl = null;
	private String flag = null;
	private String category_id = null;
	/**
	 * Optional filter, sent only when BIStringUtil.isNotEmpty accepts it. SportsAndFitnessActivity
	 * passes null.
	 */
	private String types;

	private ListView mListView;
	private BIPullToRefreshView pullToRefreshView;
	/**
	 * Page to request next. It starts at 1 and goes up only after a non-empty page is parsed, so
	 * an empty or failed response asks for the same page again.
	 */
	private int pagenum = 1;	//页码

	private SportsListViewAdapter adapter = null; //运动、饮食适配器
	/**
	 * Handed to the adapter when it is created. Later pages are added to this same list and passed
	 * to updateItem.
	 */
	private List<SportInfo> allList = null;


	// 保存请求参数并创建新实例
	public static SportsAndFoodFragment getInstance(String url, String key, String id, String types) {
		// The arguments are set as fields rather than in a Bundle, so an instance that the system
		// recreates from saved state starts with them null.
		SportsAndFoodFragment fragment = new SportsAndFoodFragment();
		fragment.httpUrl = url;
		fragment.flag = key;
		fragment.category_id = id;
		fragment.types = types;
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created once per instance, so loaded data survives the view being recreated.
		if (allList == null) {
			allList = new ArrayList<SportInfo>();
		}
		View view = inflater.inflate(R.layout.fragment_reward_list, null, false);

		mListView = (ListView) view.findViewById(R.id.frag_reward_list);
		mListView.setDividerHeight(0);

		pullToRefreshView = (BIPullToRefreshView) view.findViewById(R.id.frag_reward_list_pulltorefresh_view);
		pullToRefreshView.isShowHeadView(false);
		pullToRefreshView.setOnFooterRefreshListener(this);

		mListView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SportInfo info = (SportInfo) parent.getAdapter().getItem(position);

		if (info != null) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("key_title", info.getTitle());
			String url = "http://app.example/index.php?s=/detail/index/index/id/" + info.getId() + ".html";
			intent.putExtra("request_url", url);
			startActivity(intent);
		}
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onFooterRefresh(BIPullToRefreshView view) {
		getNetInfo();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The progress dialog is shown here and not in getNetInfo, so a footer load shows only the
		// pull-to-refresh footer.
		if (allList == null || adapter == null || allList.size() < 1 || adapter.getCount() < 1) {
			showProgressDialog(true);
			getNetInfo();
		}
	}

	// 联网获取信息
	private void getNetInfo() {
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			cancelProgressDialog();
			return;
		}
		
		final RequestParams params = new RequestParams();
		params.addBodyParameter("category_id", category_id);
		params.addBodyParameter("uid", userInfo.getUid());
		params.addBodyParameter("pagesize", "50");
		params.addBodyParameter("pagenum", String.valueOf(pagenum));
		if (BIStringUtil.isNotEmpty(types)) {
			params.addBodyParameter("types", types);
		}

		BIHttpRequest request = new BIHttpRequest(getActivity());
		request.cannle();
		request.execute(HttpRequest.HttpMethod.POST, params, httpUrl, PFApplication.isNetWork, false, new BIHttpResultsInfo() {
			@Override
			public void success() {
				cancelProgressDialog();
				pullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void jSONException() {

			}

			@Override
			public void getStatus(int statusCode, CharSequence msg) {
				BIToast.makeText(getActivity(), msg);
			}

			@Override
			public void start() {
			}

			@Override
			public void getError() {
				cancelProgressDialog();
				pullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void getResultNoData() {
			}

			@Override
			public void getResult(String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					if (object != null) {
						// getString throws JSONException when pagedatas is absent. The catch then
						// leaves the list and pagenum unchanged.
						String pagedatas = object.getString("pagedatas");
						if (pagedatas != null) {
							List<SportInfo> list = new BIJsonResolve().resolveList(pagedatas, SportInfo.class);
							if (list != null && list.size() > 0) {
								// For example, the first load brings 50 items and pagenum becomes
								// 2. A footer pull then appends page 2 to those 50 items, giving
								// 100 rows, and pagenum moves to 3.
								if (pagenum == 1) {
									allList.clear();
								}
								allList.addAll(list);
								
								// The adapter is created on the first non-empty page and then only
								// updated. Its flag comes from getInstance.
								if (adapter == null) {
									adapter = new SportsListViewAdapter(getActivity(), allList, flag);
									mListView.setAdapter(adapter);
								} else {
									adapter.updateItem(allList);
								}
								
								pagenum ++;	// 页码加1
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
