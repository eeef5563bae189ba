/*
 * Bottom sheet offering photograph, album and cancel choices. createWindow inflates the content,
 * wires cancel to dismiss, and shows a full-width PopupWindow at the bottom of the window that
 * holds parentView. The caller then adds listeners to the photograph and album views through the
 * getters, which return null before createWindow runs.
 */
package com.rennotia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 图片选择窗口
 */
public class ImageSelectPopupwindow {
    private Context context = null;
    private TextView mTextPhotograph = null;
    private TextView mTextAlbum = null;
    private TextView mTextCancel = null;
    private PopupWindow popup = null;
    /**
     * Reference height in pixels from the caller; the popup takes 23/80 of it.
     */
    private int height = 0;

    public ImageSelectPopupwindow(Context context, int height) {
        this.context = context;
        this.height = height;
    }

    /**
     * 根据参照物弹出window
     */
    public void createWindow(View parentView) {
        View view = LayoutInflater.from(context).inflate(R.layout.bi_popupwindow_image_selection, null, false);
        mTextPhotograph = (TextView) view.findViewById(R.id.popupwindow_image_photograph);
        mTextAlbum = (TextView) view.findViewById(R.id.popupwindow_image_album);
        mTextCancel = (TextView) view.findViewById(R.id.popupwindow_image_cancel);
        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Height uses integer math, for example 1280 * 23 / 80 = 368; focusable true lets the
        // popup take key and touch focus.
        popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, (height * 23) / 80, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // A background, even one with no bitmap, is set because PopupWindow needs a non-null
        // background on many Android releases for outside touches to dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        popup.setAnimationStyle(R.style.upAndOut);
        popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 拍照
     */
    public TextView getPhotograph() {
        return mTextPhotograph;
    }

    /**
     * 从相册选择
     */
    public TextView getAlbum() {
        return mTextAlbum;
    }

    /**
     * 关闭
     */
    public void dismiss() {
        // The null check covers dismiss before createWindow; each createWindow call builds a new
        // popup and stores it here.
        if (popup != null) {
            popup.dismiss();
        }
    }
}
