package com.rennotia.view;

import java.text.DateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout around one AdapterView (a ListView) from XML. It adds a header above the
 * list (hidden by a negative top margin) and a footer below it (past the bottom edge). Pulling down
 * while the list is at its top scrolls this view up to show the header; pulling up at the list's
 * end scrolls it down to show the footer. Letting go once the whole header (footer) is shown starts
 * a refresh and calls the listener; on*RefreshComplete scrolls back.
 */
public class BIPullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private View mHeaderView;
	private View mFooterView;
	private ImageView mHeaderImage;
	private ImageView mFooterImage;
	private TextView mHeaderText;
	private TextView mHeaderUpdated;
	private TextView mFooterText;
	private int mHeaderHeight;
	private int mFooterHeight;
	private AdapterView<?> mAdapterView;

	private int mHeaderState = STATE_PULL;
	private int mFooterState = STATE_PULL;
	private int mPullState = PULL_NONE;
	private boolean mShowHead = true;
	private boolean mShowFoot = true;
	private float mDownY;
	private int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(BIPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(BIPullToRefreshView view);
	}

	public BIPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.bi_refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.bi_refresh_header_image);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.bi_refresh_header_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.bi_refresh_header_updated);
		mFooterView = inflater.inflate(R.layout.bi_refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.bi_refresh_footer_image);
		mFooterText = (TextView) mFooterView.findViewById(R.id.bi_refresh_footer_text);
		mHeaderHeight = measureHeight(mHeaderView);
		mFooterHeight = measureHeight(mFooterView);
		// The header comes before the XML children; its margin takes back its own height.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// A fixed height, so the footer keeps its size below a list that fills this view.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	private static int measureHeight(View view) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** false: pulling down does nothing. */
	public void isShowHeadView(boolean show) {
		mShowHead = show;
	}

	/** false: pulling up does nothing. */
	public void isShowFootView(boolean show) {
		mShowFoot = show;
	}

	public void setLastUpdated(String time) {
		mHeaderUpdated.setText(getContext().getString(R.string.bi_refresh_updated, time));
	}

	/** Indicator drawable and text colour (a colour resource) of the header. */
	public void setHeaderUI(int drawableRes, int colorRes) {
		int color = getResources().getColor(colorRes);
		mHeaderImage.setImageResource(drawableRes);
		mHeaderText.setTextColor(color);
		mHeaderUpdated.setTextColor(color);
	}

	/** Indicator drawable and text colour (a colour resource) of the footer. */
	public void setFooterUI(int drawableRes, int colorRes) {
		mFooterImage.setImageResource(drawableRes);
		mFooterText.setTextColor(getResources().getColor(colorRes));
	}

	/** Hides the header after a refresh; does nothing when the header is not refreshing. */
	public void onHeaderRefreshComplete() {
		if (mHeaderState != STATE_REFRESHING) {
			return;
		}
		scrollTo(0, 0);
		setHeaderState(STATE_PULL);
		setLastUpdated(DateFormat.getDateTimeInstance().format(new Date()));
	}

	/** Hides the footer after loading; does nothing when the footer is not loading. */
	public void onFooterRefreshComplete() {
		if (mFooterState != STATE_REFRESHING) {
			return;
		}
		scrollTo(0, 0);
		setFooterState(STATE_PULL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Taken from the list before it starts scrolling itself (same slop, seen first).
			float deltaY = e.getY() - mDownY;
			if (Math.abs(deltaY) > mTouchSlop) {
				mPullState = pullFor(deltaY);
				return mPullState != PULL_NONE;
			}
			break;
		}
		return false;
	}

	/** Which pull a move of deltaY starts, if the list is at that end and the side is on. */
	private int pullFor(float deltaY) {
		if (mAdapterView == null || mHeaderState == STATE_REFRESHING
				|| mFooterState == STATE_REFRESHING) {
			return PULL_NONE;
		}
		if (deltaY > 0 && mShowHead && mOnHeaderRefreshListener != null && isListAtTop()) {
			return PULL_DOWN;
		}
		if (deltaY < 0 && mShowFoot && mOnFooterRefreshListener != null && isListAtEnd()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	private boolean isListAtTop() {
		View first = mAdapterView.getChildAt(0);
		return first == null || (mAdapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mAdapterView.getPaddingTop());
	}

	private boolean isListAtEnd() {
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		return last != null
				&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mPullState == PULL_NONE) {
			return super.onTouchEvent(e);
		}
		// Half the finger's way, so the pull feels heavy.
		int distance = (int) ((e.getY() - mDownY) / 2);
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_DOWN) {
				distance = Math.max(distance, 0);
				scrollTo(0, -distance);
				setHeaderState(distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
			} else {
				distance = Math.max(-distance, 0);
				scrollTo(0, distance);
				setFooterState(distance >= mFooterHeight ? STATE_RELEASE : STATE_PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	private void release() {
		if (mPullState == PULL_DOWN && mHeaderState == STATE_RELEASE) {
			scrollTo(0, -mHeaderHeight);
			setHeaderState(STATE_REFRESHING);
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (mPullState == PULL_UP && mFooterState == STATE_RELEASE) {
			scrollTo(0, mFooterHeight);
			setFooterState(STATE_REFRESHING);
			mOnFooterRefreshListener.onFooterRefresh(this);
		} else {
			scrollTo(0, 0);
		}
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderImage.setRotation(state == STATE_RELEASE ? 180 : 0);
		mHeaderText.setText(state == STATE_PULL ? R.string.bi_refresh_pull_down
				: state == STATE_RELEASE ? R.string.bi_refresh_release : R.string.bi_refresh_refreshing);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterImage.setRotation(state == STATE_RELEASE ? 180 : 0);
		mFooterText.setText(state == STATE_PULL ? R.string.bi_refresh_pull_up
				: state == STATE_RELEASE ? R.string.bi_refresh_release_load : R.string.bi_refresh_loading);
	}
}
