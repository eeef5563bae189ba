/*
 * For each TransferTypeInfo item, shows a banner image loaded from the server prefix plus its
 * path, along with the item's title and description. Rows are read from this class's own reference
 * to the list given to BIBaseAdapter. Row views are recycled through a ViewHolder tag.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.activity.R;
import com.rennotia.entity.TransferTypeInfo;
import com.rennotia.view.BIBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 由一个页面跳到本页面，显示ListView
 * 
 * @ClassName: TransferListViewAdapter
 * 
 */
public class TransferListViewAdapter extends BIBaseAdapter {
	private Context mContext = null;
	private List<TransferTypeInfo> list = null;

	public TransferListViewAdapter(final Context context,
			List<TransferTypeInfo> list, String[] from) {
		super(context, list);
		this.list = list;
		this.mContext = context;
	}

	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.transferlistviewitem,
					null);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.img_transferlistviewitem_banner);
			holder.mTextInfo = (TextView) convertView
					.findViewById(R.id.text_transferlistviewitem_info);
			holder.mTextName = (TextView) convertView
					.findViewById(R.id.text_transferlistviewitem_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Entries must not be null, because getPath and the other getters are called without a
		// check.
		TransferTypeInfo typeInfo = list.get(position);
		// Uses the same default_schoollook placeholder as the school article list.
		ImageLoader.getInstance().displayImage(
				"http://server.example" + typeInfo.getPath(),
				holder.mImageView,
				PFApplication.getInstance().getDisplayImageOptions(
						R.drawable.default_schoollook));
		holder.mTextName.setText(typeInfo.getTitle());
		holder.mTextInfo.setText(typeInfo.getDescription());
		return convertView;
	}

	private class ViewHolder {
		private ImageView mImageView;
		private TextView mTextName;
		private TextView mTextInfo;
	}

}
