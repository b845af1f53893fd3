/*
 * Lets the user pick an alarm time on three scroll pickers (AM/PM, hour 1 to 12, minute 00 to 59)
 * and sends it to the app's current device. onCreate finds the views, binds the listeners, fills
 * the pickers, preselects the current time and then applies the theme colours. The picker
 * listeners write each choice into one AlarmTime; Done turns that into a Calendar on today's date,
 * formats it with AlarmDateFormatter and sends it with DeviceCommands.sendFStringRequest while a
 * loading indicator shows. A non-null reply shows a success toast and closes the page; a null
 * reply or a failure shows a failure toast and keeps the page open.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.alarm.bean.AlarmTime;
import com.galsaza.view.alarm.bean.ItemPicker;
import com.galsaza.view.alarm.util.AlarmDateFormatter;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmSettingTimeActivity extends FragmentActivity {
    private List<ItemPicker> ampmItems;
    private List<ItemPicker> hourItems;
    private List<ItemPicker> minuteItems;
    private String amText = null;
    private String pmText = null;

    private Button backButton, doneButton;
    private TextView titleView;
    private AlarmTime alarmTime;

    private PickerScrollView ampmPicker, hourPicker, minutePicker;

    Resources resources;
    RelativeLayout headerLayout, pickerLayout;


    /**
     * One listener serves both header buttons and tells them apart by comparing the view
     * reference.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == backButton) {
                AlarmSettingTimeActivity.this.finish();
            } else if(v == doneButton) {
                saveAlarm();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_time);
        // initViews must run first because the other steps use the pickers and buttons it looks
        // up; alarmTime is created in initData before any picker gets data, so a listener fired by
        // setData or setSelected would find it already set.
        initViews();
        bindListeners();
        initData();
        initTheme();
    }

    public void initViews() {

        resources = WAApplication.instance.getResources();

        // The AM/PM listener compares the shown text with amText, so these strings must stay the
        // same as the items added in initData.
        amText = "AM";
        pmText = "PM";

        titleView = (TextView) findViewById(R.id.vtitle);
        ampmPicker = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        hourPicker = (PickerScrollView) findViewById(R.id.pickerscrlllview1);
        minutePicker = (PickerScrollView) findViewById(R.id.pickerscrlllview2);

        headerLayout = (RelativeLayout) findViewById(R.id.vheader);
        pickerLayout = (RelativeLayout) findViewById(R.id.picker_rel);


        ampmPicker.setVisibility(View.VISIBLE);

        ampmPicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        ampmPicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));

        hourPicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        hourPicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));

        minutePicker.setmMaxTextSize(resources.getDimension(R.dimen.font_20));
        minutePicker.setmMinTextSize(resources.getDimension(R.dimen.font_14));

        backButton = (Button) findViewById(R.id.vback);
        doneButton = (Button) findViewById(R.id.vmore);

        titleView.setText(SkinHelper.lookupString("devicelist_Setting_Time"));
        backButton.setText(SkinHelper.lookupString("alarm_Cancel"));
        doneButton.setText(SkinHelper.lookupString("alarm_Done"));

        backButton.setBackground(null);
        doneButton.setBackground(null);

        doneButton.setVisibility(View.VISIBLE);

    }

    private void bindListeners() {
        ampmPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelect(ItemPicker pickers, int pos) {

                // Any item other than amText, that is pmText, counts as PM.
                if (pickers.getShowContent().equals(amText)) {
                    alarmTime.setAm(true);
                } else {
                    alarmTime.setAm(false);
                }
            }
        });

        hourPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int pos) {
                // Hours are padded to two digits: "7" becomes "07", while "10" to "12" are kept as
                // they are.
                if (pickers.getShowContent().length() == 2) {

                    alarmTime.setHour(pickers.getShowContent());
                } else {
                    alarmTime.setHour("0" + pickers.getShowContent());
                }

            }
        });

        minutePicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int pos) {

                // Minute items are already two digits ("00" to "59"), so they are stored
                // unchanged.
                alarmTime.setMinute(pickers.getShowContent());

            }
        });

        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);

    }

    private void initData() {
        ampmItems = new ArrayList<ItemPicker>();
        hourItems = new ArrayList<ItemPicker>();
        minuteItems = new ArrayList<ItemPicker>();
        alarmTime = new AlarmTime();

        // Hour labels "1" to "12" sit at indices 0 to 11, so an hour's index is hour minus 1.
        for (int i = 1; i <= 12; i++) {

            ItemPicker item = new ItemPicker(String.valueOf(i));
            hourItems.add(item);
        }

        // Minutes below 10 get a leading zero ("5" becomes "05"), so each minute's index equals
        // its value.
        for (int i = 0; i < 60; i++) {
            if (i < 10 && i >= 0) {
                ItemPicker item = new ItemPicker("0" + i);
                minuteItems.add(item);
            } else {
                ItemPicker item = new ItemPicker(i + "");
                minuteItems.add(item);
            }
        }

        // ampm
        ampmItems.add(new ItemPicker(amText));
        // AM sits at index 0 and PM at index 1, the same values as Calendar.AM and Calendar.PM, so
        // setCurrentTime can use AM_PM as an index directly.
        ampmItems.add(new ItemPicker(pmText));

        ampmPicker.setData(ampmItems);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);

        // Centres each picker first (indices 1, 6 and 30); setCurrentTime then moves all three to
        // the current time.
        ampmPicker.setSelected(ampmItems.size() / 2);
        hourPicker.setSelected(hourItems.size() / 2);
        minutePicker.setSelected(minuteItems.size() / 2);

        setCurrentTime();


    }

    private void setCurrentTime() {
        // Example: at 3:07 PM, AM_PM is 1, HOUR is 3 and MINUTE is 7, which selects "PM", hour
        // index 2 ("3") and minute index 7 ("07").
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);
        int amOrPm = c.get(Calendar.AM_PM);
        ampmPicker.setSelected(amOrPm);
        // the hour list runs 1..12, Calendar.HOUR reports 12 o'clock as 0
        hourPicker.setSelected(hour == 0 ? 11 : hour - 1);
        minutePicker.setSelected(minute);
    }

    private void applyTheme() {
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.headerBarBackground);
        }

        if(pickerLayout != null) {
            pickerLayout.setBackgroundColor(ThemeColors.pickerBackground);
        }

        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }

        // Both buttons only get the pressed-state colours when the colour list could be built and
        // both buttons were found.
        final ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor);
        if(colorList != null && backButton != null && doneButton != null) {
            backButton.setTextColor(colorList);
            doneButton.setTextColor(colorList);
        }

    }

    private void initTheme() {
        applyTheme();
    }


    private void saveAlarm() {
        // AM maps to 0 and PM to 1, the values Calendar uses for AM_PM.
        int amOrPm = alarmTime.isAm() ? 0 : 1;
        // An hour or minute that is not all digits falls back to 0.
        int hour = StringUtils.isDigits(alarmTime.getHour()) ? Integer
                .parseInt(alarmTime.getHour()) : 0;
        int minute = StringUtils.isDigits(alarmTime.getMinute()) ? Integer
                .parseInt(alarmTime.getMinute()) : 0;

        // The date stays today; only AM/PM, hour and minute are replaced. Example: picker 12, PM,
        // 05 gives AM_PM 1 and HOUR 0, which is 12:05; picker 12, AM, 05 gives 00:05.
        Calendar c = Calendar.getInstance();
        AppLogger.log("MUZO-UI", "ALARM YEAR: " + c.get(Calendar.YEAR)
                + " MONTH: " + c.get(Calendar.MONTH));
        c.set(Calendar.AM_PM, amOrPm);
        // Calendar.HOUR is 0..11, so the picker's 12 maps to 0
        c.set(Calendar.HOUR, hour % 12);
        c.set(Calendar.MINUTE, minute);
        // The seconds are set back to their current value, so the formatted time carries the
        // second at which Done was tapped.
        int second = c.get(Calendar.SECOND);
        c.set(Calendar.SECOND, second);
        String reqString = AlarmDateFormatter.format(c.getTime());
        AppLogger.log("MUZO-UI", "ALARM date: " + reqString);
        DeviceItem deviceInfo = WAApplication.instance.tempDevice;

        final String title = SkinHelper.lookupString("alarm_Setting____");
        WAApplication.instance.showLoading(this, true, title);
        DeviceCommands.sendFStringRequest(WAApplication.instance.tempDevice, reqString, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // A null result is handled as a failure, so the user sees the failure toast and
                // the page stays open.
                if(result == null) {
                    final Exception e  = new Exception("error");
                    onFailure(e);
                } else {
                    WAApplication.instance.showToast(AlarmSettingTimeActivity.this, true, SkinHelper.lookupString("alarm_Successfully_Set"));
                    // The page closes only after the device has accepted the time.
                    AlarmSettingTimeActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                AppLogger.log("MUZO-UI", "ALARM 修改失败！");
                WAApplication.instance.showToast(AlarmSettingTimeActivity.this, true, SkinHelper.lookupString("alarm_Set_fail"));
            }
        });

    }
}
