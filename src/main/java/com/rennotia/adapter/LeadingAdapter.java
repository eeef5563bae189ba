/*
 * Supplies the five image pages of the guide pager and lets a tap on the last page hand control
 * back to the hosting LeadingActivity through startTo. The tap checks icCheck, not the tapped
 * page, so the activity has to call setCheck with the selected index whenever the page changes.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennotia.activity.LeadingActivity;

/**
 * 启动页View页Adapter
 */
public class LeadingAdapter extends PagerAdapter
{
	//	上下文对象
	private Context context       = null;

	//	View页背景图片
	private int[]   images        = { R.drawable.leading_1, R.drawable.leading_2,
											R.drawable.leading_3, R.drawable.leading_4,
											R.drawable.leading_5 };

	//	当前选中页
	private int     icCheck       = 0;

	public LeadingAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return images.length;
	}

	//	设置当前选中页
	public void setCheck(int icCheck)
	{
		this.icCheck = icCheck;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position)
	{
		View view = View.inflate(context, R.layout.item_leading, null);

		ImageView mImageView = (ImageView) view.findViewById(R.id.item_leading_image);
		mImageView.setBackgroundResource(images[position]);
		mImageView.setOnClickListener(new View.OnClickListener()
		{

			// The context is cast to LeadingActivity only when the last page is current; with five
			// images that is icCheck 4.
			@Override
			public void onClick(View v)
			{
				// 仅在最后一页点击时进入
				if (icCheck == getCount() - 1)
				{

					((LeadingActivity) context).startTo();
				}
			}
		});
		// The inflated page is both added to the container and returned as its key, which is why
		// isViewFromObject compares identity and destroyItem removes that same object.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
