// Stand-in for the chart library class of this name, written for this app: a View holding
// the chart settings, the data and the listener. It scales entries to the view, draws the
// axes, labels and border, and turns a touch into a selected entry. Subclasses draw the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.List;

public abstract class BarLineChartBase extends View {

	public enum BorderPosition { LEFT, RIGHT, TOP, BOTTOM }

	protected LineData mData;
	protected float mYMin = 0f, mYMax = 1f;
	protected float mPhaseX = 1f;
	protected Entry mHighlighted;
	protected int mHighlightedSet = -1;
	protected final RectF mContent = new RectF();
	protected final float mDensity;
	protected final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnChartValueSelectedListener mListener;
	private String mNoDataText = "No chart data available.";
	private String mUnit = "";
	private String mDescription = "Description";
	private boolean mDrawUnitsInChart, mStartAtZero = true, mDrawYValues = true, mDrawBorder = true;
	private boolean mHighlightEnabled = true, mTouchEnabled = true, mDragEnabled = true;
	private boolean mScaleEnabled = true, mPinchZoom, mDrawGridBackground = true;
	private boolean mDrawVerticalGrid = true, mDrawHorizontalGrid = true;
	private BorderPosition[] mBorderPositions = { BorderPosition.BOTTOM, BorderPosition.LEFT };
	private final XLabels mXLabels = new XLabels();
	private final YLabels mYLabels = new YLabels();
	private ValueAnimator mAnimator;
	private boolean mTapHandledOnDown;

	public BarLineChartBase(Context context) { this(context, null, 0); }
	public BarLineChartBase(Context context, AttributeSet attrs) { this(context, attrs, 0); }

	public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		mAxisPaint.setColor(Color.DKGRAY);
		mAxisPaint.setStrokeWidth(mDensity);
		mGridPaint.setColor(Color.LTGRAY);
		mGridPaint.setStrokeWidth(mDensity / 2f);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(10f * mDensity);
		mFillPaint.setColor(Color.rgb(240, 240, 240));
	}

	/** Keeps the data (may be null), clears the selection and redraws. */
	public void setData(LineData data) {
		mData = data;
		mHighlighted = null;
		mHighlightedSet = -1;
		if (hasEntries()) {
			mYMin = data.getYMin();
			mYMax = data.getYMax();
			if (mStartAtZero) { mYMin = Math.min(0f, mYMin); mYMax = Math.max(0f, mYMax); }
			if (mYMax <= mYMin) mYMax = mYMin + 1f;
		}
		invalidate();
	}

	public LineData getData() { return mData; }
	public float getYChartMin() { return mYMin; }
	public float getYChartMax() { return mYMax; }

	/** Reveals the data from left to right over the given time. */
	public void animateX(int durationMillis) {
		if (mAnimator != null) mAnimator.cancel();
		mPhaseX = 0f;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(Math.max(0, durationMillis));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	public float getPhaseX() { return mPhaseX; }

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }
	public OnChartValueSelectedListener getOnChartValueSelectedListener() { return mListener; }
	public void setNoDataText(String text) { mNoDataText = text; invalidate(); }
	public String getNoDataText() { return mNoDataText; }
	public void setUnit(String unit) { mUnit = unit == null ? "" : unit; }
	public String getUnit() { return mUnit; }
	public void setDrawUnitsInChart(boolean enabled) { mDrawUnitsInChart = enabled; }
	public void setStartAtZero(boolean enabled) { mStartAtZero = enabled; }
	public void setDrawYValues(boolean enabled) { mDrawYValues = enabled; }
	public boolean isDrawYValuesEnabled() { return mDrawYValues; }
	public void setDrawBorder(boolean enabled) { mDrawBorder = enabled; }
	public void setBorderPositions(BorderPosition[] positions) { mBorderPositions = positions == null ? new BorderPosition[0] : positions; }
	public void setDescription(String description) { mDescription = description == null ? "" : description; }
	public String getDescription() { return mDescription; }
	public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
	public boolean isHighlightEnabled() { return mHighlightEnabled; }
	public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
	public boolean isTouchEnabled() { return mTouchEnabled; }
	public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
	public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
	public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
	public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
	public void setDrawVerticalGrid(boolean enabled) { mDrawVerticalGrid = enabled; }
	public void setDrawHorizontalGrid(boolean enabled) { mDrawHorizontalGrid = enabled; }
	public XLabels getXLabels() { return mXLabels; }
	public YLabels getYLabels() { return mYLabels; }
	/** The entry picked by the last touch, or null. */
	public Entry getHighlighted() { return mHighlighted; }

	protected boolean hasEntries() { return mData != null && mData.getYValCount() > 0; }

	/** Number of x slots: the x labels, or more if an entry's x index lies beyond them. */
	protected int getXCount() {
		int count = mData == null ? 0 : mData.getXValCount();
		if (mData != null) for (LineDataSet set : mData.getDataSets()) {
			if (set != null) for (Entry e : set.getYVals()) if (e != null) count = Math.max(count, e.getXIndex() + 1);
		}
		return count;
	}

	/** Area inside the labels where the data is drawn. */
	protected void calcContentRect() {
		float text = mTextPaint.getTextSize();
		float pad = 8f * mDensity;
		float labelW = 0;
		for (int i = 0; i < mYLabels.getLabelCount(); i++) {
			labelW = Math.max(labelW, mTextPaint.measureText(formatY(yLabelValue(i))));
		}
		labelW += pad;
		boolean left = mYLabels.getPosition() != YLabels.YLabelPosition.RIGHT;
		boolean right = mYLabels.getPosition() != YLabels.YLabelPosition.LEFT;
		boolean top = mXLabels.getPosition() != XLabels.XLabelPosition.BOTTOM;
		boolean bottom = mXLabels.getPosition() != XLabels.XLabelPosition.TOP;
		float l = left ? labelW : pad, r = getWidth() - (right ? labelW : pad);
		float t = top ? text + pad : pad, b = getHeight() - (bottom ? text + pad : pad);
		mContent.set(l, t, Math.max(l, r), Math.max(t, b));
	}

	protected float xPixel(int xIndex) {
		int count = getXCount();
		if (count <= 1) return mContent.centerX();
		return mContent.left + mContent.width() * xIndex / (count - 1);
	}

	protected float yPixel(float val) {
		return mContent.bottom - mContent.height() * (val - mYMin) / (mYMax - mYMin);
	}

	/** Value of the i-th y label, from the bottom. */
	private float yLabelValue(int i) {
		return mYMin + (mYMax - mYMin) * i / (mYLabels.getLabelCount() - 1);
	}

	protected String formatY(float v) {
		String s = v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
		return mDrawUnitsInChart ? s + mUnit : s;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasEntries()) {
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mNoDataText == null ? "" : mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
			return;
		}
		calcContentRect();
		RectF c = mContent;
		if (mDrawGridBackground) canvas.drawRect(c, mFillPaint);
		float text = mTextPaint.getTextSize();
		// y labels and horizontal grid
		int n = mYLabels.getLabelCount();
		YLabels.YLabelPosition yPos = mYLabels.getPosition();
		for (int i = 0; i < n; i++) {
			float v = yLabelValue(i);
			float y = yPixel(v);
			if (mDrawHorizontalGrid) canvas.drawLine(c.left, y, c.right, y, mGridPaint);
			String label = formatY(v);
			if (yPos != YLabels.YLabelPosition.RIGHT) {
				mTextPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(label, c.left - 4f * mDensity, y + text / 3f, mTextPaint);
			}
			if (yPos != YLabels.YLabelPosition.LEFT) {
				mTextPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, c.right + 4f * mDensity, y + text / 3f, mTextPaint);
			}
		}
		// x labels and vertical grid
		List<String> xVals = mData.getXVals();
		XLabels.XLabelPosition xPos = mXLabels.getPosition();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xVals.size(); i += mXLabels.getSpaceBetweenLabels() + 1) {
			float x = xPixel(i);
			if (mDrawVerticalGrid) canvas.drawLine(x, c.top, x, c.bottom, mGridPaint);
			String label = xVals.get(i) == null ? "" : xVals.get(i);
			if (xPos != XLabels.XLabelPosition.TOP) canvas.drawText(label, x, c.bottom + text + 2f * mDensity, mTextPaint);
			if (xPos != XLabels.XLabelPosition.BOTTOM) canvas.drawText(label, x, c.top - 4f * mDensity, mTextPaint);
		}
		// axes and border
		float axisX = yPos == YLabels.YLabelPosition.RIGHT ? c.right : c.left;
		canvas.drawLine(axisX, c.top, axisX, c.bottom, mAxisPaint);
		canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mAxisPaint);
		if (mDrawBorder) for (BorderPosition p : mBorderPositions) {
			if (p == BorderPosition.LEFT) canvas.drawLine(c.left, c.top, c.left, c.bottom, mAxisPaint);
			else if (p == BorderPosition.RIGHT) canvas.drawLine(c.right, c.top, c.right, c.bottom, mAxisPaint);
			else if (p == BorderPosition.TOP) canvas.drawLine(c.left, c.top, c.right, c.top, mAxisPaint);
			else if (p == BorderPosition.BOTTOM) canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mAxisPaint);
		}
		drawData(canvas);
		if (mDescription.length() > 0) {
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - 4f * mDensity, getHeight() - 4f * mDensity, mTextPaint);
		}
	}

	/** Draws the data sets inside {@link #mContent}. */
	protected abstract void drawData(Canvas canvas);

	/**
	 * A touch picks the entry nearest to it (by x, then y) and reports it to the listener, or
	 * reports nothing selected when there is no entry. Each gesture is reported once: on
	 * ACTION_DOWN, or on ACTION_UP when no ACTION_DOWN came first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled) return super.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			selectAt(event.getX(), event.getY());
			mTapHandledOnDown = true;
		} else if (action == MotionEvent.ACTION_UP) {
			if (!mTapHandledOnDown) selectAt(event.getX(), event.getY());
			mTapHandledOnDown = false;
			performClick();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mTapHandledOnDown = false;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	protected void selectAt(float x, float y) {
		Entry best = null;
		int bestSet = -1;
		float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
		if (hasEntries()) {
			calcContentRect();
			List<LineDataSet> sets = mData.getDataSets();
			for (int i = 0; i < sets.size(); i++) {
				if (sets.get(i) == null) continue;
				for (Entry e : sets.get(i).getYVals()) {
					if (e == null) continue;
					float dx = Math.abs(xPixel(e.getXIndex()) - x), dy = Math.abs(yPixel(e.getVal()) - y);
					if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
						best = e; bestSet = i; bestDx = dx; bestDy = dy;
					}
				}
			}
		}
		mHighlighted = best;
		mHighlightedSet = bestSet;
		invalidate();
		if (mListener == null) return;
		if (best != null) mListener.onValueSelected(best, bestSet);
		else mListener.onNothingSelected();
	}
}
