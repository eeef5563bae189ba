/*
 * Shows each city name in a row, reusing convertView. The base adapter holds the list and supplies
 * getItem.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.view.BIBaseAdapter;

import java.util.List;

/**
 * 城市列表, one name a row; getItem returns the name.
 */
public class CitySelectAdapter extends BIBaseAdapter {
	private Context mContext = null;

	public CitySelectAdapter(Context context, List<String> list) {
		super(context, list);
		this.mContext = context;
	}

	@Override
	public View getadapterViewPosition(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_city_select, null);
		}
		TextView mTextName = (TextView) convertView.findViewById(R.id.item_city_select_name);
		// The cast needs a list of Strings, as the constructor takes.
		mTextName.setText((String) getItem(position));
		return convertView;
	}
}
