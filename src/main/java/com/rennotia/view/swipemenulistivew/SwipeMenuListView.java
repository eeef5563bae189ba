package com.rennotia.view.swipemenulistivew;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be swiped left to show a menu made by the SwipeMenuCreator. The adapter
 * is wrapped so each row view sits in a SwipeMenuLayout; items, ids and counts pass through.
 * Touching an open row anywhere but its menu closes it and does nothing else.
 */
public class SwipeMenuListView extends ListView {
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_OTHER = 2;
	private static final int TOUCH_EAT = 3;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private SwipeMenuLayout mTouchRow;
	private float mDownX;
	private float mDownY;
	private int mStartOffset;
	private int mTouchState = TOUCH_NONE;
	private int mTouchSlop;

	/** position: in the adapter given to setAdapter; index: of the item in the menu. */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** From a row's menu item; the menu is already closed. The listener's result is not used. */
	void onMenuItemClick(int position, SwipeMenu menu, int index) {
		if (mOnMenuItemClickListener != null) {
			mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE) {
			decide(ev);
		}
		if (mTouchState == TOUCH_SWIPE || mTouchState == TOUCH_EAT) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		if (mTouchState == TOUCH_EAT) {
			if (end) {
				mTouchState = TOUCH_NONE;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE) {
			decide(ev);
			if (mTouchState == TOUCH_SWIPE) {
				// The list had the down: it must not take this touch for a tap or long press.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
		if (mTouchState == TOUCH_SWIPE) {
			if (action == MotionEvent.ACTION_MOVE) {
				mTouchRow.swipeTo(mStartOffset + (int) (ev.getX() - mDownX));
			} else if (end) {
				mTouchRow.settle();
				mTouchState = TOUCH_NONE;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** On a down: note the row under it, and close any open row unless its menu is touched. */
	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mTouchState = TOUCH_NONE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isOpen()
					&& !((SwipeMenuLayout) child).isInMenu(mDownX, mDownY)) {
				((SwipeMenuLayout) child).closeMenu();
				mTouchState = TOUCH_EAT;
			}
		}
		int position = pointToPosition((int) mDownX, (int) mDownY);
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		mTouchRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
		mStartOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
	}

	/** Once the finger has moved past the slop: sideways swipes the row, else the list has it. */
	private void decide(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy && mTouchRow != null) {
			mTouchState = TOUCH_SWIPE;
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (dx > mTouchSlop || dy > mTouchSlop) {
			mTouchState = TOUCH_OTHER;
		}
	}

	/** Puts each row view of the given adapter in a SwipeMenuLayout with a new menu. */
	private class MenuAdapter implements WrapperListAdapter {
		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout row = (SwipeMenuLayout) convertView;
			View content = mAdapter.getView(position, row == null ? null : row.getContentView(), parent);
			if (row == null || content != row.getContentView()) {
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
			} else {
				row.closeMenu();
			}
			row.setPosition(position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
