/*
 * Test helper that reads the alarms held by a Robolectric shadow AlarmManager. of keeps only the
 * alarms whose saved intent carries the record's id as its id extra, and intent returns the intent
 * saved in an alarm's PendingIntent so that tests can read its start and day_week extras.
 */
package org.nortavik.just_silence;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.nortavik.just_silence.model.Record;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms that a context's AlarmManager holds for one record.
 */
class Alarms {

    static List<ScheduledAlarm> of(Context ctx, Record record) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> res = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (intent(alarm).getLongExtra("id", -1) == record.getId())
                res.add(alarm);
        }
        return res;
    }

    static Intent intent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }
}
