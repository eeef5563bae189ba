package com.rennotia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker already has the min/max/value API the alarm screen uses.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context) {
        super(context);
    }
}
