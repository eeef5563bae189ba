/*
 * Shows a list of CommunicationInfo entries, each as a square logo loaded through ImageLoader
 * together with a title and a post count. The logo side is a fifth of the width passed to the
 * constructor. Row views are reused through a holder kept in the view's tag, so per-row setup runs
 * once per inflated view.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.entity.CommunicationInfo;
import com.rennotia.view.BIBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 描述：交流适配器
 */
public class CommunicationAdapter extends BIBaseAdapter {

	private Context mContext = null;
	private List<CommunicationInfo> list = null;
	private int width = 0;

	public CommunicationAdapter(Context context, List<CommunicationInfo> list,
			int w) {
		super(context, list);
		mContext = context;
		this.list = list;
		// This is integer division, so w = 1080 gives a 216-pixel square logo and w = 1083 gives
		// the same size.
		this.width = (w / 5);
	}

	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_communication,
					null);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.item_communication_image);
			holder.mTextCount = (TextView) convertView
					.findViewById(R.id.item_communication_count);
			holder.mTextProject = (TextView) convertView
					.findViewById(R.id.item_communication_project);
			// The logo size and the 15-pixel top margin are set only when a row is inflated,
			// because recycled rows keep them.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, width);
			params.topMargin = 15;
			holder.mImageView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunicationInfo info = list.get(position);
		// A null entry is skipped, so the row's views are left as they were and the view is still
		// returned.
		if (info != null) {
			ImageLoader.getInstance().displayImage("http://forum.example" + info.logo,
					holder.mImageView, PFApplication.getInstance()
							.getDisplayImageOptions(R.drawable.ic_defaul_avatar));
			holder.mTextProject.setText(info.title);
			holder.mTextCount.setText(String.valueOf(info.post_count));
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView mImageView;
		private TextView mTextProject, mTextCount;
	}
}
