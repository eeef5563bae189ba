/*
 * Shows the signed-in user's name and avatar from the cached user, a set of menu rows that each
 * open their own screen, and three unread markers for private letters, attention and replies. Each
 * marker's count lives in preferences; onResume re-reads all three. While the view exists, a
 * broadcast receiver redraws only the marker named by the intent's flag. It is registered in
 * onCreateView and unregistered in onDestroyView. Clicks on every row go through one onClick that
 * maps the row id to an activity class.
 */
package com.rennotia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotia.entity.UserInfo;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.CacheManager;
import com.rennotia.view.BIBaseFragment;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.BICircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我
 */
public class MyselfFragment extends BIBaseFragment implements View.OnClickListener {

	private BICircleImageView mImageHead;
	private TextView mTextName;
	// 未读提示：私信、关注、回复
	private View mMarkLetter, mMarkAttention, mMarkReply;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout params of the XML root are not applied against
		// the container.
		View view = inflater.inflate(R.layout.fragment_myself, null, false);
		BIBaseTitlebar titlebar = (BIBaseTitlebar) view.findViewById(R.id.titlebar_myself);
		titlebar.setMiddleText(R.string.myself_title);

		mImageHead = (BICircleImageView) view.findViewById(R.id.myself_image_head);
		mTextName = (TextView) view.findViewById(R.id.myself_text_name);
		mMarkLetter = view.findViewById(R.id.myself_mark_letter);
		mMarkAttention = view.findViewById(R.id.myself_mark_attention);
		mMarkReply = view.findViewById(R.id.myself_mark_reply);

		// Every id here needs a case in onClick, or its click does nothing. Each id must also
		// exist in the layout, since findViewById's result is used without a null check.
		int[] rows = { R.id.myself_layout_info, R.id.myself_layout_posts,
				R.id.myself_layout_collect, R.id.myself_layout_essay,
				R.id.myself_layout_level, R.id.myself_layout_letter,
				R.id.myself_layout_attention, R.id.myself_layout_reply,
				R.id.myself_layout_market, R.id.myself_layout_feedback,
				R.id.myself_layout_setting };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		// Paired with unregisterReceiver in onDestroyView, so recreating the view does not stack
		// receivers. Senders must use this exact action string.
		getActivity().registerReceiver(receiver, new IntentFilter(
				"com.rennotia.activity.MyselfFragment.unbroadcastReceiver"));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no cached user, the name and avatar keep what the layout shows, but the unread
		// markers are still refreshed.
		UserInfo userInfo = CacheManager.getInstance().getUserInfo();
		if (userInfo != null) {
			mTextName.setText(userInfo.getNickname());
			// The user's avatar path is appended to the server prefix. default_head shows while
			// loading, for an empty URI and on failure.
			ImageLoader.getInstance().displayImage("http://app.example" + userInfo.getAvatar(), mImageHead,
					PFApplication.getInstance().getDisplayImageOptions(R.drawable.default_head));
		}
		// These keys must match the ones summed in PFApplication.getAllUnReadInfoCount and the
		// ones the receiver refreshes.
		showUnRead(mMarkLetter, "private_letter_count");
		showUnRead(mMarkAttention, "attention");
		showUnRead(mMarkReply, "unread_new_info");
	}

	/** 按未读数显示或隐藏提示 */
	private void showUnRead(View mark, String key) {
		// The key names both the preferences file and the int entry in it. A count of 3 shows the
		// marker; 0 or less hides it with GONE, so it takes no space.
		int count = new BIPreferences(getActivity(), key).getData_int(key);
		mark.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Ids without a case leave cls null, so nothing is started.
		Class<?> cls = null;
		switch (v.getId()) {
		case R.id.myself_layout_info:
			cls = UserInfoEditorAcitvity.class;
			break;
		case R.id.myself_layout_posts:
			cls = MyPostsActivity.class;
			break;
		case R.id.myself_layout_collect:
			cls = MyCollectActivity.class;
			break;
		case R.id.myself_layout_essay:
			cls = MyEssayActivity.class;
			break;
		case R.id.myself_layout_level:
			cls = MyExperienceActivity.class;
			break;
		case R.id.myself_layout_letter:
			cls = MyPrivateLetterActivity.class;
			break;
		case R.id.myself_layout_attention:
			cls = AttentionAndFansActivity.class;
			break;
		case R.id.myself_layout_reply:
			cls = MyReplyActivity.class;
			break;
		case R.id.myself_layout_market:
			cls = MarketActivity.class;
			break;
		case R.id.myself_layout_feedback:
			cls = FeedbackActivity.class;
			break;
		case R.id.myself_layout_setting:
			cls = SettingActivity.class;
			break;
		default:
			break;
		}
		if (cls != null) {
			startActivity(new Intent(getActivity(), cls));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Assumes onCreateView registered the receiver; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 未读消息广播，flag: private_letter / attention / unread
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Flags are not the preference keys: "private_letter" maps to private_letter_count and
			// "unread" to unread_new_info. A missing or unknown flag changes nothing. The receiver
			// only re-reads the stored count, so senders must save it before broadcasting.
			String flag = intent.getStringExtra("flag");
			if ("private_letter".equals(flag)) {
				showUnRead(mMarkLetter, "private_letter_count");
			} else if ("attention".equals(flag)) {
				showUnRead(mMarkAttention, "attention");
			} else if ("unread".equals(flag)) {
				showUnRead(mMarkReply, "unread_new_info");
			}
		}
	};
}
