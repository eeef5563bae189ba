/*
 * Shows a grid of eight check boxes, labelled from the signintips string array, and records in
 * isSing which ones the user has ticked. A click stores the box's new checked state at its
 * position. When the punch_voice preference is on and the box has just become checked, a coin
 * sound is also played. getCount comes from isSing's length, so signintips needs at least eight
 * entries.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.rennotia.activity.R;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.PlayVoice;

import java.io.IOException;

/**
 * 今日完成症状-GridView Adapter,显示项目信息,可以点击
 */
public class SignInAdapter extends BaseAdapter {
	private Context mContext = null;
	private String[] signTips = null;

	/**
	 * Holds one flag per grid cell; its length of 8 is the cell count.
	 */
	private boolean[] isSing = new boolean[8];// 是否签到
	private int width = 0;
	/**
	 * The constructor replaces this default with the stored punch_voice preference.
	 */
	private boolean isVoice = true;// 是否声音提示，默认是有声音

	public SignInAdapter(Context context, int w) {
		this.mContext = context;
		this.width = w;
		isVoice = new BIPreferences(context, "punch_voice")
				.getData_boolean("punch_voice");
		signTips = mContext.getResources().getStringArray(R.array.signintips);
	}

	@Override
	public int getCount() {
		return isSing.length;
	}

	@Override
	public Object getItem(int position) {
		return isSing[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.signinlistviewitem,
					null);
			holder = new ViewHolder();
			holder.cb_sign_in_text = (CheckBox) convertView
					.findViewById(R.id.cb_sign_in_text);

			// Makes each check box a width-by-width square with a 20-pixel top margin, set only
			// when the cell is first inflated.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
			params.topMargin = 20;
			holder.cb_sign_in_text.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb_sign_in_text.setText(signTips[position]);
		// The listener is attached again on every bind, so a recycled view records into the index
		// it now shows.
		click(holder, position);
		return convertView;
	}

	/**
	 * 点击时记录签到状态，开启声音时播放提示音
	 */
	private void click(ViewHolder holder, final int index) {
		final CheckBox cb = holder.cb_sign_in_text;

		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CompoundButton toggles before calling the click listener, so this is already the
				// new state.
				boolean isCheck = cb.isChecked();
				isSing[index] = isCheck;
				if (isVoice && isCheck) {
					// A new PlayVoice is created for each click, and an IOException during
					// playback is only printed.
					PlayVoice player = new PlayVoice(mContext);
					try {
						player.playSound("jinbi.mp3");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
            }
		});
	}

	private class ViewHolder {
		CheckBox cb_sign_in_text;
	}
}
