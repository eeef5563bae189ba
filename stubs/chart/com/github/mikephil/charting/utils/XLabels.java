// Stand-in for the chart library class of this name, written for this app: how many x labels
// a chart skips. The labels are always drawn below the data, not centred; the setters for
// that are taken and ignored.
package com.github.mikephil.charting.utils;

public class XLabels {

	public enum XLabelPosition { BOTTOM }

	private int mSpaceBetweenLabels = 4;

	public void setPosition(XLabelPosition position) { }
	public void setCenterXLabelText(boolean enabled) { }
	/** Number of labels skipped between two drawn labels. */
	public void setSpaceBetweenLabels(int space) { mSpaceBetweenLabels = Math.max(0, space); }
	public int getSpaceBetweenLabels() { return mSpaceBetweenLabels; }
}
