/*
 * Shows the signed-in user's ranking: a header with current rank, experience and place, then a
 * list built from the server's level table and its scoring rules. onCreateView inflates the layout
 * and attaches the header, and onViewCreated sends the request. The response callback fills the
 * header texts and builds one list of rows, with level rows first and rule rows after them. Any
 * status message from the server is shown as a toast.
 */
package com.rennotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotia.adapter.MyRankingAdapter;
import com.rennotia.entity.MyRankingInfo;
import com.rennotia.entity.MyRankingItemInfo;
import com.rennotia.entity.RatingInfo;
import com.rennotia.entity.ScoreRuleInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIJsonResolve;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseFragment;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的排名
 */
public class MyRankingFragment extends BIBaseFragment {
	private ListView mListView;
	private TextView mTextCurrentRanking, mTextExperience, mTextPlace,
			mTextCurrentExperience;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list sits inside the my_ranking_list_container view, so it is looked up within that
		// container rather than directly in the root.
		View mRoot = inflater.inflate(R.layout.fragment_my_ranking, null, false);
		// 列表位于外层容器之内
		mListView = (ListView) mRoot.findViewById(R.id.my_ranking_list_container).findViewById(R.id.posts_listview);
		// 分割线高度
		mListView.setDividerHeight(0);
		// 取消所有的动画
		mListView.setLayoutAnimation(null);
		setListViewHeader();
		return mRoot;
	}

	/**
	 * 添加ListView头部
	 */
	private void setListViewHeader() {

		// The header's text views are kept in fields so the response callback can fill them in
		// later.
		View mView = View.inflate(getActivity(), R.layout.my_ranking_header,
				null);
		mTextCurrentRanking = (TextView) mView
				.findViewById(R.id.mTextCurrentRanking);
		mTextExperience = (TextView) mView.findViewById(R.id.mTextExperience);
		mTextPlace = (TextView) mView.findViewById(R.id.mTextPlace);
		mTextCurrentExperience = (TextView) mView
				.findViewById(R.id.mTextCurrentExperience);
		// 设置ListView头部控件
		mListView.addHeaderView(mView);
		// The list starts with no adapter and shows only the header until a response produces at
		// least one row.
		mListView.setAdapter(null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading starts only after the header fields exist, because the callback writes into
		// them.
		getNetInfo();
	}

	/**
	 * 获取网络数据
	 */
	private void getNetInfo() {
		UserInfo mUserInfo = CacheManager.getInstance().getUserInfo();
		// With no cached user the login screen opens, and neither the request nor the progress
		// dialog starts.
		if (mUserInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			showProgressDialog(true);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", mUserInfo.getUid()); // 用户id
			BIHttpRequest request = new BIHttpRequest(getActivity());
			request.cannle();
			request.execute(HttpRequest.HttpMethod.POST, params,
					"http://api.example/index.php?s=/weibo/index/getpaihang", true, false,
					new BIHttpResultsInfo() {

						@Override
						public void success() {
							cancelProgressDialog();
						}

						@Override
						public void start() {

						}

						@Override
						public void getStatus(int status, CharSequence msg) {
							// The server's message is shown as a toast whatever the status value
							// is.
							BIToast.makeText(getActivity(), msg);
						}

						@Override
						public void getResultNoData() {

						}

						@Override
						public void jSONException() {

						}

						@Override
						public void getResult(String json) {
							MyRankingInfo mInfo = new BIJsonResolve()
									.resolveSingle(json, MyRankingInfo.class);
							// If parsing returns null, the header and the list stay as they were.
							if (mInfo != null) {
								mTextCurrentRanking.setText(mInfo.getDiwei());
								mTextExperience
										.setText(getActivity()
												.getResources()
												.getString(
														R.string.my_ranking_fragment_text_experience,
														mInfo.getcScore(),
														mInfo.getcDiwei()));
								mTextPlace
										.setText(getActivity()
												.getResources()
												.getString(
														R.string.my_ranking_fragment_text_place,
														mInfo.getPaiming()));
								mTextCurrentExperience
										.setText(getActivity()
												.getResources()
												.getString(
														R.string.my_ranking_fragment_text_my_current_Experience,
														mInfo.getScore()));
								List<MyRankingItemInfo> list = new ArrayList<MyRankingItemInfo>();
								// 等级列表
								List<RatingInfo> mRatingList = mInfo
										.getSysScore();
								if (mRatingList != null) {
									// Each level becomes one row, titled with its rank name and
									// showing a range from getStart to getLatt, where each end is
									// followed by the same unit string.
									for (RatingInfo ratingInfo : mRatingList) {
										MyRankingItemInfo rankingInfo = new MyRankingItemInfo();
										rankingInfo.setTitle(ratingInfo.getDiwei());
										String danwei = getResources()
												.getString(
														R.string.my_ranking_item_tequan);
										StringBuffer sb = new StringBuffer();
										// Example: start 100 and latt 500 give 100 unit~500 unit;
										// an empty latt makes the upper end ∞, giving 100 unit~∞
										// unit.
										if (BIStringUtil.isNotEmpty(ratingInfo.getLatt())) {
											sb.append(ratingInfo.getStart()).append(
													danwei);
											sb.append("~")
													.append(ratingInfo.getLatt())
													.append(danwei);
											rankingInfo.setScore(sb.toString());
										} else {
											sb.append(ratingInfo.getStart()).append(
													danwei);
											sb.append("~").append("∞")
													.append(danwei);
											rankingInfo.setScore(sb.toString());
										}
										list.add(rankingInfo);
									}
								}
								// 规则列表
								List<ScoreRuleInfo> mRuleList = mInfo
										.getSysRule();
								if (mRuleList != null) {
									// Rule rows come after the level rows, and each pairs the
									// rule's title with its remark.
									for (ScoreRuleInfo scoreRuleInfo : mRuleList) {
										MyRankingItemInfo rankingInfo = new MyRankingItemInfo();
										rankingInfo.setTitle(scoreRuleInfo
												.getTitle());
										rankingInfo.setScore(scoreRuleInfo
												.getRemark());
										list.add(rankingInfo);
									}
								}
								// When neither list is present, no adapter is set and only the
								// header remains on screen.
								if (list != null && list.size() > 0) {
									mListView
											.setAdapter(new MyRankingAdapter(
													getActivity(), list));
								}
							}
						}

						@Override
						public void getError() {
							cancelProgressDialog();
						}
					});
		}
	}
}
