package com.galsaza.action;

import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;

import java.nio.charset.StandardCharsets;

/**
 * ApcliConfigAction — tells a speaker which network to join: the access point of a group master
 * (multiroom) or a Wi-Fi router (setup).
 *
 * <p>A join is not confirmed by its reply; callers poll the master's slave list, and setup polls
 * the connect state.
 */
public class ApcliConfigAction {

    /**
     * Address of a speaker's own hotspot during setup; the system property
     * {@code speaker.softap.address} replaces it (e.g. with a local stand-in).
     */
    public static final String SOFT_AP_ADDRESS = System.getProperty("speaker.softap.address", "10.10.10.254");

    /**
     * Make {@code joiningDevice} join the group led by {@code master}.
     */
    public static void joinGroup(DeviceItem joiningDevice, DeviceItem master) {
        send(joiningDevice, HttpClient.getCommandUrl(joiningDevice), joinCommand(master), null);
    }

    /**
     * Make {@code joiningDevice} join the group led by {@code master}.
     */
    public static void join(DeviceItem joiningDevice, DeviceItem master) {
        joinGroup(joiningDevice, master);
    }

    /**
     * Make a slave of {@code currentMaster} join the group led by {@code master}. A slave's own
     * status comes from its master's slave list, so the master's scheme is used to reach it.
     */
    public static void joinViaMaster(DeviceItem joiningDevice, DeviceItem currentMaster, DeviceItem master) {
        String url = HttpClient.capitalizeWords(currentMaster.devStatus.security)
                + joiningDevice.IP + "/httpapi.asp?command=";
        // The URL targets the joining device's IP, but the call is made with currentMaster's
        // client.
        send(currentMaster, url, joinCommand(master), null);
    }

    /**
     * Move {@code slave} from the group of {@code originalMaster} to the group of {@code master}.
     */
    public static void moveToGroup(DeviceItem slave, DeviceItem originalMaster, DeviceItem master) {
        joinViaMaster(slave, originalMaster, master);
    }

    /**
     * Connect the device to a Wi-Fi router.
     *
     * @param device   the speaker
     * @param ap       the router, its ssid in hex as the speaker's scan gives it
     * @param password the router's password (may be empty)
     * @param callback invoked on success or failure (may be null)
     */
    public static void connectAp(DeviceItem device, ApInfo ap, String password, EmptyResultCallback callback) {
        // The ssid is sent as given, already hex. Only the password is encoded here, so a ':' in
        // it cannot split the command. The password must not be null.
        String command = "wlanConnectApEx:ssid=" + ap.ssid + ":ch=" + ap.channel + ":auth=" + ap.auth
                + ":encry=" + ap.encry + ":pwd=" + toHex(password) + ":chext=" + ap.extch;
        send(device, HttpClient.getCommandUrl(device), command, callback);
    }

    /** Connect the device to a Wi-Fi router again, as {@link #connectAp}. */
    public static void reconnectAp(DeviceItem device, ApInfo ap, String password, EmptyResultCallback callback) {
        // This and the following aliases all send the same wlanConnectApEx command.
        connectAp(device, ap, password, callback);
    }

    /** Send the router credentials to the device, as {@link #connectAp}. */
    public static void sendConfig(DeviceItem device, ApInfo ap, String password, EmptyResultCallback callback) {
        connectAp(device, ap, password, callback);
    }

    /** Send the router credentials to the device over its hotspot, as {@link #connectAp}. */
    public static void setApcliConfig(DeviceItem device, ApInfo ap, String password, EmptyResultCallback callback) {
        connectAp(device, ap, password, callback);
    }

    /** Send the router credentials to the device, as {@link #connectAp}. */
    public static void applyConfig(DeviceItem device, ApInfo ap, String password, EmptyResultCallback callback) {
        connectAp(device, ap, password, callback);
    }

    /** Send the router credentials to the device, as {@link #connectAp}. */
    public static void configure(DeviceItem device, ApInfo ap, String password, EmptyResultCallback callback) {
        connectAp(device, ap, password, callback);
    }

    /**
     * Ask the speaker at {@code host} (plain HTTP) how its router connection is going:
     * {@code PROCESS}, {@code PAIRFAIL}, {@code FAIL} or {@code OK}.
     */
    public static void queryConnectState(String host, EmptyResultCallback callback) {
        // This takes a bare host, such as SOFT_AP_ADDRESS, and ignores any security setting of the
        // device.
        HttpClient2.getInstance().get("http://" + host + "/httpapi.asp?command=wlanGetConnectState", callback);
    }

    /** Ask the device how its router connection is going, as {@link #queryConnectState}. */
    public static void fetchStatus(DeviceItem device, EmptyResultCallback callback) {
        send(device, HttpClient.getCommandUrl(device), "wlanGetConnectState", callback);
    }

    private static String joinCommand(DeviceItem master) {
        return "ConnectMasterAp:JoinGroupMaster:eth" + master.IP + ":wifi0.0.0.0";
    }

    private static void send(DeviceItem device, String commandUrl, String command, EmptyResultCallback callback) {
        // The request goes through the client of the given device, which may differ from the
        // device the URL addresses (see joinViaMaster).
        HttpClient.getClient(device).get(commandUrl + command, callback);
    }

    private static String toHex(String text) {
        StringBuilder hex = new StringBuilder();
        // Each UTF-8 byte becomes two lowercase hex digits, negative bytes included, e.g. "é" is
        // bytes C3 A9 and gives "c3a9".
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
