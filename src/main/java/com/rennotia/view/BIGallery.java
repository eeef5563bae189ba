/*
 * A platform Gallery with no added behaviour: each of the three constructors passes its arguments
 * unchanged to the matching Gallery constructor.
 */
package com.rennotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class BIGallery extends Gallery {

    public BIGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BIGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BIGallery(Context context) {
        super(context);
    }
}
