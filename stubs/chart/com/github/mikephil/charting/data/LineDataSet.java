// Stand-in for the chart library class of this name, written for this app: the entries of
// one line plus how it is drawn. The label and the fill settings are taken and ignored: the
// chart draws no legend and no fill.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

	private final List<Entry> mYVals;
	private int mColor = Color.rgb(140, 234, 255);
	private int mCircleColor = Color.rgb(140, 234, 255);
	private float mLineWidth = 1f;
	private float mCircleSize = 3f;
	private int mHighLightColor = Color.rgb(255, 187, 115);

	/** A null list counts as empty; the list is used as given, not copied. */
	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
	}

	public List<Entry> getYVals() { return mYVals; }
	public int getEntryCount() { return mYVals.size(); }

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (Entry e : mYVals) if (e != null) min = Math.min(min, e.getVal());
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (Entry e : mYVals) if (e != null) max = Math.max(max, e.getVal());
		return max;
	}

	public void setColor(int color) { mColor = color; }
	public int getColor() { return mColor; }
	public void setCircleColor(int color) { mCircleColor = color; }
	public int getCircleColor() { return mCircleColor; }
	public void setLineWidth(float width) { mLineWidth = width; }
	public float getLineWidth() { return mLineWidth; }
	public void setCircleSize(float size) { mCircleSize = size; }
	public float getCircleSize() { return mCircleSize; }
	public void setFillAlpha(int alpha) { }
	public void setFillColor(int color) { }
	public void setHighLightColor(int color) { mHighLightColor = color; }
	public int getHighLightColor() { return mHighLightColor; }
}
