// Stand-in for the chart library class of this name, written for this app: how a chart
// draws its y labels.
package com.github.mikephil.charting.utils;

public class YLabels {

	public enum YLabelPosition { LEFT, RIGHT, BOTH_SIDED }

	private YLabelPosition mPosition = YLabelPosition.LEFT;
	private int mLabelCount = 6;

	public void setPosition(YLabelPosition position) { mPosition = position; }
	public YLabelPosition getPosition() { return mPosition; }
	/** Number of y labels, at least 2. */
	public void setLabelCount(int count) { mLabelCount = Math.max(2, count); }
	public int getLabelCount() { return mLabelCount; }
}
