package com.galsaza.action.command;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.utils.async.HttpClient;

/**
 * Device command URLs: {@code http(s)://<IP>/httpapi.asp?command=<command>}, the scheme taken
 * from the device's security setting through {@link HttpClient#getCommandUrl(DeviceInfoParam)}.
 */
public class DeviceCommands2 {

    /**
     * Nothing here escapes its arguments. Values with spaces, ':', '&' or JSON braces must be
     * encoded by the caller.
     */
    private static String url(DeviceInfoParam device, String command) {
        return HttpClient.getCommandUrl(device) + command;
    }

    public static String buildBoolCommand(DeviceInfoParam device, boolean value) {
        // true gives "setSwitch:1" and false gives "setSwitch:0".
        return url(device, "setSwitch:" + (value ? 1 : 0));
    }

    public static String buildBasicCommand(DeviceInfoParam device) {
        return url(device, "getDeviceState");
    }

    public static String buildIntCommand(DeviceInfoParam device, int value) {
        return url(device, "setTimeZoneOffset:" + value);
    }

    public static String buildIndexCommand(DeviceInfoParam device, int index) {
        return url(device, "setCodeIndex:" + index);
    }

    /** Alarm volume, sent when a device registers. */
    public static String buildFloatCommand(DeviceInfoParam device, float value) {
        // A float prints in Java's form, e.g. 0.5f gives "setAlarmVolume:0.5" and 1f gives
        // "setAlarmVolume:1.0".
        return url(device, "setAlarmVolume:" + value);
    }

    public static String buildLevelCommand(DeviceInfoParam device, int value) {
        return url(device, "setAlarmState:" + value);
    }

    /** The same as {@link #buildLevelCommand} for a slave, with its master's IP. */
    public static String buildNamedIntCommand(DeviceInfoParam device, String name, int value) {
        return url(device, "setAlarmState:" + value + ":" + name);
    }

    /** Alexa alarm list. */
    public static String buildQueryCommand(DeviceInfoParam device) {
        return url(device, "getAlexaAlarms");
    }

    /** Alexa alarm list of a slave, with its master's IP. */
    public static String buildStringCommand(DeviceInfoParam device, String value) {
        return url(device, "getAlexaAlarms:" + value);
    }

    public static String buildStatusCommand(DeviceInfoParam device) {
        return url(device, "getPlayerStatus");
    }

    public static String buildNamedCommand(DeviceInfoParam device, String name) {
        return url(device, "setVoiceLanguage:" + name);
    }

    public static String buildValueCommand(DeviceInfoParam device, String name) {
        return url(device, "setDeviceValue:" + name);
    }

    public static String buildTextCommand(DeviceInfoParam device, String name) {
        return url(device, "setText:" + name);
    }

    /** Sleep timer, the seconds left. */
    public static String buildInfoCommand(DeviceInfoParam device) {
        return url(device, "getShutdown");
    }

    /** Sleep timer in seconds, -1 to cancel. */
    public static String buildModeCommand(DeviceInfoParam device, int value) {
        // For example, 3600 sets one hour and -1 cancels; the number is sent unchecked.
        return url(device, "setShutdown:" + value);
    }

    public static String buildNameCommand(DeviceInfoParam device, String value) {
        return url(device, "setDisplayName:" + value);
    }

    /** Plays preset {@code value} (1-based). */
    public static String buildSlotCommand(DeviceInfoParam device, int value) {
        // The preset number is sent as is, so 1 plays the first preset; a 0-based index must be
        // shifted by the caller.
        return url(device, "MCUKeyShortClick:" + value);
    }

    public static String buildListCommand(DeviceInfoParam device) {
        return url(device, "getPresetList");
    }

    /** Switches the input source (wifi, line-in, bluetooth, udisk ...). */
    public static String buildPathCommand(DeviceInfoParam device, String value) {
        return url(device, "setPlayerCmd:switchmode:" + value);
    }

    /** Hotspot password: the flag is 1 with a password, 0 for an open hotspot. */
    public static String buildIndexedStringCommand(DeviceInfoParam device, int index, String name) {
        // For example, 1 and "secret" set a password; 0 marks the hotspot as open.
        return url(device, "setNetwork:" + index + ":" + name);
    }

    /** Voice prompt language. */
    public static String buildUrlCommand(DeviceInfoParam device, String value) {
        return url(device, "setLanguage:" + value);
    }

    /** Wi-Fi scan: {"aplist":[...]}. */
    public static String buildSourceCommand(DeviceInfoParam device) {
        return url(device, "wlanGetApListEx");
    }

    /** Factory reset. */
    public static String buildSettingsCommand(DeviceInfoParam device) {
        return url(device, "restoreToDefault");
    }

    public static String buildDetailCommand(DeviceInfoParam device) {
        return url(device, "reboot");
    }

    /** Plays the given URL. */
    public static String buildDetailValueCommand(DeviceInfoParam device, String value) {
        return url(device, "setPlayerCmd:play:" + value);
    }

    public static String buildVersionCommand(DeviceInfoParam device) {
        return url(device, "getStatusEx");
    }

    /** Status of the slave at {@code value}, asked of its master. */
    public static String buildVersionValueCommand(DeviceInfoParam device, String value) {
        // This builds the same URL as buildVersionCommandWithHost.
        return url(device, "multiroom:getSlaveStatusEx:" + value);
    }

    /** Device name, URL-encoded by the caller. */
    public static String buildPresetCommand(DeviceInfoParam device, String value) {
        return url(device, "setDeviceName:" + value);
    }

    /** Device name as hex of its UTF-8 bytes. */
    public static String buildTimerCommand(DeviceInfoParam device, String value) {
        // The hex goes in unchanged, e.g. "Hi" as UTF-8 is "4869", giving "setDeviceNameHex:4869".
        return url(device, "setDeviceNameHex:" + value);
    }

    /** Secure mode and group key: getStatus JSON with securemode and psk. */
    public static String buildPlayerCommand(DeviceInfoParam device) {
        return url(device, "getStatus");
    }

    public static String buildProfileCommand(DeviceInfoParam device, String value) {
        return url(device, "setProfile:" + value);
    }

    /** Renames the slave at {@code name} to {@code mainip} (URL-encoded). */
    public static String buildPairCommand(DeviceInfoParam device, String name, String mainip) {
        return url(device, "multiroom:SlaveName:" + name + ":" + mainip);
    }

    public static String buildAccountCommand(DeviceInfoParam device, String value) {
        return url(device, "multiroom:SlaveMask:" + value);
    }

    public static String buildGroupCommand(DeviceInfoParam device, String value) {
        return url(device, "multiroom:SlaveUnMask:" + value);
    }

    public static String buildRouteCommand(DeviceInfoParam device, String name) {
        return url(device, "multiroom:SlaveKickout:" + name);
    }

    public static String buildTimerStatusCommand(DeviceInfoParam device) {
        return url(device, "getTimerStatus");
    }

    /** {"slaves":N,"slave_list":[...]}. */
    public static String buildProfileStatusCommand(DeviceInfoParam device) {
        return url(device, "multiroom:getSlaveList");
    }

    public static String buildNamedIndexCommand(DeviceInfoParam device, String name, int value) {
        return url(device, "multiroom:SlaveChannel:" + name + ":" + value);
    }

    public static String buildNamedLevelCommand(DeviceInfoParam device, String name, int value) {
        return url(device, "multiroom:SlaveVolume:" + name + ":" + value);
    }

    public static String buildChannelCommand(DeviceInfoParam device, String value) {
        return url(device, "setChannel:" + value);
    }

    public static String buildFilterCommand(DeviceInfoParam device, String value) {
        return url(device, "setFilter:" + value);
    }

    public static String buildMarkerCommand(DeviceInfoParam device, String value) {
        return url(device, "setMarker:" + value);
    }

    public static String buildAccountStatusCommand(DeviceInfoParam device) {
        return url(device, "getAccountStatus");
    }

    /** Silent upgrade window, start and stop as UTC "HH:mm". */
    public static String buildNamedPairCommand(DeviceInfoParam device, String name, String value) {
        // Both times are UTC, e.g. "02:00" and "04:00" give "setSilenceUpgradeTime:02:00:04:00";
        // the extra colons are part of the value.
        return url(device, "setSilenceUpgradeTime:" + name + ":" + value);
    }

    /** Starts a firmware upgrade. */
    public static String buildGroupStatusCommand(DeviceInfoParam device) {
        return url(device, "getMvRemoteUpdateStart");
    }

    /** Firmware download progress. */
    public static String buildRouteStatusCommand(DeviceInfoParam device) {
        return url(device, "getMvRomDownloadStatus");
    }

    public static String buildChannelStatusCommand(DeviceInfoParam device) {
        return url(device, "getChannel");
    }

    public static String buildFilterStatusCommand(DeviceInfoParam device) {
        return url(device, "getFilter");
    }

    /** Silent upgrade; the caller appends the mode or "device-version". */
    public static String buildMarkerStatusCommand(DeviceInfoParam device) {
        return url(device, "setSilenceUpgrade:");
    }

    /** Networked automatic playback on ("1") or off ("0"). */
    public static String buildSessionCommand(DeviceInfoParam device, String value) {
        return url(device, "setNetworkedAutoPlay:" + value);
    }

    /** Firmware update server. */
    public static String buildSessionStatusCommand(DeviceInfoParam device) {
        return url(device, "getUpdateServer");
    }

    public static String buildTokenCommand(DeviceInfoParam device, String name) {
        return url(device, "setUpdateServer:" + name);
    }

    /** Voice settings as a JSON pair, e.g. {"voice control":"1"}. */
    public static String buildKeyCommand(DeviceInfoParam device, String key) {
        // The JSON goes in raw, so its braces and quotes must be URL-encoded by the caller.
        return url(device, "setVoiceSettings:" + key);
    }

    public static String buildTokenStatusCommand(DeviceInfoParam device) {
        return url(device, "getToken");
    }

    public static String buildSecretCommand(DeviceInfoParam device, String name) {
        return url(device, "setSecret:" + name);
    }

    public static String buildKeyStatusCommand(DeviceInfoParam device) {
        return url(device, "getVoiceSettings");
    }

    /** Status through a router: the status of the device at {@code host}. */
    public static String buildVersionCommandWithHost(DeviceInfoParam device, String host) {
        return url(device, "multiroom:getSlaveStatusEx:" + host);
    }

    /** Battery state, a text holding "capacity:NN%". */
    public static String buildBatteryCommand(DeviceInfoParam device) {
        return url(device, "getBattery");
    }

    /** Sets the device clock, e.g. "20261213193000". */
    public static String buildOptionCommand(DeviceInfoParam device, String value) {
        // The value is 14 digits, year down to seconds, with no separators.
        return url(device, "timeSync:" + value);
    }

    /** Makes the device write its system log. */
    public static String getMasterSysLogUrl(DeviceInfoParam device) {
        return url(device, "getsyslog");
    }

    /** Makes the master fetch the system log of the slave at {@code slaveIP}. */
    public static String getSlaveSysLogUrl(DeviceInfoParam device, String slaveIP) {
        return url(device, "getsyslog:" + slaveIP);
    }

    /** The system log file written by {@link #getMasterSysLogUrl}. */
    public static String getSysLogUrl(DeviceInfoParam device) {
        // This is a plain file path, not an httpapi.asp command. It only holds a log after
        // getMasterSysLogUrl has been sent.
        return HttpClient.capitalizeWords(device.security) + device.IP + "/data/sys.log";
    }
}
