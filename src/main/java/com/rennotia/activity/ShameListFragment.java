/*
 * Fetches one page of up to 50 ranking entries with a POST request and shows it in the list that
 * BIBaseRankingFragment supplies. Tapping an entry opens that user's personal page. onResume
 * fetches only while the adapter is missing or empty, so the list loads once and is not refreshed
 * on return. A response that does not parse leaves it empty, and the next resume tries again. The
 * progress dialog that getNetInfo opens is closed by the success or error callback.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotia.adapter.RankAllAdapter;
import com.rennotia.entity.ShameListInfo;
import com.rennotia.entity.ShameListItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseRankingFragment;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 耻辱榜单
 */
public class ShameListFragment extends BIBaseRankingFragment {
	private ListView mListView;
	private TextView mTextView;
	/**
	 * Stays null until the first parsed response. onResume uses it to decide whether to fetch.
	 */
	private RankAllAdapter adapter = null; //总榜adapter

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = getListView();
		mTextView = getTextView();
		mTextView.setText(R.string.fragment_reward_list_note);
	}

	@Override
	public void onResume() {
		super.onResume();

		// adapter为空或没有数据时去联网获取信息
		if (adapter == null || adapter.getCount() < 1) {
			getNetInfo();
		}
	}

	// 联网获取信息
	private void getNetInfo() {
		showProgressDialog(true);

		final RequestParams params = new RequestParams();
		// The request is always page 1 with size 50; nothing here asks for more pages.
		params.addBodyParameter("pagenum", "1");
		params.addBodyParameter("pagesize", "50");
		
		BIHttpRequest request = new BIHttpRequest(getActivity());
		request.execute(HttpRequest.HttpMethod.POST, params, "http://app.example/index.php?s=/inter/center/pojieRank", PFApplication.isNetWork, false, new BIHttpResultsInfo() {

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
				BIToast.makeText(getActivity(), msg);
			}

			@Override
			public void getResultNoData() {
				
			}

			@Override
			public void getResult(String result) {
				ShameListInfo info = new BIJsonResolve().resolveSingle(result, ShameListInfo.class);
				if(info != null) {
					List<ShameListItemInfo> list = info.pagedatas;
					if(list != null) {
						// Each parsed response with a non-null pagedatas replaces the adapter. A
						// response whose pagedatas is null keeps the previous one.
						adapter = new RankAllAdapter(getActivity(), list, 2);
						mListView.setAdapter(adapter);
					}
				}
			}

			@Override
			public void getError() {
				cancelProgressDialog();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShameListItemInfo info = (ShameListItemInfo) parent.getAdapter().getItem(position);

		if(info != null) {
			UserInfo userInfo = CacheManager.getInstance().getUserInfo();
			
			// Tapping your own entry does nothing, and so does any tap while no user is cached.
			if(userInfo != null && !userInfo.getUid().equals(info.uid)) {
				Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
				intent.putExtra("uid", info.uid);
				startActivity(intent);
			} 
		}
	}
}
