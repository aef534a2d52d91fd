/*
 * Builds the dialog that creates a new, enabled Record from a start time, an end time and a set of
 * week days. Seven day buttons mark selection by color, and today's day is marked when the dialog
 * opens. A tap toggles a button, and isDaySelected later decides selection by comparing a button's
 * text color with primary_dark. The start and the end each pair a TimePicker with an hour wheel
 * and a minute wheel that mirror one another. They open at one minute from now and one hour after
 * that. On OK, if no day is chosen a toast is shown and nothing is saved; otherwise the record is
 * built, saved and passed to the host activity.
 */
package org.nortavik.just_silence.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.erz.timepicker_library.TimePicker;
import com.gc.materialdesign.views.ButtonFlat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.nortavik.just_silence.R;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.ui.activity.MainActivity;
import org.nortavik.just_silence.util.C;
import org.nortavik.just_silence.util.StringDataHelper;

public class NewRecordDialogFragment extends DialogFragment {

	public static NewRecordDialogFragment newInstance() {
		NewRecordDialogFragment fragment = new NewRecordDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public NewRecordDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.new_record_dialog, null);

		// The buttons are kept in d1 to d7 so the click listeners, setDaysSelection and the
		// selection readers can all reach them; position i maps to a day through getDayNumber(i).
		d1 = (ButtonFlat) v.findViewById(R.id.week_day_1);
		d2 = (ButtonFlat) v.findViewById(R.id.week_day_2);
		d3 = (ButtonFlat) v.findViewById(R.id.week_day_3);
		d4 = (ButtonFlat) v.findViewById(R.id.week_day_4);
		d5 = (ButtonFlat) v.findViewById(R.id.week_day_5);
		d6 = (ButtonFlat) v.findViewById(R.id.week_day_6);
		d7 = (ButtonFlat) v.findViewById(R.id.week_day_7);

		// Each label is the short name of the day that getDayNumber gives for that position.
		d1.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(1)));
		d2.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(2)));
		d3.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(3)));
		d4.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(4)));
		d5.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(5)));
		d6.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(6)));
		d7.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(7)));

		// Each button gets its own listener instance, though the listener holds no state and reads
		// everything from the clicked view.
		d1.setOnClickListener(new OnDayClickLister());
		d2.setOnClickListener(new OnDayClickLister());
		d3.setOnClickListener(new OnDayClickLister());
		d4.setOnClickListener(new OnDayClickLister());
		d5.setOnClickListener(new OnDayClickLister());
		d6.setOnClickListener(new OnDayClickLister());
		d7.setOnClickListener(new OnDayClickLister());

		// Must run after all seven fields are assigned, since it reads them back by name and would
		// get nulls before that.
		setDaysSelection(StringDataHelper.getCurrentDayOfWeek());

		final TimePicker from = (TimePicker) v.findViewById(R.id.from);
		from.enableTwentyFourHour(true);
		final TimePicker to = (TimePicker) v.findViewById(R.id.to);
		to.enableTwentyFourHour(true);

		final WheelView hoursStart = (WheelView) v.findViewById(R.id.hours_start);
		hoursStart.setCyclic(true);
		hoursStart.setVisibleItems(1);
		// Each wheel gets a fresh adapter from the factory methods below, so the start and end
		// wheels never share one.
		hoursStart.setViewAdapter(getHoursAdapter());

		final WheelView minsStart = (WheelView) v.findViewById(R.id.mins_start);
		minsStart.setCyclic(true);
		minsStart.setVisibleItems(1);
		minsStart.setViewAdapter(getMinsAdapter());

		final WheelView hoursEnd = (WheelView) v.findViewById(R.id.hours_end);
		hoursEnd.setCyclic(true);
		hoursEnd.setVisibleItems(1);
		hoursEnd.setViewAdapter(getHoursAdapter());

		final WheelView minsEnd = (WheelView) v.findViewById(R.id.mins_end);
		minsEnd.setCyclic(true);
		minsEnd.setVisibleItems(1);
		minsEnd.setViewAdapter(getMinsAdapter());

		// The start wheels write into from, and the end wheels further down write into to. Each
		// one keeps the picker's other fields, so turning a minute wheel to 5 at 22:40 gives
		// 22:05.
		final OnWheelChangedListener hoursStartChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.setTime(from.getTime());
				c.set(Calendar.HOUR_OF_DAY, newValue);
				from.setTime(c.getTime());
			}
		};
		final OnWheelChangedListener minsStartChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.setTime(from.getTime());
				c.set(Calendar.MINUTE, newValue);
				from.setTime(c.getTime());
			}
		};

		from.setTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void timeChanged(Date date) {
				// Detaching the start-wheel listeners while moving the wheels keeps these
				// setCurrentItem calls from writing back into from.
				hoursStart.removeChangingListener(hoursStartChanged);
				minsStart.removeChangingListener(minsStartChanged);
				hoursStart.setCurrentItem(date.getHours(), false);
				minsStart.setCurrentItem(date.getMinutes(), false);
				hoursStart.addChangingListener(hoursStartChanged);
				minsStart.addChangingListener(minsStartChanged);
			}
		});

		final OnWheelChangedListener hoursEndChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.setTime(to.getTime());
				c.set(Calendar.HOUR_OF_DAY, newValue);
				to.setTime(c.getTime());
			}
		};
		final OnWheelChangedListener minsEndChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.setTime(to.getTime());
				c.set(Calendar.MINUTE, newValue);
				to.setTime(c.getTime());
			}
		};
		to.setTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void timeChanged(Date date) {
				hoursEnd.removeChangingListener(hoursEndChanged);
				minsEnd.removeChangingListener(minsEndChanged);
				hoursEnd.setCurrentItem(date.getHours(), false);
				minsEnd.setCurrentItem(date.getMinutes(), false);
				hoursEnd.addChangingListener(hoursEndChanged);
				minsEnd.addChangingListener(minsEndChanged);
			}
		});
		// Sets the opening times. At 14:59 the start opens at 15:00 and, after add(HOUR, 1), the
		// end at 16:00; at 23:30 the start is 23:31 and the end wraps to 00:31.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 1);
		from.setTime(c.getTime());
		hoursStart.setCurrentItem(c.getTime().getHours(), false);
		minsStart.setCurrentItem(c.getTime().getMinutes(), false);
		c.add(Calendar.HOUR, 1);
		hoursEnd.setCurrentItem(c.getTime().getHours(), false);
		minsEnd.setCurrentItem(c.getTime().getMinutes(), false);
		to.setTime(c.getTime());

		// Attached last, so the initial positioning above does not write into the pickers.
		hoursStart.addChangingListener(hoursStartChanged);
		minsStart.addChangingListener(minsStartChanged);
		hoursEnd.addChangingListener(hoursEndChanged);
		minsEnd.addChangingListener(minsEndChanged);

		return new MaterialDialog.Builder(getActivity())
				.title(R.string.new_record)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.customView(v, false)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// When no day is chosen, only the toast is shown and super.onPositive is
						// skipped, so no record is created or saved.
						if (!isSomethingSelected()) {
							Toast.makeText(getActivity(), R.string.select_day, Toast.LENGTH_LONG).show();
						} else {
							Record record = new Record();
							record.setStart(C.timeRecord.format(from.getTime()));
							// Equal start and end times are not stored. The end is moved one
							// minute later, so 08:00 to 08:00 becomes 08:00 to 08:01. The times
							// are compared as stored, as the end may fall on the next date.
							if (C.timeRecord.format(from.getTime()).equals(C.timeRecord.format(to.getTime()))) {
								// recalc end to be max +1 min ofstart
								Calendar c = Calendar.getInstance();
								c.setTime(to.getTime());
								// The minute is added to the end picker's own time, which equals
								// the start here, and add carries past the hour, so 10:59 to 10:59
								// ends at 11:00.
								c.add(Calendar.MINUTE, 1);
								record.setEnd(C.timeRecord.format(c.getTime()));
							} else {
								record.setEnd(C.timeRecord.format(to.getTime()));
							}
							// New records start enabled, and the day list reflects the buttons as
							// they stand when OK is pressed.
							record.setEnabled(true);
							record.setDaysOfWeek(getSelectedDays());
							// The record is saved before the host is notified; the cast requires
							// the host to be MainActivity.
							record.save();
							((MainActivity) getActivity()).onNewItemCreated(record);
							super.onPositive(dialog);
						}
					}
				})
				.build();
	}

	@NonNull
	private ArrayWheelAdapter<String> getMinsAdapter() {
		final ArrayWheelAdapter<String> minsAdapter = new ArrayWheelAdapter<>(getActivity(),
				StringDataHelper.getSetOfNumbers(60));
		minsAdapter.setTextColor(getActivity().getResources().getColor(R.color.secondary_text));
		minsAdapter.setTextSize(35);
		return minsAdapter;
	}

	@NonNull
	private ArrayWheelAdapter<String> getHoursAdapter() {
		final ArrayWheelAdapter<String> hoursAdapter = new ArrayWheelAdapter<>(getActivity(),
				StringDataHelper.getSetOfNumbers(24));
		hoursAdapter.setTextColor(getActivity().getResources().getColor(R.color.secondary_text));
		hoursAdapter.setTextSize(35);
		return hoursAdapter;
	}

	/**
	 * Toggles a day: a button that isDaySelected reports as unselected gets the primary_dark
	 * background, and any other button gets primary_light.
	 */
	public class OnDayClickLister implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			view.setBackgroundColor(!isDaySelected((ButtonFlat) view) ?
					getActivity().getResources().getColor(R.color.primary_dark) :
					getActivity().getResources().getColor(R.color.primary_light));
		}
	}

	/**
	 * Gives primary_dark only to the button whose day number equals selectedDay, and primary_light
	 * to every other one. Fields d1 to d7 are looked up by name through reflection; a field that
	 * cannot be found or read is logged, and its button is left as it was.
	 */
	private void setDaysSelection(int selectedDay) {
		for (int i = 1; i < 8; i++) {
			Field f;
			try {
				f = this.getClass().getDeclaredField("d" + i);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "", e);
				continue;
			}
			ButtonFlat d;
			try {
				d = (ButtonFlat) f.get(this);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "", e);
				continue;
			}
			int number = StringDataHelper.getDayNumber(i);
			d.setBackgroundColor(selectedDay == number ?
					getActivity().getResources().getColor(R.color.primary_dark) :
					getActivity().getResources().getColor(R.color.primary_light));
		}
	}

	private static final String TAG = "NewRecordDialogFragment";
	/**
	 * Day buttons in the order of the week_day_1 to week_day_7 views, assigned in onCreateDialog
	 * and null until then.
	 */
	private ButtonFlat d1;
	private ButtonFlat d2;
	private ButtonFlat d3;
	private ButtonFlat d4;
	private ButtonFlat d5;
	private ButtonFlat d6;
	private ButtonFlat d7;

	/**
	 * A button counts as selected when its TextView's current text color equals the primary_dark
	 * resource color.
	 */
	public boolean isDaySelected(ButtonFlat buttonFlat) {
		return buttonFlat.getTextView().getCurrentTextColor() ==
				getActivity().getResources().getColor(R.color.primary_dark);

	}

	/**
	 * Gathers the day numbers of the selected buttons in d1-to-d7 order and passes the list to
	 * convertIntArrayToString. With nothing selected the list would be empty, which onPositive
	 * prevents by checking isSomethingSelected first.
	 */
	public String getSelectedDays() {
		final List<Integer> res = new ArrayList<>();
		if (isDaySelected(d1))
			res.add(StringDataHelper.getDayNumber(1));
		if (isDaySelected(d2))
			res.add(StringDataHelper.getDayNumber(2));
		if (isDaySelected(d3))
			res.add(StringDataHelper.getDayNumber(3));
		if (isDaySelected(d4))
			res.add(StringDataHelper.getDayNumber(4));
		if (isDaySelected(d5))
			res.add(StringDataHelper.getDayNumber(5));
		if (isDaySelected(d6))
			res.add(StringDataHelper.getDayNumber(6));
		if (isDaySelected(d7))
			res.add(StringDataHelper.getDayNumber(7));

		return StringDataHelper.convertIntArrayToString(res);
	}

	/**
	 * Stops at the first selected button and uses the same test as getSelectedDays, so a true
	 * result means that list is not empty.
	 */
	public boolean isSomethingSelected() {
		return isDaySelected(d1) ||
				isDaySelected(d2) ||
				isDaySelected(d3) ||
				isDaySelected(d4) ||
				isDaySelected(d5) ||
				isDaySelected(d6) ||
				isDaySelected(d7);
	}
}
