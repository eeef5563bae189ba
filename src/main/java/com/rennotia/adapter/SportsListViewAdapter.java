/*
 * Lists SportInfo items with a title, score, count and a completion button. Unfinished items get a
 * click handler that posts a completion request to the server. A reply with status 0 marks the
 * item finished locally, redraws the list and shows a toast with the earned score. The flag chosen
 * at construction picks the endpoint: "sports" posts to doYundong and includes the item's action,
 * and any other value posts to doShibu.
 */
package com.rennotia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.activity.R;
import com.rennotia.entity.SportInfo;
import com.rennotia.http.BIHttpRequest;
import com.rennotia.interfaces.BIHttpResultsInfo;
import com.rennotia.util.BIToast;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseAdapter;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 古惑运动页面listView的适配器
 * 
 * @ClassName: SportsListViewAdapter
 * 
 */
public class SportsListViewAdapter extends BIBaseAdapter {
	private Context mContext = null;
	private List<SportInfo> list = null;
	/**
	 * This must not be null, because startRequest calls flag.equals on it.
	 */
	private String flag;

	public SportsListViewAdapter(final Context context, List<SportInfo> list,
			String flag) {
		super(context, list);
		this.mContext = context;
		this.list = list;
		this.flag = flag;
	}

	/**
	 * Points both this field and the base adapter at the new list, then redraws the visible rows.
	 */
	public void updateItem(List<SportInfo> list) {
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getadapterViewPosition(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.sportslistviewitem,
					null);
			holder.mTextName = (TextView) convertView
					.findViewById(R.id.text_sportslistviewitem_name);
			holder.mTextComplete = (TextView) convertView
					.findViewById(R.id.text_sportslistviewitem_complete);
			holder.mTextCount = (TextView) convertView
					.findViewById(R.id.text_sportslistviewitem_count);
			holder.mTextExperience = (TextView) convertView
					.findViewById(R.id.text_sportslistviewitem_experience);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SportInfo sportInfo = list.get(position);
		holder.mTextName.setText(sportInfo.getTitle());
		// The numbers are joined directly to suffix strings from resources, so a score of 5
		// becomes "5" followed by the sports_item_exp text.
		holder.mTextExperience.setText(sportInfo.getScore()
				+ mContext.getResources().getString(R.string.sports_item_exp));
		holder.mTextCount.setText(sportInfo.getCount()
				+ mContext.getResources().getString(R.string.sports_item_count));
		// getIsWan() of 0 means not finished, shown with a blue background and a click handler.
		// Any other value shows the grey finished state, with no click handler.
		int isOk = sportInfo.getIsWan();
		if (isOk == 0) {
			holder.mTextComplete.setBackgroundResource(R.drawable.shape_blue);
			holder.mTextComplete.setText(R.string.sports_item_completeno);
			textOnClickListener(holder, position);
		} else {
			holder.mTextComplete.setText(R.string.sports_item_complete);
			holder.mTextComplete.setBackgroundResource(R.drawable.shape_sportsgrey);
			// Because row views are recycled, clearing the listener stops a view that last showed
			// an unfinished item from sending a completion request for a finished one.
			holder.mTextComplete.setOnClickListener(null);
		}
		return convertView;
	}

	private void textOnClickListener(ViewHolder holder, final int position) {
		final TextView mTextView = holder.mTextComplete;
		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRequest(position, mTextView);
			}
		});
	}

	/**
	 * Posts id and uid (the uid comes from the cached user info), plus action for the "sports"
	 * flag. The TextView argument is passed in but never read.
	 */
	public void startRequest(final int position, final TextView mTextView) {
		// 发出请求，表示这个运动完成了
		final SportInfo sportInfo = (SportInfo) getItem(position);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", sportInfo.getId());
		params.addBodyParameter("uid", CacheManager.getInstance().getUserInfo()
				.getUid());
		String url = null;
		if (flag.equals("sports")) {
			params.addBodyParameter("action", sportInfo.getAction());
			url = "http://server.example"
					+ "/index.php?s=/face/Zhengzhuang/doYundong";
		} else {
			url = "http://server.example" + "/index.php?s=/face/Zhengzhuang/doShibu";
		}

		BIHttpRequest request = new BIHttpRequest(mContext);
		request.cannle();
		// Only getStatus acts on the reply; the other callbacks are empty.
		request.execute(HttpRequest.HttpMethod.POST,
				params, url, true, true, new BIHttpResultsInfo() {

					@Override
					public void success() {
					}

					@Override
					public void jSONException() {
						
					}

					@Override
					public void getResult(String result) {
					}

					@Override
					public void getError() {
						
					}

					@Override
					public void start() {
						
					}

					@Override
					public void getStatus(int status, CharSequence message) {
						// Status 0 sets isWan to 1, so the next bind draws the grey finished state
						// with no listener. Statuses 1 and 200 show error toasts, and any other
						// status is ignored.
						if (status==0) {
							sportInfo.setIsWan(1);
							// Stores the same object back at its position; notifyDataSetChanged
							// then rebinds the rows from the list.
							list.set(position, sportInfo);
							notifyDataSetChanged();
							// Fills sports_item_exp_tip with the item's score as a string, e.g. a
							// score of 5 fills in "5".
							String tip = String.format(mContext.getResources().getString(R.string.sports_item_exp_tip),
									String.valueOf(sportInfo.getScore()));
							BIToast.makeText(mContext, tip);
						}else if (status==1) {
							BIToast.makeText(mContext, R.string.error_code_1);
						}else if (status == 200) {
							BIToast.makeText(mContext,R.string.error_code_200);
						}
					}

					@Override
					public void getResultNoData() {
						
					}
				});
	}

	private class ViewHolder {
		private TextView mTextName;
		private TextView mTextComplete;
		private TextView mTextCount;
		private TextView mTextExperience;
	}

}
