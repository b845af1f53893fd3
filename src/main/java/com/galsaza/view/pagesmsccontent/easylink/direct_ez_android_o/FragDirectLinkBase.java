/*
 * Serves as the base for the direct-setup fragments. Product-specific text, an image key and WPS
 * frame ids are held in static fields shared by every instance, and they are replaced with the
 * matching SpeakerInfo entry when a device is chosen. The static block loads the default frame ids
 * and, when AppConfig.useSpeakerList is on and the list file exists, the entry list, once per
 * class load. checkDeviceReady looks at the first master device while the phone is on a device
 * network. selectDevice records that device in WAApplication and LinkDeviceAddActivity, then
 * applies the entry whose productProject is a prefix of the device's project.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.animation.WpsAnimationUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.SpeakerInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FragDirectLinkBase extends FragEasyLinkBackBase {
    /**
     * These statics are process-wide: a single selectDevice call changes them for every fragment
     * that reads them afterwards.
     */
    public static SpeakerInfo currentEntry;
    public static String deviceNameHeader = SkinHelper.lookupString("Device_name_header");
    public static String addDeviceTitle = SkinHelper.lookupString("title_dev_add");
    public static String searchFailHint = "launchflow_devicesearchfail_fabriq_001_1";
    public static String directConnectHint = "deviceaddflow_directlyconnecthint_001";
    public static List<Integer> itemIds = null;

    static {
        new ArrayList<>();
        // Default WPS frame ids come from WpsAnimationUtil until an entry replaces them.
        itemIds = WpsAnimationUtil.getWpsFrameIds();
        loadEntries();
    }

    /**
     * Declared without an initializer, so the list that loadEntries sets in the static block above
     * is kept; an initializer here would run after that block and replace it.
     */
    protected static List<SpeakerInfo> entryList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("EZLINK", getTagName() + "onCreate");
    }

    public String wifiSettingsHint = SkinHelper
            .lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");

    private static void loadEntries() {
        // When the flag is off or the file is missing, entryList stays null and every apply method
        // leaves its default untouched.
        if (AppConfig.useSpeakerList) {
            if (SpeakerInfo.hasSpeakerListFile()) {
                entryList = SpeakerInfo.loadSpeakers();
            }
        }
    }



    protected void applyEntry(int index) {
        // index must be within entryList's range; the null checks only skip null elements. Each of
        // the four apply calls below repeats the same lookup for its own field.
        if (entryList != null) {
            if (entryList.get(index) != null) {
                currentEntry = entryList.get(index);
            }
        }
        this.applyName(index);
        this.applyTitle(index);
        this.applyHint(index);
        this.applyItemIds(index);
    }

    protected void applyName(int index) {
        if (entryList != null) {
            if (entryList.get(index) != null) {
                deviceNameHeader = entryList.get(index).productSSID;
            }
        }
    }

    protected void applyTitle(int index) {
        if (entryList != null) {
            if (entryList.get(index) != null) {
                addDeviceTitle = entryList.get(index).productName;
            }
        }
    }

    protected void applyHint(int index) {
        if (entryList != null) {
            if (entryList.get(index) != null) {
                directConnectHint = entryList.get(index).productSSIDImage;
            }
        }
    }

    protected void applyItemIds(int index) {
        if (entryList != null) {
            if (entryList.get(index) != null) {
                itemIds = entryList.get(index).productWPS;
            }
        }
    }


    protected void onEntrySelected(int index) {
    }

    /**
     * Returns true when the phone is not on a device network, when no master device is known, or
     * when the first one is null. Otherwise it selects the first device and returns true only if
     * that device's netstat is 2.
     */
    public boolean checkDeviceReady() {
        if (!WifiHelper.isConnectedToDevice())
            return true;
        List<DeviceItem> deviceList = DeviceRegistry.getInstance().getMasterDevices();
        if (deviceList == null || deviceList.size() == 0)
            return true;
        DeviceItem item = deviceList.get(0);
        if (item == null)
            return true;
        String tmpInfo = "";
        for (DeviceItem ct : deviceList) {
            tmpInfo += ct.ssidName + ":" + ct.devStatus.netstat + ",    ";
        }
        if (item.devStatus.netstat != 2) {
            selectDevice(item);
            return false;
        }

        selectDevice(item);
        return true;
    }

    /**
     * 选择当前设备
     */
    protected void selectDevice(DeviceItem tempDevice) {
        // A null device leaves all state unchanged.
        if (tempDevice == null) {
            return;
        }
        WAApplication.instance.tempDevice = tempDevice;
        // The device's ssidName becomes both lastLoaderTag and pendingSsid;
        // FragDirectInputPassword compares lastLoaderTag with the current Wi-Fi name.
        LinkDeviceAddActivity.lastLoaderTag = tempDevice.ssidName;
        LinkDeviceAddActivity.pendingSsid = tempDevice.ssidName;
        String project = tempDevice.project;
        if (entryList != null && entryList.size() > 0) {
            int index = -1;
            for (int i = 0; i < entryList.size(); i++) {
                SpeakerInfo item = entryList.get(i);

                // Any project starting with "ZX-1708" is rewritten to "ZX1708" before prefix
                // matching. For example, "ZX-1708B" then matches an entry whose productProject is
                // "ZX1708".
                if (project.startsWith("ZX-1708")) {
                    project = "ZX1708";
                }
                if (project.startsWith(item.productProject)) {
                    index = i;
                    break;
                }
            }
            // The first match in list order wins; with no match, entry 0 is applied instead.
            if (index >= 0) {
                applyEntry(index);
            } else {
                applyEntry(0);
            }
        }
    }

}
