/*
 * Shows one image per ImageInfo item in a gallery, loading it from the server prefix plus the
 * item's path with default_transfertypedetail as the placeholder. Items are read through
 * BIBaseAdapter's getItem, because this class keeps no list of its own.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennotia.activity.PFApplication;
import com.rennotia.activity.R;
import com.rennotia.entity.ImageInfo;
import com.rennotia.view.BIBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 由一个页面跳到本页面，显示多项检测项目的svn
 * 
 * @ClassName: TransferGalleryAdapter
 * 
 */
public class TransferGalleryAdapter extends BIBaseAdapter {
	private Context mContext = null;
	private ImageLoader loader = null;

	public TransferGalleryAdapter(Context context,
			List<?> list, String[] from) {
		super(context, list);
		this.mContext = context;
		// The shared ImageLoader instance is fetched once and reused for every cell.
		loader = ImageLoader.getInstance();
	}

	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.transfergalleryitem,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_transfergalleryitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageInfo imgInfo = (ImageInfo) getItem(position);
		String path = null;

		// A null item still starts a load: the null path is joined into the URL as the text
		// "null".
		if (imgInfo != null) {
			path = imgInfo.getPath();
		}
		loader.displayImage("http://server.example" + path,
				holder.imageView,
				PFApplication.getInstance().getDisplayImageOptions(
						R.drawable.default_transfertypedetail));

		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
	}

}
