/*
 * Lists the stored alarms in a swipe-menu list backed by a cursor from Alarms. Tapping a row opens
 * AlarmSettingActivity with that row's id, and the title bar's add button opens it with no id.
 * Swiping or long-pressing a row shows a delete item that removes the alarm. onCreate loads the
 * cursor before initUI builds the adapter over it, onResume shows or hides the empty-state image,
 * and onDestroy closes the cursor.
 */
package com.rennotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.rennotia.adapter.AlarmClockAdapter;
import com.rennotia.desk.alarm.Alarm;
import com.rennotia.desk.alarm.Alarms;
import com.rennotia.view.BIBaseActivity;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.swipemenulistivew.SwipeMenu;
import com.rennotia.view.swipemenulistivew.SwipeMenuCreator;
import com.rennotia.view.swipemenulistivew.SwipeMenuItem;
import com.rennotia.view.swipemenulistivew.SwipeMenuLayout;
import com.rennotia.view.swipemenulistivew.SwipeMenuListView;

public class AlarmListActivity extends BIBaseActivity implements
		AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

	private BIBaseTitlebar titleBar;
	private SwipeMenuListView mListView;
	private SwipeMenuCreator menuCreator;
	/**
	 * Owned by this activity and shared with the adapter; closed in onDestroy.
	 */
	private Cursor mCursor;
	private AlarmClockAdapter mAdapter;
	private ImageView mImageView;
	/**
	 * Overwritten each time the creator builds a menu, so it holds only the last item built.
	 */
	private SwipeMenuItem menuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_list);
		// Loaded before initUI because the adapter created there wraps this cursor.
		mCursor = Alarms.getAlarmsCursor(getContentResolver());
		initUI();
	}

	private void initUI() {
		titleBar = (BIBaseTitlebar) findViewById(R.id.titlebar_alarm_list);
		mListView = (SwipeMenuListView) findViewById(R.id.slv_alarm_list_list);
		mImageView = (ImageView) findViewById(R.id.iv_alarm_list_no_alarm);
		titleBar.getMiddleText().setText(R.string.zhinengkecheng_wodenaozhong);
		titleBar.getRightText().setBackgroundResource(R.drawable.btn_other_add);
		titleBar.setLeftBack();
		titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						AlarmSettingActivity.class));
			}
		});

		menuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The only item added, so it sits at index 0, which onMenuItemClick treats as
				// delete.
				menuItem = new SwipeMenuItem(AlarmListActivity.this);
				// 80 dp in pixels, e.g. 160 px at density 2.0.
				menuItem.setWidth(dp2px(80));
				menuItem.setBackground(R.drawable.slide_bg);
				menuItem.setIcon(R.drawable.slide_delete);
				menu.addMenuItem(menuItem);
			}
		};
		mListView.setOnMenuItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = false;
				// The row view is cast to SwipeMenuLayout and its menu toggled; returning true
				// marks the long press as handled.
				SwipeMenuLayout slideView = (SwipeMenuLayout) view;
				if (slideView != null) {
					if (slideView.isOpen()) {
						slideView.closeMenu();
					} else {
						slideView.openMenu();
					}
					result = true;
				}
				return result;
			}
		});
		mListView.setMenuCreator(menuCreator);
		mAdapter = new AlarmClockAdapter(this, mCursor);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null cursor and a cursor with zero rows both show the empty-state image.
		if (mCursor == null) {
			mImageView.setVisibility(View.VISIBLE);
		} else if (mCursor.getCount() < 1) {
			mImageView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * ListView的子项侧滑时,点击子视图触发事件的监听器
	 */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			// The adapter item is the cursor moved to this row, which the Alarm constructor reads.
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			Alarm alarm = new Alarm(cursor);
			Alarms.deleteAlarm(getActivity(), alarm.id);
			// Adapter count above 1 hides the image, e.g. 3 rows hides it and 1 row shows it.
			int count = mAdapter.getCount();
			if (count > 1) {
				mImageView.setVisibility(View.GONE);
			} else {
				mImageView.setVisibility(View.VISIBLE);
			}
			break;
		}
		// Every index is reported as handled.
		return true;
	}

	/**
	 * dp转换为px
	 */
	private int dp2px(int dp) {
		// Fractional pixel results are truncated by the int cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * ListView子项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), AlarmSettingActivity.class);
		// The row id is narrowed to int and sent under "alarm_id", which AlarmSettingActivity
		// reads with -1 as its default.
		intent.putExtra("alarm_id", (int) id);
		startActivity(intent);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor can be null if Alarms returned none, so it is closed only when present.
		if (mCursor != null) {
			mCursor.close();
		}
	}
}
