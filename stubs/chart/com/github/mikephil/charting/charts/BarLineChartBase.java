// Stand-in for the chart library class of this name, written for this app: a View holding
// the chart settings, the data and the listener. It scales entries to the view, draws the
// axes with the y labels on the left and the x labels below, and turns a touch into a selected
// entry. Subclasses draw the data. Settings the app turns off (y values, grid, description) or
// this chart lacks (drag, scale, pinch zoom) are taken and ignored.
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

	public enum BorderPosition { BOTTOM }

	protected LineData mData;
	protected float mYMin = 0f, mYMax = 1f;
	protected float mPhaseX = 1f;
	protected Entry mHighlighted;
	protected int mHighlightedSet = -1;
	protected final RectF mContent = new RectF();
	protected final float mDensity;
	protected final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnChartValueSelectedListener mListener;
	private String mNoDataText = "No chart data available.";
	private String mUnit = "";
	private boolean mDrawUnitsInChart, mStartAtZero = true;
	private boolean mHighlightEnabled = true, mTouchEnabled = true;
	private final XLabels mXLabels = new XLabels();
	private final YLabels mYLabels = new YLabels();
	private ValueAnimator mAnimator;

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mAxisPaint.setColor(Color.DKGRAY);
		mAxisPaint.setStrokeWidth(mDensity);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(10f * mDensity);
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

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }
	public void setNoDataText(String text) { mNoDataText = text; invalidate(); }
	public String getNoDataText() { return mNoDataText; }
	public void setUnit(String unit) { mUnit = unit == null ? "" : unit; }
	public void setDrawUnitsInChart(boolean enabled) { mDrawUnitsInChart = enabled; }
	public void setStartAtZero(boolean enabled) { mStartAtZero = enabled; }
	public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
	public boolean isHighlightEnabled() { return mHighlightEnabled; }
	public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
	// Ignored: no y values, grid or description are drawn, and the bottom border is the x axis.
	public void setDrawYValues(boolean enabled) { }
	public void setDrawBorder(boolean enabled) { }
	public void setBorderPositions(BorderPosition[] positions) { }
	public void setDescription(String description) { }
	public void setDrawGridBackground(boolean enabled) { }
	public void setDrawVerticalGrid(boolean enabled) { }
	public void setDrawHorizontalGrid(boolean enabled) { }
	// Ignored: the chart does not drag, scale or zoom.
	public void setDragEnabled(boolean enabled) { }
	public void setScaleEnabled(boolean enabled) { }
	public void setPinchZoom(boolean enabled) { }
	public XLabels getXLabels() { return mXLabels; }
	public YLabels getYLabels() { return mYLabels; }

	protected boolean hasEntries() { return mData != null && mData.getYValCount() > 0; }

	/** Number of x slots: the x labels, or more if an entry's x index lies beyond them. */
	protected int getXCount() {
		int count = mData == null ? 0 : mData.getXValCount();
		if (mData != null) for (LineDataSet set : mData.getDataSets()) {
			if (set != null) for (Entry e : set.getYVals()) if (e != null) count = Math.max(count, e.getXIndex() + 1);
		}
		return count;
	}

	/** Area right of the y labels and above the x labels where the data is drawn. */
	protected void calcContentRect() {
		float textSize = mTextPaint.getTextSize();
		float pad = 8f * mDensity;
		float labelW = 0;
		for (int i = 0; i < mYLabels.getLabelCount(); i++) {
			labelW = Math.max(labelW, mTextPaint.measureText(formatY(yLabelValue(i))));
		}
		float l = labelW + pad, r = getWidth() - pad;
		float t = pad, b = getHeight() - (textSize + pad);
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
		float textSize = mTextPaint.getTextSize();
		// y labels, left of the data
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < mYLabels.getLabelCount(); i++) {
			float v = yLabelValue(i);
			canvas.drawText(formatY(v), c.left - 4f * mDensity, yPixel(v) + textSize / 3f, mTextPaint);
		}
		// x labels, below the data
		List<String> xVals = mData.getXVals();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xVals.size(); i += mXLabels.getSpaceBetweenLabels() + 1) {
			String label = xVals.get(i) == null ? "" : xVals.get(i);
			canvas.drawText(label, xPixel(i), c.bottom + textSize + 2f * mDensity, mTextPaint);
		}
		// y axis, and the x axis that is also the bottom border
		canvas.drawLine(c.left, c.top, c.left, c.bottom, mAxisPaint);
		canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mAxisPaint);
		drawData(canvas);
	}

	/** Draws the data sets inside {@link #mContent}. */
	protected abstract void drawData(Canvas canvas);

	/**
	 * A touch picks the entry nearest to it (by x, then y) and reports it to the listener, or
	 * reports nothing selected when there is no entry. Each gesture is reported once, on
	 * ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled) return super.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			selectAt(event.getX(), event.getY());
		} else if (action == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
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
