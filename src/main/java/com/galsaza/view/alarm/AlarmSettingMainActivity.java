/*
 * Hosts the alarm-setting pages and holds the state they share while one alarm is edited: the
 * alarm context (a ListItem), the repeat days, the AlarmInfo and a pending string value, all
 * reached through getters and setters. The first page is the Alexa alarms home when
 * AppConfig.alexaEnabled is set, otherwise FragAlarmLists. The activity observes
 * AlbumInfoObservable from onCreate to onDestroy, and messages of type TYPE_ALARM_CONTEXT_CHANGED
 * whose data is a ListItem become the current alarm context. reset returns all four pieces of
 * state to their starting values.
 */
package com.galsaza.view.alarm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.view.alarm.bean.AlarmDays;
import com.galsaza.view.pagesdevconfig.alexa_alarm.view.FragAlexaAlarmsHome;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class AlarmSettingMainActivity extends FragmentActivity implements
        Observer {

    private ListItem alarmContext = null;
    AlarmDays alarmItem = new AlarmDays();

    private AlarmInfo alarmInfo = new AlarmInfo();

    private String pendingValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_alarm_activity);
        showInitialFragment();
        initViews();
        initData();

        // listen for selections
        AlbumInfoObservable.getInstance().addObserver(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observable is a singleton that keeps its observers, so without this it would keep
        // calling a destroyed activity.
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    public void showInitialFragment() {

        if (AppConfig.alexaEnabled) {
            FragmentNavigator.replaceFragment(this, R.id.vfrag,
                    new FragAlexaAlarmsHome(), false);
        } else {
            FragmentNavigator.replaceFragment(this, R.id.vfrag,
                    new FragAlarmLists(), false);
        }

    }

    public void initViews() {

    }

    public void initData() {

    }

    public void setAlarmContext(ListItem i) {
        alarmContext = i;
    }

    public ListItem getAlarmContext() {
        return alarmContext;
    }

    public void setAlarmItem(AlarmDays item) {
        alarmItem = item;
    }

    public AlarmDays getAlarmItem() {
        return alarmItem;
    }

    public AlarmInfo getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(final AlarmInfo alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public void setPendingValue(final String pendingValue) {
        this.pendingValue = pendingValue;

    }

    public String getPendingValue() {
        return pendingValue;
    }

    /**
     * The days object is cleared in place, so anyone holding it sees it emptied; the context,
     * AlarmInfo and pending value are replaced or nulled.
     */
    public void reset() {
        alarmItem.clear();
        setAlarmContext(null);
        alarmInfo = new AlarmInfo();
        pendingValue = null;
    }

    /**
     * Looks up the service of the app's current tempDevice by its uuid; returns null when there is
     * no current device or no service is registered under that uuid.
     */
    public static DlnaService getDeviceService() {
        DlnaService s = null;
        DeviceItem d = WAApplication.instance.tempDevice;
        if (d != null) {
            s = DlnaServiceManager.getInstance().getService(d.uuid);
            if (s != null) {
                return s;
            }
        }

        return null;
    }

    @Override
    public void update(final Observable observable, final Object data) {
        if (data instanceof AlbumInfoMessage) {
            final AlbumInfoMessage msg = (AlbumInfoMessage) data;
            if (msg.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
                final Object o = msg.getData();
                // A null payload or one that is not a ListItem is ignored, leaving the stored
                // context as it was.
                if (o != null && (o instanceof ListItem)) {
                    setAlarmContext((ListItem) o);
                }
            }

        }
    }
}
