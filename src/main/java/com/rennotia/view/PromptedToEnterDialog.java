/*
 * Wraps a Dialog built once in the constructor from a layout and the BIAlphaDialog style, keeping
 * its title, input and two button views in fields. The setters write straight into those views, so
 * they work before or after show, and getEditText reads the input back; isShowing, show and cancel
 * pass to the dialog.
 */
package com.rennotia.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog with a title, one input line and two buttons. The buttons do not close the dialog;
 * callers call cancel themselves.
 */
public class PromptedToEnterDialog {

    private BIBaseActivity context = null;
    private Dialog dialog = null;
    private TextView mTextTitle = null;
    private EditText mEditText = null;
    private TextView mTextLeft = null;
    private TextView mTextRight = null;

    public PromptedToEnterDialog(BIBaseActivity context) {
        this.context = context;
        createDialog();
    }

    private void createDialog() {
        dialog = new Dialog(this.context, R.style.BIAlphaDialog);
        // With no parent given, layout attributes on the layout's root view are not applied at
        // inflation.
        View view = LayoutInflater.from(context).inflate(R.layout.bi_dialog_prompted_to_enter, null, false);
        mTextTitle = (TextView) view.findViewById(R.id.dialog_prompted_title);
        mEditText = (EditText) view.findViewById(R.id.dialog_prompted_edit);
        mTextLeft = (TextView) view.findViewById(R.id.dialog_prompted_left);
        mTextRight = (TextView) view.findViewById(R.id.dialog_prompted_right);
        dialog.setContentView(view);
    }

    public void setTitle(int resid) {
        mTextTitle.setText(resid);
    }

    public void setEditHint(int resid) {
        mEditText.setHint(resid);
    }

    /**
     * The listener receives the clicked TextView, not the dialog, so it must hold its own
     * reference to call cancel.
     */
    public void setLeftOnClickListener(int resid, View.OnClickListener listener) {
        mTextLeft.setText(resid);
        mTextLeft.setOnClickListener(listener);
    }

    public void setRightOnClickListener(int resid, View.OnClickListener listener) {
        mTextRight.setText(resid);
        mTextRight.setOnClickListener(listener);
    }

    /**
     * 输入的内容 (the text, not the EditText widget)
     */
    public String getEditText() {
        // Reads the current text on each call; empty input gives an empty string.
        return mEditText.getText().toString();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }
}
