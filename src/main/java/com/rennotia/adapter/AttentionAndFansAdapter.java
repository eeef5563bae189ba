/*
 * Renders a list of user rows, each with a circular avatar loaded by ImageLoader, a title and a
 * nickname. The isBrother flag given at construction fixes the element type of the list: true
 * means WithTheBrothersItemInfo entries and false means AttentionFansItemInfo entries. updateItem
 * swaps in a new list and redraws.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.entity.AttentionFansItemInfo;
import com.rennotia.entity.WithTheBrothersItemInfo;
import com.rennotia.view.BIBaseAdapter;
import com.rennotia.view.BICircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 描述：关注和粉丝适配器
 */
public class AttentionAndFansAdapter extends BIBaseAdapter{
	private Context mContext = null;
	private List<?> list = null;
	/**
	 * This flag must match the element type of every list passed in, because
	 * getadapterViewPosition casts each item by it and a mismatch throws ClassCastException.
	 */
	private boolean isBrother;
	

	public AttentionAndFansAdapter(Context context, List<?> list,
			boolean isBrother) {
		super(context, list);
		mContext = context;
		this.list = list;
		this.isBrother = isBrother;
	}
	
	/**
	 * Replaces the list this class reads rows from and counts.
	 */
	public void updateItem(List<?> list){
		// The field and setList must both change so that the rows read here match the list the
		// base class holds.
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}
	
	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_attention_fans, null);
			holder.mImageView = (BICircleImageView) convertView
					.findViewById(R.id.item_attention_fans_image);
			holder.mTextLevel = (TextView) convertView
					.findViewById(R.id.item_attention_fans_level);
			holder.mTextNickname = (TextView) convertView
					.findViewById(R.id.item_attention_fans_nickname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isBrother) {
			WithTheBrothersItemInfo info = (WithTheBrothersItemInfo) list.get(position);
			// The avatar path is appended to the forum host. Brother entries use avatar and fan
			// entries use avatar32, and ic_defaul_avatar is passed to the display options as the
			// default image.
			ImageLoader.getInstance().displayImage("http://forum.example" + info.avatar, holder.mImageView, PFApplication.getInstance().getDisplayImageOptions(R.drawable.ic_defaul_avatar));
			holder.mTextLevel.setText(info.title);
			holder.mTextNickname.setText(info.nickname);
		} else {
			AttentionFansItemInfo info = (AttentionFansItemInfo) list.get(position);
			ImageLoader.getInstance().displayImage("http://forum.example" + info.avatar32, holder.mImageView, PFApplication.getInstance().getDisplayImageOptions(R.drawable.ic_defaul_avatar));
			holder.mTextLevel.setText(info.title);
			holder.mTextNickname.setText(info.nickname);
		}
		return convertView;
	}
	
	private class ViewHolder {
		private BICircleImageView mImageView;
		private TextView mTextLevel, mTextNickname;
	}
}
