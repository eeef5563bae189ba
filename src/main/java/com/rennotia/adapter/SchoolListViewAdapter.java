/*
 * Builds each row of a school article list from SchoolItemInfo entries: an image fetched from the
 * server by the item's path, the title, the description, an optional hit count and a creation
 * date. The same list is passed to BIBaseAdapter and also kept in a field that
 * getadapterViewPosition reads by position. updataItem replaces both references before the view is
 * redrawn, so the two lists stay the same object.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.activity.R;
import com.rennotia.entity.SchoolItemInfo;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * listView适配器,显示学校文章的列表
 * 
 * @ClassName: SchoolListViewAdapter
 * 
 */
public class SchoolListViewAdapter extends BIBaseAdapter {
	private Context mContext = null;
	private List<SchoolItemInfo> list = null;

	public SchoolListViewAdapter(Context context, List<SchoolItemInfo> list) {
		super(context, list);
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Points both this field and the base adapter (via setList) at the new list, then
	 * notifyDataSetChanged makes the list view rebind its visible rows from it.
	 */
	public void updataItem(List<SchoolItemInfo> list) {
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: child views are looked up only when a row is first inflated and are
		// cached in a ViewHolder tag, which later binds reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.schooldetailslistviewitem, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.img_schooldetails_list_item);
			holder.mTextTitle = (TextView) convertView.findViewById(R.id.text_schooldetails_list_title);
			holder.mTextContent = (TextView) convertView.findViewById(R.id.text_schooldetails_list_content);
			holder.mTextHits = (TextView) convertView.findViewById(R.id.text_schooldetails_list_hits);
			holder.mTextTime = (TextView) convertView.findViewById(R.id.text_schooldetails_list_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SchoolItemInfo info = list.get(position);
		// A null entry leaves a recycled row showing whatever item it last displayed.
		if (info != null) {
			// The URL is the fixed server prefix joined to the item's path, and the display
			// options are built around default_schoollook as the placeholder image.
			ImageLoader.getInstance().displayImage("http://server.example" + info.getPath(),
					holder.mImageView,
					PFApplication.getInstance().getDisplayImageOptions(R.drawable.default_schoollook));
			holder.mTextTitle.setText(info.getTitle());
			holder.mTextContent.setText(info.getDescription());
			// The hit count is written when getView() is not empty; otherwise the hits text is cleared.
			if (BIStringUtil.isNotEmpty(info.getView())) {
				holder.mTextHits.setText(mContext.getResources().getString(R.string.schooldetails_hits, info.getView()));
			} else {
				holder.mTextHits.setText("");
			}
			
			long time = info.getCreate_time();
			// Only values above 1 are formatted as year/month/day; otherwise the date view is not
			// set, so a recycled row keeps its earlier date text.
			if (time > 1) {
				String times = TimeUtil.timeFormat(time, "yyyy/MM/dd");
				holder.mTextTime.setText(times);
			}
			
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView	mTextTitle;
		private TextView	mTextContent;
		private TextView	mTextHits;
		private TextView	mTextTime;
		private ImageView	mImageView;
	}

}
