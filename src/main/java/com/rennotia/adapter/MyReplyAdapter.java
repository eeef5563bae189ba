/*
 * Shows the replies the user received, newest first, with avatar, nickname, content, time and a
 * line naming the thread or nested reply being answered. The list is sorted by create_time
 * descending in the constructor and again after every addItems, so positions always follow that
 * order. The reply button hands the row's entry to the hosting MyReplyActivity, and tapping
 * another user's avatar opens that user's profile and clears MyReplyActivity.isRead.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.activity.MyReplyActivity;
import com.rennotia.activity.PFApplication;
import com.rennotia.activity.PersonalCenterActivity;
import com.rennotia.entity.MyReplyInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.util.CacheManager;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseAdapter;
import com.rennotia.view.BICircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 回复列表适配器
 */
public class MyReplyAdapter extends BIBaseAdapter
{
	//	上下文对象
	private Context         mContext = null;
	//	消息列表数据
	private List<MyReplyInfo> list     = null;

	/**
	 * The caller's list is sorted in place; comparator is already set here because field
	 * initializers run before the constructor body.
	 */
	public MyReplyAdapter(Context context, List<MyReplyInfo> list)
	{
		super(context, list);
		this.list = list;
		this.mContext = context;
		//		数据排序
		Collections.sort(this.list, comparator);
	}

	/**
	 * 添加数据
	 * @param list
	 */
	public void addItems(List<MyReplyInfo> list)
	{
		// New entries are appended and the whole list is re-sorted, e.g. times 300, 100 plus 200
		// become 300, 200, 100.
		this.list.addAll(list);
		Collections.sort(this.list, comparator);
		notifyDataSetChanged();
	}

	@Override
	public View getadapterViewPosition(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_my_reply, null);

			viewHolder.mImageHead = (BICircleImageView) convertView.findViewById(R.id.item_my_reply_head);
			viewHolder.mTextNickname = (TextView) convertView.findViewById(R.id.item_my_reply_name);
			viewHolder.mTextReplyContent = (TextView) convertView.findViewById(R.id.item_my_reply_content);
			viewHolder.mTextReplyTarget = (TextView) convertView.findViewById(R.id.item_my_reply_target);
			viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.item_my_reply_time);
			viewHolder.mTextReview = (TextView) convertView.findViewById(R.id.item_my_reply_view);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MyReplyInfo info = list.get(position);
		if (info != null)
		{
			ImageLoader.getInstance().displayImage("http://app-server.example" + info.getAvatar(), viewHolder.mImageHead, PFApplication.getInstance().getDisplayImageOptions(R.drawable.default_head));

			viewHolder.mTextNickname.setText(info.getNickname());
			viewHolder.mTextReplyContent.setText(info.getContent());
			viewHolder.mTextTime.setText(TimeUtil.timeFormat(info.getCreate_time()));

			StringBuffer sb = new StringBuffer();
			// Type "lzl" prefixes the title with lzl_text and anything else with posts_text;
			// getType must not return null.
			if (info.getType().equals("lzl"))
			{
				sb.append(mContext.getResources().getString(R.string.lzl_text));
			} else
			{
				sb.append(mContext.getResources().getString(R.string.posts_text));
			}

			sb.append(info.getTitle());
			viewHolder.mTextReplyTarget.setText(sb.toString());
		}
		// Listeners are set on every bind, replacing the ones from the row's previous entry; the
		// context must be a MyReplyActivity for the cast inside.
		viewHolder.mTextReview.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((MyReplyActivity) mContext).replyReview(info);
			}
		});
		//		头像点击事件，查看他人资料
		viewHolder.mImageHead.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				UserInfo userInfo = CacheManager.getInstance().getUserInfo();
				// Tapping your own avatar does nothing; for another user the profile opens and the
				// static MyReplyActivity.isRead flag is cleared.
				if (userInfo != null && !userInfo.getUid().equals(info.getUid()))
				{
					Intent intent = new Intent(mContext, PersonalCenterActivity.class);
					intent.putExtra("uid", info.getUid());
					mContext.startActivity(intent);
					MyReplyActivity.isRead = false;
				}
			}
		});
		return convertView;
	}

	private class ViewHolder
	{
		//	头像
		private BICircleImageView mImageHead;
		//	昵称、回复内容、回复对象、时间、回复按钮
		private TextView          mTextNickname, mTextReplyContent, mTextReplyTarget, mTextTime, mTextReview;
	}

	//	数据 排序类（按创建时间倒序）
	private Comparator<MyReplyInfo> comparator = new Comparator<MyReplyInfo>()
												  {

													  // Returns -1 when lhs is newer, so a larger
													  // create_time sorts first; comparing instead of
													  // subtracting avoids narrowing a long difference to
													  // int. Equal times give 0, and Collections.sort is
													  // stable, so ties keep their earlier order.
													  @Override
													  public int compare(MyReplyInfo lhs, MyReplyInfo rhs)
													  {
														  long createTime1 = lhs.getCreate_time();
														  long createTime2 = rhs.getCreate_time();
														  if (createTime1 == createTime2)
														  {
															  return 0;
														  }
														  return createTime1 > createTime2 ? -1 : 1;
													  }
												  };
}
