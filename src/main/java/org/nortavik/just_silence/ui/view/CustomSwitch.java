/*
 * A material-design Switch that also tells its check listener when setChecked is called from code,
 * and keeps its own reference to the listener for that.
 */
package org.nortavik.just_silence.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gc.materialdesign.views.Switch;

public class CustomSwitch extends Switch {

    private OnCheckListener onCheckListener;

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean check) {
        super.setChecked(check);
        // Fires only after the parent has updated its state.
        if (onCheckListener != null)
            onCheckListener.onCheck(this, check);
    }

    @Override
    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
        super.setOncheckListener(onCheckListener);
    }
}
