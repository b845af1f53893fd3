/*
 * A dialog of three NumberPicker wheels for a 12-hour time, built lazily: the constructor only
 * calls super, and build sets the window feature, the wheels and their change listeners, so build
 * must run before setTime or show. Each wheel reports on its own, as text, whenever the user turns
 * it. setTime positions the wheels and reports nothing, since NumberPicker.setValue does not fire
 * the change listener.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zalsabex.SkinHelper;

/**
 * A dialog picking a time of day on three wheels: hour (1 to 12), minute and AM/PM. Each turn of
 * a wheel reports the new value, as text, to the {@link OnTimeSelectedListener}.
 */
public class TimeSelectDialog extends Dialog {

    /** Told each value picked. */
    public interface OnTimeSelectedListener {
        void onHourSelected(Dialog dialog, String hour);

        void onMinuteSelected(Dialog dialog, String minute);

        void onApmSelected(Dialog dialog, String apm);
    }

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker apmPicker;
    /**
     * Index 0 holds the AM label and index 1 the PM label, matching the AM/PM wheel's values.
     */
    private String[] apmLabels;
    private OnTimeSelectedListener listener;

    public TimeSelectDialog(Context context) {
        super(context);
    }

    /** Builds the wheels; the other calls need it first. */
    public TimeSelectDialog build() {
        Context context = getContext();
        // This has to come before setContentView below, so build is meant to run once.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        apmLabels = new String[]{SkinHelper.lookupString("alarm_AM"), SkinHelper.lookupString("alarm_PM")};
        LinearLayout panel = DialogViews.panel(context);
        LinearLayout wheels = DialogViews.buttonRow(context);
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(12);
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        apmPicker = new NumberPicker(context);
        apmPicker.setMinValue(0);
        apmPicker.setMaxValue(1);
        apmPicker.setDisplayedValues(apmLabels);
        wheels.addView(hourPicker);
        wheels.addView(minutePicker);
        wheels.addView(apmPicker);
        panel.addView(wheels);
        setContentView(panel);

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // The hour goes out as its plain number, for example 7 as "7".
                    listener.onHourSelected(TimeSelectDialog.this, String.valueOf(newVal));
                }
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // Minutes are not padded, so minute 5 goes out as "5", not "05".
                    listener.onMinuteSelected(TimeSelectDialog.this, String.valueOf(newVal));
                }
            }
        });
        apmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // newVal is 0 or 1, so it indexes apmLabels directly and the label text is
                    // reported.
                    listener.onApmSelected(TimeSelectDialog.this, apmLabels[newVal]);
                }
            }
        });
        return this;
    }

    public TimeSelectDialog setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public TimeSelectDialog setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Turns the wheels to the given hour, minute and AM/PM label, without reporting them. */
    public void setTime(String hour, String minute, String apm) {
        try {
            // If the hour is not a number, the exception also skips the minute, so both wheels
            // stay where they were; a bad minute alone leaves only the minute wheel unchanged.
            hourPicker.setValue(Integer.parseInt(hour));
            minutePicker.setValue(Integer.parseInt(minute));
        } catch (NumberFormatException e) {
            // A value that is not a number leaves its wheel where it is.
        }
        // Only an exact match with the PM label selects PM; any other value, null included,
        // selects AM.
        apmPicker.setValue(apmLabels[1].equals(apm) ? 1 : 0);
    }
}
