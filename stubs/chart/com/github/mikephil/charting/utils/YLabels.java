// Stand-in for the chart library class of this name, written for this app: how many y labels
// a chart draws. The labels are always drawn left of the data; setPosition is taken and ignored.
package com.github.mikephil.charting.utils;

public class YLabels {

	public enum YLabelPosition { LEFT }

	private int mLabelCount = 6;

	public void setPosition(YLabelPosition position) { }
	/** Number of y labels, at least 2. */
	public void setLabelCount(int count) { mLabelCount = Math.max(2, count); }
	public int getLabelCount() { return mLabelCount; }
}
