/*
 * Checks the first start of MainActivity on an empty database: two example records are seeded,
 * both show as rows, the global label reads On and every alarm is armed. After idling the main
 * looper the test reads the records, the rows and the shadow AlarmManager's alarms. It then starts
 * a second activity to show that seeding happens only once.
 */
package org.nortavik.just_silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.ui.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartSeedsTheExamplesShowsThemAndArmsTheirAlarms() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idled so that work posted during start-up has run before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Record> records = Record.listAll(Record.class);
        assertEquals(2, records.size());
        // The weekday example is expected first and the weekend one second, the same order as the
        // rows below.
        assertEquals("Record{daysOfWeek='2,3,4,5,6', start='23:30', end='07:30', enabled=true}", records.get(0).toString());
        assertEquals("Record{daysOfWeek='1,7', start='00:00', end='08:00', enabled=true}", records.get(1).toString());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        assertEquals(2, rv.getChildCount());
        assertEquals("23:30", ((ButtonFlat) rv.getChildAt(0).findViewById(R.id.start)).getTextView().getText().toString());
        assertEquals("08:00", ((ButtonFlat) rv.getChildAt(1).findViewById(R.id.end)).getTextView().getText().toString());
        assertEquals("On", ((TextView) activity.findViewById(R.id.on_off_text)).getText().toString());
        // Five nights with a start and an end each, and two weekend days with a start and an end.
        assertEquals(10, Alarms.of(activity, records.get(0)).size());
        assertEquals(4, Alarms.of(activity, records.get(1)).size());
        // None lies in the past, where it would fire at once.
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        }

        // A second start finds records already present and seeds none, so the count stays 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, Record.listAll(Record.class).size());
    }
}
