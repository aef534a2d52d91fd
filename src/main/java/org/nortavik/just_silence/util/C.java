/*
 * Shared constants: the 24-hour HH:mm format for record times, and one week, 604,800,000 ms.
 */
package org.nortavik.just_silence.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class C {

    public final static SimpleDateFormat timeRecord = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public final static int WEEK_IN_MILLIS = 1000 * 60 * 60 * 24 * 7;
}
