// Stand-in for the chart library class of this name, written for this app.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	private ColorTemplate() {
	}

	/** The holo light blue, #33B5E5. */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
