/*
 * Binds each ranking entry's title and score into a two-text row, reusing rows through a holder
 * stored in the view tag.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.entity.MyRankingItemInfo;
import com.rennotia.view.BIBaseAdapter;

import java.util.List;

public class MyRankingAdapter extends BIBaseAdapter
{
	private List<MyRankingItemInfo> list     = null;
	private Context                 mContext = null;

	/**
	 * Keeps the given list; the adapter reads entries from it by position and has no method to
	 * replace it.
	 */
	public MyRankingAdapter(Context context, List<MyRankingItemInfo> list)
	{
		super(context, list);
		this.list = list;
		this.mContext = context;
	}

	@Override
	public View getadapterViewPosition(int position, View convertView, ViewGroup parent)
	{
		VIewHolder viewHolder = null;
		if(convertView==null)
		{
			convertView = View.inflate(mContext, R.layout.item_myranking, null);
			viewHolder = new VIewHolder();
			viewHolder.mTextTitle = (TextView) convertView.findViewById(R.id.item_myranking_title);
			viewHolder.mTextInfo = (TextView) convertView.findViewById(R.id.item_myranking_info);
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder = (VIewHolder) convertView.getTag();
		}
		
		// Entries are read without a null check, so every position below the count must hold an
		// item.
		MyRankingItemInfo item = list.get(position);
		viewHolder.mTextTitle.setText(item.getTitle());
		viewHolder.mTextInfo.setText(item.getScore());
		return convertView;
	}
	
	private class VIewHolder
	{
		private TextView mTextTitle,mTextInfo;
	}
}
