/*
 * Serves three ranking lists through one row layout, chosen by the flag given at construction: 1
 * nationwide, 2 shame and 3 level. Each flag casts the untyped list's entries to its own entity
 * type and binds avatar, nickname, a score or fixed notice, and a rank number. Rows are recycled
 * through a holder in the view tag.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.activity.PFApplication;
import com.rennotia.entity.LevelListItemInfo;
import com.rennotia.entity.NationwideRankingItemInfo;
import com.rennotia.entity.ShameListItemInfo;
import com.rennotia.view.BIBaseAdapter;
import com.rennotia.view.BICircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankAllAdapter extends BIBaseAdapter
{
	private Context mContext = null;
	private List<?> list     = null;
	/**
	 * Fixed for the life of the adapter, so every recycled row was bound under the same flag; any
	 * value other than 1, 2 or 3 leaves rows unbound.
	 */
	private int     flag     = 0;

	public RankAllAdapter(Context context, List<?> list, int flag)
	{
		super(context, list);
		this.mContext = context;
		this.list = list;
		this.flag = flag;
	}

	@Override
	public View getadapterViewPosition(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_allrank, null);
			viewHolder.mImageView = (BICircleImageView) convertView.findViewById(R.id.item_allrank_image);
			viewHolder.mTextName = (TextView) convertView.findViewById(R.id.item_allrank_name);
			viewHolder.mTextRanking = (TextView) convertView.findViewById(R.id.item_allrank_info);
			viewHolder.mTextRankNum = (TextView) convertView.findViewById(R.id.tv_rank_all_num);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//	按榜单类型加载数据
		if (flag == 1)
		{
			//		全国
			NationwideRankingItemInfo info = (NationwideRankingItemInfo) list.get(position);
			// The list must hold NationwideRankingItemInfo when flag is 1, or the cast above
			// throws ClassCastException.
			if (info != null)
			{
				// Nationwide entries take the avatar path from getPath; the other two lists use
				// the avatar field.
				ImageLoader.getInstance().displayImage("http://app-server.example" + info.getPath(), viewHolder.mImageView, PFApplication.getInstance().getDisplayImageOptions(R.drawable.default_head));
				viewHolder.mTextName.setText(info.getNickname());
				viewHolder.mTextRanking.setText(info.getScore());
				// The rank shown is the position plus one, so the first row reads 1; it does not
				// come from the entry.
				viewHolder.mTextRankNum.setText(String.valueOf(position + 1));
			}
		} else if (flag == 2)
		{
			//			耻辱
			ShameListItemInfo info = (ShameListItemInfo) list.get(position);
			if (info != null)
			{
				ImageLoader.getInstance().displayImage("http://app-server.example" + info.avatar, viewHolder.mImageView, PFApplication.getInstance().getDisplayImageOptions(R.drawable.default_head));
				viewHolder.mTextName.setText(info.nickname);
				// The red colour is set only on this path; since flag never changes, rows of the
				// other lists never carry it.
				viewHolder.mTextRanking.setTextColor(Color.parseColor("#FE6150"));
				viewHolder.mTextRanking.setText(R.string.shame_list_prompt_info);
				viewHolder.mTextRankNum.setText(String.valueOf(position + 1));
			}
		} else if (flag == 3)
		{
			//		等级
			LevelListItemInfo info = (LevelListItemInfo) list.get(position);
			if (info != null)
			{
				ImageLoader.getInstance().displayImage("http://app-server.example" + info.avatar, viewHolder.mImageView, PFApplication.getInstance().getDisplayImageOptions(R.drawable.default_head));
				viewHolder.mTextName.setText(info.nickname);
				viewHolder.mTextRanking.setText(info.score);
				viewHolder.mTextRankNum.setText(String.valueOf(position + 1));
			}
		}

		return convertView;
	}

	private class ViewHolder
	{
		private BICircleImageView mImageView;

		private TextView          mTextName, mTextRanking, mTextRankNum;
	}
}
