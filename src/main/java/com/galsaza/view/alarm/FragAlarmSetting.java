/*
 * Lets the user pick an alarm's time, repeat days, music and volume, then sends the alarm to the
 * current speaker through the DLNA service. onCreateView builds the page in a fixed order:
 * initView, bindSlots, initUtils (which fills the pickers and loads the activity's current
 * AlarmInfo) and applyThemeColors. Tapping Done copies the picked time into timeHelper and reads
 * the device clock. submitAlarm then builds a queue description for the chosen music source,
 * submitQueue optionally creates that queue, and saveAlarm sends the alarm. The host
 * AlarmSettingMainActivity supplies the edited alarm, repeat days and chosen music, and an
 * AlbumInfoObservable subscription refreshes the repeat and music text when they change.
 */
package com.galsaza.view.alarm;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.TrackList;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.alarm.bean.AlarmDays;
import com.galsaza.view.alarm.bean.AlarmTime;
import com.galsaza.view.alarm.bean.ItemPicker;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * Acts as click listener for Done and the music and repeat rows. It also observes
 * AlbumInfoObservable between onCreate and onDestroy.
 */
public class FragAlarmSetting extends FragTabAlarmBase implements View.OnClickListener, Observer {

    private RelativeLayout pickerLayout, headerLayout;
    private View rootView;
    private TextView titleView, musicText, rateText, volumeValueText;
    TextView musicLabel, rateLabel, volumeLabel;
    private SeekBar volumeSeek;
    private ImageView volumeIcon;

    /**
     * The period column holds AM and PM, and initView makes it visible only when use24Hour is
     * false.
     */
    private PickerScrollView periodScroll, hourScroll, minuteScroll;

    private Button doneButton, cancelButton;
    private RelativeLayout musicLayout, rateLayout;
    /**
     * The single pickers hold each column's current selection. They are set by the scroll
     * listeners or by setHour, setMinute and setPeriod, and read by saveSelectedTime, which needs
     * them non-null (periodPicker only in 12-hour mode).
     */
    private List<ItemPicker> hourPickers, minutePickers, periodPickers;
    private ItemPicker hourPicker, minutePicker, periodPicker;

    /**
     * Handler() binds to the looper of the thread that creates the fragment. It runs the loading
     * timeouts and the posted text updates, and several paths clear all of its pending callbacks
     * at once.
     */
    Handler handler = new Handler();
    /**
     * Localized AM/PM labels read in initView. buildPeriodList uses them and saveSelectedTime
     * compares against them, so initView must run before initUtils.
     */
    private String amText = null, pmText = null;
    /**
     * When queueXml is null, submitQueue sends the alarm directly without creating a queue.
     * setFailText is looked up again on each submit and passed along as the failure message.
     */
    String queueXml = null, setFailText;
    /**
     * Holds the alarm context with its clock_N prefix removed. It is also published as
     * WAApplication.appName so that saveAlarm can find the queue context cached under it.
     */
    private String queueName;
    /**
     * Device date and time joined by a space. It is filled from the device property read on Done,
     * just before submitAlarm, and fed into the UTC conversion.
     */
    private String deviceTime = "";

    /**
     * Holds the picked hour and minute as 24-hour strings and converts them to the UTC time sent
     * with the alarm.
     */
    private AlarmTime timeHelper;
    /**
     * The view-building code reads use24Hour and editMode for the title, period visibility and
     * hour list, so both must be set before onCreateView runs.
     */
    private boolean use24Hour = false;
    private boolean editMode = false;

    public void setUse24Hour(boolean fmt) {
        this.use24Hour = fmt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so messages can arrive before the view exists;
        // handleAlbumMessage ignores them until rootView is set.
        AlbumInfoObservable.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. On later calls it is first detached from its old
        // parent, because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            if (AppConfig.useAlternateLayout) {
                rootView = inflater.inflate(R.layout.frag_alarm_picker_layout_new, null);
            } else {
                rootView = inflater.inflate(R.layout.frag_alarm_picker_layout_new, null);
            }
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Order matters: initView finds the views and reads the AM/PM labels, bindSlots wires
        // those views, and initUtils fills the pickers and loads the alarm. applyThemeColors then
        // recolors what initView found. All four run again on every call, even for a reused view.
        initView();
        bindSlots();
        initUtils();
        applyThemeColors();
        return rootView;
    }

    public void setEditMode(boolean flag) {
        editMode = flag;
    }

    /**
     * Whether the current page is in editing state (from alarm list)
     *
     * @return
     */
    private boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onDestroy() {
        // Removes the observer added in onCreate so the singleton no longer holds this fragment.
        AlbumInfoObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        amText = SkinHelper.lookupString("alarm_AM");
        pmText = SkinHelper.lookupString("alarm_PM");
        musicLabel = (TextView) rootView.findViewById(R.id.textView11);
        // The label views get null checks, while the other lookups in this method assume their
        // views exist in the layout.
        if (musicLabel != null) {
            musicLabel.setText(SkinHelper.lookupString("alarm_Music"));
        }
        rateLabel = (TextView) rootView.findViewById(R.id.alarm_rate_text);
        if (rateLabel != null) {
            rateLabel.setText(SkinHelper.lookupString("alarm_Rate"));
        }
        volumeLabel = (TextView) rootView.findViewById(R.id.vtxt_volume);
        if (volumeLabel != null) {
            volumeLabel.setText(SkinHelper.lookupString("alarm_Volume"));
        }
        volumeIcon = (ImageView) rootView.findViewById(R.id.vdevice_select_volimg1);

        periodScroll = (PickerScrollView) rootView.findViewById(R.id.pickerscrlllview);
        periodScroll.setClickable(false);
        hourScroll = (PickerScrollView) rootView.findViewById(R.id.pickerscrlllview1);
        minuteScroll = (PickerScrollView) rootView.findViewById(R.id.pickerscrlllview2);

        doneButton = (Button) rootView.findViewById(R.id.vmore);
        cancelButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        cancelButton.setText(SkinHelper.lookupString("alarm_Cancel"));
        doneButton.setText(SkinHelper.lookupString("alarm_Done"));
        doneButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        cancelButton.setBackground(null);
        doneButton.setBackground(null);

        musicLayout = (RelativeLayout) rootView.findViewById(R.id.relative_music);
        rateLayout = (RelativeLayout) rootView.findViewById(R.id.relative_pinglu);

        volumeValueText = (TextView) rootView.findViewById(R.id.alarm_volume_text);
        volumeSeek = (SeekBar) rootView.findViewById(R.id.vdevice_select_volseeker1);

        rateText = (TextView) rootView.findViewById(R.id.choos_music_text1);
        musicText = (TextView) rootView.findViewById(R.id.choos_music_text);

        // The AM/PM column is only made visible here, so switching use24Hour after the view is
        // built has no effect on it.
        if (!use24Hour)
            periodScroll.setVisibility(View.VISIBLE);

        float maxText = WAApplication.instance.getResources().getDimension(R.dimen.font_20);
        float minText = WAApplication.instance.getResources().getDimension(R.dimen.font_14);
        periodScroll.setmMaxTextSize(maxText);
        periodScroll.setmMinTextSize(minText);
        hourScroll.setmMaxTextSize(maxText);
        hourScroll.setmMinTextSize(minText);
        minuteScroll.setmMaxTextSize(maxText);
        minuteScroll.setmMinTextSize(minText);

        // The title reflects editMode at build time; changing the flag later leaves the title as
        // it is.
        if (!editMode) {
            titleView.setText(SkinHelper.lookupString("alarm_New_Clock").toUpperCase());
        } else {
            titleView.setText(SkinHelper.lookupString("alarm_Edit_clock").toUpperCase());
        }
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.vheader);
        pickerLayout = (RelativeLayout) rootView.findViewById(R.id.picker_rel);
    }

    @Override
    public void bindSlots() {
        doneButton.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);

        // Consumes every touch that reaches the root, so taps don't fall through to views behind
        // this fragment's layout.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Each listener keeps the item the user settled on. These fields are what saveSelectedTime
        // reads on Done.
        periodScroll.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int Position) {
                periodPicker = pickers;
            }
        });
        hourScroll.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int Position) {
                hourPicker = pickers;
            }
        });
        minuteScroll.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int Position) {
                minutePicker = pickers;
            }
        });

        // Only the percentage label is updated, and only when the drag ends. saveAlarm reads the
        // alarm volume from the seek bar itself.
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeValueText.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls the activity's reset before navigating back; nothing is sent to the
                // device.
                AlarmSettingMainActivity parent = (AlarmSettingMainActivity) getActivity();
                parent.reset();
                FragmentNavigator.goBack(parent);
            }
        });
    }

    @Override
    public void initUtils() {
        // Lists must exist before setData. The period list uses amText and pmText, which initView
        // fills.
        periodPickers = buildPeriodList();
        hourPickers = buildHourList();
        minutePickers = buildMinuteList();

        timeHelper = new AlarmTime();

        periodScroll.setData(periodPickers);

        hourScroll.setData(hourPickers);

        minuteScroll.setData(minutePickers);

        // Middle defaults: index 1 of two periods (PM), index 6 of twelve hours (label "7") or
        // index 12 of 24 ("12"), and index 30 of sixty minutes ("30"). loadAlarm overrides these
        // when the alarm's local time parses.
        periodScroll.setSelected(periodPickers.size() / 2);
        hourScroll.setSelected(hourPickers.size() / 2);
        minuteScroll.setSelected(minutePickers.size() / 2);

        // Loads the activity's AlarmInfo into the repeat, volume and music text and into the time
        // pickers.
        AlarmSettingMainActivity parent = (AlarmSettingMainActivity) getActivity();
        AlarmInfo alarmInfo = parent.getAlarmInfo();
        loadAlarm(alarmInfo);
    }

    private List<ItemPicker> buildHourList() {
        List<ItemPicker> list = new ArrayList<ItemPicker>();
        // 24-hour values are zero padded: 7 formats with %2s to " 7", and replacing the space
        // gives "07". 12-hour values run 1 to 12 unpadded, so index 0 is "1" and index 11 is "12";
        // toDisplayHour relies on this layout.
        if (use24Hour) {
            for (int i = 0; i < 24; i++) {
                String hourTwo = String.format("%2s", i).replace(" ", "0");
                list.add(new ItemPicker(hourTwo));
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                list.add(new ItemPicker(String.valueOf(i)));
            }
        }
        return list;
    }

    private List<ItemPicker> buildMinuteList() {
        List<ItemPicker> list = new ArrayList<ItemPicker>();
        // The index equals the minute value, which setMinute relies on when it selects by number.
        // Values below 10 get a leading zero, so 5 becomes "05".
        for (int i = 0; i < 60; i++) {
            if (i < 10 && i >= 0) {
                list.add(new ItemPicker("0" + i));
            } else {
                list.add(new ItemPicker("" + i));
            }
        }
        return list;
    }

    /**
     * Index 0 is AM and index 1 is PM; setPeriod relies on this order.
     */
    private List<ItemPicker> buildPeriodList() {
        List<ItemPicker> list = new ArrayList<ItemPicker>();
        list.add(new ItemPicker(amText));
        list.add(new ItemPicker(pmText));
        return list;
    }

    /**
     * Recolors the volume icon, the three labels and the seek bar with ThemeColors, and makes the
     * v_empty_1 background transparent. Missing views are skipped.
     */
    private void applyThemeColors() {
        // Reskin volume icon.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(
                R.drawable.devicemanage_alarmsetting_002_an);
        drawable = SkinHelper.mutateDrawable(drawable);
        drawable = SkinHelper.tintDrawableWithList(drawable, SkinHelper.createCheckedColorList(ThemeColors.iconColor,
                ThemeColors.iconColor));
        if (volumeIcon != null && drawable != null) {
            volumeIcon.setImageDrawable(drawable);
        }

        // Reskin text colors
        if (musicLabel != null) {
            musicLabel.setTextColor(ThemeColors.labelTextColor);
        }
        if (rateLabel != null) {
            rateLabel.setTextColor(ThemeColors.labelTextColor);
        }
        if (volumeLabel != null) {
            volumeLabel.setTextColor(ThemeColors.labelTextColor);
        }

        applySeekBarStyle();

        View bg = rootView.findViewById(R.id.v_empty_1);
        if (bg != null) {
            bg.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reskin Seek Bar for music volume
     */
    private void applySeekBarStyle() {
        if (volumeSeek != null) {
            // Builds a three-layer progress drawable: a gray background, a gray secondary progress
            // and a theme-colored progress layer. The progress layer is wrapped in a ScaleDrawable
            // with gravity 3 (Gravity.LEFT), full horizontal scaling and no vertical scaling, so
            // the bar's level clips it from the left.
            ColorDrawable iv1 = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
            ColorDrawable iv2 = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
            ColorDrawable iv3 = new ColorDrawable(ThemeColors.progressColor);
            ScaleDrawable sd = new ScaleDrawable(iv3, 3, 1.0f, -1.0f);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{iv1, iv2, sd});
            // These ids tell SeekBar which layer is the background, which is the secondary
            // progress and which is the progress.
            ld.setId(0, android.R.id.background);
            ld.setId(1, android.R.id.secondaryProgress);
            ld.setId(2, android.R.id.progress);

            // The new drawable has no bounds until the next layout, so the old bounds are copied
            // over to keep the bar drawn at its current size.
            Rect btnBounds = volumeSeek.getProgressDrawable().getBounds();
            volumeSeek.setProgressDrawable(ld);
            volumeSeek.getProgressDrawable().setBounds(btnBounds);
        }
    }

    @Override
    public void onClick(View v) {
        AlarmSettingMainActivity parent = (AlarmSettingMainActivity) getActivity();
        // Done first copies the picker values into timeHelper, then asks the device for its clock.
        // submitAlarm runs only in the success callback, so with no current device or a failed
        // property read nothing is sent and no message appears.
        if (v == doneButton) {
            saveSelectedTime();

            DeviceItem tempDevice = WAApplication.instance.tempDevice;
            if (tempDevice != null) {
                DeviceCommands.fetchDeviceProperty(tempDevice, new DeviceCommands.PropertyCallback() {
                    @Override
                    public void onSuccess(String ip, DeviceProperty property) {
                        deviceTime = property.date + " " + property.time;
                        submitAlarm();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
            }
        } else if (v == musicLayout) {
            FragAlarmMusicChooser frag = new FragAlarmMusicChooser();
            FragmentNavigator.showFragment(parent, R.id.vfrag, frag, true);
        } else if (v == rateLayout) {
            FragAlarmRateChooser frag = new FragAlarmRateChooser();
            // The repeat chooser is primed with the activity's current repeat days.
            frag.applySelection(parent.getAlarmItem());
            FragmentNavigator.showFragment(parent, R.id.vfrag, frag, true);
        }
    }

    /**
     * Converts the picked labels to a 24-hour hour. In 12-hour mode, 12 AM becomes 0, 7 PM becomes
     * 19 and 12 PM stays 12, while other AM hours are unchanged. The labels parse as numbers, so
     * "07" gives 7.
     */
    private void saveSelectedTime() {
        int hour = Integer.valueOf(hourPicker.getShowContent());
        int minute = Integer.valueOf(minutePicker.getShowContent());

        if (!use24Hour) {
            if (periodPicker.getShowContent().equals(amText)) {
                if (hour == 12)
                    hour = 0;
            } else {
                if (hour == 12)
                    hour = 12;
                else
                    hour = hour + 12;
            }
        }

        AppLog.instance.log("MUZO-UI", "ALARM hour: " + hour + "  minute:" + minute);
        // Values are stored unpadded, so hour 7 and minute 5 become "7" and "5".
        timeHelper.setHour(String.valueOf(hour));
        timeHelper.setMinute(String.valueOf(minute));
    }

    /**
     * Any exception in the try block is caught and shown as the alarm_Fail toast, leaving the
     * remaining fields at their defaults. A null context is one example.
     */
    private void loadAlarm(final AlarmInfo info) {
        try {
            AlarmSettingMainActivity parent = (AlarmSettingMainActivity) getActivity();

            // The repeat text comes from the activity's AlarmDays, not from info.
            rateText.setText(describeRepeat(parent.getAlarmItem()));
            int volume = getAlarmVolume(info);
            volumeValueText.setText(volume + "%");
            volumeSeek.setProgress(volume);

            // Strip the clock_N prefix for display.
            musicText.setText(info.getContext().replaceAll("clock_\\d[_]?", ""));
            // For queueName the pattern keeps the underscore, so "clock_3_Morning" displays as
            // "Morning" but yields "_Morning". \d matches a single digit only.
            // WAApplication.appName carries this key to saveAlarm.
            queueName = info.getContext().replaceAll("clock_\\d", "");
            WAApplication.appName = queueName;

            AppLog.instance.log("MUZO-UI", "current queueName= " + queueName);
            // Asynchronously caches the device's queue context for this name in
            // WAApplication.settingsMap. After sending, saveAlarm recreates that queue; if this
            // call hasn't answered by then, the lookup there finds whatever was stored before, or
            // null.
            PlayQueueHelper.fetchQueueContextByUri(WAApplication.instance.tempDevice, queueName, new PlayQueueHelper.StringResultCallback() {
                @Override
                public void onResult(String s) {
                    WAApplication.settingsMap.put(queueName, s);
                    AppLog.instance.log("MUZO-UI", "save queueName   queueContext = " + queueName + "    ");
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                    AppLog.instance.log("MUZO-UI", "queueName_queueContext browseQueue   onFailed  " + error.getMessage());
                }
            });
            // Only the part after the first space is used. "<date> 07:30:00" gives "07:30:00",
            // hence hour "07" and minute "30". A value without a space or colon leaves the default
            // picker positions.
            String locTime = info.getLocalTime();
            AppLog.instance.log("MUZO-UI", "ALARM locTime: " + locTime);
            // The local time is "<date> <hour>:<minute>..."
            String dateTimeSeparator = String.valueOf(' ');
            if (locTime != null && locTime.contains(dateTimeSeparator) && locTime.contains(":")) {
                String createTime = locTime.split(dateTimeSeparator)[1];
                setHour(createTime.split(":")[0]);
                setMinute(createTime.split(":")[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WAApplication.instance.showToast(null, true, SkinHelper.lookupString("alarm_Fail"));
        }

        // This check sits outside the try, so it still runs after a failure above. A context of at
        // most two characters, such as "3", is treated as a preset number whose display name must
        // be looked up on the device.
        if (editMode && info.getContext() != null && info.getContext().length() <= 2) {
            // Try to get actual preset name
            fetchQueueTitle(info);
        }
    }

    /**
     * Shows loading with a 10-second fallback that hides it. It then loads the device's preset
     * list and shows the name of the preset numbered by the alarm context.
     */
    private void fetchQueueTitle(final AlarmInfo info) {
        // Show loading
        WAApplication.instance.showLoading(getActivity(), true, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 10000);

        PlayQueueHelper.fetchQueueContextForDevice(WAApplication.instance.tempDevice, new PlayQueueHelper.TrackListCallback() {
            @Override
            public void onTracksLoaded(List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> list) {
                // Hide loading
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (handler != null) {
                    // Clears every pending callback on the handler, including the 10-second
                    // fallback and any timeoutTask, before posting the text update.
                    handler.removeCallbacksAndMessages(null);

                    final List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> tracks = list;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int presetKey = WAApplication.instance.tempDevice.devStatus.preset_key;
                            // Keeps at most min(preset_key, maxPresetCount) presets; for example,
                            // a device reporting 8 with a limit of 6 keeps 6.
                            int size = presetKey > AppConfig.maxPresetCount ? AppConfig.maxPresetCount : presetKey;
                            List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> items = PresetDialog.limitPresets(tracks, size);

                            // Try to set the title of preset.
                            try {
                                // Alarm context starts from 1;
                                int returnIndex = Integer.parseInt(info.getContext()) - 1;
                                // Context "3" maps to index 2, and "0" would give -1 and is
                                // clamped to the first preset. A non-numeric context or an index
                                // past the list end throws, and the empty catch leaves the music
                                // text unchanged.
                                if (returnIndex < 0) {
                                    returnIndex = 0;
                                }
                                org.teleal.cling.support.playqueue.callback.b.KeyMappingItem track = items.get(returnIndex);
                                musicText.setText(PresetDialog.getDisplayName(track.name));
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error) {
                // Hide loading
                WAApplication.instance.showLoading(getActivity(), false, null);
                // As on success, this clears all pending handler callbacks, not just the loading
                // fallback.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Starts from the device's current DLNA volume when a device is selected, then replaces it
     * with the alarm's volume. The device value, or 0 without a device, remains only if reading
     * the alarm volume throws.
     */
    private int getAlarmVolume(AlarmInfo info) {
        int volume = 0;
        DeviceItem tempDevice = WAApplication.instance.tempDevice;
        if (tempDevice != null) {
            volume = tempDevice.devInfoExt.getDlnaCurrentVolume();
        }

        try {
            // The alarm's own volume wins over the device's current DLNA volume.
            volume = info.getVolume();
        } catch (Exception e) {

        }
        return volume;
    }

    /**
     * Print friendly description of the repeat rules
     *
     * @param days the selected repeat days
     * @return 'Once', 'Everyday' or a comma-separated list of day names
     */
    public static String describeRepeat(AlarmDays days) {
        StringBuffer retValue = new StringBuffer();
        if (days.isOnce()) {
            retValue.append(SkinHelper.lookupString("alarm_Once"));
        } else if (days.isEveryDay()) {
            retValue.append(SkinHelper.lookupString("alarm_Everyday"));
        } else {
            // Each array entry is itself a string key passed to lookupString. Day index 0 to 5
            // uses entry i+1 and index 6 uses entry 0, so days 0 and 6 give entry 1's text, then
            // entry 0's.
            String[] weeks = SkinHelper.getStringArray("alarm_Rate_Weeks");
            for (int i = 0; i < weeks.length; i++) {
                if (days.isDaySelected(i)) {
                    if (i < 6) {
                        retValue.append(SkinHelper.lookupString(weeks[i + 1]) + ",");
                    } else {
                        // Day index 6 maps to the first entry
                        retValue.append(SkinHelper.lookupString(weeks[0]) + ",");
                    }
                }
            }
            // Drops the trailing comma. This branch needs at least one selected day, since on an
            // empty buffer deleteCharAt(-1) throws.
            retValue.deleteCharAt(retValue.length() - 1);
        }
        return retValue.toString();
    }

    /**
     * Keys shared by submitAlarm, submitQueue and saveAlarm. baseKey becomes the alarm name and
     * queueKey the alarm context. finalQueueKey keeps the composed queue name even when a branch
     * later replaces queueKey.
     */
    String baseKey = null;
    String queueKey = null;
    String finalQueueKey = null;

    @SuppressWarnings("unchecked")
    private void submitAlarm() {
        // Cancels a timeout left from an earlier attempt before submitQueue may post a new one.
        handler.removeCallbacks(timeoutTask);
        setFailText = SkinHelper.lookupString("alarm_Set_fail");
        AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
        ListItem item = activity.getAlarmContext();
        // The name base comes from the activity and is joined to the chosen title with an
        // underscore. For example, base "A" and title "Jazz" give "A_Jazz".
        baseKey = activity.getPendingValue();
        // Editing keeps the stored context when no new music was picked. A new alarm must have
        // music; otherwise a toast is shown and nothing is sent.
        if (isEditMode()) {
            if (item != null) {
                // params changed
                queueKey = baseKey + "_" + item.getTitle();
            } else {
                // no params change
                queueKey = activity.getAlarmInfo().getContext();
            }
        } else {
            if (item != null) {
                queueKey = baseKey + "_" + item.getTitle();
            } else {
                // no music chosen
                String text = "";
                text = SkinHelper.lookupString("alarm_Content_is_empty__please_choose_a_valid_music");
                WAApplication.instance.showToast(getActivity(), true, text);
                return;
            }
        }

        finalQueueKey = queueKey;

        // Dispatches on the chosen item's source. Most branches build queueXml from the item's
        // value and call submitQueue(false). If the value has another type, or the source matches
        // no branch, no request is made and no message is shown.
        String sourceType = item != null ? item.getKey() : null;
        if (sourceType != null) {
            if (sourceType.equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.TTPOD_SEARCH)) {
                String title = item.getArtist();
                if (item.getValue() != null) {
                    List list = (List) item.getValue();
                    org.teleal.cling.support.playqueue.callback.model.QueueItem queue = new org.teleal.cling.support.playqueue.callback.model.QueueItem(
                            finalQueueKey, org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.TTPOD_SEARCH, title);
                    queueXml = org.teleal.cling.support.playqueue.callback.a.AlarmQueueContextBuilder.buildSearchQueueContext(queue, list);
                    submitQueue(false);
                }
            } else if (sourceType.equals("MyFavouriteQueue")) {
                if (item.getValue() instanceof AlbumInfo) {
                    AlbumInfo album = (AlbumInfo) item.getValue();
                    List<AlbumInfo> list = new ArrayList<AlbumInfo>();
                    list.add(album);
                    org.teleal.cling.support.playqueue.callback.model.QueueItem queue = new org.teleal.cling.support.playqueue.callback.model.QueueItem(
                            finalQueueKey, "MyFavouriteQueue", album.playUri);
                    queueXml = org.teleal.cling.support.playqueue.callback.a.AlarmQueueContextBuilder.buildFavouriteQueueContext(queue, list);
                    submitQueue(false);
                }
            } else if (sourceType.equals("PresetSongs")) {
                // No queue is created: the alarm plays a device preset (PlayKeyMap) with the
                // preset index as its context, and saveAlarm still uses baseKey as the name.
                queueXml = null;
                // The preset index is used as the alarm context
                queueKey = String.valueOf(item.getIndex());
                submitQueue(true);
            } else if (sourceType.equals("iHeartRadio")) {
                if (item.getValue() instanceof IHeartRadioAlbumInfo) {
                    IHeartRadioAlbumInfo album = (IHeartRadioAlbumInfo) item.getValue();
                    org.teleal.cling.support.playqueue.callback.model.QueueItem queue = new org.teleal.cling.support.playqueue.callback.model.QueueItem(
                            finalQueueKey, "iHeartRadio", album.presetSearchUrl);
                    // The queue carries the iHeartRadio user name stored for the current device.
                    queue.userName = NIHeartRadioManager.getInstance().getUserInfo(WAApplication.instance.tempDevice.uuid).name;
                    queueXml = org.teleal.cling.support.playqueue.callback.a.AlarmQueueContextBuilder.buildIHeartRadioQueueContext(queue);
                    submitQueue(false);
                }
            } else if (sourceType.equals("TuneIn")) {
                if (item.getValue() != null && item.getValue() instanceof ArrayList<?>) {
                    List list = (List) item.getValue();
                    SourceItemBase sourceItem = new SourceItemBase();
                    // TuneIn builds a custom radio list named by queueKey, with its search URL
                    // taken from the item's artist field.
                    sourceItem.Name = queueKey;
                    sourceItem.Source = "TuneIn";
                    sourceItem.SearchUrl = item.getArtist();
                    sourceItem.isRadio = true;
                    sourceItem.bCustomList = true;

                    queueXml = QueueContextBuilder.buildQueueContext(sourceItem, list, 0);
                    submitQueue(false);
                }
            } else if (sourceType.equals("Qingtingfm")) {
                if (item.getValue() != null && item.getValue() instanceof TrackList) {
                    TrackList array = (TrackList) item.getValue();
                    // The TrackList's own SourceItemBase is renamed in place and marked as a
                    // custom list before the context is built.
                    SourceItemBase sItem = array.sourceItem;
                    sItem.Name = queueKey;
                    sItem.bCustomList = true;

                    queueXml = QueueContextBuilder.buildQueueContext(sItem, array.items, 0);
                    submitQueue(false);
                }
            } else if (sourceType.equals("Douban")) {
                // Douban sends the alarm without creating a queue, using the item's title as
                // context and PlayQueue as method.
                queueXml = null;
                queueKey = item.getTitle();
                submitQueue(false);
            } else if (sourceType.equals("Rhapsody")) {
                if (item.getValue() != null && item.getValue() instanceof org.teleal.cling.support.playqueue.callback.model.QueueItem) {
                    // Rhapsody and Tidal reuse the QueueItem held by the item, overwriting its
                    // name, source and user name in place.
                    org.teleal.cling.support.playqueue.callback.model.QueueItem queue = (org.teleal.cling.support.playqueue.callback.model.QueueItem) item.getValue();
                    queue.queueName = finalQueueKey;
                    queue.source = "Rhapsody";
                    queue.userName = AccountProvider.getInstance().getUserInfo(WAApplication.instance.tempDevice.uuid, "Rhapsody").username;

                    queueXml = org.teleal.cling.support.playqueue.callback.a.AlarmQueueContextBuilder.buildRhapsodyQueueContext(queue, null);
                    submitQueue(false);
                }
            } else if (sourceType.equalsIgnoreCase("Tidal")) {
                if (item.getValue() != null && item.getValue() instanceof org.teleal.cling.support.playqueue.callback.model.QueueItem) {
                    org.teleal.cling.support.playqueue.callback.model.QueueItem queue = (org.teleal.cling.support.playqueue.callback.model.QueueItem) item.getValue();
                    queue.queueName = finalQueueKey;
                    queue.source = "Tidal";
                    queue.userName = TidalSessionStore.getInstance().loadUserInfo(WAApplication.instance.tempDevice.uuid).username;

                    queueXml = org.teleal.cling.support.playqueue.callback.a.AlarmQueueContextBuilder.buildTidalQueueContext(queue, null);
                    submitQueue(false);
                } else if (item.getValue() != null && item.getValue() instanceof TrackList) {
                    TrackList array = (TrackList) item.getValue();
                    SourceItemBase sItem = array.sourceItem;

                    org.teleal.cling.support.playqueue.callback.model.QueueItem queue = new org.teleal.cling.support.playqueue.callback.model.QueueItem();
                    queue.searchUrl = sItem.SearchUrl;
                    queue.queueName = finalQueueKey;
                    queue.source = "Tidal";
                    queue.userName = TidalSessionStore.getInstance().loadUserInfo(WAApplication.instance.tempDevice.uuid).username;

                    queueXml = org.teleal.cling.support.playqueue.callback.a.AlarmQueueContextBuilder.buildTidalQueueContext(queue, array.items);
                    submitQueue(false);
                }
            } else if (sourceType.equalsIgnoreCase("Ximalaya")) {
                if (item.getValue() != null && item.getValue() instanceof TrackList) {
                    TrackList array = (TrackList) item.getValue();
                    SourceItemBase sItem = array.sourceItem;
                    sItem.Name = queueKey;
                    sItem.bCustomList = true;

                    queueXml = QueueContextBuilder.buildQueueContext(sItem, array.items, 0);
                    submitQueue(false);
                }
            }
        } else {
            // No source chosen: a short context is treated as a preset key.
            submitQueue(queueKey != null && queueKey.length() <= 2);
        }

    }

    /**
     * Submit the current queue, get callback to continue process
     *
     * @param isPresetKey is the queueName represents a preset track key?
     */
    private void submitQueue(final boolean isPresetKey) {
        final DlnaService service = AlarmSettingMainActivity.getDeviceService();
        final String text = setFailText;
        // The 12-second timeout only hides the loading indicator. The success and failure paths
        // after it cancel it as well.
        handler.postDelayed(timeoutTask, 12000);
        WAApplication.instance.showLoading(getActivity(), true, null);
        try {
            // Without queueXml the alarm is sent at once. Otherwise the queue is created first and
            // the alarm is sent from its success callback with isPresetKey forced to false.
            if (queueXml == null) {
                saveAlarm(service, baseKey, queueKey, isPresetKey, text);
            } else {
                createQueueThenSave(service, queueXml, baseKey, queueKey, text);
            }
        } catch (Exception e) {
            WAApplication.instance.showToast(getActivity(), true, setFailText);
            WAApplication.instance.showLoading(getActivity(), false, null);
            FragmentNavigator.goBack(getActivity());
            // Notify observers that the alarm list changed.
            AlbumInfoObservable.getInstance().alarmMainChanged();
        }

    }

    private void createQueueThenSave(final DlnaService service, String queueContext,
            final String name, final String key, final String failText) {
        // On failure the alarm is not sent and the page stays open, so the user can tap Done
        // again.
        service.createQueue(queueContext, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                saveAlarm(service, name, key, false, failText);
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showToast(null, true, failText);
                handler.removeCallbacks(timeoutTask);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Recreates a previously cached queue on the device. The result is only logged, so a failure
     * here doesn't change the alarm flow.
     */
    private void makeDlnaBackupQueue(final DlnaService service, String queueContext, final String baseKey){
        service.createQueue(queueContext, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                AppLog.instance.log("MUZO-UI", "makeDlnaBackUpQueue success ");
            }

            @Override
            public void onFailure(Throwable error) {
                AppLog.instance.log("MUZO-UI", "makeDlnaBackUpQueue failure ");
            }
        });
    }

    /**
     * context becomes the alarm name and key the alarm context.
     */
    private void saveAlarm(final DlnaService service, final String context, String key, boolean isPresetKey, final String text) {
        final AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setName(context);
        if (isPresetKey) {
            alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayKeyMap);
        } else {
            alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayQueue);
        }
        int progress = volumeSeek.getProgress();
        // A volume of 0 is sent as 50.
        AppLog.instance.log("MUZO-UI", "ALARM Progress: " + progress);
        alarmInfo.setVolume(progress == 0 ? 50 : progress);
        alarmInfo.setEnable(AlarmInfo.AlarmEnable.Enable);
        alarmInfo.setContext(key);
        AlarmDays alarmDay = activity.getAlarmItem();
        // Any repeat other than once is sent as EveryDay, with the actual days passed through
        // setDaysSpecial.
        if (alarmDay.isOnce()) {
            alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.Once);
        } else {
            alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
        }
        alarmInfo.setDaysSpecial(alarmDay.getSelectedDays());
        // deviceTime is always filled at this point, because submitAlarm is only reached from the
        // success callback of the device property read.
        String utcTime = timeHelper.toUtcTime(WAApplication.instance,deviceTime);
        AppLog.instance.log("MUZO-UI", "ALARM sendTime: " + utcTime);
        alarmInfo.setUTCTime(utcTime);

        if (service != null) {
            service.setAlarm(alarmInfo, new ServiceCallback() {
                @Override
                public void onSuccess(Map map) {
                    handler.removeCallbacks(timeoutTask);
                    // After success, and also after failure, the queue cached under appName by
                    // loadAlarm is recreated on the device.
                    String queueContext = WAApplication.settingsMap.get(WAApplication.appName);
                    AppLog.instance.log("MUZO-UI", "Alarm save " + WAApplication.appName);
                    makeDlnaBackupQueue(service, queueContext, "");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String msg = SkinHelper.lookupString("alarm_Successfully_Set");
                    WAApplication.instance.showToast(getActivity(), true, msg);
                    FragmentNavigator.goBack(getActivity());
                    // Notify observers that the alarm list changed.
                    AlbumInfoObservable.getInstance().alarmMainChanged();
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    String queueContext = WAApplication.settingsMap.get(WAApplication.appName);
                    makeDlnaBackupQueue(service, queueContext, "");
                    handler.removeCallbacks(timeoutTask);
                    WAApplication.instance.showToast(getActivity(), true, text);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // The failure path also leaves the page, but unlike success it doesn't notify
                    // alarm list observers.
                    FragmentNavigator.goBack(getActivity());
                }
            });
        } else {
            // If service is unavailable
            handler.removeCallbacks(timeoutTask);
            // Without a service the page stays open, and the timeout and loading indicator are
            // cleared.
            WAApplication.instance.showToast(getActivity(), true, text);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    // Hides the loading indicator if saving takes too long.
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // Only AlbumInfoMessage payloads are handled. java.util.Observable calls update on the
        // thread that sent the notification.
        if (data instanceof AlbumInfoMessage) {
            handleAlbumMessage((AlbumInfoMessage) data);
        }
    }

    private void handleAlbumMessage(AlbumInfoMessage message) {
        if (rootView == null) {
            return;
        }
        // AlarmDays messages refresh the repeat text from the activity's state rather than the
        // message. ListItem messages show the chosen title, posted through handler so the text is
        // set on its looper thread.
        if (message.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
            final Object value = message.getData();
            if (value != null) {
                if (value instanceof AlarmDays) {
                    if (rateText != null) {
                        AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
                        rateText.setText(describeRepeat(activity.getAlarmItem()));
                    }
                } else if (value instanceof ListItem) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ListItem item = (ListItem) value;
                            musicText.setText(PresetDialog.getDisplayName(item.getTitle()));
                        }
                    });
                }
            }
        }
    }

    /**
     * Selects the hour column and sets hourPicker to match. In 12-hour mode it also picks AM for 0
     * to 11 and PM for 12 to 23, so hour 19 selects index 6 ("7") and PM.
     */
    private void setHour(String hour) {
        int value = Integer.valueOf(hour);
        int index = toDisplayHour(value);
        hourScroll.setSelected(index);
        if (use24Hour) {
            // 24-hour mode keeps the string as given, such as "07", which saveSelectedTime parses
            // back to 7.
            hourPicker = new ItemPicker(String.valueOf(hour));
        } else {
            hourPicker = createHourPicker(value);
            if (value >= 12) {
                setPeriod(1);
            } else {
                setPeriod(0);
            }
        }
    }

    // Converts an hour of day to the hour picker's index.
    private int toDisplayHour(int hour) {
        // In 12-hour mode the list holds 1..12 at indices 0..11. So 0 and 12 both map to 11
        // ("12"), 13 maps to 0 ("1") and 5 maps to 4 ("5"). In 24-hour mode the hour is the index.
        int value = hour;
        if (!use24Hour) {
            if (value >= 12) {
                if (value == 12) {
                    value = 11;
                } else {
                    value = value - 12 - 1;
                }
            } else {
                if (value == 0) {
                    value = 11;
                } else {
                    value = value - 1;
                }
            }
        }
        return value;
    }

    /**
     * Gives the 12-hour label: 0 and 12 become "12", 13 becomes "1" and 9 stays "9".
     */
    private ItemPicker createHourPicker(int hour) {
        String value;
        if (hour >= 12) {
            if (hour == 12)
                value = "12";
            else
                value = String.valueOf(hour - 12);
        } else {
            if (hour == 0)
                value = "12";
            else
                value = String.valueOf(hour);
        }
        return new ItemPicker(value);
    }

    private void setMinute(String minute) {
        int value = Integer.valueOf(minute);
        // The minute value is the index, so "5" selects index 5. The picker text is padded to
        // "05", matching the list entry.
        minuteScroll.setSelected(value);
        // Make sure minutes is always two digits.
        minutePicker = new ItemPicker(String.format("%2s", minute).replace(" ", "0"));
    }

    /**
     * Index 0 is AM and index 1 is PM, matching buildPeriodList.
     */
    private void setPeriod(int index) {
        periodScroll.setSelected(index);
        String value = index == 0 ? amText : pmText;
        periodPicker = new ItemPicker(value);
    }
}
