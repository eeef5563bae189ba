/*
 * Shows the name of each SymptomManagementInfo in a single text cell inflated from item_symptom.
 * updateListItem swaps in a new list and redraws, and clear drops the context and empties the
 * list.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.entity.SymptomManagementInfo;
import com.rennotia.view.BIBaseAdapter;

import java.util.List;

/**
 * 描述：创建症状适配器
 */
public class CreateSymptomGridViewAdapter extends BIBaseAdapter{
	private List<SymptomManagementInfo> list = null;
	private Context mContext;
	
	public CreateSymptomGridViewAdapter(Context context,
			List<SymptomManagementInfo> list) {
		super(context, list);
		this.list = list;
		mContext = context;
	}

	public void updateListItem(List<SymptomManagementInfo> list){
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}
	
	/**
	 * clear empties the very list object the caller passed in and then drops both references.
	 * getadapterViewPosition uses the context and the list, so the adapter must not bind rows
	 * after clear.
	 */
	public void clear(){
		mContext = null;
		if (list != null) {
			list.clear();
			list = null;
		}
	}
	
	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_symptom, null);
			holder.mTextView = (TextView) convertView.findViewById(R.id.item_symptom_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SymptomManagementInfo info = list.get(position);
		holder.mTextView.setText(info.getName());
		return convertView;
	}
	
	private class ViewHolder {
		private TextView mTextView;
	}
}
