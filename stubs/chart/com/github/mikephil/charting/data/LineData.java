// Stand-in for the chart library class of this name, written for this app: the x labels
// and the line data sets shown by a LineChart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private final List<String> mXVals;
	private final List<LineDataSet> mDataSets;

	/** Null lists count as empty; the lists are used as given, not copied. */
	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
	}

	public List<String> getXVals() { return mXVals; }
	public int getXValCount() { return mXVals.size(); }
	public List<LineDataSet> getDataSets() { return mDataSets; }

	/** Number of entries over all data sets. */
	public int getYValCount() {
		int count = 0;
		for (LineDataSet set : mDataSets) if (set != null) count += set.getEntryCount();
		return count;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (LineDataSet set : mDataSets) if (set != null) min = Math.min(min, set.getYMin());
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : mDataSets) if (set != null) max = Math.max(max, set.getYMax());
		return max;
	}
}
