/*
 * Handles one scheduled alarm broadcast that begins or ends a silence period for a stored Record
 * on one weekday. It reads the record id, weekday and start/end flag from the intent extras and
 * reloads the record. On KitKat and later it then re-arms the same alarm one week ahead through
 * StringDataHelper. If the global "enabled" preference is on and today is the alarm's weekday, a
 * start alarm saves five stream volumes and two vibrate settings to the default shared preferences
 * and zeroes them, while an end alarm writes them back. The start and end passes share state only
 * through those preference keys.
 */
package org.nortavik.just_silence.broadcast;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.util.C;
import org.nortavik.just_silence.util.StringDataHelper;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, String.format("intent = %s", intent));

        // true if start
        boolean start = intent.getBooleanExtra("start", true);
        // A missing id falls back to -1, which the guard below treats as nothing to do; the
        // weekday extra uses the same fallback.
        long id = intent.getLongExtra("id", -1);
        int dayOfWeek = intent.getIntExtra("day_week", -1);
        Log.d(TAG, String.format("start = %s, id = %d", start, id));
        if (id == -1) {
            return;
        }
        // The record is loaded afresh on each alarm, so edits made since the alarm was set are
        // seen here.
        Record record = Record.findById(Record.class, id);
        Log.d(TAG, String.format("Record = %s", record));


        // A deleted or disabled record stops the chain: its alarm is neither re-armed for next
        // week nor acted on.
        if (record != null && record.isEnabled()) {
            // reset alarm for start or end on next week in this time
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Date time = null;

                try {
                    // The start flag picks which of the record's two time strings is parsed with
                    // the shared C.timeRecord format; a parse failure is rethrown unchecked, so no
                    // new alarm is set.
                    time = C.timeRecord.parse(start ? record.getStart() : record.getEnd());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                // The pending alarm for this weekday, record and phase is cancelled before a new
                // one is set with the same three values.
                StringDataHelper.cancelAlarm(context, dayOfWeek, record, start);

                // The calendar starts from now and is moved to the alarm's weekday within the
                // current week, at the record's hour and minute, with seconds zeroed.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
                calendar.set(Calendar.MINUTE, time.getMinutes());
                calendar.set(Calendar.SECOND, 0);

                // INTERVAL_DAY * 7 adds 604,800,000 ms. For example, a Monday alarm at 22:00 sets
                // the calendar to this Monday 22:00 and re-arms for next Monday 22:00.
                StringDataHelper.setAlarm(context,
                        dayOfWeek,
                        record,
                        calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7,
                        start);
            }

            // "enabled" defaults to true, the same default MainActivity uses. When it is off, the
            // alarm is still re-armed for next week above, but no volumes are changed.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enabled", true)) {
                Log.d(TAG, "disabled");
                return;
            }

            // need check if current day used for start silence
            if (StringDataHelper.getCurrentDayOfWeek() != dayOfWeek) {
                Log.d(TAG, String.format("return. CurrentDayOfWeek() = %d, dayOfWeek = %d", StringDataHelper.getCurrentDayOfWeek(), dayOfWeek));
                return;
            }

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // These are the same default preferences that hold the "enabled" key, so the saved
            // volumes live beside the on/off setting.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The volumes must be stored before they are zeroed, because the end alarm restores
            // from these keys. If a start fires twice with no end in between, the second pass
            // stores zeros, and the end pass then leaves those streams muted.
            if (start) {
                // Save current volumes and vibrate settings, then silence everything.
                preferences.edit().putInt("STREAM_MUSIC", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).apply();
                // Each key is written through its own editor and apply(), and each key is named
                // after the AudioManager constant it stores.
                preferences.edit().putInt("STREAM_DTMF", audioManager.getStreamVolume(AudioManager.STREAM_DTMF)).apply();
                preferences.edit().putInt("STREAM_NOTIFICATION", audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)).apply();
                preferences.edit().putInt("STREAM_SYSTEM", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)).apply();
                preferences.edit().putInt("STREAM_RING", audioManager.getStreamVolume(AudioManager.STREAM_RING)).apply();
                preferences.edit().putInt("VIBRATE_TYPE_NOTIFICATION", audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)).apply();
                preferences.edit().putInt("VIBRATE_TYPE_RINGER", audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)).apply();

                // Flags 0 change each volume without showing the system volume panel or playing a
                // sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_DTMF, 0, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                // The vibrate settings are stored above as ints, so the end alarm can pass them
                // straight back to setVibrateSetting.
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);

            } else {

                // A volume that no start has saved is restored as the maximum volume.
                if (!preferences.contains("STREAM_MUSIC")) {
                    // The saved keys are never removed here, so every later end alarm restores the
                    // same values until the next start overwrites them.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            preferences.getInt("STREAM_MUSIC", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
                }
                if (!preferences.contains("STREAM_DTMF")) {
                    audioManager.setStreamVolume(AudioManager.STREAM_DTMF, audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF), 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_DTMF,
                            preferences.getInt("STREAM_DTMF", audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF)), 0);
                }
                if (!preferences.contains("STREAM_NOTIFICATION")) {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                            preferences.getInt("STREAM_NOTIFICATION", audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)), 0);
                }
                if (!preferences.contains("STREAM_SYSTEM")) {
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                            preferences.getInt("STREAM_SYSTEM", audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)), 0);
                }
                if (!preferences.contains("STREAM_RING")) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,
                            preferences.getInt("STREAM_RING", audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
                }

                // The vibrate keys have no contains check: when no start has saved them, the
                // fallback is the current setting, so the call leaves vibration as it is.
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                        preferences.getInt("VIBRATE_TYPE_NOTIFICATION", audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)));
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                        preferences.getInt("VIBRATE_TYPE_RINGER", audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)));

            }
        }
    }
}
