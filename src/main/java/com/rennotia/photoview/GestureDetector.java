/*
 * Contract for a touch-gesture source that consumes MotionEvents and reports to an
 * OnGestureListener.
 */
package com.rennotia.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
