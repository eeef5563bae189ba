/*
 * Plain ListView subclass with the three standard view constructors, each passing straight to
 * ListView, so it can be named in XML layouts and inflated with or without a style.
 */
package com.rennotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BIBaseListView extends ListView {

    public BIBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BIBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BIBaseListView(Context context) {
        super(context);
    }

}
