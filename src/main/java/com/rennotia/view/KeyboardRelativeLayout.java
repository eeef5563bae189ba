package com.rennotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Screen root (match_parent, window adjustResize) that reports the soft keyboard from its own
 * height: a shrink means shown (-3), growing back means hidden (-2).
 */
public class KeyboardRelativeLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private BIOnKeyboardStateChangedListener listener = null;

    public static interface BIOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(BIOnKeyboardStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size and a width change (rotation) are not keyboard changes, nor are small
        // steps such as a status bar.
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (listener == null || oldh == 0 || w != oldw || Math.abs(h - oldh) < threshold) {
            return;
        }
        listener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
    }
}
