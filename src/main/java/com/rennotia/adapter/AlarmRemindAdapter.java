/*
 * Lists the strings of the remind array resource as rows and shows a check image only on the row
 * whose index matches the selected position. updateStatus moves that selection and redraws the
 * list, and getView reuses row views through a holder kept in the view's tag.
 */
package com.rennotia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AlarmRemindAdapter extends BaseAdapter{
	
	/**
	 * Defaults to 0, so the first row shows as checked until updateStatus is called.
	 */
	private int selectedPosition;// 选中的位置     
	private String[] reminds = null;
	private Context context = null;
	
	public AlarmRemindAdapter(Context context) {
		this.context = context;
		reminds = this.context.getResources().getStringArray(R.array.remind);
	}
	
	/**
	* 更新数据
	*
	* @param position
	*/    
	public void updateStatus(int position) {         
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return reminds.length;
	}

	@Override
	public Object getItem(int position) {
		return reminds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.remind_cell, null);
			holder.tv = (TextView)convertView.findViewById(R.id.tv_remind_cell);
			holder.iv = (ImageView)convertView.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tv.setText(reminds[position]);
		// The check is hidden first because a recycled row may still show it from its earlier
		// position.
		holder.iv.setVisibility(View.INVISIBLE);
		if (position == selectedPosition) {             
			holder.iv.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		private TextView tv;
		private ImageView iv;
	} 

}
