// Stand-in for the chart library class of this name, written for this app: how a chart
// draws its x labels.
package com.github.mikephil.charting.utils;

public class XLabels {

	public enum XLabelPosition { TOP, BOTTOM, BOTH_SIDED }

	private XLabelPosition mPosition = XLabelPosition.TOP;
	private boolean mCenterXLabelText = false;
	private int mSpaceBetweenLabels = 4;

	public void setPosition(XLabelPosition position) { mPosition = position; }
	public XLabelPosition getPosition() { return mPosition; }
	public void setCenterXLabelText(boolean enabled) { mCenterXLabelText = enabled; }
	public boolean isCenterXLabelTextEnabled() { return mCenterXLabelText; }
	/** Number of labels skipped between two drawn labels. */
	public void setSpaceBetweenLabels(int space) { mSpaceBetweenLabels = Math.max(0, space); }
	public int getSpaceBetweenLabels() { return mSpaceBetweenLabels; }
}
