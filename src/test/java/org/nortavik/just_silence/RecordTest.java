/*
 * Checks Record's day handling without any screen: sortDays and buildDaysString order and name
 * days from the default locale's first weekday, and addDay and removeDay edit the list. The @After
 * puts back the locale saved at construction.
 */
package org.nortavik.just_silence;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavik.just_silence.model.Record;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void daysAreSortedAndNamedFromTheLocalesFirstWeekday() {
        Record record = new Record(new int[]{7, 1, 3}, "08:00", "09:00", true);
        Locale.setDefault(Locale.US);
        assertEquals(Arrays.asList(1, 3, 7), record.sortDays(record.getDaysOfWeek()));
        assertEquals("Sun, Tue, Sat", record.buildDaysString());
        Locale.setDefault(Locale.UK);
        // UK weeks start on Monday, so Sunday, 1, moves to the end: 3, 7, 1.
        assertEquals(Arrays.asList(3, 7, 1), record.sortDays(record.getDaysOfWeek()));
        assertEquals("Tue, Sat, Sun", record.buildDaysString());
    }

    @Test
    public void addDayIgnoresADayAlreadyThereAndRemoveDayRemovesByValue() {
        Locale.setDefault(Locale.US);
        Record record = new Record(new int[]{2, 7}, "08:00", "09:00", true);
        // 2 is already there, so the list stays unchanged.
        record.addDay(2);
        assertEquals(Arrays.asList(2, 7), record.getDaysOfWeek());
        record.addDay(1);
        assertEquals(Arrays.asList(1, 2, 7), record.getDaysOfWeek());
        // 7 is taken as a value; as an index it would lie past the end of the three-item list.
        record.removeDay(7);
        assertEquals(Arrays.asList(1, 2), record.getDaysOfWeek());
    }
}
