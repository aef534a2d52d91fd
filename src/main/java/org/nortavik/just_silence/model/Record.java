/*
 * Sugar ORM entity for one silence schedule: a set of weekdays, start and end time strings, and an
 * enabled flag. The weekdays are stored as a comma-separated string of Calendar day numbers and
 * converted through StringDataHelper on each read and write. addDay and removeDay read the list,
 * change it, reorder it with sortDays and write it back. buildDaysString prints locale short
 * weekday names in that same order.
 */
package org.nortavik.just_silence.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.nortavik.just_silence.util.StringDataHelper;

public class Record extends SugarRecord<Record> implements Serializable {
    /**
     * These are Calendar day numbers joined by commas. Changes are stored only by writing the
     * string back, as addDay and removeDay do.
     */
    private String daysOfWeek;
    /**
     * AlarmReceiver parses start and end with C.timeRecord, so they must match that format.
     */
    private String start;
    private String end;
    private boolean enabled;

    public Record() {
    }

    public Record(int[] daysOfWeek, String start, String end, boolean enabled) {
        this.daysOfWeek = StringDataHelper.convertIntArrayToString(daysOfWeek);
        this.start = start;
        this.end = end;
        this.enabled = enabled;

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public List<Integer> getDaysOfWeek() {
        return StringDataHelper.convertStringArrayToInt(daysOfWeek.split(","));
    }

    public void setDaysOfWeek(int[] daysOfWeek) {
        this.daysOfWeek = StringDataHelper.convertIntArrayToString(daysOfWeek);
    }

    /**
     * This overload stores the text exactly as given, with no sorting.
     */
    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String buildDaysString() {
        StringBuilder stringBuilder = new StringBuilder();
        DateFormatSymbols symbols = new DateFormatSymbols();
        // getShortWeekdays is indexed by the Calendar constants, with 1 for Sunday through 7 for
        // Saturday, so stored day numbers index it directly.
        String[] dayNames = symbols.getShortWeekdays();
        for (int day : sortDays(getDaysOfWeek())) {
            stringBuilder.append(dayNames[day]).append(", ");
        }

        // This strips the trailing separator, so [2, 3] builds "Mon, Tue, " and returns "Mon,
        // Tue".
        stringBuilder.replace(stringBuilder.length() - 2, stringBuilder.length(), "");
        return stringBuilder.toString();
    }

    public void addDay(Integer day) {
        List<Integer> days = getDaysOfWeek();
        // A day that is already present is ignored, so the stored string never gains duplicates.
        if (!days.contains(day)) {
            days.add(day);
            setDaysOfWeek(StringDataHelper.convertIntArrayToString(sortDays(days)));
        }
    }

    public void removeDay(Integer day) {
        List<Integer> days = getDaysOfWeek();
        // Because day is an Integer, remove(Object) removes that value rather than an index; an
        // absent day leaves the list unchanged.
        days.remove(day);
        setDaysOfWeek(StringDataHelper.convertIntArrayToString(sortDays(days)));
    }

    /**
     * Sorts the given list in place, then rotates it so the locale's first weekday leads. For
     * example, with Monday (2) first, [1, 3, 2] sorts to [1, 2, 3] and returns [2, 3, 1].
     */
    public List<Integer> sortDays(List<Integer> daysInt) {
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        Collections.sort(daysInt);
        List<Integer> tempDays = new ArrayList<>();
        List<Integer> removeDays = new ArrayList<>();
        for (Integer i : daysInt) {
            if (i >= firstDayOfWeek) {
                tempDays.add(i);
            } else {
                removeDays.add(i);
            }
        }
        tempDays.addAll(removeDays);
        return tempDays;
    }

    @Override
    public String toString() {
        return "Record{" +
                "daysOfWeek='" + daysOfWeek + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", enabled=" + enabled +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Record record = (Record) o;

        // Equality ignores the id, and day lists are compared in their stored order.
        return isEnabled() == record.isEnabled() &&
                getDaysOfWeek().equals(record.getDaysOfWeek()) &&
                getStart().equals(record.getStart()) &&
                getEnd().equals(record.getEnd());

    }

    @Override
    public int hashCode() {
        int result = getDaysOfWeek().hashCode();
        result = 31 * result + getStart().hashCode();
        result = 31 * result + getEnd().hashCode();
        result = 31 * result + getId().hashCode();
        return result;
    }
}
