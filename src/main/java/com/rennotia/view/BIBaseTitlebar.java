/*
 * Three-part title bar inflated from XML: onFinishInflate looks up the left, middle and right
 * containers and their text views by id. The setters then fill text or backgrounds and attach
 * click listeners to the containers. Setters and getters used before inflation finishes find null
 * fields. setLeftBack turns the left part into a back button that finishes the hosting screen.
 */
package com.rennotia.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BIBaseTitlebar extends RelativeLayout {
    /**
     * Kept so setLeftBack can reach the host; it must be an Activity for that cast to work.
     */
    private Context context = null;
    private RelativeLayout mLayoutLeft = null, mLayoutRight = null, mLayoutMiddle = null;
    private TextView mTextLeft = null, mTextRight = null, mTextMiddle = null;

    public BIBaseTitlebar(Context context) {
        super(context);
        this.context = context;
    }

    public BIBaseTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BIBaseTitlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the child views from XML exist; any id missing from the inflated layout leaves
        // its field null.
        mLayoutLeft = (RelativeLayout) this.findViewById(R.id.titlebar_layout_left);
        mLayoutRight = (RelativeLayout) this.findViewById(R.id.titlebar_layout_right);
        mLayoutMiddle = (RelativeLayout) this.findViewById(R.id.titlebar_layout_middle);
        mTextLeft = (TextView) this.findViewById(R.id.titlebar_textview_left);
        mTextRight = (TextView) this.findViewById(R.id.titlebar_textview_right);
        mTextMiddle = (TextView) this.findViewById(R.id.titlebar_textview_middle);
    }

    public void setLeftBack() {
        // The listener goes on the left container, not the text view, so the whole left area is
        // the tap target.
        mTextLeft.setBackgroundResource(R.drawable.pf_button_back_selector);
        mLayoutLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * 设置中间标题
     */
    public void setMiddleText(int resid) {
        // -1 is taken to mean no resource and leaves the current title unchanged.
        if (-1 != resid) {
            mTextMiddle.setText(resid);
        }
    }

    /**
     * 设置中间标题
     */
    public void setMiddleText(CharSequence text) {
        // A null text is ignored the same way, keeping the current title.
        if (null != text) {
            mTextMiddle.setText(text);
        }
    }

    /**
     * 获取右边字符控件
     */
    public TextView getRightText() {
        return mTextRight;
    }

    /**
     * 获取中间字符控件
     */
    public TextView getMiddleText() {
        return mTextMiddle;
    }

    /**
     * 获取右边布局控件
     */
    public RelativeLayout getRightLayout() {
        return mLayoutRight;
    }

    /**
     * 获取中间布局控件
     */
    public RelativeLayout getMiddleLayout() {
        return mLayoutMiddle;
    }

    /**
     * 设置左边按钮的事件
     */
    public void setLeftLayoutOnClickListener(int resid, View.OnClickListener l) {
        // A resid of -1 keeps the existing text but still replaces the listener; passing null for
        // l removes the click handler.
        if (resid != -1) {
            mTextLeft.setText(resid);
        }
        mLayoutLeft.setOnClickListener(l);
    }

    /**
     * 设置左边按钮的事件
     */
    public void setLeftLayoutBackgroundOnClickListener(int resid, View.OnClickListener l) {
        // Here resid names a drawable for the text view's background, not a string.
        if (resid != -1) {
            mTextLeft.setBackgroundResource(resid);
        }
        mLayoutLeft.setOnClickListener(l);
    }

    /**
     * 设置右边按钮的事件
     */
    public void setRightLayoutOnClickListener(int resid, View.OnClickListener l) {
        if (resid != -1) {
            mTextRight.setText(resid);
        }
        mLayoutRight.setOnClickListener(l);
    }

    /**
     * 设置右边按钮的事件
     */
    public void setRightLLayoutBackgroundOnClickListener(int resid, View.OnClickListener l) {
        // Same as the right text setter, but resid names a background drawable.
        if (resid != -1) {
            mTextRight.setBackgroundResource(resid);
        }
        mLayoutRight.setOnClickListener(l);
    }
}
