/*
 * Shows the alarm list for the device held in WAApplication.instance.tempDevice and keeps it
 * current while the page is resumed. A load runs as a chain: refreshAlarms sends a request through
 * DeviceCommands, and queryCallback passes the reply body to loadAlarms. loadAlarms fetches the
 * device property, hides the loading dialog and hands the body to applyAlarms for parsing.
 * applyAlarms then asks the DLNA service for the "ActionQueue" queue, and only when that reply
 * holds "QueueContext" does a message to handler make updateAlarmView redraw. Each onResume, and
 * each AlexaAlarmItem posted on the EventBus while resumed, starts the chain again; onPause drops
 * queued handler messages and unregisters.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlexaAlarmAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.AlarmParser;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.TimeFormatter;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragAlexaAlarmsHome extends FragAlexaAlarmBase {
    TextView titleView;
    Button backButton;
    Button moreButton;
    LinearLayout infoLayout;
    TextView alarmLabel;
    TextView timeView;

    EmptyRecyclerView alarmList;
    AlexaAlarmAdapter alarmAdapter;

    DeviceItem deviceItem;
    /**
     * Both start as empty objects so initView can give the adapter a non-null list before any
     * reply arrives. applyAlarms replaces both references with parsed data, so the adapter sees
     * new items only when updateAlarmView or applySourceNames calls setItems again.
     */
    AlexaAlarmItem alarmItem = new AlexaAlarmItem();
    List<AlarmStatusInfoItem> statusItems = new ArrayList<>();

    private View emptyView;
    private TextView emptyTextView;
    private TextView noAlarmText;
    private ImageView alarmIcon;

    /**
     * Delivered on the main thread. The payload is ignored and the list is fetched again from the
     * device, so any posted AlexaAlarmItem acts as a refresh signal; it only arrives between
     * onResume and onPause, while this fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlarmEventMessage(AlexaAlarmItem alarmResult)
    {
        refreshAlarms();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation, view lookup, listener binding and
        // icon tinting run only the first time; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_alarms_page, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause pairs each resume with exactly one
        // registration; refreshAlarms then reloads the list on every return to the page.
        EventBus.getDefault().register(this);
        refreshAlarms();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops update messages already queued, so a pending updateAlarmView does not run once the
        // page has left the foreground.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // Without a device in tempDevice no view is looked up and no field is set; otherwise the
        // device read here is the one every later request in this class uses.
        if (WAApplication.instance.tempDevice == null)
            return;

        deviceItem = WAApplication.instance.tempDevice;

        infoLayout = (LinearLayout) rootView.findViewById(R.id.alarm_item_info_layout);
        alarmLabel = (TextView) rootView.findViewById(R.id.id_alarm_label);
        timeView = (TextView) rootView.findViewById(R.id.id_alarm_time);
        alarmList = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        emptyView = rootView.findViewById(R.id.id_empty_view);
        alarmIcon = (ImageView) rootView.findViewById(R.id.iv_alarm);
        noAlarmText = (TextView) rootView.findViewById(R.id.tv_alarm_none);
        emptyTextView = (TextView) rootView.findViewById(R.id.tv_alarm_empty);
        // The empty-state tip is HTML whose images are resolved by HtmlTips' image getter; it
        // starts hidden, and alarmList.setEmptyView below decides when emptyView is shown.
        emptyTextView.setText(Html.fromHtml(HtmlTips.getAlarmTip(), HtmlTips.createDrawableImageGetter(getActivity()), null));
        emptyTextView.setVisibility(View.GONE);
        noAlarmText.setText(SkinHelper.lookupString("alarm_You_haven_t_set_up_any_alarms_yet"));

        titleView.setText(SkinHelper.lookupString("devicelist_Alarm_Clock").toUpperCase());
        alarmLabel.setText("Time");

        infoLayout.setVisibility(View.GONE);

        initPageView(rootView);

        moreButton.setVisibility(View.VISIBLE);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        alarmList.setLayoutManager(llm);
        alarmAdapter = new AlexaAlarmAdapter(getActivity());
        moreButton.setVisibility(View.GONE);
        alarmAdapter.setItems(statusItems);
        alarmList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        alarmList.setAdapter(alarmAdapter);
        alarmList.setEmptyView(emptyView);
        // The loading dialog opened here is closed by the failure path of queryCallback or by
        // either outcome of the property fetch in loadAlarms.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));
    }

    private void refreshAlarms()
    {
        DeviceCommands.sendSlaveAwareRequest(deviceItem, queryCallback);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSourceList();
            }
        });

        alarmAdapter.setOnItemClickListener(new AlexaAlarmAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
    }

    private void openSourceList() {
        FragAlarmSourceList fragAlarmSourceList = new FragAlarmSourceList();
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragAlarmSourceList, true);
    }

    @Override
    public void initUtils() {
        applyIcons();
    }

    private void applyIcons() {
        Drawable editDraw = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add);
        // Tinted with a pressed/normal color list from the theme; a null result leaves the
        // button's background as it was.
        Drawable tintedDraw = SkinHelper.tintDrawableWithList(SkinHelper.mutateDrawable(editDraw),
                SkinHelper.createPressedColorList(ThemeColors.pressedColor, ThemeColors.normalColor));
        if (tintedDraw != null && moreButton != null) {
            moreButton.setBackground(tintedDraw);
        }

        Drawable who = WAApplication.appResources.getDrawable(R.drawable.devicemanage_alarmsetting_001_an);
        Drawable tinted = SkinHelper.tintDrawable(WAApplication.instance, who, ThemeColors.normalColor);
        if (alarmIcon != null && tinted != null) {
            alarmIcon.setImageDrawable(tinted);
        }
    }

    private EmptyResultCallback queryCallback = new EmptyResultCallback() {
        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            // Only an HttpResponse result is passed on; its raw body is logged and then parsed
            // later in applyAlarms.
            if ((result != null) && (result instanceof HttpResponse)) {
                HttpResponse resHttp = (HttpResponse) result;
                AppLog.logger.log("DEVICE-OPRATION", "get alexa alarm response: " + resHttp.body);
                loadAlarms(resHttp.body);
            }
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            WAApplication.instance.showLoading(getActivity(), false, null);
            AppLog.logger.log("DEVICE-OPRATION", "get alexa alarm Exception: " + e.getMessage());
        }
    };

    private void loadAlarms(final String body)
    {
        // The property is fetched before parsing, so loading ends only after this second round
        // trip; the captured body is parsed only on success, so a failed fetch leaves the current
        // list unchanged.
        DeviceCommands.fetchPropertyWithCallback(deviceItem, null, new DeviceCommands.PropertyCallback() {
            @Override
            public void onSuccess(String http, DeviceProperty dpt) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                applyAlarms(body, dpt);
            }

            @Override
            public void onFailure(Throwable throwable) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Parses the body into alarmItem and takes its list as statusItems. No view is touched here;
     * the redraw waits for the queue reply in subscribeQueue.
     */
    private void applyAlarms(String body, DeviceProperty dpt) {
        alarmItem = AlarmParser.parseAlarm(body);

        statusItems = alarmItem.getmAlarmsList();

        subscribeQueue();
    }

    private void applySourceNames() {
        // Nothing to label when the list is null or empty; updateAlarmView already handles that
        // case before calling here.
        if (statusItems == null || statusItems.size() <= 0) {
            return;
        }

        if (alarmItem != null) {
            alarmItem.setToneid(6);
        }

        for (int i = 0, count = statusItems.size(); i < count; i++) {
            AlarmStatusInfoItem item1 = statusItems.get(i);
            // Every row gets the same source, taken from the shared TimeFormatter.sourceItem. A
            // missing or blank source writes an empty string, so no earlier source stays on an
            // item.
            if (TimeFormatter.sourceItem != null && !StringUtils.isBlank(TimeFormatter.sourceItem.Source)) {
                item1.setSource(TimeFormatter.sourceItem.Source);
            }
            else {
                item1.setSource("");
            }
        }

        alarmAdapter.setItems(statusItems);
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * 更新 UI
     */
    private void updateAlarmView() {
        // alarmAdapter is null only when initView returned early for lack of a device.
        if (alarmAdapter == null)
            return;

        // An empty result still pushes the new list to the adapter so old rows disappear and the
        // empty view can show.
        if (statusItems == null || statusItems.size() == 0) {
            infoLayout.setVisibility(View.GONE);
            alarmAdapter.setItems(statusItems);
            alarmAdapter.notifyDataSetChanged();
            return;
        }
        // 更新最近一个闹铃
        AlarmStatusInfoItem item = statusItems.get(0);
        showAlarm(item);
        applySourceNames();
    }

    private void showAlarm(AlarmStatusInfoItem item) {
        if (item == null)
            return;

        infoLayout.setVisibility(View.VISIBLE);

        // Prefers the local time string and falls back to the raw time when it is blank.
        String localTime = item.getLocalTime();
        if (StringUtils.isBlank(localTime))
            localTime = item.getTime();

        timeView.setText(localTime);
    }

    private void subscribeQueue() {
        // With no service registered for the device's uuid, no request is made and nothing is
        // redrawn; the parsed data waits for the next refresh.
        DlnaService ds = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
        if (ds != null) {
            ds.requestQueue("ActionQueue", new ServiceCallback() {
                @Override
                public void onSuccess(Map persist) {
                    // Only a reply carrying QueueContext triggers the redraw. The hop through
                    // handler runs updateAlarmView on the thread whose looper the handler was
                    // created on, not on the callback's thread.
                    if ((persist != null) && (persist.containsKey("QueueContext"))) {
                        AppLog.logger.log("MUZO-UI", "browse presstype queue: " + persist.get("QueueContext"));

                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    AppLog.logger.log("MUZO-UI", "alexa alarm browse queue exception: " + e.getMessage());
                }
            });
        }
    }

    // Message 1: the queue has been browsed, refresh the alarm views
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            if (msg.what == 1) {
                updateAlarmView();
            }
        }
    };
}
