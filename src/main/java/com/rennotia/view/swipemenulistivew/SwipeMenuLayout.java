package com.rennotia.view.swipemenulistivew;

import java.util.List;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's row view over its menu. Swiping moves the row view
 * left by up to the menu's width and brings the menu in from the right edge.
 */
public class SwipeMenuLayout extends FrameLayout {
	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private SwipeMenuListView mListView;
	private int mMenuWidth;
	private int mOffset;
	private int mPosition;

	SwipeMenuLayout(View contentView, SwipeMenu menu, SwipeMenuListView listView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenu = menu;
		mListView = listView;
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			mMenuView.addView(createItemView(item, i), new LinearLayout.LayoutParams(
					item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
		addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
				params == null ? LayoutParams.WRAP_CONTENT : params.height));
		swipeTo(0);
	}

	private View createItemView(SwipeMenuItem item, final int index) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundDrawable(item.getBackground());
		if (item.getIcon() != null) {
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(item.getIcon());
			view.addView(icon);
		}
		if (item.getTitle() != null) {
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			title.setTextColor(item.getTitleColor());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			title.setGravity(Gravity.CENTER);
			view.addView(title);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				mListView.onMenuItemClick(mPosition, mMenu, index);
			}
		});
		return view;
	}

	public boolean isOpen() {
		return mOffset < 0;
	}

	public void openMenu() {
		swipeTo(-mMenuWidth);
	}

	public void closeMenu() {
		swipeTo(0);
	}

	/** Moves the row view to offset (0 closed, -menu width open) and the menu with it. */
	void swipeTo(int offset) {
		mOffset = Math.max(-mMenuWidth, Math.min(0, offset));
		mContentView.setTranslationX(mOffset);
		mMenuView.setTranslationX(mMenuWidth + mOffset);
	}

	/** After a swipe: open when more than half the menu shows, else closed. */
	void settle() {
		if (mOffset < -mMenuWidth / 2) {
			openMenu();
		} else {
			closeMenu();
		}
	}

	/** Whether the list point (x, y) is on the shown part of the menu. */
	boolean isInMenu(float x, float y) {
		return isOpen() && y >= getTop() && y < getBottom() && x >= getRight() + mOffset;
	}

	int getOffset() {
		return mOffset;
	}

	View getContentView() {
		return mContentView;
	}

	void setPosition(int position) {
		mPosition = position;
	}
}
