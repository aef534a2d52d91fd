/*
 * Shows a list of silence records as cards and keeps each record, its saved state and its
 * scheduled alarm in step as the user edits a card. Each card's start and end buttons open a
 * ChangeDateDialogFragment, and the switch turns the record on or off. Each of seven day buttons
 * adds or removes a weekday, the delete icon removes the record, and the arrow, the arrow's wider
 * tap area or the days summary expands or collapses the options panel. Every edit that changes the
 * schedule goes through StringDataHelper.cancelAlarm, then a change to the record, then setAlarm
 * and save. The adapter keeps the caller's list object, not a copy, so both sides see its changes.
 */
package org.nortavik.just_silence.ui.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.Switch;

import java.lang.reflect.Field;
import java.util.List;

import org.nortavik.just_silence.R;
import org.nortavik.just_silence.model.Record;
import org.nortavik.just_silence.ui.activity.MainActivity;
import org.nortavik.just_silence.ui.fragment.ChangeDateDialogFragment;
import org.nortavik.just_silence.ui.view.CustomSwitch;
import org.nortavik.just_silence.util.EnviromentHelper;
import org.nortavik.just_silence.util.StringDataHelper;

public class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.ViewHolder> {
    private static final String TAG = "RecordsAdapter";
    /**
     * Used both as the Context for resources, toasts and alarms and as the source of the fragment
     * manager for the time dialogs.
     */
    private final MainActivity ctx;
    /**
     * The caller's list itself; additions and removals here change the caller's list too.
     */
    private final List<Record> records;

    public RecordsAdapter(MainActivity ctx, List<Record> dataSet) {
        this.ctx = ctx;
        this.records = dataSet;
    }

    @Override
    public RecordsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.record_row, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Appends to the end and notifies only that last index, so existing rows are not rebound. With
     * three records, the new one goes to index 3.
     */
    public void addNewItem(final Record record) {
        this.records.add(record);
        notifyItemInserted(this.records.size() - 1);
    }

    /**
     * Finds the row by indexOf, so this relies on Record's equals matching the instance that was
     * changed.
     */
    public void itemModified(Record record) {
        int pos = this.records.indexOf(record);
        notifyItemChanged(pos);
    }

    @Override
    public void onBindViewHolder(final RecordsAdapter.ViewHolder vh, final int position) {
        Log.d(TAG, "Element " + position + " set.");
        final Record record = this.records.get(position);
        vh.start.setText(record.getStart());
        vh.end.setText(record.getEnd());
        vh.days.setText(record.buildDaysString());

        // The boolean passed to newInstance tells the dialog which bound to edit: true for start,
        // false for end.
        vh.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeDateDialogFragment.newInstance(record, true).show(ctx.getSupportFragmentManager()
                        , "ChangeDateDialogFragment");
            }
        });

        vh.end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeDateDialogFragment.newInstance(record, false).show(ctx.getSupportFragmentManager()
                        , "ChangeDateDialogFragment");
            }
        });

        // Cancels any alarm first, then saves the new state, and schedules again only when
        // switched on, so turning the switch off leaves the record with no alarm.
        vh.onOff.setOncheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(Switch aSwitch, boolean b) {
                StringDataHelper.cancelAlarm(ctx, record);
                vh.onOffText.setText(b ? R.string.on : R.string.off);
                // Enabled records get the primary text color and disabled ones the secondary
                // color.
                vh.onOffText.setTextColor(b ?
                        ctx.getResources().getColor(R.color.primary_text) :
                        ctx.getResources().getColor(R.color.secondary_text));
                record.setEnabled(b);
                record.save();
                if (b) {
                    StringDataHelper.setAlarm(ctx, record);
                }
            }
        });

        vh.onOffText.setText(record.isEnabled() ? R.string.on : R.string.off);
        // Tapping the label flips the switch, so the change runs through the switch's listener
        // above.
        vh.onOffText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vh.onOff.setChecked(!vh.onOff.isCheck());
            }
        });
        vh.onOff.setChecked(record.isEnabled());

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alarm is cancelled before the record is deleted, while the record still
                // carries its data.
                StringDataHelper.cancelAlarm(ctx, record);
                record.delete();
                // the bound position may be stale after earlier removals
                int currentPos = records.indexOf(record);
                // A negative index means the record is no longer in the list, and the row is left
                // alone.
                if (currentPos >= 0) {
                    records.remove(currentPos);
                    notifyItemRemoved(currentPos);
                }
            }
        });

        // The arrow, its wider tap area and the days summary all share this listener, so any of
        // them toggles the same panel.
        View.OnClickListener onShowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animate(vh, record);
            }
        };

        vh.showDetails.setOnClickListener(onShowClickListener);
        vh.showDetailsV.setOnClickListener(onShowClickListener);
        vh.days.setOnClickListener(onShowClickListener);

        // Labels, listeners and colors are set in that order, and all three use the same
        // getDayNumber mapping from button position to day value.
        List<Integer> selectedDays = record.getDaysOfWeek();
        setProperText(vh);
        attachDaysListeners(vh, record);
        setDaysSelection(vh, selectedDays);

    }

    /**
     * Button position i (1 to 7) is labelled with the short name of the day getDayNumber(i)
     * returns, so the order of buttons follows that helper.
     */
    private void setProperText(RecordsAdapter.ViewHolder vh) {

        vh.d1.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(1)));
        vh.d2.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(2)));
        vh.d3.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(3)));
        vh.d4.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(4)));
        vh.d5.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(5)));
        vh.d6.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(6)));
        vh.d7.setText(StringDataHelper.getShortDayOfWeek(StringDataHelper.getDayNumber(7)));
    }

    /**
     * Each button is given a listener for the day getDayNumber(i) returns, matching the label
     * setProperText gave it.
     */
    private void attachDaysListeners(RecordsAdapter.ViewHolder vh, Record record) {


        vh.d1.setOnClickListener(new OnDayClickLister(record,
                StringDataHelper.getDayNumber(1)));

        vh.d2.setOnClickListener(new OnDayClickLister(record,
                StringDataHelper.getDayNumber(2)));

        vh.d3.setOnClickListener(new OnDayClickLister(record,
                StringDataHelper.getDayNumber(3)));

        vh.d4.setOnClickListener(new OnDayClickLister(record,
                StringDataHelper.getDayNumber(4)));

        vh.d5.setOnClickListener(new OnDayClickLister(record,
                StringDataHelper.getDayNumber(5)));

        vh.d6.setOnClickListener(new OnDayClickLister(record,
                StringDataHelper.getDayNumber(6)));

        vh.d7.setOnClickListener(new OnDayClickLister(record,
                StringDataHelper.getDayNumber(7)));

    }

    private void setDaysSelection(RecordsAdapter.ViewHolder vh, List<Integer> selectedDays) {
        // i runs from 1 to 7, one pass per day button.
        for (int i = 1; i < 8; i++) {
            // day buttons are looked up by field name d1..d7
            Field f;
            try {
                // The field is looked up by its name, so renaming d1 to d7 in ViewHolder makes
                // this log an error and leave that button's color unchanged.
                f = vh.getClass().getDeclaredField("d" + i);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "", e);
                continue;
            }
            ButtonFlat d;
            try {
                d = (ButtonFlat) f.get(vh);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "", e);
                continue;
            }
            // Selected days get primary_dark and the others primary_light.
            d.setBackgroundColor(selectedDays.contains(StringDataHelper.getDayNumber(i)) ?
                    ctx.getResources().getColor(R.color.primary_dark) :
                    ctx.getResources().getColor(R.color.primary_light));

        }
    }

    /**
     * Toggles one weekday on one record; day is the value from getDayNumber, not the button's
     * position.
     */
    public class OnDayClickLister implements View.OnClickListener {
        private final Record record;
        private final int day;

        public OnDayClickLister(Record record, int day) {
            this.record = record;
            this.day = day;
        }

        @Override
        public void onClick(View view) {
            boolean wasSelected = isDaySelected((ButtonFlat) view);
            // Refuses to clear the record's only day and shows a toast instead. For example, with
            // days [2], tapping the selected day-2 button changes nothing.
            if (wasSelected &&
                    record.getDaysOfWeek().size() == 1) {
                Toast.makeText(ctx, R.string.at_least_one_should, Toast.LENGTH_LONG).show();
            } else {
                // The button's color is updated at once, before the record changes.
                view.setBackgroundColor(!wasSelected ?
                        ctx.getResources().getColor(R.color.primary_dark) :
                        ctx.getResources().getColor(R.color.primary_light));
                // The alarm is cancelled before the days change and set again after, so the new
                // alarm uses the new day set.
                StringDataHelper.cancelAlarm(ctx, record);
                if (wasSelected) {
                    record.removeDay(day);
                } else {
                    record.addDay(day);
                }
                StringDataHelper.setAlarm(ctx, record);
                record.save();
            }
        }
    }

    /**
     * Reads the selection from the button itself: a day counts as selected only when its text
     * view's current text color equals primary_dark.
     */
    public boolean isDaySelected(ButtonFlat view) {
        return view.getTextView().getCurrentTextColor() == ctx.getResources().getColor(R.color.primary_dark);
    }

    private void animate(final RecordsAdapter.ViewHolder vh, final Record record) {
        // The panel's visibility picks the direction: GONE expands the panel, and anything else
        // collapses it.
        if (vh.options.getVisibility() == View.GONE) {
            // Rotates the arrow half a turn about its centre; setFillAfter keeps it at 180 degrees
            // after the 330 ms animation ends.
            RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(330);
            rotate.setFillAfter(true);

            // Animates the card area's height in pixels from 95 dp to 150 dp over the same 330 ms
            // as the arrow.
            ValueAnimator translateAnimation = ValueAnimator.ofInt(EnviromentHelper.pxFromDp(ctx, 95f), EnviromentHelper.pxFromDp(ctx, 150f));
            translateAnimation.setDuration(330);
            translateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = vh.toAnimate.getLayoutParams();
                    // Each frame writes the animated pixel value into the layout params and sets
                    // them again, so the layout is updated.
                    layoutParams.height = val;
                    vh.toAnimate.setLayoutParams(layoutParams);
                }
            });

            translateAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = vh.toAnimate.getLayoutParams();
                    // Height is forced to 0 as the animation starts; the first update then
                    // replaces it with the animated height.
                    layoutParams.height = 0;
                    vh.toAnimate.setLayoutParams(layoutParams);
                    // The days summary is hidden while the options panel fades in where it was.
                    vh.days.setVisibility(View.GONE);
                    showViewFillIn(vh.options);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Delete fades in only after the growth ends, and the card is tinted to mark
                    // it as expanded.
                    showViewFillIn(vh.delete);
                    vh.cardView.setCardBackgroundColor(ctx.getResources()
                            .getColor(R.color.primary_super_light));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            vh.showDetails.startAnimation(rotate);
            translateAnimation.start();
        } else {
            // The summary is rebuilt before it is shown again, since days may have changed while
            // the panel was open.
            vh.days.setText(record.buildDaysString());
            // Turns the arrow from 180 to 360 degrees, which looks like its original position, and
            // keeps that pose.
            RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(330);
            rotate.setFillAfter(true);

            ValueAnimator translateAnimation = ValueAnimator.ofInt(EnviromentHelper.pxFromDp(ctx, 150f), EnviromentHelper.pxFromDp(ctx, 95f));
            translateAnimation.setDuration(330);
            translateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = vh.toAnimate.getLayoutParams();
                    layoutParams.height = val;
                    vh.toAnimate.setLayoutParams(layoutParams);
                }
            });
            translateAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Delete is hidden at once, with no fade, while the panel fades out.
                    vh.delete.setVisibility(View.GONE);
                    hideViewFillOut(vh.options);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The summary fades back in only after the card has shrunk to 95 dp, and the
                    // card returns to white.
                    showViewFillIn(vh.days);
                    vh.cardView.setCardBackgroundColor(ctx.getResources()
                            .getColor(android.R.color.white));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            vh.showDetails.startAnimation(rotate);
            translateAnimation.start();

        }
    }


    /**
     * The view is made VISIBLE so the 300 ms fade is drawn, and it becomes GONE only when the fade
     * ends. Until then animate still sees the panel as visible, so a tap during the fade collapses
     * it again instead of expanding it.
     */
    private void hideViewFillOut(final View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation inAnimation = new AlphaAnimation(1.0f, 0f);
        inAnimation.setDuration(300);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(inAnimation);
    }

    /**
     * Makes the view visible at once, then fades it from transparent to opaque over 300 ms.
     */
    private void showViewFillIn(View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1.0f);
        inAnimation.setDuration(300);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(inAnimation);
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    /**
     * Holds the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final ButtonFlat start, end;
        final TextView days;
        final LinearLayout options;
        final RelativeLayout toAnimate;
        final View divider;
        final ImageView delete;
        final ImageView showDetails;
        final View showDetailsV;
        final CustomSwitch onOff;
        /**
         * Found by field name in setDaysSelection, so these names must stay d1 to d7.
         */
        final ButtonFlat d1, d2, d3, d4, d5, d6, d7;
        final TextView onOffText;

        public ViewHolder(View v) {
            super(v);

            // The row's root view is the CardView itself, and its background is recolored on
            // expand and collapse.
            cardView = (CardView) v;
            start = (ButtonFlat) v.findViewById(R.id.start);
            end = (ButtonFlat) v.findViewById(R.id.end);
            // Sets the text size of both time buttons to 30 once here, not on every bind.
            start.getTextView().setTextSize(30);
            end.getTextView().setTextSize(30);
            days = (TextView) v.findViewById(R.id.days);
            options = (LinearLayout) v.findViewById(R.id.options);
            toAnimate = (RelativeLayout) v.findViewById(R.id.to_animate);
            divider = v.findViewById(R.id.divider);
            delete = (ImageView) v.findViewById(R.id.delete);
            showDetails = (ImageView) v.findViewById(R.id.show_details);
            showDetailsV = v.findViewById(R.id.show_details_v);
            onOff = (CustomSwitch) v.findViewById(R.id.on_off);
            d1 = (ButtonFlat) v.findViewById(R.id.week_day_1);
            d2 = (ButtonFlat) v.findViewById(R.id.week_day_2);
            d3 = (ButtonFlat) v.findViewById(R.id.week_day_3);
            d4 = (ButtonFlat) v.findViewById(R.id.week_day_4);
            d5 = (ButtonFlat) v.findViewById(R.id.week_day_5);
            d6 = (ButtonFlat) v.findViewById(R.id.week_day_6);
            d7 = (ButtonFlat) v.findViewById(R.id.week_day_7);
            onOffText = (TextView) v.findViewById(R.id.on_off_text);
        }
    }
}
