/*
 * Draws the image through a circular clip, then an optional stroked ring. The constructors read
 * border_width (pixels, default 0) and border_color (default white) once. onDraw rebuilds the
 * circle from the current size on every frame, then clips, lets ImageView draw, restores the
 * canvas, and strokes the ring.
 */
package com.rennotia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to the largest centred circle, with an optional ring
 * (border_width / border_color).
 */
public class BICircleImageView extends ImageView {
    private final Path path = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;

    public BICircleImageView(Context context) {
        this(context, null);
    }

    public BICircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BICircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BICircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.BICircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.BICircleImageView_border_color, Color.WHITE));
        // After recycle the TypedArray must not be read, so both attributes are taken before it.
        a.recycle();
        // STROKE draws only the outline; the default FILL would paint a solid disc over the
        // picture.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side: a 200x120 view gives centre (100,60) and radius 60.
        float radius = Math.min(cx, cy);
        path.reset();
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        // Restoring to this count undoes only the clip, so later drawing is no longer limited to
        // the circle.
        int count = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so moving in by half the width keeps the ring
            // inside the view: radius 60 and width 4 draw at 58, covering 56 to 60.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
