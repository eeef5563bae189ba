package com.rennotia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One password box: keeps the typed character and shows a dot while it is filled.
 */
public class PasswordTextView extends TextView {
    private String textContent = "";
    private OnTextChangedListener onTextChangedListener = null;

    public interface OnTextChangedListener {
        void textChanged(String content);
    }

    public PasswordTextView(Context context) {
        super(context);
    }

    public PasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String text) {
        textContent = text;
        setText(TextUtils.isEmpty(text) ? "" : "●");
        // Only a filled box is reported: the listener clears the boxes, and clearing must not
        // call it again.
        if (!TextUtils.isEmpty(text) && onTextChangedListener != null) {
            onTextChangedListener.textChanged(text);
        }
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }
}
