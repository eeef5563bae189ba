/*
 * GridView that consumes every ACTION_MOVE before it reaches the grid, so dragging never scrolls
 * it while taps still get through.
 */
package com.rennotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class BIGridView extends GridView {

    public BIGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BIGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BIGridView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 吞掉移动事件，禁止GridView自身滚动
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true marks the move as handled, so neither the grid nor its children see
            // it; down and up events still go to super, so item clicks work.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
