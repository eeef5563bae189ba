/*
 * Dialog wrapper listing up to three tappable text items stacked in one layout, which createDialog
 * inflates from the constructor. Each setItem call fills one slot with a string resource and
 * listener and makes it visible. A resid of 0 leaves that slot untouched, so slots never set keep
 * whatever visibility the layout gives them. Taps reach only the caller's listener and do not
 * close the dialog by themselves.
 */
package com.rennotia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class BIVerticalDialog {

    private Context context = null;
    private Dialog dialog = null;
    private TextView mTextItem1 = null;
    private TextView mTextItem2 = null;
    private TextView mTextItem3 = null;

    public BIVerticalDialog(Context context) {
        this.context = context;
        createDialog();
    }

    private void createDialog() {
        // 创建dialog
        if (dialog == null) {
            dialog = new Dialog(this.context, R.style.BIAlphaDialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.bi_dialog_vertical, null, false);
        mTextItem1 = (TextView) view.findViewById(R.id.dialog_vertical_item_1);
        mTextItem2 = (TextView) view.findViewById(R.id.dialog_vertical_item_2);
        mTextItem3 = (TextView) view.findViewById(R.id.dialog_vertical_item_3);
        dialog.setContentView(view);
    }

    /**
     * 设置dialog内容
     */
    public void setItem1(int resid, View.OnClickListener listener) {
        // 0 is never a valid resource id, so it serves as "skip this item".
        if (resid != 0) {
            mTextItem1.setText(resid);
            mTextItem1.setOnClickListener(listener);
            mTextItem1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置dialog内容
     */
    public void setItem2(int resid, View.OnClickListener listener) {
        if (resid != 0) {
            mTextItem2.setText(resid);
            mTextItem2.setOnClickListener(listener);
            mTextItem2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置dialog内容
     */
    public void setItem3(int resid, View.OnClickListener listener) {
        if (resid != 0) {
            mTextItem3.setText(resid);
            mTextItem3.setOnClickListener(listener);
            mTextItem3.setVisibility(View.VISIBLE);
        }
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
     * cancel is the only closing method offered, and it also runs any cancel listener.
     */
    public void cancel() {
        dialog.cancel();
    }

}
