package com.rennotia.view.swipemenulistivew;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * The items shown, left to right, when a row of a SwipeMenuListView is swiped open.
 */
public class SwipeMenu {
	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu(Context context) {
		mContext = context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	Context getContext() {
		return mContext;
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
