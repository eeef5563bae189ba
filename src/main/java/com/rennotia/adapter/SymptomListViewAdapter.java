/*
 * Lists SymptomManagementInfo rows with a name, a probability line and a score that plus and minus
 * buttons adjust. Each button reads the score from the row's text view, changes it within limits,
 * writes it back into the item and redraws the list. getScore then turns every item's zid, uid and
 * score into a JSON array string. The plus button stops at 10, and the minus button does not lower
 * a score of 1 or below.
 */
package com.rennotia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennotia.activity.R;
import com.rennotia.entity.SymptomManagementInfo;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.BIToast;
import com.rennotia.view.BIBaseAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 症状页面-症状管理页面的listView,使用自定义的SymptomListView
 * 
 * @ClassName: SymptomListViewAdapter
 * 
 */
@SuppressLint("SimpleDateFormat")
public class SymptomListViewAdapter extends BIBaseAdapter {
	private Context mContext = null;
	/**
	 * This is the same list given to the base class, and the button handlers write back into it by
	 * position.
	 */
	private List<SymptomManagementInfo> list = null;

	public SymptomListViewAdapter(Context context,
			List<SymptomManagementInfo> list) {
		super(context, list);
		this.mContext = context;
		this.list = list;
	}

	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.symptommanagementlistviewitem, null);
			holder.mTextName = (TextView) convertView
					.findViewById(R.id.text_symptommanagementlistviewitem_name);
			holder.mTextCount = (TextView) convertView
					.findViewById(R.id.text_symptommanagementlistviewitem_count);
			holder.mTextScore = (TextView) convertView
					.findViewById(R.id.text_symptommanagementlistviewitem_score);
			holder.mImageAdd = (ImageView) convertView
					.findViewById(R.id.img_symptommanagementlistviewitem_add);
			holder.mImageLess = (ImageView) convertView
					.findViewById(R.id.img_symptommanagementlistviewitem_less);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SymptomManagementInfo info = list.get(position);
		if (info != null) {
			holder.mTextName.setText(info.getName());
			String probability = mContext.getResources().getString(
					R.string.symptomman_listviewitem_probability);

			// When BIStringUtil.isNotEmpty(getUsercount()) is true, the probability format gets a
			// details suffix and is filled with the user count. Otherwise it is filled with 1.
			if (BIStringUtil.isNotEmpty(info.getUsercount())) {
				probability = probability + "（点击查看详情）";
				holder.mTextCount.setText(String.format(probability,
						info.getUsercount()));
			} else {
				holder.mTextCount.setText(String.format(probability, 1));
			}

			// An empty score is shown as "0", so the plus and minus handlers always find text to
			// parse.
			if (BIStringUtil.isNotEmpty(info.getScore())) {
				holder.mTextScore.setText(info.getScore());
			} else {
				holder.mTextScore.setText("0");
			}

			// 数量加1
			add(holder, position, info);
			// 数量减1
			less(holder, position, info);

		}

		return convertView;
	}

	/**
	 * 数量加1
	 */
	private void add(final ViewHolder holder, final int index,
			final SymptomManagementInfo info) {
		holder.mImageAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView mTextView = holder.mTextScore;
				int i = 0;
				// The score comes from the displayed text, not from info; non-numeric text throws
				// NumberFormatException, which is caught so nothing changes.
				String score = mTextView.getText().toString();
				boolean isScore = BIStringUtil.isNotEmpty(score);
				try {
					if (isScore) {
						i = Integer.parseInt(score);
						// With "10" shown, a toast formatted with 10 appears and the score stays
						// 10; with "4" shown, the text becomes "5".
						if (i >=10) {
							BIToast.makeText(
                                    mContext,
                                    String.format(
                                            mContext.getResources().getString(R.string.error_symptommanagementlistviewitem_iserror_score),
                                            10));
						} else {
							i = i + 1;
							mTextView.setText(i + "");
						}
						// This runs even at the limit, writing the unchanged value back into the
						// item before the list is redrawn from the data.
						info.setScore(i + "");
						list.set(index, info);
						notifyDataSetChanged();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 数量减1
	 */
	private void less(final ViewHolder holder, final int index,
			final SymptomManagementInfo info) {
		holder.mImageLess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView mTextView = holder.mTextScore;
				int i = 0;
				String score = mTextView.getText().toString();
				boolean isScore = BIStringUtil.isNotEmpty(score);
				try {
					if (isScore) {
						i = Integer.parseInt(score);
						// With "1" shown, the score stays 1 and the toast is formatted with 0. The
						// "0" shown for an empty score also stays 0, and "3" becomes "2".
						if (i <= 1) {
							BIToast.makeText(
                                    mContext,
                                    String.format(
                                            mContext.getResources().getString(R.string.error_symptommanagementlistviewitem_iserror_score),
                                            0));
						} else {
							i = i - 1;
							mTextView.setText(i + "");
						}
						info.setScore(i + "");
						list.set(index, info);
						notifyDataSetChanged();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Returns null if the list is null or any put fails. Otherwise it builds one object per item
	 * in list order, e.g. [{"zid":"7","uid":"2","score":"3"}], sending an empty score as "0".
	 * Because JSONObject.put with a null value removes the key, a null zid or uid is left out of
	 * its object.
	 */
	public String getScore() {
		if (list != null) {
			JSONArray array = new JSONArray();
			for (SymptomManagementInfo info : list) {
				String zid = info.getZid();
				String uid = info.getUid();
				String score = info.getScore();
				JSONObject object = new JSONObject();
				try {
					object.put("zid", zid);
					object.put("uid", uid);
					if (BIStringUtil.isNotEmpty(score)) {
						object.put("score", score);
					} else {
						object.put("score", "0");
					}
					array.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}

			}
			return array.toString();
		}
		return null;
	}

	private class ViewHolder {
		private TextView mTextName;
		private TextView mTextCount;
		private TextView mTextScore;
		private ImageView mImageAdd;
		private ImageView mImageLess;
	}

}
