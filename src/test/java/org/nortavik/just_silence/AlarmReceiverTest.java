package org.nortavik.just_silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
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
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    private Record record;

    @Before
    public void armARecordForEveryDay() {
        record = new Record(new int[]{1, 2, 3, 4, 5, 6, 7}, "10:00", "11:00", true);
        record.save();
        StringDataHelper.setAlarm(app, record);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    }

    @Test
    public void startSilencesAndEndRestoresOnTheirWeekdayAndBothArmNextWeek() {
        ScheduledAlarm start = alarm(true, today);
        receive(start);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, preferences.getInt("STREAM_MUSIC", -1));
        assertEquals(0, preferences.getInt("STREAM_RING", -1));
        assertTrue(preferences.contains("VIBRATE_TYPE_RINGER"));
        assertArmedNextWeek(start);

        ScheduledAlarm end = alarm(false, today);
        receive(end);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A stored 0 comes back as the stream's maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertArmedNextWeek(end);
    }

    @Test
    public void nothingHappensWhenOffWithoutIdOrForADisabledOrDeletedRecord() {
        ScheduledAlarm start = alarm(true, today);
        preferences.edit().putBoolean("enabled", false).commit();
        receive(start);
        assertUntouched(start);
        preferences.edit().putBoolean("enabled", true).commit();

        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("day_week", today));
        assertUntouched(start);

        record.setEnabled(false);
        record.save();
        receive(start);
        assertUntouched(start);

        record.delete();
        receive(start);
        assertUntouched(start);
    }

    @Test
    public void onAnotherWeekdayTheAlarmIsReArmedButNoVolumeChanges() {
        ScheduledAlarm start = alarm(true, today % 7 + 1);
        receive(start);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertArmedNextWeek(start);
    }

    private ScheduledAlarm alarm(boolean start, int day) {
        for (ScheduledAlarm alarm : Alarms.of(app, record)) {
            Intent intent = Alarms.intent(alarm);
            if (intent.getBooleanExtra("start", !start) == start && intent.getIntExtra("day_week", 0) == day)
                return alarm;
        }
        throw new AssertionError("not armed");
    }

    private void receive(ScheduledAlarm alarm) {
        new AlarmReceiver().onReceive(app, Alarms.intent(alarm));
    }

    private void assertArmedNextWeek(ScheduledAlarm alarm) {
        Intent intent = Alarms.intent(alarm);
        long next = alarm(intent.getBooleanExtra("start", false), intent.getIntExtra("day_week", 0)).triggerAtTime;
        assertTrue(next > alarm.triggerAtTime + 6 * AlarmManager.INTERVAL_DAY);
    }

    private void assertUntouched(ScheduledAlarm start) {
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(start.triggerAtTime, alarm(true, today).triggerAtTime);
    }
}
