package com.erz.timepicker_library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the time picker library, which is not served: holds one time of day and shows it as
 * text. Every time set is told to the listener.
 */
public class TimePicker extends TextView {

    private Date time = new Date();
    private boolean twentyFourHour;
    private OnTimeChangedListener timeChangedListener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(30);
    }

    public void enableTwentyFourHour(boolean twentyFourHour) {
        this.twentyFourHour = twentyFourHour;
        setTime(time);
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
        setText(new SimpleDateFormat(twentyFourHour ? "HH:mm" : "hh:mm a", Locale.getDefault()).format(time));
        if (timeChangedListener != null)
            timeChangedListener.timeChanged(time);
    }

    public void setTimeChangedListener(OnTimeChangedListener timeChangedListener) {
        this.timeChangedListener = timeChangedListener;
    }

    public interface OnTimeChangedListener {
        void timeChanged(Date date);
    }
}
