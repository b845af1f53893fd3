/*
 * Shows a settings list for the device held in WAApplication.instance.tempDevice and acts on taps
 * on its rows. bindViews sets the title, builds the SettingInfoItem list and hands that same list
 * to SettingInfoAdapter, so later edits show after notifyDataSetChanged. setListeners routes each
 * tapped row by its title text to renaming, Alexa login, a factory reset or closing the activity.
 * A confirmed factory reset sends a request to the device and then polls for it with PollTimer
 * until the activity closes. onCreate must read the device before onCreateView, because bindViews
 * and buildSettingItems both depend on it.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.firmware.DeviceNameUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.ListDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.SelectionItem;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragFabriqDevSettingInfo extends FragEasyLinkBackBase {

    private View rootView = null, headerView;
    private ListView listView;
    private Button backButton, moreButton;
    private TextView titleView;
    private Resources resources = WAApplication.instance.getResources();
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; PollTimer and the
     * rename callback post through it so that their view updates run there and not on the Timer
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * After setItems the adapter holds this same list, so the rename callback can change an entry
     * in place and refresh the rows.
     */
    List<SettingInfoItem> settingItems = new ArrayList<SettingInfoItem>();

    private DeviceItem deviceItem;
    SettingInfoAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; showFactoryResetDialog reads tempDevice again at confirm time instead of
        // using this field.
        deviceItem = WAApplication.instance.tempDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_dev_setting_info, null);
        }
        bindViews();
        setListeners();
        onViewReady();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void bindViews() {
        // With no device, nothing is bound and adapter stays null, so setListeners returns early
        // and no rows appear.
        if (deviceItem != null) {
            headerView = rootView.findViewById(R.id.vheader);
            backButton = (Button) rootView.findViewById(R.id.vback);
            moreButton = (Button) rootView.findViewById(R.id.vmore);
            titleView = (TextView) rootView.findViewById(R.id.vtitle);
            listView = (ListView) rootView.findViewById(R.id.vlist);

            String name = deviceItem.Name;
            // A blank Name falls back to ssidName; buildSettingItems applies the same rule to the
            // first row.
            if (StringUtils.isBlank(deviceItem.Name)) name = deviceItem.ssidName;
            titleView.setText(name);

            adapter = new SettingInfoAdapter(getActivity());
            buildSettingItems();
            adapter.setItems(settingItems);
            listView.setAdapter(adapter);
        }
    }

    private void buildSettingItems() {
        // Clearing first means a second call rebuilds the rows instead of appending duplicates.
        // Row order is speaker name, then, for a non-slave device, the optional Alexa row, factory
        // reset and the optional firmware row. For example, a non-slave device with Alexa on and
        // an update pending gives four rows, while a slave device gives one.
        if (settingItems == null) settingItems = new ArrayList<SettingInfoItem>();
        settingItems.clear();
        if (deviceItem == null) return;

        SettingInfoItem item = new SettingInfoItem();
        item.strTitle = SkinHelper.lookupString("devicelist_Speaker_Name");

        String name = deviceItem.Name;
        if (StringUtils.isBlank(deviceItem.Name)) name = deviceItem.ssidName;
        item.strContent = name;

        item.iTitleColor = resources.getColor(R.color.radionet_gray);
        item.iContentColor = resources.getColor(R.color.vol_gray);

        settingItems.add(item);

        // a slave device only shows its speaker name
        if (deviceItem.pendSlave.equals("slave")) {
            return;
        }

        if (AppConfig.alexaEnabled) {
            item = new SettingInfoItem();
            item.strTitle = SkinHelper.lookupString("Alexa_Account");
            // Empty content makes the adapter hide the second text line, so this row shows only
            // its title.
            item.strContent = "";
            item.iTitleColor = resources.getColor(R.color.radionet_gray);
            settingItems.add(item);
        }

        item = new SettingInfoItem();
        item.strTitle = SkinHelper.lookupString("Factory_Reset");
        item.strContent = "";
        item.iTitleColor = resources.getColor(R.color.radionet_gray);
        settingItems.add(item);


        // The firmware row appears only when the update flag equals 1 or a backup build is
        // reported, and only if the firmware string is known.
        if (deviceItem.devInfoExt.getVerUpdateFlag() == 1 || deviceItem.devStatus.isBuildBackup()) {
            if (deviceItem.devStatus.firmware != null) {
                String firmwareName = DeviceNameUtils.normalizeName(deviceItem.devStatus.firmware);
                String mcu_ver = deviceItem.devStatus.mcu_ver;
                item = new SettingInfoItem();
                item.strTitle = SkinHelper.lookupString("Firmware_Update");
                // The content is the looked-up Version word, a space, the normalized firmware name
                // and, when mcu_ver is not blank, a dot and mcu_ver. For example, a normalized
                // name of 4.2 with an mcu_ver of 7 ends in 4.2.7.
                item.strContent = SkinHelper.lookupString("Version") + " " + firmwareName + (StringUtils.isBlank(mcu_ver) ? "" : ("." + mcu_ver));
                item.iTitleColor = resources.getColor(R.color.radionet_gray);
                settingItems.add(item);
            }
        }
    }


    public void setListeners() {
        // bindViews leaves both of these null when there is no device, so both are checked.
        if (backButton == null || adapter == null) return;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        adapter.setOnItemClickListener(new SettingInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Rows are matched by title text rather than position, because which rows exist
                // and their order depend on slave status, Alexa support and firmware state; a
                // title matching none of the four does nothing.
                SettingInfoItem item = settingItems.get(position);

                // 1. Speaker Name
                if (item.strTitle.equals(SkinHelper.lookupString("devicelist_Speaker_Name"))) {
                    showRenameDialog(item);

                    // 2. Alexa account
                } else if (item.strTitle.equals(SkinHelper.lookupString("Alexa_Account"))) {
                    startAlexaLogin(deviceItem);

                    // 3. Factory Reset
                } else if (item.strTitle.equals(SkinHelper.lookupString("Factory_Reset"))) {
                    showFactoryResetDialog();

                    // 4. Firmware upgrade
                } else if (item.strTitle.equals(SkinHelper.lookupString("Firmware_Update"))) {
                    goBack();

                }
            }
        });
    }

    private void goBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void startAlexaLogin(DeviceItem deviceItem) {
        // The login fragment opens only when the fetched profile has a non-empty name, client_id,
        // client_secert and url. An incomplete profile and a failed fetch both show the same retry
        // toast.
        AlexaActions.getAlexaProfile(deviceItem, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null && result instanceof AlexaProfileInfo) {
                    AlexaProfileInfo alexProfileinfo = (AlexaProfileInfo) result;
                    if (alexProfileinfo != null) {
                        if (!TextUtils.isEmpty(alexProfileinfo.name) && !TextUtils.isEmpty(alexProfileinfo.client_id) && !TextUtils.isEmpty(alexProfileinfo.client_secert) && !TextUtils.isEmpty(alexProfileinfo.url)) {
                            FragAmazonAlexaLogin fragAmazonAlexaLogin = new FragAmazonAlexaLogin();
                            DataInfo data = new DataInfo();
                            data.deviceItem = deviceItem;
                            // The login fragment is given the vframe container id, the same
                            // container it is then shown into.
                            data.frameId = R.id.vframe;
                            fragAmazonAlexaLogin.setDeviceData(data);

                            fragAmazonAlexaLogin.setFrameMode(true);
                            fragAmazonAlexaLogin.setProfileInfo(alexProfileinfo);

                            FragmentNavigator.showFragment(getActivity(), R.id.vframe, fragAmazonAlexaLogin, false);
                        } else {
                            Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void showFactoryResetDialog() {
        final ConfirmDialog factoryDialog = new ConfirmDialog(getActivity());
        factoryDialog.setButtonTexts(SkinHelper.lookupString("adddevice_Cancel").toUpperCase(),
                SkinHelper.lookupString("devicelist_Done").toUpperCase());
        factoryDialog.setMessage(SkinHelper.lookupString("Are you sure you want to restore this speaker to factory settings?"));
        factoryDialog.setIcon(ResourceHelper.getDrawableId("devicemanage_devicelist_fabriq_026"));
        factoryDialog.setOnButtonClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                factoryDialog.dismiss();
                // The device is read again at confirm time, and its uuid is captured before the
                // request so the poll searches for that same device.
                final DeviceItem item = WAApplication.instance.tempDevice;
                if (item != null) {
                    final String uuid = item.uuid;

                    // The loading indicator stays up through the poll; it is hidden when the
                    // request fails or when PollTimer finishes.
                    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
                    DeviceCommands.sendGRequest(item, new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            new PollTimer(uuid).startPolling();
                        }

                        @Override
                        public void onFailure(Exception error) {
                            super.onFailure(error);
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    });
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                factoryDialog.dismiss();
            }
        });
        factoryDialog.show();
    }


    /**
     * The Timer runs its task on its own background thread, so view work goes through handler;
     * attempts is atomic because it changes on that thread.
     */
    private final class PollTimer extends Timer {
        String deviceUuid;
        AtomicInteger attempts = new AtomicInteger(0);
        final int maxAttempts = 3;

        public PollTimer(String deviceUuid) {
            super();
            this.deviceUuid = deviceUuid;
        }

        public void startPolling() {
            // The first run is immediate and later runs come every 3000 ms. Runs 1 and 2, at 0 s
            // and 3 s, search for the uuid; run 3, at about 6 s, reaches maxAttempts, stops the
            // task and closes the activity.
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int count = attempts.addAndGet(1);
                    if (count >= maxAttempts) {
                        // Inside the anonymous TimerTask this resolves to TimerTask.cancel, which
                        // stops further runs of this task.
                        cancel();
                        // Posted to the UI thread through the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                    } else {
                        WAApplication.instance.serviceManager.searchDevice(deviceUuid);
                    }
                }
            }, 0, 3000);
        }
    }

    private void showRenameDialog(final SettingInfoItem settingItem) {
        if (deviceItem == null) return;

        final String currentName;
        String name = deviceItem.Name;
        // Falls back to ssidName only when Name is null or empty.
        currentName = TextUtils.isEmpty(name) ? deviceItem.ssidName : name;

        // Each array entry is a key that is looked up again; a template equal to the current name
        // is skipped so that it is not listed twice.
        String[] list = SkinHelper.getStringArray("devicemanage_devicerename_list_002");

        List<String> deviceNameList = new ArrayList<String>();
        for (int i = 0; i < list.length; i++) {
            String templateName = SkinHelper.lookupString(list[i]);
            if (!templateName.equals(currentName))
                deviceNameList.add(templateName);
        }

        // String.compareTo orders by UTF-16 code, so uppercase sorts before lowercase, and the
        // current name is then put first. For example, current Kitchen with templates Office,
        // Bedroom and Kitchen gives Kitchen, Bedroom, Office.
        Collections.sort(deviceNameList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareStrings((String) o1, (String) o2);
            }

            public int compareStrings(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        deviceNameList.add(0, currentName);

        // transform name list into name collection
        List<SelectionItem> deviceNames = new ArrayList<SelectionItem>();
        for (int i = 0; i < deviceNameList.size(); i++) {
            // Only index 0, the current name, starts selected.
            if (i == 0)
                deviceNames.add(new SelectionItem(deviceNameList.get(i), true));
            else
                deviceNames.add(new SelectionItem(deviceNameList.get(i), false));
        }

        // initiate ListDialog
        ListDialog deviceNamesDialog = new ListDialog(getActivity(), deviceNames);
        deviceNamesDialog.setCurrentName(currentName);
        deviceNamesDialog.setTitle(SkinHelper.lookupString("Name_your_speaker"));
        deviceNamesDialog.setConfirmText(SkinHelper.lookupString("content_Confirm"));
        deviceNamesDialog.setAccentColor(resources.getColor(R.color.gray));
        deviceNamesDialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final String userName) {
                // After a 2000 ms wait the title and the name row change; the row is found with
                // indexOf and updated in place, and notifyDataSetChanged redraws it because the
                // adapter shares the list.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(userName);
                        int index = settingItems.indexOf(settingItem);
                        settingItem.strContent = userName;
                        settingItems.set(index, settingItem);
                        adapter.notifyDataSetChanged();
                    }
                }, 2000);
            }
        });
        deviceNamesDialog.show();
    }

    public void onViewReady() {

    }
}
