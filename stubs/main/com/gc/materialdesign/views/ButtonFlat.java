package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the flat button of the material design library, which is not served: a text label
 * that can be clicked. As in the library, setBackgroundColor colours the label, not the button.
 */
public class ButtonFlat extends FrameLayout {

    private final TextView textView;

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void setBackgroundColor(int color) {
        textView.setTextColor(color);
    }
}
