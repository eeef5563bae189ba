/*
 * Fetches one page of 50 rows of the nationwide check-in ranking and shows it in the list supplied
 * by the ranking base fragment. onResume fetches only while there is no adapter or it is empty, so
 * coming back after a successful load does not refetch. Tapping a row opens that user's personal
 * center, unless the row is the signed-in user or nobody is signed in.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennotia.adapter.RankAllAdapter;
import com.rennotia.entity.NationwideRankingItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseRankingFragment;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 全国签到排行
 */
public class NationwideFragment extends BIBaseRankingFragment {

	private ListView mListView;

	private RankAllAdapter adapter = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 列表头保留默认的全国签到排行文字
		mListView = getListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume the adapter is null, so it fetches. A load that produced an empty
		// list leaves a count of 0, so the next resume fetches again.
		if (adapter == null || adapter.getCount() < 1) {
			getNetInfo();
		}
	}

	/** 获取网络数据 */
	private void getNetInfo() {
		// The dialog is closed by either success or getError.
		showProgressDialog(true);

		RequestParams params = new RequestParams();
		// Only page 1 is ever requested, so at most 50 ranks are shown.
		params.addBodyParameter("pagenum", "1");
		params.addBodyParameter("pagesize", "50");

		BIHttpRequest httpRequest = new BIHttpRequest(getActivity());
		httpRequest.execute(HttpRequest.HttpMethod.POST, params,
				"http://app.example/index.php?s=/inter/center/checkRank",
				PFApplication.isNetWork, false, new BIHttpResultsInfo() {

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
					public void getStatus(int status, CharSequence statusTxt) {
						BIToast.makeText(getActivity(), statusTxt);
					}

					@Override
					public void getResultNoData() {
					}

					@Override
					public void getResult(String result) {
						try {
							// Expects a JSON object whose "pagedatas" field holds the list. Bad
							// JSON or a missing field throws JSONException, which is logged, and
							// the list is left as it was.
							String pagedatas = new JSONObject(result).getString("pagedatas");
							List<NationwideRankingItemInfo> list = new BIJsonResolve()
									.resolveList(pagedatas, NationwideRankingItemInfo.class);
							// A null list keeps any earlier adapter in place.
							if (list != null) {
								adapter = new RankAllAdapter(getActivity(), list, 1);
								mListView.setAdapter(adapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void getError() {
						cancelProgressDialog();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the list's own adapter, and a null item opens nothing.
		NationwideRankingItemInfo item = (NationwideRankingItemInfo) parent
				.getAdapter().getItem(position);
		if (item != null) {
			UserInfo userInfo = CacheManager.getInstance().getUserInfo();
			// Uids are compared with equals, so tapping your own row does nothing, and nothing
			// happens when no one is signed in.
			if (userInfo != null && !userInfo.getUid().equals(item.getUid())) {
				Intent intent = new Intent(getActivity(),
						PersonalCenterActivity.class);
				intent.putExtra("uid", item.getUid());
				startActivity(intent);
			}
		}
	}
}
