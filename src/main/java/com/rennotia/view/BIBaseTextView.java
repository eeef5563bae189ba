/*
 * TextView subclass whose three constructors each call getTypefaces after the superclass setup.
 * That hook has an empty body and setText only calls super, so the view behaves as a plain
 * TextView.
 */
package com.rennotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BIBaseTextView extends TextView {

    public BIBaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getTypefaces(context);
    }

    public BIBaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTypefaces(context);
    }

    public BIBaseTextView(Context context) {
        super(context);
        getTypefaces(context);
    }

    /**
     * Empty body, so constructing the view changes no font.
     */
    private void getTypefaces(Context context) {
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
