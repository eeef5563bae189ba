/*
 * Shows the replies to a post, each with the author's avatar, nickname, floor number, time, HTML
 * content and the count of entries in its ping list. updataItem replaces the whole list and
 * addItem appends a single reply. Tapping an avatar opens that user's personal center when a
 * different, logged-in user is viewing.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.activity.PersonalCenterActivity;
import com.rennotia.entity.PostsReviewInfo;
import com.rennotia.util.BIStringUtil;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseAdapter;
import com.rennotia.view.BICircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class HallDetailAdapter extends BIBaseAdapter{
	private List<PostsReviewInfo> list = null;
	private Context mContext;

	public HallDetailAdapter(Context context, List<PostsReviewInfo> list) {
		super(context, list);
		mContext = context;
		this.list = list;
	}
	
	public void updataItem(List<PostsReviewInfo> list){
		// The previous list object is emptied only when the new list has at least one item. A null
		// or empty new list leaves the old object's contents as they were.
		if (list != null&&list.size()>0&&this.list!=null) {
			this.list.clear();
		}
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}
	
	public void addItem(PostsReviewInfo info){
		// A null list is replaced with a new ArrayList before the reply is appended at the end.
		if (list == null) {
			list = new ArrayList<PostsReviewInfo>();
		}
		list.add(info);
		notifyDataSetChanged();
	}
	
	@Override
	public View getadapterViewPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_hall_detail, null);
			holder.mImageHead = (BICircleImageView) convertView.findViewById(R.id.item_hall_detail_image);
			holder.mImageReview = (TextView) convertView.findViewById(R.id.item_hall_detail_image_review);
			holder.mTextName = (TextView) convertView.findViewById(R.id.item_hall_detail_name);
			holder.mTextTime = (TextView) convertView.findViewById(R.id.item_hall_detail_time);
			holder.mTextReview = (TextView) convertView.findViewById(R.id.item_hall_detail_review);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PostsReviewInfo info = list.get(position);
		if (info != null) {
			ImageLoader.getInstance().displayImage(
					"http://forum.example" + info.getAvatar(),
					holder.mImageHead, PFApplication.getInstance()
							.getDisplayImageOptions(R.drawable.ic_defaul_avatar));
			holder.mTextName.setText(info.getNickname());
			// The floor number is position + 1, so the first reply is floor 1. A time that does not
			// parse leaves the floor number alone.
			String floor = String.format(mContext.getResources().getString(R.string.floor_ziping), position + 1);
			try {
				String time = TimeUtil.getTimeInfo(mContext, info.getCreate_time());
				// The floor prefix and the relative time are joined with no separator between
				// them.
				holder.mTextTime.setText(floor+time);
			} catch (ParseException e) {
				e.printStackTrace();
				holder.mTextTime.setText(floor);
			}
			String content = info.getContent();
			if (BIStringUtil.isNotEmpty(content)) {
				holder.mTextReview.setText(Html.fromHtml(content));
			} else {
				holder.mTextReview.setText("");
			}
			// The count shows the size of the ping list, or 0 when that list is null.
			if (info.getPing() == null) {
				holder.mImageReview.setText("0");
			}else {
				holder.mImageReview.setText(String.valueOf(info.getPing().size()));
			}
		}
		
		// The listener is attached even when info is null, so the handler checks for null itself.
		holder.mImageHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile opens only for a logged-in user whose id differs from the reply's
				// uid.
				if (info != null&&CacheManager.getInstance().isLogin()&&!CacheManager.getInstance().getUserInfoId().equals(info.getUid())) {
					Intent intent = new Intent(mContext, PersonalCenterActivity.class);
					intent.putExtra("uid", info.getUid());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		private BICircleImageView mImageHead;
		/**
		 * mImageReview is a TextView and holds the ping count, not an image.
		 */
		private TextView mImageReview,mTextName,mTextTime,mTextReview;
	}

}
