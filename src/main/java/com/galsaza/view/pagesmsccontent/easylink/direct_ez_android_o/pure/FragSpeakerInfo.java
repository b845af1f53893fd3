/*
 * Lists read-only details of WAApplication.instance.tempDevice in a RecyclerView: name, Wi-Fi
 * network, signal strength, IP, MAC and software version. onCreateView binds the views, sets the
 * done listener, builds the list with a divider and starts a status fetch. When the device is
 * marked as a slave, the status is requested through the master found by its Router value. The
 * result is moved to the main thread and stored as tempDevice.devStatus. populateItems then
 * rebuilds the items list that the adapter was given. Done and back both finish the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.firmware.DeviceNameUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;

import config.ThemeColors;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FragSpeakerInfo extends FragEasyLinkBackBase {
    private View rootView = null;
    private RecyclerView recyclerView;
    private Button doneButton;
    /**
     * Captured in onCreateView and used by the done and back handlers to finish the activity.
     */
    FragmentActivity activity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_info, null);
        }

        activity = getActivity();

        initViews();

        setListeners();

        setupRecycler();

        setupNavButtons(rootView);
        return rootView;
    }

    private SpeakerInfoAdapter adapter;
    private DividerItemDecoration dividingLine;
    /**
     * The same list instance is handed to the adapter, so populateItems changes the displayed data
     * in place.
     */
    private ArrayList<DeviceSettingItem> items = new ArrayList<>();

    public void initViews() {

        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);

        applyTheme(rootView);

        // The looked-up string is the default title. A "setting_title" argument replaces it
        // whenever arguments are present, and "(DiscovR)" is appended in both cases.
        String title = SkinHelper.lookupString("devicelist_Alexa_audio_prompts");
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("setting_title");
        }
        setTitleText(rootView, title + "(DiscovR)");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.vRecyclerView);

        doneButton = (Button) rootView.findViewById(R.id.btn_continue);
        doneButton.setText(SkinHelper.lookupString("devicelist_Done"));
        // The done button uses the alternate button text color over the standard skinned
        // background.
        doneButton.setTextColor(ThemeColors.altButtonTextColor);
        doneButton.setBackground(SkinHelper.getButtonBackground());

    }

    public void setupRecycler() {
        adapter = new SpeakerInfoAdapter(items);
        Activity context = getActivity();
        LinearLayoutManager layoutManagerMy = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManagerMy);
        // Removing the previous divider keeps a repeated setupRecycler, run on the reused
        // rootView, from stacking decorations.
        if (dividingLine != null) {
            recyclerView.removeItemDecoration(dividingLine);
        }
        dividingLine = new DividerItemDecoration(context, layoutManagerMy.getOrientation());
        // The divider is a solid drawable in the color_33ffffff resource color.
        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.color_33ffffff));
        dividingLine.setDrawable(colorDrawable);
        recyclerView.addItemDecoration(dividingLine);
        recyclerView.setAdapter(adapter);

        // The fetch starts only after the adapter is attached, so the result has a list to show
        // in.
        loadDeviceInfo();


    }

    public void setListeners() {
        doneButton.setOnClickListener(view -> activity.finish());
    }

    @Override
    public void goBack() {
        super.goBack();
        activity.finish();
    }

    private void loadDeviceInfo() {
        DeviceItem device = WAApplication.instance.tempDevice;
        // The loading indicator removes itself after 30000 ms if no callback hides it first.
        WAApplication.instance.showLoadingTimed(getActivity(), 30000, null);
        // A device counts as a slave only when pendSlave is non-blank and equals "slave". In that
        // case the master comes from the registry by the device's Router value and is passed
        // first, with the slave second.
        if (device != null && !StringUtils.isBlank(device.pendSlave) && device.pendSlave.equals("slave")) {
            String router = device.Router;
            DeviceItem masterDevice = DeviceRegistry.getInstance().findDevice(router);
            fetchDeviceProperty(masterDevice, device);
        } else {
            fetchDeviceProperty(device, null);

        }
    }

    private void fetchDeviceProperty(DeviceItem deviceItem, final DeviceItem deviceItem1) {
        DeviceCommands.fetchDeviceStatus(deviceItem, deviceItem1, new DeviceCommands.PropertyCallback() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(String ipAddress, DeviceProperty property) {
                // Flowable.just with observeOn moves the result to the main thread before
                // tempDevice and the views are touched.
                Flowable.just(property)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            WAApplication.instance.tempDevice.devStatus = property;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            populateItems(property);
                        });
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }
    /**
     * A null property returns early, leaving the current rows untouched.
     */
    final void populateItems(@Nullable DeviceProperty property) {
        if (property == null) {
            return;
        }
        items.clear();

        DeviceItem device = WAApplication.instance.tempDevice;
        // A name that is empty or only spaces is replaced by property.ssid. For example, a Name of
        // "  " shows the ssid instead.
        if (!TextUtils.isEmpty(device.Name) && !TextUtils.isEmpty(device.Name.trim())) {
            DeviceSettingItem nameItem = new DeviceSettingItem();
            nameItem.type = 0;
            nameItem.value = device.Name;
            nameItem.title = SkinHelper.lookupString("devicelist_Speaker_name");
            nameItem.visible = true;
            nameItem.selectable = true;
            items.add(nameItem);
        } else {
            DeviceSettingItem nameItem = new DeviceSettingItem();
            nameItem.type = 0;
            nameItem.value = property.ssid;
            nameItem.title = SkinHelper.lookupString("devicelist_Speaker_name");
            nameItem.visible = true;
            nameItem.selectable = true;
            items.add(nameItem);
        }

            // essid arrives as hex and is turned into text. For a slave it is replaced by the
            // master's ssidName when the master is found in the registry.
            if (property.essid != null) {
            DeviceSettingItem item = new DeviceSettingItem();
            item.type = 8;
            item.value = ByteStringUtils.hexToText(property.essid);

            // A null pendSlave is treated as not a slave, like the blank check in loadDeviceInfo.
            if ("slave".equals(device.pendSlave)) {
                String router = device.Router;
                DeviceItem masterDevice = DeviceRegistry.getInstance().findDevice(router);
                if (masterDevice != null) {
                    item.value = masterDevice.ssidName;
                }
            }

            item.title = SkinHelper.lookupString("devicelist_Wi_Fi_network");
            item.visible = true;
            item.selectable = true;
            items.add(item);
        }

        // rssiToQuality turns the raw rssi into a quality number that is shown as a percent, for
        // example 72 becomes "72%". This row is the only one that is not selectable.
        if (!StringUtils.isBlank(property.rssi)) {
            DeviceSettingItem item = new DeviceSettingItem();
            item.type = 13;
            item.title = SkinHelper.lookupString("devicelist_Wi_Fi_strength");

            item.visible = true;

            item.selectable = false;

            int rssi = WifiHelper.rssiToQuality(property.rssi);
            item.value = String.format("%d%%", rssi);
            items.add(item);
        }
        // The IP row comes from the DeviceItem, not from the fetched property.
        if (device.IP != null) {
            DeviceSettingItem item = new DeviceSettingItem();
            item.type = 5;
            item.value = device.IP;
            item.title = SkinHelper.lookupString("devicelist_IP_address");
            item.visible = true;
            item.selectable = true;
            items.add(item);
        }

        // The MAC row is skipped when the value is null or empty.
        if (property.mac != null && property.mac.length() > 0) {
            DeviceSettingItem item = new DeviceSettingItem();
            item.type = 12;
            item.value = property.mac;
            item.title = SkinHelper.lookupString("devicelist_MAC_address");
            item.visible = true;
            item.selectable = true;
            items.add(item);
        }

        // Only the last dot-separated part of the normalized firmware string is kept. For example,
        // "a.b.123" gives "123", and with mcu_ver "5" the row reads "v3.6.4628(123.5)". split
        // always returns at least one element for a non-empty string.
        if (property.firmware != null) {
            String version = DeviceNameUtils.normalizeName(property.firmware);
            String last = "";
            String[] xx = version.split("\\.");
            if (xx.length > 0) {
                last = xx[xx.length - 1];
            } else {
                last = version;
            }

            String mcu = property.mcu_ver;

            DeviceSettingItem item = new DeviceSettingItem();
            item.type = 3;
            item.value = String.format("v%s(%s.%s)", "3.6.4628",last,mcu);
            item.title = SkinHelper.lookupString("devicelist_Software_version");
            item.visible = true;
            item.selectable = true;
            items.add(item);
        }

        // The list is cleared before the items are added, so a second fetch replaces the rows.
        if (adapter != null) {
            // The adapter is checked for null, so a result that arrives before setupRecycler has
            // created it only fills items without refreshing the list.
            adapter.notifyDataSetChanged();
        }


    }
}
