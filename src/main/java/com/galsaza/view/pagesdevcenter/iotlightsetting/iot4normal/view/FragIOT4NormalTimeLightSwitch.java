/*
 * Fragment that lets the user schedule the light held in WAApplication.instance.tempDevice to turn
 * off and on, and sends that schedule to the device over its TcpClient. The list holds four rows,
 * built in order by buildItems: turn-off time (type 0), turn-off repeat (type 1), turn-on time
 * (type 2) and turn-on repeat (type 3). On each onCreateView, initView builds the items and
 * adapter, bindSlots wires the buttons and row callbacks, and initUtils applies the theme. While
 * resumed, the fragment is registered on EventBus, and its two subscribers rewrite rows of the
 * shared items list. The Done button calls sendSchedule, which turns each repeat row into a
 * schedule or end command.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.uart.net.TcpClient;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.TimeSelectDialog;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalEventMessage;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalRateItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeLightSwitchItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalWeekdayItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type codes 0 to 3 tie the rows together: the check helpers, the event handlers and the
 * command builders all match rows by getType() rather than by list position.
 */
public class FragIOT4NormalTimeLightSwitch extends FragTabBackBase {

    private View headerView;
    private Button doneButton;
    private TextView titleView;
    private Button backButton;

    private RecyclerView recyclerView;
    private IOT4NormalTimeLightSwitchAdapter adapter;
    /**
     * Built by buildItems and handed to the adapter as the same list object, so edits made by the
     * event handlers and the dialog callbacks show up after a notifyDataSetChanged.
     */
    private List<IOT4NormalTimeLightSwitchItem> items;

    /**
     * Read from WAApplication.instance.tempDevice in initView; each send method returns without
     * sending when it is null.
     */
    private DeviceItem deviceItem;

    /**
     * Used only to delay hiding the loading indicator and popping the page after Done is pressed.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // cview is kept across view recreation; a reused view is removed from its old parent
        // first, because a View can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_iot4normal_time_light_switch, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }

        // initView runs on every onCreateView and buildItems resets the rows to their defaults, so
        // edits that were never sent are lost when the view is recreated.
        initView();
        if (deviceItem != null) {
            bindSlots();
        }
        initUtils();

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so events posted while the page is paused
        // are not delivered to either subscriber.
        EventBus.getDefault().register(this);

        // Asks the device for its status each time the page resumes; this class has no code that
        // reads a reply.
        sendLightSwitchState();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {

        // With no temp device, every view field stays null. onCreateView then skips bindSlots,
        // so this early return only stops the view setup.
        deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem == null) {
            return;
        }

        headerView = cview.findViewById(R.id.vheader);
        doneButton = (Button) cview.findViewById(R.id.btn_done);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);

        recyclerView = (RecyclerView) cview.findViewById(R.id.recycle_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new IOT4NormalTimeLightSwitchAdapter(getActivity());
        // buildItems fills the field items, and the adapter receives that same list.
        adapter.setItems(buildItems());
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        // Both texts are looked up by key in the skin's string table.
        String scheduling = SkinHelper.lookupString("iot_Scheduling");
        titleView.setText(scheduling);

        String done = SkinHelper.lookupString("iot_Done");
        doneButton.setText(done);
    }

    /**
     * Every send method resolves the connection through the same chain (device uuid, then
     * DlnaService, then TcpClient) and returns silently if any link is missing.
     */
    private void sendLightSwitchState() {
        if (deviceItem == null) {
            return;
        }

        DlnaService dlnaService = DlnaServiceManager.getInstance().getDlnaService(deviceItem.uuid);
        if (dlnaService == null) {
            return;
        }
        TcpClient tcpClient = dlnaService.getTcpClient();
        if (tcpClient == null) {
            return;
        }

        tcpClient.send(IOT4NormalCommands.buildGetStatusCommand());
    }

    /**
     * 构建时间/频率设置列表
     */
    private List<IOT4NormalTimeLightSwitchItem> buildItems() {
        // The same list object is cleared and refilled rather than replaced, so the adapter's
        // reference stays valid.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        items.add(turnOffTimeItem());
        items.add(turnOffRateItem());
        items.add(turnOnTimeItem());
        items.add(turnOnRateItem());

        return items;
    }

    @Override
    public void bindSlots() {
        // Done runs sendSchedule and back only pops the page, so leaving with back sends nothing
        // to the device.
        doneButton.setOnClickListener(TimeLightSwitchClickListener.of(this));
        backButton.setOnClickListener(TimeLightActionClickListener.of(this));

        // The shared listener writes each switch change straight into its time row;
        // isTurnOffChecked and isTurnOnChecked read that flag when Done is pressed.
        adapter.setTimeSwitchListener(TimeItemCheckListener.getInstance());
        adapter.setRateListener(new IOT4NormalTimeLightSwitchAdapter.OnRateClickListener() {
            @Override
            public void onRateEdit(IOT4NormalRateItem item) {
                FragIOT4NormalRate rate = new FragIOT4NormalRate();
                // The rate page receives this row object itself, not a copy made here.
                rate.setRateItem(item);
                FragmentNavigator.addFragment(getActivity(), R.id.activity_container, rate, true);
            }

            @Override
            public void onRateTimeClick(final IOT4NormalRateItem item) {

                TimeSelectDialog dlg = new TimeSelectDialog(getActivity()).build();
                if (dlg.isShowing()) dlg.dismiss();
                dlg.setOutsideCancelable(true).setOnTimeSelectedListener(new TimeSelectDialog.OnTimeSelectedListener() {
                    @Override
                    public void onHourSelected(Dialog dlg, String tv) {

                        // Each wheel reports its value as a string and writes it into the row at
                        // once, with no confirm step in this code; Integer.parseInt throws if the
                        // string is not numeric.
                        int hour = Integer.parseInt(tv);
                        item.setHour(hour);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onMinuteSelected(Dialog dlg, String tv) {

                        int mintue = Integer.parseInt(tv);
                        item.setMintue(mintue);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onApmSelected(Dialog dlg, String tv) {

                        item.setApm(tv);
                        adapter.notifyDataSetChanged();
                    }
                });
                dlg.show();
                // The row stores a 12-hour hour, a minute and an AM/PM label, and these are pushed
                // into the dialog only after show().
                dlg.setTime(item.getHour() + "", item.getMintue() + "", item.getApm());
            }
        });
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    private void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        // These null checks matter because initView returns before it finds any view when no
        // device is set.
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }

        if (titleView != null) {
            titleView.setTextColor(ThemeColors.headerTextColor);
        }

        {
            Drawable leftIcon = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
            // The back icon is tinted with a pressed-state list: the header text color normally
            // and the pressed color while touched.
            Drawable leftSelectIcon = SkinHelper.tintDrawableWithList(leftIcon, SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor));
            if (leftSelectIcon != null && backButton != null) {
                backButton.setBackground(leftSelectIcon);
            }
        }

        applyButtonTheme();
    }

    private void applyButtonTheme() {
        int bgColor = ThemeColors.buttonNormalColor;
        // Despite its name, textColor holds the pressed button color and serves as the pressed
        // tint of the background.
        int textColor = ThemeColors.buttonPressedColor;
        Drawable bgDrawable = SkinHelper.getDrawable("shape_iot_login_bg");
        Drawable selDrawable = SkinHelper.tintDrawableWithList(bgDrawable, SkinHelper.createPressedColorList(bgColor, textColor));
        if (doneButton != null && selDrawable != null) {
            doneButton.setBackground(selDrawable);
        }
    }

    /**
     * 判断是否选择了关灯
     */
    private boolean isTurnOffChecked() {
        // Returns the check state of the first time row with type 0, and false when the list is
        // null, empty or has no such row.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                IOT4NormalTimeLightSwitchItem item = items.get(i);
                if (item instanceof IOT4NormalTimeItem) {
                    if (item.getType() == 0) {
                        return ((IOT4NormalTimeItem) item).isChecked();
                    }
                }
            }
        }

        return false;

    }

    /**
     * 判断是否选择了开灯
     */
    private boolean isTurnOnChecked() {
        // Same lookup as isTurnOffChecked, but for the type 2 turn-on time row.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                IOT4NormalTimeLightSwitchItem item = items.get(i);
                if (item instanceof IOT4NormalTimeItem) {
                    if (item.getType() == 2) {
                        return ((IOT4NormalTimeItem) item).isChecked();
                    }
                }
            }
        }

        return false;

    }

    /**
     * 发送调度指令
     */
    final void sendSchedule() {
        // The loading indicator hides and the page pops 1000 ms later whatever happens below,
        // including when the list is empty and nothing is sent.
        WAApplication.instance.showLoading(getActivity(), true, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                FragmentNavigator.popBack(getActivity());
            }
        }, 1000);

        if (items == null || items.size() <= 0) {
            return;
        }

        // Only the repeat rows send commands. Type 1 sends the sleep schedule when turn-off is
        // switched on and the sleep-end command otherwise; type 3 does the same with the wake
        // commands.
        for (int i = 0; i < items.size(); i++) {
            IOT4NormalTimeLightSwitchItem item = items.get(i);

            if (item instanceof IOT4NormalRateItem) {
                IOT4NormalRateItem rateItem = (IOT4NormalRateItem) item;

                if (rateItem.getType() == 1) {
                    // 判断关灯时间是否被选中
                    if (isTurnOffChecked()) {
                        sendRateSchedule(rateItem);
                    } else {
                        sendSwitchPower(true);
                    }
                } else if (rateItem.getType() == 3) {
                    // 判断开灯时间是否被选中
                    if (isTurnOnChecked()) {
                        sendRateSchedule(rateItem);
                    } else {
                        sendSwitchPower(false);
                    }
                }
            }

            // Sleeps 50 ms after every row, repeat row or not, on the calling thread, which is the
            // UI thread for a button click; the four rows block for about 200 ms.
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送调度指令
     */
    private void sendRateSchedule(IOT4NormalRateItem rateItem) {
        if (deviceItem == null) {
            return;
        }

        DlnaService dlnaService = DlnaServiceManager.getInstance().getDlnaService(deviceItem.uuid);
        if (dlnaService == null) {
            return;
        }

        TcpClient tcpClient = dlnaService.getTcpClient();
        if (tcpClient == null) {
            return;
        }

        String command;

        // 24小时制的时分加上星期位
        StringBuffer stringBuffer = new StringBuffer();
        int hour = rateItem.getHour();
        // The AM/PM label is compared with the current skin's AM string, and any other label
        // counts as PM.
        if (rateItem.getApm().equals(SkinHelper.lookupString("alarm_AM"))) {
            // AM: 1 to 9 are zero-padded, 12 becomes "00" and 10 or 11 stay as they are. PM: 12
            // stays "12" and other hours get 12 added. For example, 7:05 PM gives "1905" and 12:00
            // AM gives "0000".
            if (hour < 10) {
                stringBuffer.append("0" + hour);
            } else if (hour == 12) {
                stringBuffer.append("00");
            } else {
                stringBuffer.append(hour);
            }
        } else {
            if (hour + 12 == 24) {
                stringBuffer.append("12");
            } else {
                hour += 12;
                stringBuffer.append(hour);
            }
        }

        int minutes = rateItem.getMintue();
        // Minutes are zero-padded to two digits, so 5 becomes "05".
        if (minutes < 10) {
            stringBuffer.append("0" + minutes);
        } else {
            stringBuffer.append(minutes);
        }

        stringBuffer.append(rateItem.getWeekdayNum());

        // Type 1 (turn-off repeat) builds a sleep command; any other type, in practice 3, builds a
        // wake command.
        if (rateItem.getType() == 1) {
            // 发送关灯指令
            command = IOT4NormalCommands.buildSleepCommand(stringBuffer.toString());
        } else {
            // 发送开灯指令
            command = IOT4NormalCommands.buildWakeCommand(stringBuffer.toString());
        }

        tcpClient.send(command);
    }

    private void sendSwitchPower(boolean isTurnOff) {
        if (deviceItem == null) {
            return;
        }

        DlnaService dlnaService = DlnaServiceManager.getInstance().getDlnaService(deviceItem.uuid);
        if (dlnaService == null) {
            return;
        }

        TcpClient tcpClient = dlnaService.getTcpClient();
        if (tcpClient == null) {
            return;
        }

        String command;
        // Called when a repeat row's time switch is off: true sends the sleep-end command and
        // false sends the wake-end command.
        if (isTurnOff) {
            command = IOT4NormalCommands.buildSleepEndCommand();
        } else {
            command = IOT4NormalCommands.buildWakeEndCommand();
        }

        tcpClient.send(command);
    }

    /**
     * 构建关灯时间
     */
    private IOT4NormalTimeLightSwitchItem turnOffTimeItem() {
        // The turn-off row starts unchecked, so Done sends sleep-end unless the user or an
        // incoming event switches it on.
        IOT4NormalTimeLightSwitchItem item = new IOT4NormalTimeItem();

        item.setType(0);

        String title = SkinHelper.lookupString("iot_Turn_off_at");
        String description = SkinHelper.lookupString("iot_Set_the_time_that_the_light_will_gradually_dim_and_then_shut_off__Tap_the_time_to_set_the_time_of_da");

        item.setTitle(title);
        ((IOT4NormalTimeItem) item).setDescription(description);
        ((IOT4NormalTimeItem) item).setChecked(false);

        return item;
    }

    /**
     * 构建关灯频率
     */
    private IOT4NormalTimeLightSwitchItem turnOffRateItem() {
        // Defaults to 12:00 AM, with the first AllWeekday entry used as both the rate label and
        // the weekday code.
        IOT4NormalTimeLightSwitchItem item = new IOT4NormalRateItem();

        item.setType(1);

        ((IOT4NormalRateItem) item).setRate(IOT4NormalWeekdayItem.AllWeekday[0][0]);
        ((IOT4NormalRateItem) item).setWeekdayNum(IOT4NormalWeekdayItem.AllWeekday[0][1]);
        ((IOT4NormalRateItem) item).setHour(12);
        ((IOT4NormalRateItem) item).setMintue(0);
        ((IOT4NormalRateItem) item).setApm(SkinHelper.lookupString("alarm_AM"));

        return item;
    }

    /**
     * 构建开灯时间
     */
    private IOT4NormalTimeLightSwitchItem turnOnTimeItem() {
        // Unlike the turn-off row, the check state is not set here and stays at whatever
        // IOT4NormalTimeItem starts with.
        IOT4NormalTimeLightSwitchItem item = new IOT4NormalTimeItem();

        item.setType(2);

        String title = SkinHelper.lookupString("iot_Turn_on_at");
        String description = SkinHelper.lookupString("iot_Set_the_time_that_the_light_will_turn_on_and_gradually_brighten__Tap_the_time_to_set_the_time_of_day");

        item.setTitle(title);
        ((IOT4NormalTimeItem) item).setDescription(description);

        return item;
    }

    /**
     * 构建开灯频率
     */
    private IOT4NormalTimeLightSwitchItem turnOnRateItem() {
        // Defaults to 7:00 AM with the same first AllWeekday entry as the turn-off repeat row.
        IOT4NormalTimeLightSwitchItem item = new IOT4NormalRateItem();

        item.setType(3);

        ((IOT4NormalRateItem) item).setRate(IOT4NormalWeekdayItem.AllWeekday[0][0]);
        ((IOT4NormalRateItem) item).setWeekdayNum(IOT4NormalWeekdayItem.AllWeekday[0][1]);
        ((IOT4NormalRateItem) item).setHour(7);
        ((IOT4NormalRateItem) item).setMintue(0);
        ((IOT4NormalRateItem) item).setApm(SkinHelper.lookupString("alarm_AM"));

        return item;
    }

    /**
     * 更新频率
     */
    private void updateWeekdays(IOT4NormalTimeLightSwitchItem item, List<IOT4NormalWeekdayItem> weekdayItems) {
        // Does nothing for a non-repeat row or an empty day list.
        if (!(item instanceof IOT4NormalRateItem) || weekdayItems == null || weekdayItems.size() <= 0)
            return;

        StringBuffer stringBuffer = new StringBuffer();
        int weekdayNum = 0;
        // The label joins the abbreviations of enabled days, with a space after every position
        // except the last, even for disabled days. The code adds up each enabled day's number read
        // as hex. For example, enabled "0A" and "01" sum to 11, giving "b", which is padded and
        // upper-cased to "0B".
        for (int i = 0; i < weekdayItems.size(); i++) {
            if (weekdayItems.get(i).isEnable()) {
                stringBuffer.append(weekdayItems.get(i).getAbbreviation());

                weekdayNum += Integer.parseInt(weekdayItems.get(i).getNumber(), 16);
            }

            if (i < weekdayItems.size() - 1) {
                stringBuffer.append(" ");
            }
        }

        IOT4NormalRateItem rateItem = (IOT4NormalRateItem) item;
        rateItem.setRate(stringBuffer.toString());
        String hexString = Integer.toHexString(weekdayNum);
        if (!StringUtils.isBlank(hexString)) {
            // Only a single hex digit is padded; sums above 0xFF keep three or more digits.
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
        } else {
            return;
        }

        rateItem.setWeekdayNum(hexString.toUpperCase());
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateEventMessage(IOT4NormalEventMessage eventMessage) {

        // Applies the day list to the first row whose type equals the message type; if that row is
        // a time row, updateWeekdays ignores it.
        for (int i = 0; i < items.size(); i++) {
            IOT4NormalTimeLightSwitchItem item = items.get(i);
            if (eventMessage.getType() == item.getType()) {
                updateWeekdays(item, eventMessage.getmCurrList());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IOT4NormalRateItem rateItem) {

        // A posted repeat item of type 1 or 3 switches on the matching time row and copies its
        // time and days into the matching repeat row.
        applyRateToItems(rateItem);
    }

    /**
     * 将Rate数据应用给对应的Item
     */
    private void applyRateToItems(IOT4NormalRateItem rateItem) {
        for (int i = 0; i < items.size(); i++) {
            IOT4NormalTimeLightSwitchItem item = items.get(i);

            // Type 3 updates rows 2 and 3, and type 1 updates rows 0 and 1; any other type changes
            // no row, though the adapter is still refreshed.
            if (rateItem.getType() == 3) {
                if (item.getType() == 2) {

                    if (item instanceof IOT4NormalTimeItem) {
                        ((IOT4NormalTimeItem) item).setChecked(true);
                    }

                } else if (item.getType() == 3) {

                    if (item instanceof IOT4NormalRateItem) {
                        copyRateFields(rateItem, (IOT4NormalRateItem) item);
                    }
                }
            } else if (rateItem.getType() == 1) {
                if (item.getType() == 0) {

                    if (item instanceof IOT4NormalTimeItem) {
                        ((IOT4NormalTimeItem) item).setChecked(true);
                    }

                } else if (item.getType() == 1) {

                    if (item instanceof IOT4NormalRateItem) {
                        copyRateFields(rateItem, (IOT4NormalRateItem) item);
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 从源RateItem复制数据到目标RateItem
     */
    private void copyRateFields(IOT4NormalRateItem src, IOT4NormalRateItem dst) {
        // The source hour is 24-hour and is turned into 12-hour with a label: 0 gives 12 AM, 1 to
        // 11 stay AM, 12 gives 12 PM and 13 to 23 lose 12 and become PM, so 19 gives 7 PM. For any
        // other value the hour and label stay unchanged, while minutes and days are still copied.
        int hour = src.getHour();
        int minutes = src.getMintue();
        String weekNum = src.getWeekdayNum();

        dst.setMintue(minutes);
        dst.setWeekdayNum(weekNum);

        // The label text is rebuilt from the weekday code rather than copied from the source.
        dst.setRate(IOT4NormalWeekdayItem.parseWeekday(weekNum));

        if (hour == 0) {
            dst.setHour(12);
            dst.setApm(SkinHelper.lookupString("alarm_AM"));
        } else if (hour > 0 && hour < 12) {
            dst.setHour(hour);
            dst.setApm(SkinHelper.lookupString("alarm_AM"));
        } else if (hour == 12) {
            dst.setHour(hour);
            dst.setApm(SkinHelper.lookupString("alarm_PM"));
        } else if (hour > 12 && hour < 24) {
            hour -= 12;
            dst.setHour(hour);
            dst.setApm(SkinHelper.lookupString("alarm_PM"));
        }
    }
}
