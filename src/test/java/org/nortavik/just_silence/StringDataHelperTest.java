/*
 * Tests StringDataHelper's conversions, its locale-dependent mapping from day-button positions to
 * Calendar weekdays, and the alarms it arms and cancels for a record. The alarm tests save the
 * record first, arm it through setAlarm and read the result with Alarms.of. The locale tests
 * change the default locale, which restoreLocale puts back.
 */
package org.nortavik.just_silence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.util.StringDataHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StringDataHelperTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void conversionsWrapDaysAbove7ToSundayAndGiveEmptyTextForNoDays() {
        // 8 comes out as 1, Sunday after Saturday's 7; arrays and lists convert the same way, and
        // no days give an empty string.
        assertEquals("7,1", StringDataHelper.convertIntArrayToString(new int[]{7, 8}));
        assertEquals("7,1", StringDataHelper.convertIntArrayToString(Arrays.asList(7, 8)));
        assertEquals("", StringDataHelper.convertIntArrayToString(new int[0]));
        assertEquals("", StringDataHelper.convertIntArrayToString(new ArrayList<Integer>()));
        assertEquals(Arrays.asList(2, 7), StringDataHelper.convertStringArrayToInt(new String[]{"2", "7"}));
        // Numbers from 0 to count - 1 are zero-padded to two digits, so 11 gives 00 through 10.
        assertArrayEquals(new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10"},
                StringDataHelper.getSetOfNumbers(11));
    }

    @Test
    public void dayButtonsMapToDaysFromTheLocalesFirstWeekday() {
        // Position 1 is the locale's first weekday: Sunday (1) for the US, Monday (2) for the UK
        // and Saturday (7) for Arabic in Egypt; the rest follow in order and wrap past 7.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), dayNumbers(Locale.US));
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 1), dayNumbers(Locale.UK));
        assertEquals(Arrays.asList(7, 1, 2, 3, 4, 5, 6), dayNumbers(new Locale("ar", "EG")));
    }

    @Test
    public void aStartBeforeMidnightGoesOnThePreviousDayAndCancelReachesIt() {
        // The start is later in the day than the end, so each night crosses midnight and each
        // start is armed on the evening before its day.
        Record record = new Record(new int[]{1, 2}, "23:30", "07:30", true);
        record.save();
        StringDataHelper.setAlarm(ctx, record);
        Set<String> armed = new HashSet<>();
        Set<Integer> requestCodes = new HashSet<>();
        // Monday's start falls on Sunday and Sunday's on Saturday, while the ends keep their days,
        // which gives true 1, true 7, false 1 and false 2.
        for (ScheduledAlarm alarm : Alarms.of(ctx, record)) {
            armed.add(Alarms.intent(alarm).getBooleanExtra("start", false) + " " + Alarms.intent(alarm).getIntExtra("day_week", 0));
            requestCodes.add(org.robolectric.Shadows.shadowOf(alarm.operation).getRequestCode());
        }
        // Sunday's start wraps to Saturday.
        assertEquals(new HashSet<>(Arrays.asList("true 7", "true 1", "false 1", "false 2")), armed);
        // Four distinct request codes mean no PendingIntent replaces another, so all four stay
        // armed.
        assertEquals(4, requestCodes.size());

        // cancelAlarm reaches every alarm, including the start moved to Saturday.
        StringDataHelper.cancelAlarm(ctx, record);
        assertEquals(0, Alarms.of(ctx, record).size());
    }

    @Test
    public void startAndEndRequestCodesNeverMeet() {
        Record record = new Record(new int[]{1}, "08:00", "09:00", true);
        record.save();
        Set<Integer> requestCodes = new HashSet<>();
        for (int day = 1; day <= 7; day++) {
            // Each code for a day's start or end must differ from all others: 7 days by 2 kinds
            // gives 14.
            requestCodes.add(StringDataHelper.getUniqueId(record, day, true));
            requestCodes.add(StringDataHelper.getUniqueId(record, day, false));
        }
        assertEquals(14, requestCodes.size());
    }

    private static List<Integer> dayNumbers(Locale locale) {
        // Changes the process-wide default that getDayNumber reads; restoreLocale puts it back
        // after the test.
        Locale.setDefault(locale);
        List<Integer> res = new ArrayList<>();
        for (int position = 1; position <= 7; position++) {
            res.add(StringDataHelper.getDayNumber(position));
        }
        return res;
    }
}
