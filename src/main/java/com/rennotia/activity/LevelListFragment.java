/*
 * Loads and shows a level ranking. A single request fetches page 1 with up to 50 entries, and the
 * fragment fetches again on resume only while nothing is shown. Tapping another user's row opens
 * that user's personal center.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotia.adapter.RankAllAdapter;
import com.rennotia.entity.LevelListInfo;
import com.rennotia.entity.LevelListItemInfo;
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

/********************
 * @类说明 等级排行榜
 */
public class LevelListFragment extends BIBaseRankingFragment {

	private ListView mListView;
	private TextView mTextView;

	private RankAllAdapter adapter = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = getListView();
		mTextView = getTextView();
		mTextView.setText(R.string.pf_rank_level);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the request when a non-empty adapter already exists, so coming back to this tab
		// keeps the shown ranking.
		if (adapter == null || adapter.getCount() < 1) {
			getNetInfo();
		}
	}

	/** 获取网络数据 */
	private void getNetInfo() {
		showProgressDialog(true);

		RequestParams params = new RequestParams();
		params.addBodyParameter("pagenum", "1");
		params.addBodyParameter("pagesize", "50");

		BIHttpRequest httpRequest = new BIHttpRequest(getActivity());
		httpRequest.execute(HttpRequest.HttpMethod.POST, params,
				"http://app.example/index.php?s=/inter/center/scoreRank",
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
						// Any status the server returns is shown to the user as its own text.
						BIToast.makeText(getActivity(), statusTxt);
					}

					@Override
					public void getResultNoData() {
					}

					@Override
					public void getResult(String result) {
						BIJsonResolve json = new BIJsonResolve();
						LevelListInfo info = json.resolveSingle(
								result, LevelListInfo.class);
						if (info != null) {
							List<LevelListItemInfo> list = info.pagedatas;
							if (list != null) {
								// Each successful load builds a new adapter and replaces the old
								// one. The third argument 3 selects this adapter's level ranking
								// layout.
								adapter = new RankAllAdapter(getActivity(),
										list, 3);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LevelListItemInfo item = (LevelListItemInfo) parent.getAdapter().getItem(
				position);
		// Nothing opens if nobody is logged in or if the row is the current user's own entry,
		// which is found by comparing uids.
		if (item != null) {
			UserInfo userInfo = CacheManager.getInstance().getUserInfo();
			if (userInfo != null) {
				if (!userInfo.getUid().equals(item.uid)) {
					Intent intent = new Intent(getActivity(),
							PersonalCenterActivity.class);
					intent.putExtra("uid", item.uid);
					startActivity(intent);
				}
			}
		}
	}
}
