/*
 * Lists private-letter conversations, one recycled row per entry with avatar, nickname, last
 * content and a time that shows only HH:mm for recent days and the full date otherwise. Tapping
 * the avatar opens PersonalCenterActivity for that entry's uid, unless it is the user cached in
 * CacheManager. updateItem swaps in a new list and redraws.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.activity.PersonalCenterActivity;
import com.rennotia.entity.MyPrivateLetterItemInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseAdapter;
import com.rennotia.view.BICircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

/**
 * 我的私信列表Adapter
 */
public class MyPrivateLetterAdapter extends BIBaseAdapter
{
	private List<MyPrivateLetterItemInfo> list     = null;
	private Context                       mContext = null;

	public MyPrivateLetterAdapter(Context context, List<MyPrivateLetterItemInfo> list)
	{
		super(context, list);
		this.mContext = context;
		this.list = list;
	}

	public void updateItem(List<MyPrivateLetterItemInfo> list)
	{
		this.list = list;
		setList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getadapterViewPosition(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and kept in the tag, so later binds only reset
		// their contents.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_my_private_letter, null);

			viewHolder.mImageView = (BICircleImageView) convertView.findViewById(R.id.item_private_letter_image);
			viewHolder.mTextNickname = (TextView) convertView.findViewById(R.id.item_private_letter_name);
			viewHolder.mTextContent = (TextView) convertView.findViewById(R.id.item_private_letter_content);
			viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.item_private_letter_time);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//		解析存储的数据内容
		final MyPrivateLetterItemInfo info = list.get(position);
		// A null entry returns the recycled row unchanged.
		if (info != null)
		{
			// The avatar URL is the server host followed by info.avatar, so the stored value is a
			// path; default_head is the placeholder.
			ImageLoader.getInstance().displayImage("http://app-server.example" + info.avatar,viewHolder.mImageView, PFApplication.getInstance().getDisplayImageOptions(R.drawable.default_head));

			viewHolder.mTextNickname.setText(info.nickname);
			viewHolder.mTextContent.setText(info.content);

			// A create_time of zero or less, or a date that does not parse, leaves the time empty.
			viewHolder.mTextTime.setText("");
			if (info.create_time > 0)
			{
				String time = TimeUtil.timeFormat(info.create_time, "yyyy/MM/dd");
				String today = TimeUtil.getCurrentTime("yyyy/MM/dd");
				String finalTime;
				try
				{
					// The two yyyy/MM/dd strings make this a comparison by calendar day; a
					// difference greater than 1 selects yyyy/MM/dd HH:mm, anything else HH:mm.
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

			//			跳转到 他人主页
			viewHolder.mImageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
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
		}
		return convertView;

	}

	private class ViewHolder
	{
		private BICircleImageView mImageView;

		private TextView          mTextNickname, mTextContent, mTextTime;
	}

}
