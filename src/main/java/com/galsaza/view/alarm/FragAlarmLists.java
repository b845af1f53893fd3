/*
 * Shows the alarms stored on the current speaker as a list, and lets the user open one for editing
 * or start a new one. onCreateView inflates or reuses the root view, then runs initView, bindSlots
 * and initUtils in that order; the later two use the views and adapter that initView creates.
 * initUtils shows a loading indicator and asks the device service for the alarm list; the reply is
 * posted through the handler, which replaces the adapter's data and recolors the add button. The
 * fragment observes AlbumInfoObservable from onCreate to onDestroy and reloads on an alarm-changed
 * message.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.alarm.adapter.AlarmListAdapter;
import com.galsaza.view.alarm.bean.AlarmDays;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class FragAlarmLists extends FragTabAlarmBase implements Observer {
    private AlarmListAdapter alarmAdapter;
    private View rootView;
    private ListView alarmListView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private Button moreButton;
    private TextView noAlarmText;
    private ImageView alarmIcon;
    private TextView titleView;
    private List<AlarmInfo> alarms;
    private Button backButton;

    /**
     * The four names an alarm can take; findFreeClockName gives a new alarm the first one not in
     * use, and the add button opens the settings page only while fewer than four alarms are
     * listed.
     */
    private String[] clockNames = {"clock_1", "clock_2", "clock_3", "clock_4"};
    RelativeLayout headerLayout;
    RelativeLayout alarmSettingLayout;
    /**
     * Created on the thread that constructs the fragment; the service reply and the delayed hide
     * of the loading indicator run through it, and the adapter is given it too.
     */
    Handler handler = new Handler();
    /**
     * Stays false until onResume reads the system setting; both the adapter and each settings page
     * opened from here get this value.
     */
    private boolean is24Hour = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy ties notifications to the whole fragment
        // life, so loadAlarms can also run while the view is not on screen.
        AlbumInfoObservable.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation; a reused one is detached from its old
        // parent first, because a view that still has a parent cannot be added to another
        // container.
        if (rootView == null) {
            // Inflated without a parent, so the container's layout parameters are not applied to
            // the root.
            rootView = inflater.inflate(R.layout.set_alarm_main, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        noAlarmText = (TextView) rootView.findViewById(R.id.tv_alarm_none);
        alarmListView = (ListView) rootView.findViewById(R.id.listview_all_alarm);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        alarmIcon = (ImageView) rootView.findViewById(R.id.iv_alarm);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        // An empty list backs the adapter until loadAlarms replaces it; this runs on every
        // onCreateView, so a reused root view still gets a new adapter.
        alarms = new ArrayList<AlarmInfo>();
        alarmAdapter = new AlarmListAdapter(getActivity(), handler);
        alarmAdapter.setAlarms(alarms);
        alarmListView.setAdapter(alarmAdapter);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.line_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_alarm_empty);
        // The tip is built from HTML, with an image getter from HtmlTips for any image tags it
        // holds.
        emptyText.setText(Html.fromHtml(HtmlTips.getAlarmTip(), HtmlTips.createDrawableImageGetter(getActivity()), null));
        noAlarmText.setText(SkinHelper.lookupString("alarm_You_haven_t_set_up_any_alarms_yet"));
        titleView.setText(SkinHelper.lookupString("alarm_Alarm_Clock").toUpperCase());
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.vheader);
        alarmSettingLayout = (RelativeLayout) rootView.findViewById(R.id.set_alarm_linerlayout);
        // The list shows emptyLayout on its own when the adapter has no items; loadAlarms also
        // sets that layout's visibility directly.
        alarmListView.setEmptyView(emptyLayout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the tab closes any open item; the null check covers calls that come before
        // initView has created the adapter.
        if (!isVisibleToUser) {
            if (alarmAdapter != null)
                alarmAdapter.closeOpenItems();
        }
    }

    @Override
    public void onPause() {
        if (alarmAdapter != null)
            alarmAdapter.closeOpenItems();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AlbumInfoObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void bindSlots() {
        // Touches on the page outside the list close open items and are consumed by returning
        // true.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                alarmAdapter.closeOpenItems();
                return true;
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alarmAdapter.closeOpenItems();
                // Adding works only below four alarms. The shared state in the activity is reset,
                // its volume is preset from the current device's DLNA volume, or 50 with no
                // device, and its pending value becomes the first free clock name.
                if (alarmAdapter.getCount() < 4) {
                    FragAlarmSetting setting = new FragAlarmSetting();
                    setting.setEditMode(false);
                    setting.setUse24Hour(is24Hour);
                    // The host must be AlarmSettingMainActivity, whose shared alarm state is
                    // prepared here before the settings page is shown.
                    AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
                    activity.reset();
                    DeviceItem current = WAApplication.instance.tempDevice;
                    int currentVolume = 50;
                    if (current != null) {
                        currentVolume = current.devInfoExt.getDlnaCurrentVolume();
                    }
                    activity.getAlarmInfo().setVolume(currentVolume);
                    activity.setPendingValue(findFreeClockName(alarmAdapter.getAlarms()));
                    FragmentNavigator.showFragment(activity, R.id.vfrag, setting, true);
                }
            }
        });
        // This listener returns false, so touches on the list still turn into item clicks and
        // scrolling.
        alarmListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                alarmAdapter.closeOpenItems();
                return false;
            }
        });
        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While an item is open, a tap only closes it; otherwise the tapped alarm opens in
                // edit mode.
                if (alarmAdapter.hasOpenItem()) {
                    alarmAdapter.closeOpenItems();
                } else {
                    AlarmInfo clicked = alarmAdapter.getAlarms().get(position);
                    AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
                    // The settings page works on the copy from deepCopy, not on the object held in
                    // the adapter's list; the pending value is the alarm's existing name, so it
                    // keeps its clock slot.
                    AlarmInfo newClicked = clicked.deepCopy();
                    activity.setAlarmInfo(newClicked);
                    AlarmDays days = new AlarmDays();
                    days.setDaysSpecial(clicked.getDaysSpecial());
                    activity.setAlarmItem(days);
                    activity.setPendingValue(newClicked.getName());
                    FragAlarmSetting setting = new FragAlarmSetting();
                    setting.setEditMode(true);
                    setting.setUse24Hour(is24Hour);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, setting, true);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity rather than popping a fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void initUtils() {
        applyTheme();
        // Each path in loadAlarms ends in hideLoadingDelayed, which clears this indicator.
        WAApplication.instance.showLoading(getActivity(), true, null);
        loadAlarms();
    }

    private void applyTheme() {
        // The add icon gets a pressed-state color list: normal color at rest, accent color while
        // pressed.
        Drawable tp = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add));
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.normalColor, ThemeColors.accentColor);
        tp = SkinHelper.tintDrawableWithList(tp, csl);
        if (null != tp && null != moreButton) {
            moreButton.setBackground(tp);
        }

        Drawable alarmIconDrawable = WAApplication.instance.getResources().getDrawable(
                R.drawable.devicemanage_alarmsetting_001_an);
        alarmIconDrawable = SkinHelper.tintDrawable(WAApplication.instance, alarmIconDrawable, ThemeColors.accentColor);
        if (null != alarmIcon && null != alarmIconDrawable) {
            alarmIcon.setImageDrawable(alarmIconDrawable);
        }

        if (null != noAlarmText) {
            noAlarmText.setTextColor(ThemeColors.textColor);
        }

    }

    private void loadAlarms() {
        // Without a device service no request is made and only the indicator is hidden.
        DlnaService d = AlarmSettingMainActivity.getDeviceService();
        if (null != d) {
            d.getAlarmList(new ServiceCallback() {

                @Override
                public void onSuccess(Map obj) {
                    try {
                        // The list arrives under the key AlarmContext; if reading it throws, the
                        // exception is printed and the indicator is still hidden below.
                        final List<AlarmInfo> alarms = (List<AlarmInfo>) obj.get("AlarmContext");
                        // Posted through the handler so the views change on the handler's thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                alarmAdapter.setAlarms(alarms);

                                // A null list is passed to the adapter as it is and shows the
                                // empty layout.
                                if (alarms == null || alarms.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }

                                // For example, with four alarms the button is disabled and both
                                // colors are the accent color, so the icon no longer changes when
                                // pressed; with three it is enabled with normal and accent colors.
                                boolean alarmEnable = alarmAdapter.getCount() < 4;
                                moreButton.setEnabled(alarmEnable);
                                int normal = ThemeColors.normalColor;
                                int pressed = ThemeColors.accentColor;
                                if (!alarmEnable) {
                                    normal = pressed;
                                }
                                Drawable tp = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(
                                        R.drawable.select_icon_mymusic_edit_add));
                                ColorStateList csl = SkinHelper.createPressedColorList(normal, pressed);
                                tp = SkinHelper.tintDrawableWithList(tp, csl);
                                if (null != tp && null != moreButton) {
                                    moreButton.setBackground(tp);
                                }
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideLoadingDelayed();
                }

                @Override
                public void onFailure(Throwable error) {
                    hideLoadingDelayed();
                }
            });
        } else {
            hideLoadingDelayed();
        }
    }

    private void hideLoadingDelayed() {
        // The indicator is cleared 500 ms after the reply or failure, not at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 500);

    }

    /**
     * Checks the names in order and returns the first that no alarm uses; with clock_1 and clock_2
     * taken it returns clock_3, and with all four taken it falls back to clock_1.
     */
    private String findFreeClockName(List<AlarmInfo> alarms) {
        String name = clockNames[0];

        for (String tmp : clockNames) {
            boolean used = false;
            for (AlarmInfo info : alarms) {
                if (info.getName().equals(tmp)) {
                    used = true;
                    break;
                }
            }

            if (!used) {
                name = tmp;
                break;
            }
        }
        return name;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data that is not an AlbumInfoMessage is ignored.
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            handleAlbumMessage(msg);
        }
    }

    private void handleAlbumMessage(AlbumInfoMessage msg) {
        // Only the alarm-changed type reloads the list; these reloads do not show the loading
        // indicator.
        if (msg.getType() == MessageAlbumType.TYPE_ALARM_MAIN_CHANGED) {
            loadAlarms();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a change to the system time format made while away shows on
        // return.
        is24Hour = is24HourFormat();
        if (null != alarmAdapter) {
            alarmAdapter.setUse24Hour(is24Hour);
            alarmAdapter.notifyDataSetChanged();
        }
    }

    private boolean is24HourFormat() {
        boolean is24 = false;
        // The TIME_12_24 setting can hold 12, 24 or nothing; anything but 24, null included, means
        // 12-hour display.
        String timeType = Settings.System.getString(getActivity().getContentResolver(), android.provider.Settings.System.TIME_12_24);
        if ("24".equals(timeType)) {
            is24 = true;
        }
        return is24;
    }
}
