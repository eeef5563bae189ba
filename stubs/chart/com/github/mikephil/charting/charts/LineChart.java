// Stand-in for the chart library class of this name, written for this app: draws each
// LineDataSet as a line through its entries with a circle at every point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase {

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected void drawData(Canvas canvas) {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStyle(Paint.Style.FILL);
		List<LineDataSet> sets = mData.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			LineDataSet set = sets.get(s);
			if (set == null || set.getEntryCount() == 0) continue;
			List<Entry> entries = set.getYVals();
			int visible = Math.min(entries.size(), (int) Math.ceil(entries.size() * mPhaseX));
			Path path = new Path();
			boolean first = true;
			for (int i = 0; i < visible; i++) {
				Entry e = entries.get(i);
				if (e == null) continue;
				float x = xPixel(e.getXIndex()), y = yPixel(e.getVal());
				if (first) path.moveTo(x, y); else path.lineTo(x, y);
				first = false;
			}
			mLinePaint.setColor(set.getColor());
			mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
			canvas.drawPath(path, mLinePaint);
			mCirclePaint.setColor(set.getCircleColor());
			for (int i = 0; i < visible; i++) {
				Entry e = entries.get(i);
				if (e == null) continue;
				canvas.drawCircle(xPixel(e.getXIndex()), yPixel(e.getVal()), set.getCircleSize() * mDensity, mCirclePaint);
			}
			if (isHighlightEnabled() && mHighlighted != null && mHighlightedSet == s) {
				mLinePaint.setColor(set.getHighLightColor());
				float x = xPixel(mHighlighted.getXIndex());
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
			}
		}
	}
}
