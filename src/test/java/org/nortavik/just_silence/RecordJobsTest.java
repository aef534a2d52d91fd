/*
 * Drives MainActivity through Robolectric as a user would, by clicking switches, buttons and
 * dialog actions and by tapping wheels. It then checks the saved Record rows, the RecyclerView
 * rows, toasts and the alarms that Alarms.of finds. Every test starts from a freshly set-up
 * activity, whose first start seeds two records: row 0 runs 23:30 to 07:30 on weekdays and row 1
 * runs 00:00 to 08:00 at the weekend. The helpers idle the main looper before each look-up so
 * posted work has run. Dialogs are found by their fragment tag and confirmed with their positive
 * button.
 */
package org.nortavik.just_silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.erz.timepicker_library.TimePicker;
import com.gc.materialdesign.views.ButtonFlat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.ui.activity.MainActivity;
import org.nortavik.just_silence.util.C;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The jobs of the main screen, run as a user runs them. Under the default locale the week starts
 * on Sunday, so the day button week_day_N is day N.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /**
     * Indexed by Calendar weekday minus one, so Saturday, 7, picks week_day_7.
     */
    private static final int[] DAY_IDS = {R.id.week_day_1, R.id.week_day_2, R.id.week_day_3,
            R.id.week_day_4, R.id.week_day_5, R.id.week_day_6, R.id.week_day_7};

    private MainActivity activity;
    private RecyclerView rv;

    @Before
    public void start() {
        // setup takes the activity through create, start, resume and visible, so rv already holds
        // the seeded rows.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rv = (RecyclerView) activity.findViewById(R.id.rv);
    }

    @Test
    public void theGlobalSwitchAndItsLabelFlipTheEnabledSetting() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        TextView label = (TextView) activity.findViewById(R.id.on_off_text);

        activity.findViewById(R.id.on_off).performClick();
        assertFalse(preferences.getBoolean("enabled", true));
        assertEquals("Off", label.getText().toString());

        // The label can be clicked too and flips the setting back, so both views share one toggle.
        label.performClick();
        assertTrue(preferences.getBoolean("enabled", false));
        assertEquals("On", label.getText().toString());
    }

    @Test
    public void addSavesTheChosenDaysAndTimesAppendsARowAndArmsItsAlarms() {
        // Read before the dialog opens; the from time lies a minute past the opening, so while
        // opening takes under a second the difference in whole seconds is 60.
        long before = System.currentTimeMillis();
        View v = openNewRecord();
        TimePicker from = v.findViewById(R.id.from);
        TimePicker to = v.findViewById(R.id.to);
        assertEquals(60, (from.getTime().getTime() - before) / 1000);
        assertEquals(Duration.ofHours(1).toMillis(), to.getTime().getTime() - from.getTime().getTime());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int tomorrow = today % 7 + 1;
        ButtonFlat todayButton = v.findViewById(DAY_IDS[today - 1]);
        // Today is preselected, and its label is coloured primary_dark, which the ButtonFlat stub
        // puts into the text colour.
        assertEquals(activity.getResources().getColor(R.color.primary_dark), todayButton.getTextView().getCurrentTextColor());

        // Clicking today deselects it and clicking tomorrow selects it, so tomorrow is the only
        // day.
        todayButton.performClick();
        v.findViewById(DAY_IDS[tomorrow - 1]).performClick();
        int minute = from.getTime().getMinutes();
        turn(v.findViewById(R.id.mins_start), 1);
        // One tap moves the minute wheel one step and the from time follows, with 59 wrapping to
        // 0.
        assertEquals((minute + 1) % 60, from.getTime().getMinutes());
        // Read after the turn so that the expected start includes the changed minute.
        String start = C.timeRecord.format(from.getTime());
        ok("NewRecordDialogFragment");

        // Index 2 is the record saved after the two seeded ones.
        Record saved = Record.listAll(Record.class).get(2);
        assertEquals("Record{daysOfWeek='" + tomorrow + "', start='" + start + "', end='"
                + C.timeRecord.format(to.getTime()) + "', enabled=true}", saved.toString());
        assertEquals(start, ((ButtonFlat) row(2).findViewById(R.id.start)).getTextView().getText().toString());
        // One day gives one start alarm and one end alarm.
        assertEquals(2, Alarms.of(activity, saved).size());
    }

    @Test
    public void addRefusesNoDayAndMovesAnEqualEndOneMinuteOn() {
        View v = openNewRecord();
        // Deselecting the preselected day leaves no day, so OK is refused with a toast and only
        // the two seeds remain.
        v.findViewById(DAY_IDS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]).performClick();
        ok("NewRecordDialogFragment");
        assertEquals("Select at least one day", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Record.listAll(Record.class).size());

        v = openNewRecord();
        TimePicker from = v.findViewById(R.id.from);
        // One hour on the start wheel makes the start equal to the preset end, which is an hour
        // later, as the next assert shows.
        turn(v.findViewById(R.id.hours_start), 1);
        String start = C.timeRecord.format(from.getTime());
        assertEquals(start, C.timeRecord.format(((TimePicker) v.findViewById(R.id.to)).getTime()));
        ok("NewRecordDialogFragment");
        // Saving equal times moves the end one minute past the start, so 14:05 to 14:05 is saved
        // as 14:05 to 14:06.
        Calendar end = Calendar.getInstance();
        end.setTime(from.getTime());
        end.add(Calendar.MINUTE, 1);
        Record saved = Record.listAll(Record.class).get(2);
        assertEquals(start, saved.getStart());
        assertEquals(C.timeRecord.format(end.getTime()), saved.getEnd());
    }

    @Test
    public void changingATimeSavesItRefreshesTheRowAndArmsTheNewTime() {
        // The weekend record, 00:00 to 08:00.
        row(1).findViewById(R.id.start).performClick();
        // A time button opens a ChangeDateDialogFragment whose single picker starts at that
        // button's time.
        View v = dialog("ChangeDateDialogFragment").getCustomView();
        TimePicker picker = v.findViewById(R.id.date);
        assertEquals("00:00", C.timeRecord.format(picker.getTime()));
        turn(v.findViewById(R.id.hours), 1);
        assertEquals("01:00", C.timeRecord.format(picker.getTime()));
        ok("ChangeDateDialogFragment");

        Record record = Record.listAll(Record.class).get(1);
        assertEquals("01:00", record.getStart());
        assertEquals("01:00", ((ButtonFlat) row(1).findViewById(R.id.start)).getTextView().getText().toString());
        // There are still four alarms and every start reads hour 1, so the 00:00 alarms were
        // replaced rather than added to.
        assertEquals(4, Alarms.of(activity, record).size());
        for (ScheduledAlarm alarm : Alarms.of(activity, record)) {
            Calendar armed = Calendar.getInstance();
            // The +1 ms carries a trigger one millisecond short of the hour into that hour.
            armed.setTimeInMillis(alarm.triggerAtTime + 1);
            boolean start = Alarms.intent(alarm).getBooleanExtra("start", false);
            assertEquals(start ? 1 : 8, armed.get(Calendar.HOUR_OF_DAY));
        }

        // 08:00 turned on to 01:00 meets the start.
        row(1).findViewById(R.id.end).performClick();
        v = dialog("ChangeDateDialogFragment").getCustomView();
        // 8 + 17 = 25, which the hour wheel shows as 1.
        turn(v.findViewById(R.id.hours), 17);
        ok("ChangeDateDialogFragment");
        // An end equal to the start is again moved one minute on.
        assertEquals("01:01", Record.listAll(Record.class).get(1).getEnd());
    }

    @Test
    public void aRowSwitchOrItsLabelTurnsTheRecordOffAndOn() {
        Record record = Record.listAll(Record.class).get(0);
        View row = row(0);

        // Turning the row off cancels all its alarms; turning it on again arms ten, a start and an
        // end for each of the five days.
        row.findViewById(R.id.on_off).performClick();
        assertFalse(Record.findById(Record.class, record.getId()).isEnabled());
        assertEquals(0, Alarms.of(activity, record).size());
        assertEquals("Off", ((TextView) row.findViewById(R.id.on_off_text)).getText().toString());

        row.findViewById(R.id.on_off_text).performClick();
        assertTrue(Record.findById(Record.class, record.getId()).isEnabled());
        assertEquals(10, Alarms.of(activity, record).size());
        assertEquals("On", ((TextView) row.findViewById(R.id.on_off_text)).getText().toString());
    }

    @Test
    public void theArrowOpensARowAndClosingShowsTheDaysRebuilt() {
        // An opened row shows the option buttons and delete, and hides the day summary.
        View row = open(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.options).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.days).getVisibility());

        // Monday is added, then the closing arrow hides the options and shows the summary rebuilt
        // from the new day list.
        row.findViewById(R.id.week_day_2).performClick();
        row.findViewById(R.id.show_details_v).performClick();
        idle();
        assertEquals(View.GONE, row.findViewById(R.id.options).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.days).getVisibility());
        // Days are named in week order from Sunday, so Monday falls between the seeded Sunday and
        // Saturday.
        assertEquals("Sun, Mon, Sat", ((TextView) row.findViewById(R.id.days)).getText().toString());
    }

    @Test
    public void aDayButtonAddsOrRemovesTheDayAndReArmsButKeepsTheLastDay() {
        View row = open(1);

        row.findViewById(R.id.week_day_2).performClick();
        Record record = Record.listAll(Record.class).get(1);
        assertEquals(Arrays.asList(1, 2, 7), record.getDaysOfWeek());
        // Three days with a start and an end each give 6 alarms.
        assertEquals(6, Alarms.of(activity, record).size());

        row.findViewById(R.id.week_day_2).performClick();
        // Removing Monday and then Saturday leaves Sunday alone, with its two alarms.
        row.findViewById(R.id.week_day_7).performClick();
        record = Record.listAll(Record.class).get(1);
        assertEquals(Arrays.asList(1), record.getDaysOfWeek());
        assertEquals(2, Alarms.of(activity, record).size());

        // Deselecting the last day is refused with a toast, and the day list stays unchanged.
        row.findViewById(R.id.week_day_1).performClick();
        assertEquals("At least one day should stay selected", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1), Record.listAll(Record.class).get(1).getDaysOfWeek());
    }

    @Test
    public void deleteCancelsTheAlarmsDeletesTheRecordAndDropsItsRow() {
        Record record = Record.listAll(Record.class).get(0);
        open(0).findViewById(R.id.delete).performClick();
        // Idled so that the row removal and any posted work have run before the checks.
        idle();

        assertNull(Record.findById(Record.class, record.getId()));
        assertEquals(0, Alarms.of(activity, record).size());
        // The weekday row is gone, which leaves the weekend row on top.
        assertEquals(1, rv.getChildCount());
        assertEquals("00:00", ((ButtonFlat) rv.getChildAt(0).findViewById(R.id.start)).getTextView().getText().toString());
    }

    private void idle() {
        // idleFor also runs tasks delayed by up to two seconds, which a plain idle would leave
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private View row(int position) {
        idle();
        // Idles first so the holder for the position is laid out; findViewHolderForAdapterPosition
        // gives null for a position that is not laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private View open(int position) {
        View row = row(position);
        row.findViewById(R.id.show_details).performClick();
        idle();
        return row;
    }

    private View openNewRecord() {
        activity.findViewById(R.id.add).performClick();
        return dialog("NewRecordDialogFragment").getCustomView();
    }

    private MaterialDialog dialog(String tag) {
        idle();
        // getDialog gives the MaterialDialog that the fragment shows, and its custom view holds
        // the pickers and wheels.
        return (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void ok(String tag) {
        // The positive button saves, and idling lets the dialog close and the list refresh.
        dialog(tag).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Taps the lower half of a wheel, which turns it one item on.
     */
    private static void turn(View wheel, int times) {
        for (int i = 0; i < times; i++) {
            // y equals the wheel's full height, which the WheelView stub counts as the lower half;
            // a downTime and eventTime of 0 do not matter to it.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, wheel.getHeight(), 0));
        }
    }
}
