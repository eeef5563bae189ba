package com.rennotia.photoview;

public interface OnGestureListener {

    /**
     * 用来反映手势改变后的结果，即时反映
     * @param scale
     * @param focusX
     * @param focusY
     */
    void onScale(float scale, float focusX, float focusY);

    /**
     * 用来反映手势拖动后的偏移量
     * @param dx
     * @param dy
     */
    void onDrag(float dx, float dy);

    /**
     * 当前手势抛掷的一些属性
     * @param startX
     * @param startY
     * @param velocityX
     * @param velocityY
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

}
