/*
 * Converts a length in density-independent pixels to device pixels using the context's display
 * metrics, and the int cast drops any fraction (10.75 px gives 10).
 */
package org.nortavik.just_silence.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Util methods that depend on the device
 */
public class EnviromentHelper {

    /**
     * Converts density-independent pixels to pixels of this display
     */
    public static int pxFromDp(Context ctx, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }
}
