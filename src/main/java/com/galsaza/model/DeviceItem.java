/*
 * Holds what the app tracks for one speaker: identity, network details, firmware update data,
 * playback and stream state. withJsonConvert builds an item from a JSON status object.
 * convertToSlaveDevice fills an existing item's name and status from a slave-device JSON string.
 * cloneVal makes a partial copy, and getSpeakerName and getGroupName resolve a display name
 * through fallbacks.
 */
package com.galsaza.model;

import android.text.TextUtils;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.pagesdevconfig.UpdateInfo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Device Item
 */
@SuppressWarnings( "serial" )
public class DeviceItem implements Serializable {

    public String        uuid;
    public String        ssidName;
    public String        Name;
    public String        Router = "";
    public String        RouterAlias = "";
    public String        IP;

    /**
     * Holds "mask" or "unmask"; withJsonConvert picks "unmask" only when the JSON value is the
     * string "0".
     */
    public String        pendMask  = "mask";
    public String        pendSlave = "unkown";

    public int           expired   = 0;

    public String        Version   = "0.0";

    /**
     * Replaced wholesale by convertToSlaveDevice, and shared by reference with copies from
     * cloneVal.
     */
    public DeviceProperty devStatus = new DeviceProperty();

    public DeviceInfoExt devInfoExt = new DeviceInfoExt();

    public String        project;

    public String        groupName;
    public int           needremoved = 0;

    public boolean usbMode = false;
    public boolean tfMode = false;
    public String bass_trebleResult = "";
    public int bassValue = 0;
    public int trebleVlue = 0;

    public String usbResult = "";
    public String tfResult = "";

    public String firmware_url = "";
    public String releaseNotes = "";
    public boolean needLoading = false;
    public UpdateInfo updateInfo = new UpdateInfo();

    public long lastFirmUpdateTime = 0;
    public int mBtnOpenGroupStatus = -1;
    public boolean radiodeStartToPlay_PlaylogSent = false;



    public String radiodePlayingInfo = "";
    public int reconnect = 0;
    public long lastTime_Heartbeat = 0;
    public String streamid = "";
    public String streamTitle = "";
    public String streamPlayUri = "";
    public long Radiode_Latest_Stream_PushTime = 0;
    public boolean Radiode_Played = false;

    public NIHeartRadioGetUserInfoItem iheartradioUser = null;



    @Override
    public String toString() {
        return "DeviceItem [uuid=" + uuid + ", ssidName=" + ssidName + ", Name=" + Name + ", Router=" + Router + ", RouterAlias=" + RouterAlias + ", IP=" + IP
               + ", pendMask=" + pendMask + ", pendSlave=" + pendSlave + ", devStatus=" + devStatus + ", expired=" + expired + ", Version=" + Version + "]";
    }

    /**
     * Fields not listed keep their declared defaults in the copy. devStatus and devInfoExt are the
     * same objects as here, so changing them through the copy changes the original.
     */
    public DeviceItem cloneVal() {
        DeviceItem item = new DeviceItem();
        item.devStatus = this.devStatus;
        item.expired = this.expired;
        item.IP = this.IP;
        item.Name = this.Name;
        item.pendMask = this.pendMask;
        item.Router = this.Router;
        item.RouterAlias = this.RouterAlias;
        item.ssidName = this.ssidName;
        item.uuid = this.uuid;
        item.Version = this.Version;
        item.pendSlave = this.pendSlave;
        item.devInfoExt = this.devInfoExt;
        item.mBtnOpenGroupStatus = this.mBtnOpenGroupStatus;
        return item;
    }

    public DuerDevice duerDevice;

    public void setDuerDevice(DuerDevice duerDevice) {
        this.duerDevice = duerDevice;
    }

    public DuerDevice getDuerDevice() {
        return duerDevice;
    }

    /**
     * Absent keys keep their defaults. Any exception, including a null jsonObj or a wrongly typed
     * value, is swallowed and the partly filled item is returned. For example, a non-numeric
     * "volume" leaves uuid, Name and the devInfoExt values unset.
     */
    public static DeviceItem withJsonConvert(JSONObject jsonObj) {
        DeviceItem ret = new DeviceItem();

        try {
            if (jsonObj.has("ip")) {
                ret.IP = jsonObj.getString("ip");
            }
            if (jsonObj.has("mask")) {
                String mask = jsonObj.getString("mask");
                if (mask.equals("0")) {
                    ret.pendMask = "unmask";
                } else {
                    ret.pendMask = "mask";
                }
            }

            // Every item built here is marked "slave", whatever the JSON says.
            ret.pendSlave = "slave";

            int volume = 0;
            String mute = "";
            int channel = 0;

            if (jsonObj.has("volume")) {
                volume = jsonObj.getInt("volume");
            }
            if (jsonObj.has("mute")) {
                mute = jsonObj.getString("mute");
            }
            if (jsonObj.has("channel")) {
                channel = jsonObj.getInt("channel");
            }
            if (jsonObj.has("version")) {
                ret.Version = jsonObj.getString("version");
            }
            if (jsonObj.has("uuid")) {
                ret.uuid = jsonObj.getString("uuid");
            }
            if (jsonObj.has("name")) {
                ret.Name = jsonObj.getString("name");
            }
            if (jsonObj.has("ssid")) {
                ret.ssidName = jsonObj.getString("ssid");
            }

            if (jsonObj.has("battery")) {
                int val = jsonObj.getInt("battery");
                ret.devInfoExt.setBatteryPercent(0, val);
            }
            // uuid is still null here if the JSON had no "uuid" key.
            ret.devInfoExt.setDeviceUUID(ret.uuid);
            ret.devInfoExt.setDlnaCurrentVolume(volume);
            ret.devInfoExt.setDlnaDesireMute(mute);
            ret.devInfoExt.setDlnaChannel(channel);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Does nothing for a null item. Invalid JSON throws before any field changes, and the
     * exception is swallowed. Otherwise devStatus is rebuilt from the same string.
     */
    public static void convertToSlaveDevice(DeviceItem ret, String jsonSlaveDev) {
        if (ret != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonSlaveDev);
                if (jsonObj.has("DeviceName")) {
                    ret.Name = jsonObj.getString("DeviceName");
                }
                ret.devStatus = DeviceProperty.withJsonConvert(jsonSlaveDev);
            } catch (Exception e) {

            }
        }
    }

    public String getSpeakerName(){
        if (TextUtils.isEmpty(Name)){
            return ssidName;
        }else{
            return Name;
        }
    }

    /**
     * Falls back from groupName to Name to ssidName, taking the first that is non-empty. ssidName
     * is returned even when empty.
     */
    public String getGroupName(){
        if (TextUtils.isEmpty(groupName)){
            return getSpeakerName();
        }else{
            return groupName;
        }
    }
}
