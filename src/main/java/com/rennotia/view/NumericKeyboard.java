/*
 * Builds the keypad in code as a vertical stack of four horizontal rows, each key a TextView whose
 * tag holds its digit. Every digit key shares this view as its click listener, and onClick turns
 * the tag back into an int for the OnNumberClick listener.
 */
package com.rennotia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Digit keys 1-9 in three rows and 0 centred in a fourth row; a tap reports the key's digit.
 * There is no delete key here.
 */
public class NumericKeyboard extends LinearLayout implements View.OnClickListener {
    /**
     * Null until setOnNumberClick is called; taps before then are dropped.
     */
    private OnNumberClick onNumberClick = null;

    public interface OnNumberClick {
        void onNumberReturn(int number);
    }

    public NumericKeyboard(Context context) {
        this(context, null);
    }

    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int[][] rows = { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 }, { -1, 0, -1 } };
        for (int[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            for (int number : row) {
                // Width 0 with weight 1 splits each row into three equal cells; the height is
                // 56dp, e.g. 112 px at density 2.
                line.addView(createKey(context, number), new LayoutParams(0, dp(56), 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View createKey(Context context, int number) {
        TextView key = new TextView(context);
        // -1 is an empty cell that keeps 0 in the middle column.
        if (number < 0) {
            // An empty cell gets no tag or click listener, so onClick never sees a null tag.
            return key;
        }
        key.setText(String.valueOf(number));
        key.setTextSize(26);
        key.setTextColor(0xFF333333);
        key.setGravity(Gravity.CENTER);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFCCCCCC));
        // The empty state set matches every state, so it is added after the pressed one, which
        // would otherwise never be picked.
        bg.addState(new int[0], new ColorDrawable(0xFFFFFFFF));
        key.setBackgroundDrawable(bg);
        key.setTag(number);
        key.setOnClickListener(this);
        return key;
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 at density 1.75 is 17.5 +
        // 0.5, cast to 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        if (onNumberClick != null) {
            onNumberClick.onNumberReturn((Integer) v.getTag());
        }
    }

    public void setOnNumberClick(OnNumberClick onNumberClick) {
        this.onNumberClick = onNumberClick;
    }
}
