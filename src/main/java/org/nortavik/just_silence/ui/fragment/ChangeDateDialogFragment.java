/*
 * Lets the user change either the start or the end time of an existing Record and saves the
 * result. The record, and a flag choosing which of its two times to edit, travel through the
 * fragment arguments and are read back in onCreate before onCreateDialog uses them. Inside the
 * dialog a TimePicker and two cyclic wheels, one for hours and one for minutes, mirror each other.
 * Turning a wheel rewrites the picker's time, and a picker change moves the wheels. On OK the
 * chosen time is written back, an equal start and end is pulled one minute apart, and the host
 * activity is told.
 */
package org.nortavik.just_silence.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.erz.timepicker_library.TimePicker;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.nortavik.just_silence.R;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.ui.activity.MainActivity;
import org.nortavik.just_silence.util.C;
import org.nortavik.just_silence.util.StringDataHelper;

public class ChangeDateDialogFragment extends DialogFragment {
	private static final String TAG = "ChangeDateDialogFragm";

	/**
	 * The record being edited, and whether its start (true) or its end (false) is the time being
	 * changed; both are set only when arguments exist.
	 */
	private Record record;
	private boolean start;

	public static ChangeDateDialogFragment newInstance(Record record, boolean start) {
		ChangeDateDialogFragment fragment = new ChangeDateDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("date", record);
		args.putBoolean("start", start);
		fragment.setArguments(args);
		return fragment;
	}

	public ChangeDateDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			record = (Record) getArguments().getSerializable("date");
			start = getArguments().getBoolean("start");
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.change_date_dialog, null);
		final TimePicker timePicker = (TimePicker) v.findViewById(R.id.date);
		final WheelView hours = (WheelView) v.findViewById(R.id.hours);
		// Cyclic with one visible item, the wheel shows a single value and wraps from its last
		// entry back to the first. Its item index is used directly as the hour.
		hours.setCyclic(true);
		hours.setVisibleItems(1);
		final ArrayWheelAdapter<String> hoursAdapter = new ArrayWheelAdapter<>(getActivity(),
				StringDataHelper.getSetOfNumbers(24));
		hoursAdapter.setTextColor(getActivity().getResources().getColor(R.color.secondary_text));
		hoursAdapter.setTextSize(50);
		hours.setViewAdapter(hoursAdapter);

		final WheelView mins = (WheelView) v.findViewById(R.id.mins);
		mins.setCyclic(true);
		mins.setVisibleItems(1);
		final ArrayWheelAdapter<String> minsAdapter = new ArrayWheelAdapter<>(getActivity(),
				StringDataHelper.getSetOfNumbers(60));
		minsAdapter.setTextColor(getActivity().getResources().getColor(R.color.secondary_text));
		minsAdapter.setTextSize(50);
		mins.setViewAdapter(minsAdapter);

		timePicker.enableTwentyFourHour(true);
		final OnWheelChangedListener hoursChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Keeps the picker's other fields and replaces only the hour, so moving the wheel
				// to 7 while the picker reads 14:25 gives 07:25.
				Calendar c = Calendar.getInstance();
				c.setTime(timePicker.getTime());
				c.set(Calendar.HOUR_OF_DAY, newValue);
				timePicker.setTime(c.getTime());
			}
		};
		final OnWheelChangedListener minsChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.setTime(timePicker.getTime());
				c.set(Calendar.MINUTE, newValue);
				timePicker.setTime(c.getTime());
			}
		};
		timePicker.setTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void timeChanged(Date date) {
				// The wheel listeners are detached while the wheels are moved, so these
				// setCurrentItem calls cannot call back into timePicker.setTime and bounce between
				// picker and wheels.
				hours.removeChangingListener(hoursChanged);
				mins.removeChangingListener(minsChanged);
				hours.setCurrentItem(date.getHours(), false);
				mins.setCurrentItem(date.getMinutes(), false);
				hours.addChangingListener(hoursChanged);
				mins.addChangingListener(minsChanged);
			}
		});
		try {
			// A stored time that fails to parse aborts creating the dialog with an unchecked
			// exception.
			Date date = C.timeRecord.parse(start ? record.getStart() : record.getEnd());
			timePicker.setTime(date);
			hours.setCurrentItem(date.getHours(), false);
			mins.setCurrentItem(date.getMinutes(), false);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		// Attached only after the initial positioning, so setting the starting items does not
		// write back into the picker.
		hours.addChangingListener(hoursChanged);
		mins.addChangingListener(minsChanged);
		return new MaterialDialog.Builder(getActivity())
				.title(R.string.set_time)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.customView(v, false)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// Called before either time is replaced, so it receives the record as it
						// was when the dialog opened.
						StringDataHelper.cancelAlarm(getActivity(), record);

						if (start)
							record.setStart(C.timeRecord.format(timePicker.getTime()));
						else
							record.setEnd(C.timeRecord.format(timePicker.getTime()));
						if (record.getStart().equals(record.getEnd())) {
							// recalc end to be max +1 min ofstart
							Calendar c = Calendar.getInstance();
							try {
								c.setTime(C.timeRecord.parse(record.getEnd()));
							} catch (ParseException e) {
								Log.e(TAG, "", e);
								throw new RuntimeException(e);
							}
							// add carries into the hour, so an equal pair at 09:59 ends at 10:00.
							c.add(Calendar.MINUTE, 1);
							record.setEnd(C.timeRecord.format(c.getTime()));
						}
						// The record is saved before the host is notified; the cast requires the
						// dialog to be shown from MainActivity.
						record.save();
						((MainActivity) getActivity()).onItemModified(record);
						super.onPositive(dialog);
					}
				})
				.build();
	}
}
