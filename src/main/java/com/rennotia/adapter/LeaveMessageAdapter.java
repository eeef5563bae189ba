/*
 * Shows a conversation as left and right message bubbles: rows whose uid matches the UserInfo
 * given at construction use the right-hand layout, all others the left. Each row loads the avatar
 * from the server host plus the stored path, shows the content, and formats the time by how many
 * days ago it was. Tapping an avatar opens PersonalCenterActivity for that user unless it is the
 * currently cached user. updateItem replaces the list and redraws.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.activity.PersonalCenterActivity;
import com.rennotia.entity.LeaveMessageItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseAdapter;
import com.rennotia.view.BICircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

/**
 * 留言列表Adapter
 */
public class LeaveMessageAdapter extends BIBaseAdapter
{
	private Context                 mContext = null;
	private List<LeaveMessageItemInfo>    list     = null;

	/**
	 * Fixed at construction and used only to choose the bubble side; must not be null.
	 */
	private UserInfo                userInfo = null;

	public LeaveMessageAdapter(Context context, List<LeaveMessageItemInfo> list, UserInfo userInfo)
	{
		super(context, list);
		this.mContext = context;
		this.list = list;
		this.userInfo = userInfo;
	}

	public void updateItem(List<LeaveMessageItemInfo> list)
	{
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getadapterViewPosition(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is ignored, so a recycled row of
		// the other side's layout is never shown with the wrong alignment.
		ViewHolder viewHolder;
		//		解析获取的列表数据
		final LeaveMessageItemInfo info = list.get(position);

		//		自己的留言与他人的留言使用不同布局
		if (info.uid.equals(userInfo.getUid()))
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_message_right, null);
		} else
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_message_left, null);
		}
		viewHolder.mImageView = (BICircleImageView) convertView.findViewById(R.id.item_message_image);
		viewHolder.mTextContent = (TextView) convertView.findViewById(R.id.item_message_content);
		viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.item_message_time);

		//		跳转到 他人主页
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The user is read from CacheManager at tap time rather than from the field, and a
				// null cached user disables navigation.
				UserInfo userInfo = CacheManager.getInstance().getUserInfo();
				//				判断该item存储对象是否为自己
				if (userInfo != null && !userInfo.getUid().equals(info.uid))
				{
					//					跳转界面为 他人页面
					Intent intent = new Intent(mContext, PersonalCenterActivity.class);
					intent.putExtra("uid", info.uid);
					mContext.startActivity(intent);
				}
			}
		});
		ImageLoader.getInstance().displayImage("http://app-server.example" + info.avatar, viewHolder.mImageView, PFApplication.getInstance().getDisplayImageOptions(R.drawable.default_head));
		viewHolder.mTextContent.setText(info.content);

		if (info.create_time > 0)
		{
			// Both dates are cut to yyyy/MM/dd first, so the hour of day does not affect the
			// difference; a difference above 1, as TimeUtil.timeDifference reports it, adds the
			// date to the time, otherwise only HH:mm is shown.
			String time = TimeUtil.timeFormat(info.create_time, "yyyy/MM/dd");
			String today = TimeUtil.getCurrentTime("yyyy/MM/dd");
			String finalTime;
			try
			{
				long timeDifference = TimeUtil.timeDifference(time, today, "yyyy/MM/dd");

				if (timeDifference > 1)
				{
					finalTime = TimeUtil.timeFormat(info.create_time, "yyyy/MM/dd HH:mm");
				} else
				{
					finalTime = TimeUtil.timeFormat(info.create_time, "HH:mm");
				}

				viewHolder.mTextTime.setText(finalTime);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private class ViewHolder
	{
		private BICircleImageView mImageView;

		private TextView          mTextContent, mTextTime;
	}
}
