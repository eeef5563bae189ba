/*
 * Draws one gallery cell for each day of the current month, showing day numbers and sign-in
 * markings from a list of SymptomTimeInfo. Each cell compares its entry's key with today's day of
 * the month. Earlier days show the day number on a background chosen by the entry's value. Today
 * shows the day number with the weekday and a sign-in status. Later days, and positions past the
 * end of the list, show the day number on delive_bg.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennotia.activity.R;
import com.rennotia.entity.SymptomTimeInfo;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseAdapter;

import java.util.List;

/**
 * SymptomGalleryAdapter
 * 
 * @ClassName: SymptomGalleryAdapter
 * 
 */
public class SymptomGalleryAdapter extends BIBaseAdapter {
	private Context mContext = null;
	private List<SymptomTimeInfo> list = null;

	/**
	 * The list is cast to SymptomTimeInfo without a check, so entries of another type throw
	 * ClassCastException when a cell reads them.
	 */
	public SymptomGalleryAdapter(Context context, List<?> list,
			String[] from) {
		super(context, list);
		this.mContext = context;
		this.list = (List<SymptomTimeInfo>) list;
	}

	/**
	 * The count is the number of days in the month, not the list size: in a 30-day month the
	 * gallery has 30 cells even if the list holds only 12, and the cells after 12 go to the final
	 * else branch.
	 */
	@Override
	public int getCount() {
		return TimeUtil.getCurrentMonthDay();
	}

	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.symptomgalleryitem,
					null);
			holder.mLayoutText = (RelativeLayout) convertView
					.findViewById(R.id.rl_symptomgalleryitem_text);
			holder.mTextText = (TextView) convertView
					.findViewById(R.id.text_symptomgalleryitem_text);
			holder.mLayoutDetailText = (RelativeLayout) convertView
					.findViewById(R.id.rl_symptomgalleryitem_detailtext);
			holder.mTextDetailText = (TextView) convertView
					.findViewById(R.id.text_symptomgalleryitem_detailtextday);
			holder.mTextSigin = (TextView) convertView
					.findViewById(R.id.text_symptomgalleryitem_detailtextstatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position <= (list.size() - 1)) {
			SymptomTimeInfo symptomTimeInfo = list.get(position);
			// A null entry leaves the recycled cell as it was.
			if (symptomTimeInfo != null) {
				if (symptomTimeInfo.getKey() < TimeUtil.day_of_month()) {
					// 小于今天的日期
					holder.mLayoutText.setVisibility(View.VISIBLE);
					holder.mLayoutDetailText.setVisibility(View.GONE);
					// The label is position plus one, not the key: position 4 shows "5".
					holder.mTextText.setText(position + 1 + "");
					// A value of 1 gives noraml_bg, and any other value gives delive_bg.
					if (symptomTimeInfo.getValue() == 1) {
						holder.mLayoutText
								.setBackgroundResource(R.drawable.noraml_bg);
					} else {
						holder.mLayoutText
								.setBackgroundResource(R.drawable.delive_bg);
					}
					
				} else if (symptomTimeInfo.getKey() == TimeUtil.day_of_month()) {
					holder.mLayoutText.setVisibility(View.GONE);
					holder.mLayoutDetailText.setVisibility(View.VISIBLE);
					holder.mTextDetailText.setText(position + 1 + "  "
							+ TimeUtil.getWeek());
					// Only values 0 and 1 set the status text.
					if (symptomTimeInfo.getValue() == 0) {
						holder.mTextSigin
								.setText(R.string.symptom_detailtext_desc_status_none);
					} else if (symptomTimeInfo.getValue() == 1) {
						holder.mTextSigin
								.setText(R.string.symptom_detailtext_desc_status_signin);
					}
				} else if (symptomTimeInfo.getKey() > TimeUtil.day_of_month()) {
					// 大于今天的日期
					holder.mLayoutText.setVisibility(View.VISIBLE);
					holder.mLayoutDetailText.setVisibility(View.GONE);
					holder.mLayoutText
							.setBackgroundResource(R.drawable.delive_bg);
					holder.mTextText.setText(position + 1 + "");
				}
			}
		} else {
			// 大于今天的日期
			holder.mLayoutText.setVisibility(View.VISIBLE);
			holder.mLayoutDetailText.setVisibility(View.GONE);
			holder.mLayoutText.setBackgroundResource(R.drawable.delive_bg);
			holder.mTextText.setText(position + 1 + "");
		}

		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout mLayoutText;
		private TextView mTextText;
		private RelativeLayout mLayoutDetailText;
		private TextView mTextDetailText;
		private TextView mTextSigin;
	}
}
