/*
 * Renders each reply in a comment-detail list as one line of coloured HTML: the author, a grey
 * ":@", the addressed user, then the content in grey, with a separate relative time. The uid held
 * by the adapter decides which names get the orange colour and the label from
 * R.string.super_administrator; all other names are blue. updataItem swaps both the list and that
 * uid and then redraws, so callers that change either must go through it. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.entity.PostsReviewDetailInfo;
import com.rennotia.util.TimeUtil;
import com.rennotia.view.BIBaseAdapter;

import java.text.ParseException;
import java.util.List;

/**
 * 评论详情界面 列表数据适配器
 */
public class HallReviewDetailAdapter extends BIBaseAdapter
{
	private Context                     mContext      = null;
	private List<PostsReviewDetailInfo> list          = null;

	/**
	 * Compared with both the author and the target of every row; must not be null, since
	 * uid.equals is called on it.
	 */
	private String                      uid           = null;

	public HallReviewDetailAdapter(Context context, List<PostsReviewDetailInfo> list, String... uid)
	{
		super(context, list);
		this.mContext = context;
		this.list = list;
		// Only the first varargs value is kept, so callers must pass at least one uid.
		this.uid = uid[0];
	}

	public void updataItem(List<PostsReviewDetailInfo> list, String uid)
	{
		this.list = list;
		setList(list);
		this.uid = uid;
		notifyDataSetChanged();
	}

	@Override
	public View getadapterViewPosition(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_hall_list_review_detail, null);

			viewHolder.mTextContent = (TextView) convertView.findViewById(R.id.item_review_content);
			viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.item_review_details_time);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry returns the row without rebinding, so a recycled view keeps its previous
		// text.
		PostsReviewDetailInfo info = list.get(position);
		if (info != null)
		{
			String landlord = mContext.getResources().getString(R.string.super_administrator);

			// 评论内容前部用户名
			StringBuffer sbFront = new StringBuffer();
			// 评论用户是楼主 显示颜色为楼主专属
			if (uid.equals(info.getUid()))
			{
				sbFront.append("<font color=\"#E28D33\">");
				sbFront.append(info.getNickname());
				sbFront.append("(");
				sbFront.append(landlord);
				sbFront.append(")");
			}
			// 普通用户
			else
			{
				sbFront.append("<font color=\"#6DB3CC\">");
				sbFront.append(info.getNickname());
			}
			sbFront.append("</font>");

			// 分隔符的颜色
			sbFront.append("<font color=\"#999999\">");
			sbFront.append(":@");
			sbFront.append("</font>");

			// 评论内容后部用户名 显示被评论用户名 内容同上
			if (uid.equals(info.getTo_uid()))
			{
				sbFront.append("<font color=\"#E28D33\">");
				sbFront.append(info.getTo_name());
				sbFront.append("(");
				sbFront.append(landlord);
				sbFront.append(")");
			} else
			{
				sbFront.append("<font color=\"#6DB3CC\">");
				sbFront.append(info.getTo_name());
			}
			sbFront.append("</font>");
			// Example: uid "7", author uid "7" named Ann, target Bob gives Ann(label) in orange,
			// ":@" in grey, Bob in blue, a space, then the grey content.
			sbFront.append(" ");

			// 评论内容的颜色
			sbFront.append("<font color=\"#999999\">");
			sbFront.append(info.getContent());
			sbFront.append("</font>");

			// 设置评论内容显示(被评论用户 + 评论内容 )
			viewHolder.mTextContent.setText(Html.fromHtml(sbFront.toString()));

			// 评论时间
			try
			{
				// A ParseException from TimeUtil.getTimeInfo leaves the time view as it was.
				viewHolder.mTextTime.setText(TimeUtil.getTimeInfo(mContext, info.getCtime()));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private class ViewHolder
	{
		// 评论内容以及回复某人
		private TextView mTextContent;
		// 评论发布时间
		private TextView mTextTime;
	}
}
