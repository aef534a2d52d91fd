package org.nortavik.just_silence;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.ui.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void starts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, Record.listAll(Record.class).size());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        assertEquals(2, rv.getChildCount());
        AlarmManager am = (AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
        assertEquals(14, Shadows.shadowOf(am).getScheduledAlarms().size());
    }
}
