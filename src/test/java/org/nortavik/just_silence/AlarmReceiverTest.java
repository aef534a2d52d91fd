/*
 * Checks the receiver that runs when a record's alarm fires. Before each test an every-day 10:00
 * to 11:00 record is saved and armed through StringDataHelper.setAlarm, with music at 7 and ring
 * at 0. Then receive fires one alarm from the shadow AlarmManager and drains the main looper. The
 * tests then read stream volumes, the stored volume preferences and the remaining alarms. alarm
 * picks a record's alarm by start flag and weekday, and assertArmedNextWeek compares its trigger
 * with the same slot seven days on.
 */
package org.nortavik.just_silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavik.just_silence.broadcast.AlarmReceiver;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.util.StringDataHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/**
 * The alarm itself, fed the intents that StringDataHelper.setAlarm arms.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Calendar numbers weekdays 1 (Sunday) to 7 (Saturday); this is read once per test instance,
     * which JUnit builds for each test.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    private Record record;

    @Before
    public void armARecordForEveryDay() {
        record = new Record(new int[]{1, 2, 3, 4, 5, 6, 7}, "10:00", "11:00", true);
        // Saved first so that the record has the id that Alarms.of matches against each alarm's id
        // extra.
        record.save();
        StringDataHelper.setAlarm(app, record);
        // Music starts audible and ring already silent, so the end alarm can be seen to restore
        // one stream and leave the other at 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    }

    @Test
    public void startSilencesAndEndRestoresOnTheirWeekdayAndBothArmNextWeek() {
        receive(alarm(true, today));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The start alarm keeps each stream's previous volume in the default preferences under the
        // stream's name; ring was 0, so 0 is stored rather than the -1 that marks a missing key.
        assertEquals(7, preferences.getInt("STREAM_MUSIC", -1));
        assertEquals(0, preferences.getInt("STREAM_RING", -1));
        assertTrue(preferences.contains("VIBRATE_TYPE_RINGER"));
        assertArmedNextWeek(true, today);

        receive(alarm(false, today));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A stream muted before the start stays muted.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertArmedNextWeek(false, today);
    }

    @Test
    public void nothingHappensWithoutIdOrForADisabledOrDeletedRecord() {
        // The intent carries a weekday but no id extra.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("day_week", today));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        record.setEnabled(false);
        record.save();
        receive(alarm(true, today));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The shadow dropped the fired alarm, and nothing armed it again because the record is
        // off.
        assertNull(alarm(true, today));

        record.delete();
        receive(alarm(false, today));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(alarm(false, today));
    }

    @Test
    public void whenOffOrOnAnotherWeekdayTheAlarmIsReArmedButNoVolumeChanges() {
        preferences.edit().putBoolean("enabled", false).commit();
        receive(alarm(true, today));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertArmedNextWeek(true, today);
        preferences.edit().putBoolean("enabled", true).commit();

        // Wraps Saturday to Sunday: today 7 gives 7 % 7 + 1 = 1, and today 3 gives 4.
        int tomorrow = today % 7 + 1;
        // Tomorrow's alarm fires today, so its weekday does not match and no volume changes, yet
        // it is still armed a week on.
        receive(alarm(true, tomorrow));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertArmedNextWeek(true, tomorrow);
    }

    private ScheduledAlarm alarm(boolean start, int day) {
        for (ScheduledAlarm alarm : Alarms.of(app, record)) {
            Intent intent = Alarms.intent(alarm);
            // The default !start makes an intent without a start extra fail the match whichever
            // flag is asked for.
            if (intent.getBooleanExtra("start", !start) == start && intent.getIntExtra("day_week", 0) == day)
                return alarm;
        }
        // null means no such alarm is held, which the disabled and deleted cases expect.
        return null;
    }

    /**
     * Delivers the alarm as the AlarmManager does, which drops it once it has fired.
     */
    private void receive(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Idling the main looper lets the broadcast sent by fireAlarm reach the receiver before
        // the asserts read anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Armed again a week after this week's day at the record's start (10:00) or end (11:00).
     */
    private void assertArmedNextWeek(boolean start, int day) {
        Calendar thisWeek = Calendar.getInstance();
        // This moves to the given weekday within the current week, so the slot may lie before or
        // after now; adding seven days gives next week's slot.
        thisWeek.set(Calendar.DAY_OF_WEEK, day);
        thisWeek.set(Calendar.HOUR_OF_DAY, start ? 10 : 11);
        thisWeek.set(Calendar.MINUTE, 0);
        thisWeek.set(Calendar.SECOND, 0);
        long next = thisWeek.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7;
        // Compared in whole seconds because the expected time keeps the current milliseconds; the
        // +1 turns a trigger at 9999 ms into second 10 rather than 9.
        assertEquals(next / 1000, (alarm(start, day).triggerAtTime + 1) / 1000);
    }
}
