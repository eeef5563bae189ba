/*
 * Wraps an android Dialog that shows a message and two text buttons, built from a layout in the
 * constructor so every setter can be called right after construction. Callers set the message and
 * the button labels and listeners, can hide the right button and its divider for a one-button
 * form, then show it. Listeners are not wrapped, so a button tap does not close the dialog unless
 * the listener calls dismiss or cancel.
 */
package com.rennotia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class BIOrientationDialog {

    private Context context = null;
    private Dialog dialog = null;
    private TextView mTextMsg = null;    // msg内容
    private TextView mTextLeft = null;   // 按钮1
    private TextView mTextRight = null;  // 按钮2
    private View mViewLine = null;       // 按钮分割线

    /**
     * 默认两个按钮
     */
    public BIOrientationDialog(Context context) {
        this.context = context;
        createDialog();
    }

    /**
     * Only the constructor calls this, so dialog is always null here; the layout is inflated
     * without a parent and set as content.
     */
    private void createDialog() {
        // 创建dialog
        if (dialog == null) {
            dialog = new Dialog(this.context, R.style.BIAlphaDialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.bi_dialog_orientation, null, false);
        mTextMsg = (TextView) view.findViewById(R.id.dialog_orientation_msg);      // 消息
        mTextLeft = (TextView) view.findViewById(R.id.dialog_orientation_left);    // 按钮1
        mTextRight = (TextView) view.findViewById(R.id.dialog_orientation_right);  // 按钮2
        mViewLine = view.findViewById(R.id.dialog_orientation_line);               // 按钮分割线
        dialog.setContentView(view);
    }

    /**
     * 设置dialog内容
     */
    public void setDialogMsg(String msg) {
        mTextMsg.setText(msg);
    }

    /**
     * 设置dialog内容
     */
    public void setDialogMsg(int resid) {
        mTextMsg.setText(resid);
    }

    /**
     * 设置按钮一
     */
    public void setLeftButton(int resid, View.OnClickListener listener) {
        // resid must be a valid string resource; there is no -1 check here as in the title bar.
        mTextLeft.setText(resid);
        mTextLeft.setOnClickListener(listener);
    }

    /**
     * 设置按钮二
     */
    public void setRightButton(int resid, View.OnClickListener listener) {
        mTextRight.setText(resid);
        mTextRight.setOnClickListener(listener);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * GONE removes both views from the layout, leaving only the left button and no stray divider.
     */
    public void setHideRightButton() {
        mTextRight.setVisibility(View.GONE);
        mViewLine.setVisibility(View.GONE);
    }

    /**
     * cancel also runs any cancel listener set on the dialog, while dismiss does not.
     */
    public void cancel() {
        dialog.cancel();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
