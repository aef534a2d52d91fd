/*
 * Converts day-of-week lists and times between forms, and schedules and cancels the alarms for a
 * Record. setAlarm(Context, Record) parses the record's HH:mm times and picks a day for each start
 * and end. The Date overload turns that day into the next matching moment and hands it to the Long
 * overload, which registers a broadcast to AlarmReceiver. cancelAlarm rebuilds the same
 * PendingIntents through getUniqueId, so both sides must compute ids the same way.
 */
package org.nortavik.just_silence.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.nortavik.just_silence.broadcast.AlarmReceiver;
import org.nortavik.just_silence.model.Record;

public class StringDataHelper {

    private static final String TAG = "StringDataHelper";

    /**
     * Parses each string in order; a non-numeric entry makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static List<Integer> convertStringArrayToInt(String[] numberStrs) {
        List<Integer> res = new ArrayList<Integer>();
        for (int i = 0; i < numberStrs.length; i++) {
            res.add(Integer.parseInt(numberStrs[i]));
        }

        return res;
    }

    public static String convertIntArrayToString(int[] numbers) {
        if (numbers != null && numbers.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (int n : numbers) {
                // Any value above Saturday (7) becomes Sunday (1), so [2, 8] yields "2,1".
                if (n > Calendar.SATURDAY) {
                    n = Calendar.SUNDAY;
                }
                sb.append(n).append(",");
            }

            // Drops the trailing comma; null or empty input gives an empty string.
            return sb.replace(sb.length() - 1, sb.length(), "").toString();
        }

        return "";
    }

    public static String convertIntArrayToString(List<Integer> numbers) {
        if (numbers != null && !numbers.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int n : numbers) {
                // Same wrapping as the array overload: 8 becomes Sunday (1).
                if (n > Calendar.SATURDAY) {
                    n = Calendar.SUNDAY;
                }
                sb.append(n).append(",");
            }

            return sb.replace(sb.length() - 1, sb.length(), "").toString();
        }

        return "";
    }

    public static String getShortDayOfWeek(int number) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getShortWeekdays();

        // Indexed by Calendar day constants 1 (Sunday) to 7 (Saturday); returns the first letter
        // upper-cased, e.g. "M" for Monday in English.
        return dayNames[number].substring(0, 1).toUpperCase();
    }

    public static int getCurrentDayOfWeek() {
        // 1 is Sunday and 7 is Saturday, in the default time zone and locale.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static void setAlarm(Context ctx, Record r) {
        Log.d(TAG, String.format("setAlarm for record = %s", r));
        try {
            Date dStart = C.timeRecord.parse(r.getStart());
            Date dEnd = C.timeRecord.parse(r.getEnd());
            for (int dayOfWeek : r.getDaysOfWeek()) {
                // A start later than the end means the period crosses midnight. For 23:30–07:30 on
                // Monday (2), the start alarm goes on Sunday (1) at 23:30, and Sunday wraps to
                // Saturday.
                if (dStart.getHours() > dEnd.getHours() ||
                        (dStart.getHours() == dEnd.getHours() && dEnd.getMinutes() < dStart.getMinutes()
                        )) {
                    if (dayOfWeek == Calendar.SUNDAY) {
                        setAlarm(ctx, Calendar.SATURDAY, dStart, r, true);
                    } else {
                        setAlarm(ctx, dayOfWeek - 1, dStart, r, true);
                    }
                } else {
                    setAlarm(ctx, dayOfWeek, dStart, r, true);
                }
                // The end alarm always stays on the listed day itself.
                setAlarm(ctx, dayOfWeek, dEnd, r, false);
            }

        } catch (Exception e) {
            // Any failure, such as a ParseException from a malformed time, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static void cancelAlarm(Context ctx, Record r) {
        Log.d(TAG, String.format("cancelAlarm for record = %s", r));
        for (int dayOfWeek : r.getDaysOfWeek()) {
            // Both possible start days are cancelled because the record's times are not checked
            // here.
            cancelAlarm(ctx, dayOfWeek, r, true);
            // setAlarm puts the start of a period that crosses midnight on the previous day.
            cancelAlarm(ctx, dayOfWeek == Calendar.SUNDAY ? Calendar.SATURDAY : dayOfWeek - 1, r, true);
            cancelAlarm(ctx, dayOfWeek, r, false);
        }
    }

    public static void setAlarm(Context ctx, int dayOfWeek, Date d, Record r, boolean start) {
        Calendar alarmCalendar = Calendar.getInstance();
        // The day is chosen within the current calendar week, so a time earlier than now moves
        // on to next week instead of firing at once.
        alarmCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        // Seconds are zeroed so the alarm lands on the whole minute.
        alarmCalendar.set(Calendar.HOUR_OF_DAY, d.getHours());
        alarmCalendar.set(Calendar.MINUTE, d.getMinutes());
        alarmCalendar.set(Calendar.SECOND, 0);
        if (alarmCalendar.before(Calendar.getInstance())) {
            alarmCalendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        setAlarm(ctx, dayOfWeek, r, alarmCalendar.getTimeInMillis(), start);
    }

    public static void setAlarm(Context ctx, int dayOfWeek, Record r, Long alarmTime, boolean start) {
        Intent alarmIntent = new Intent(ctx, AlarmReceiver.class);
        alarmIntent.putExtra("id", r.getId());
        alarmIntent.putExtra("start", start);
        alarmIntent.putExtra("day_week", dayOfWeek);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        // The request code keeps PendingIntents apart per record, day and start or end; without it
        // each new alarm would replace the previous one aimed at AlarmReceiver.
        int piId = getUniqueId(r, dayOfWeek, start);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, piId, alarmIntent, 0);
        Log.d(TAG, String.format("setAlarm with pending intent id = %s", piId));
        Log.d(TAG, String.format("alarmTime = %s, start = %s", new Date(alarmTime), start));
        // From KitKat (API 19) an exact one-shot alarm is set; older versions get an alarm that
        // repeats every week.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime - 1, pi);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, C.WEEK_IN_MILLIS, pi);
        }
    }

    public static void cancelAlarm(Context ctx, int dayOfWeek, Record r, boolean start) {
        Intent alarmIntent = new Intent(ctx, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        int piId = getUniqueId(r, dayOfWeek, start);
        Log.d(TAG, String.format("cancelAlarm with pending intent id = %s", piId));
        // Intent matching ignores extras, so this bare intent with the same request code finds the
        // PendingIntent made in setAlarm.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, piId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        pi.cancel();
        alarmManager.cancel(pi);
    }

    /**
     * Return unique id of pending intent for set alarm
     *
     * @return unique id
     */
    public static int getUniqueId(Record r, int dayOfWeek, boolean start) {
        // For one record, start ids run from hash+1 to hash+7 and end ids from hash+9 to hash+15,
        // so they do not overlap. With hash 100 on Monday, start is 102 and end is 110.
        if (start) {
            return r.hashCode() + dayOfWeek;
        } else {
            return 8 + r.hashCode() + dayOfWeek;
        }
    }

    /**
     * Shift a day position counted from the locale's first day of week to day of week in application (1 - 7)
     *
     * @param number - day position
     * @return - day number in application
     */
    public static int getDayNumber(int number) {
        // Example: if the week starts on Monday (2), position 1 becomes 2, and position 7 becomes
        // 8, then 1 (Sunday). If it starts on Saturday (7), positions 1 to 7 become 7, 1, ..., 6.
        number = number + (Calendar.getInstance().getFirstDayOfWeek() - 1);
        // Input 1 to 7 plus an offset of at most 6 stays below 15, so one subtraction is enough.
        if (number >= 8) {
            number = number - 7;
        }
        return number;
    }

    /**
     * Create set of numbers as strings, with a leading 0 for numbers below 10
     *
     * @param maxNumber count of numbers to generate
     */
    public static String[] getSetOfNumbers(int maxNumber) {

        String res[] = new String[maxNumber];
        for (int i = 0; i < maxNumber; i++) {
            // For maxNumber 60 this gives "00" to "59"; zero gives an empty array.
            res[i] = i < 10 ? "0" + i : String.valueOf(i);
        }

        return res;
    }
}
