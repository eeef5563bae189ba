/*
 * Lists recorded entries with a day label, an HH:mm time and text, hiding the divider under the
 * last row. The day label reads today, yesterday or the day before when the day difference is 0, 1
 * or 2, and shows the MM/dd date otherwise or when parsing fails. Empty content falls back to the
 * test_recorder_tv string. updateList swaps in a new list and redraws.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.entity.PornFreeCouresItemInfo;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseAdapter;

import java.text.ParseException;
import java.util.List;

public class RecorderAdapter extends BIBaseAdapter
{
	private Context                     mContext = null;
	private List<PornFreeCouresItemInfo> list     = null;

	public RecorderAdapter(Context context, List<PornFreeCouresItemInfo> list)
	{
		super(context, list);
		this.mContext = context;
		this.list = list;
	}

	public void updateList(List<PornFreeCouresItemInfo> list)
	{
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getadapterViewPosition(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.item_pornfree_recorder, null);
			initViews(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 最后一项不显示分割线
		if (position == getCount() - 1)
		{
			viewHolder.mViewLine.setVisibility(View.GONE);
		} else
		{
			// Visibility is set in both branches because rows are reused; a row that was last
			// before would otherwise keep its divider hidden.
			viewHolder.mViewLine.setVisibility(View.VISIBLE);
		}
		PornFreeCouresItemInfo info = list.get(position);
		if (info != null)
		{
			String time = TimeUtil.timeFormat(info.getCreate_time(), "MM/dd");
			try
			{
				long today = TimeUtil.formatTimestamp(TimeUtil.getTimestamp(), "yyyy/MM/dd")/ 1000;
				long createDay = TimeUtil.formatTimestamp(info.getCreate_time(), "yyyy/MM/dd");
				long result = today - createDay;
				// The difference is divided by 3600 and then 24, so it is counted in seconds:
				// 90000 gives 1 and the Yesterday label, while a negative difference from a later
				// date falls to the MM/dd branch.
				int day = (int) result / 3600 / 24;

				if (day == 0)
				{
					viewHolder.tv_recorder_date.setText(mContext.getResources().getString(R.string.Recorder_today));

				} else if (day == 1)
				{
					viewHolder.tv_recorder_date.setText(mContext.getResources().getString(R.string.Recorder_Yesterday));

				} else if (day == 2)
				{
					viewHolder.tv_recorder_date.setText(mContext.getResources().getString(R.string.Recorder_before_yesterday));

				}else
				{
					viewHolder.tv_recorder_date.setText(time);
				}
			} catch (ParseException e)
			{
				e.printStackTrace();
				// On a parse failure the plain MM/dd date is still shown.
				viewHolder.tv_recorder_date.setText(time);
			}

			String timeFen = TimeUtil.timeFormat(info.getCreate_time(), "HH:mm");
			viewHolder.tv_recorder_time.setText(timeFen);
			String content = info.getContent();
			// isNotEmpty is negated, so the placeholder replaces any content that BIStringUtil
			// counts as empty.
			if (!BIStringUtil.isNotEmpty(content))
			{
				content = mContext.getResources().getString(R.string.test_recorder_tv);
			}
			viewHolder.tv_recorder_content_text.setText(content);
		}

		return convertView;
	}

	/**
	 * Looks up the four row views once, right after inflation and before the holder is stored in
	 * the tag.
	 */
	private void initViews(View convertView, ViewHolder viewHolder)
	{
		viewHolder.tv_recorder_content_text = (TextView) convertView.findViewById(R.id.tv_recorder_content_text);
		viewHolder.tv_recorder_date = (TextView) convertView.findViewById(R.id.tv_recorder_date);
		viewHolder.tv_recorder_time = (TextView) convertView.findViewById(R.id.tv_recorder_time);
		viewHolder.mViewLine = convertView.findViewById(R.id.item_recorder_divider);

	}

	private class ViewHolder
	{
		private View mViewLine;

		private TextView tv_recorder_date, tv_recorder_time, tv_recorder_content_text;
	}
}
