// Stand-in speaker (a device stand-in for runs and tests, not a rebuild of any firmware): the
// state of one speaker and its httpapi.asp commands.
package standin.speaker;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One stand-in speaker: its settings, playback and group state, the getStatusEx JSON built from
 * them, and the answers to the httpapi.asp commands. Whatever a command writes is what later
 * reads return. All methods lock the whole set of speakers, since group commands touch several.
 */
public class Speaker {

    /** Networks the stand-in reports in a Wi-Fi scan: {ssid, bssid, rssi, channel, auth, encry}. */
    private static final String[][] NETWORKS = {
            {"StandIn-LAN", "02:00:00:00:01:01", "-42", "6", "WPA2PSK", "AES"},
            {"StandIn-Guest", "02:00:00:00:01:02", "-67", "11", "OPEN", "NONE"},
    };

    final StandInSpeakers all;
    final String ip;
    final String udn;
    final String mac;
    final String defaultName;
    UpnpDevice upnp;
    /** Not yet on a network (--unconfigured): it answers no SSDP until it joins one (EasyLink or wlanConnectApEx). */
    volatile boolean unconfigured;
    /** The app has sent EasyLinkResponseStop. */
    private boolean easyLinkStop;
    /** The speaker's light (--lights), or null for a speaker without one. */
    Lights lights;
    /** The version a firmware update offers (--new-firmware). */
    static final String NEW_FIRMWARE = "4.2.9100.1";
    /** The firmware it runs, and the one an update offers, or "" when none is offered. */
    String firmware = "4.2.9000.1";
    String newFirmware = "";
    /** On external power (--charging). */
    boolean charging;
    /** Runs its backup build (--backup-build). */
    boolean backupBuild;
    /** It reaches the internet (a --backup-build speaker not until it joins a network). */
    boolean internet = true;
    /** When getMvRemoteUpdateStart started the upgrade, or 0 when none runs. */
    long upgradeStartedAt;
    /** Restarting into the new firmware: off the network for a moment. */
    volatile boolean rebooting;
    /** A slave: it is on its master's hotspot, off the LAN, so it answers no SSDP there. */
    volatile boolean grouped;

    /** The DuerOS assistant's version (--dueros), or null for a speaker without it. */
    String duerosVersion;

    String name;
    String groupName;
    String language;
    String hotspotSsid;
    String hideSsid;
    String secureMode;
    String psk;
    String routerSsid;
    String connectState;
    int volume;
    boolean mute;
    int channel;
    String transportState;
    String playMedium;
    String trackSource;
    String trackUri;
    String trackMetaData;
    long trackDurationMs;
    long positionMs;
    long playingSince;
    int loopMode;
    Map<String, String> queues;
    String currentQueue;
    int queueIndex;
    String keyMapping;
    Map<String, String> alarms;
    long shutdownAt;
    int mainsAutoPowerOff;
    int autoPowerOff;
    int prompt;
    int eqEnable;
    int treble;
    int bass;
    String zipCode;
    String updateServer;
    String deviceTime;
    String alarmVolume;
    int battery;
    String alexaAccessToken;
    String alexaRefreshToken;
    String alexaLanguage;
    String spotifyRefreshToken;
    Speaker master;
    boolean masked;
    /** The system log that getsyslog last wrote to /data/sys.log, or null before that. */
    String sysLog;

    Speaker(StandInSpeakers all, String ip, String name, String udn) {
        this.all = all;
        this.ip = ip;
        this.defaultName = name;
        this.udn = udn;
        String[] octets = ip.split("\\.");
        this.mac = String.format("02:53:50:%02X:%02X:%02X", Integer.parseInt(octets[1]),
                Integer.parseInt(octets[2]), Integer.parseInt(octets[3]));
        reset();
    }

    /** Factory state. */
    private void reset() {
        name = defaultName;
        groupName = "";
        language = "en_us";
        hotspotSsid = defaultName.replaceAll("[^A-Za-z0-9]", "") + "_" + mac.substring(12).replace(":", "");
        hideSsid = "0";
        secureMode = "0";
        psk = "";
        routerSsid = NETWORKS[0][0];
        connectState = "OK";
        volume = 30;
        mute = false;
        channel = 0;
        transportState = "STOPPED";
        playMedium = "SONGLIST-NETWORK";
        trackSource = "";
        trackUri = "";
        trackMetaData = "";
        trackDurationMs = 0;
        positionMs = 0;
        loopMode = 0;
        queues = new LinkedHashMap<>();
        currentQueue = "";
        queueIndex = 0;
        keyMapping = "";
        alarms = new LinkedHashMap<>();
        shutdownAt = 0;
        mainsAutoPowerOff = 0;
        autoPowerOff = 0;
        prompt = 1;
        eqEnable = 0;
        treble = 0;
        bass = 0;
        zipCode = "";
        updateServer = "new-updates.example:8020";
        deviceTime = "";
        alarmVolume = "";
        battery = 100;
        alexaAccessToken = "";
        alexaRefreshToken = "";
        alexaLanguage = "en-GB";
        spotifyRefreshToken = "";
        master = null;
        masked = false;
    }

    /** Joins the router with this SSID, as the EasyLink setup asks (the stand-in takes any password). */
    void joinNetwork(String ssid) {
        synchronized (all) {
            routerSsid = ssid;
            connectState = "OK";
            unconfigured = false;
            internet = true;
        }
    }

    boolean easyLinkStopped() {
        synchronized (all) {
            return easyLinkStop;
        }
    }

    /** The "uuid" of the status: the UDN's hex digits, upper case. */
    String statusUuid() {
        return udn.replace("uuid:", "").replace("-", "").toUpperCase();
    }

    List<Speaker> slaves() {
        List<Speaker> slaves = new ArrayList<>();
        for (Speaker s : all.speakers) {
            if (s.master == this) {
                slaves.add(s);
            }
        }
        return slaves;
    }

    /** Playback position now. */
    long position() {
        return "PLAYING".equals(transportState) ? positionMs + System.currentTimeMillis() - playingSince : positionMs;
    }

    void setTransportState(String state) {
        positionMs = position();
        playingSince = System.currentTimeMillis();
        transportState = state;
    }

    /** The getStatusEx JSON (DeviceName and GroupName are not the last keys). */
    String statusJson() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("language", language);
        m.put("ssid", hotspotSsid);
        m.put("hideSSID", hideSsid);
        m.put("SSIDStrategy", "2");
        m.put("firmware", firmware);
        m.put("build", backupBuild ? "backup" : "release");
        m.put("project", "Pure_DiscovR_StandIn");
        m.put("Release", "20260101");
        m.put("hardware", "StandIn");
        m.put("expired", 0);
        m.put("internet", internet ? 1 : 0);
        m.put("uuid", statusUuid());
        m.put("MAC", mac);
        m.put("date", new java.text.SimpleDateFormat("yyyy:MM:dd").format(new java.util.Date()));
        m.put("time", new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date()));
        m.put("netstat", 2);
        m.put("essid", hex(routerSsid));
        m.put("apcli0", ip);
        m.put("eth2", "0.0.0.0");
        m.put("VersionUpdate", newFirmware.isEmpty() ? "0" : "1");
        m.put("NewVer", newFirmware.isEmpty() ? "0" : newFirmware);
        m.put("new_version", "");
        m.put("mcu_ver", "0");
        m.put("mcu_ver_new", "0");
        m.put("upnp_version", "1005");
        m.put("upnp_uuid", udn);
        m.put("DeviceName", name);
        m.put("GroupName", master != null ? master.groupName : groupName);
        m.put("streams_all", "0x0");
        m.put("streams", "0x0");
        m.put("external", "0x0");
        m.put("plm_support", "0x0");
        m.put("capability", "0x0");
        m.put("cap1", "0x0");
        m.put("languages", "0x0");
        m.put("preset_key", 6);
        m.put("region", "unknown");
        // The channel and RSSI always come from the first fixed scan entry in this stub, whatever
        // routerSsid holds, whereas a real radio reports the signal it actually measures.
        m.put("WifiChannel", NETWORKS[0][3]);
        m.put("RSSI", NETWORKS[0][2]);
        m.put("securemode", secureMode);
        m.put("psk", psk);
        m.put("auth", NETWORKS[0][4]);
        m.put("encry", NETWORKS[0][5]);
        m.put("security", "");
        m.put("tz", 0);
        m.put("tz2", 0);
        m.put("privacy_mode", 0);
        m.put("lbc_support", lights != null ? 1 : 0);
        if (lights != null) {
            m.put("uart_pass_port", String.valueOf(Lights.PORT));
        }
        if (duerosVersion != null) {
            m.put("dueros_ver", duerosVersion);
        }
        m.put("usb", "0");
        m.put("DeviceSN", statusUuid().substring(0, 12));
        m.put("silenceOTATime", "");
        m.put("mqtt_support", "0");
        return json(m);
    }

    /** {"slaves":N,"slave_list":[...]} of this speaker as a master. */
    String slaveListJson() {
        List<Speaker> slaves = slaves();
        StringBuilder sb = new StringBuilder("{\"slaves\":").append(slaves.size()).append(",\"slave_list\":[");
        for (int i = 0; i < slaves.size(); i++) {
            Speaker s = slaves.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", s.name);
            m.put("uuid", s.udn);
            m.put("ip", s.ip);
            m.put("version", s.firmware);
            m.put("type", "StandIn");
            m.put("channel", s.channel);
            m.put("volume", s.volume);
            m.put("mute", s.mute ? "1" : "0");
            m.put("mask", s.masked ? "1" : "0");
            m.put("ssid", s.hotspotSsid);
            m.put("battery", s.battery);
            sb.append(i > 0 ? "," : "").append(json(m));
        }
        return sb.append("]}").toString();
    }

    /**
     * Answers one httpapi.asp command, as it stands in the query (values still URL-encoded).
     */
    String command(String command) {
        synchronized (all) {
            String answer = handle(command);
            return answer != null ? answer : "unknown command";
        }
    }

    private String handle(String c) {
        String[] p = c.split(":", -1);
        String arg = c.indexOf(':') >= 0 ? c.substring(c.indexOf(':') + 1) : "";
        switch (p[0]) {
            case "getStatusEx":
            case "getStatus":
                return statusJson();
            case "setDeviceName":
                name = decode(arg);
                changed();
                return "OK";
            case "setDeviceNameHex":
                name = unhex(arg);
                changed();
                return "OK";
            case "setGroupName":
                // a slave reports its group's name (its master's), so that is the name it sets
                (master != null ? master : this).groupName = decode(arg);
                changed();
                if (master != null) {
                    master.changed();
                }
                return "OK";
            case "setLanguage":
                language = arg;
                return "OK";
            case "setSSID":
                hotspotSsid = unhex(arg);
                return "OK";
            case "setHideSSID":
                hideSsid = arg;
                return "OK";
            case "setNetwork":
                secureMode = p.length > 1 ? p[1] : "0";
                psk = p.length > 2 ? decode(arg.substring(arg.indexOf(':') + 1)) : "";
                return "OK";
            case "setTreble":
                treble = Integer.parseInt(arg);
                return "OK";
            case "setBass":
                bass = Integer.parseInt(arg);
                return "OK";
            case "setEQEnable":
                eqEnable = Integer.parseInt(arg);
                return "OK";
            case "getEQState":
                return "{\"EQEnable\":" + eqEnable + ",\"Treble\":" + treble + ",\"Bass\":" + bass + "}";
            case "getZipCode":
                return zipCode;
            case "setZipCode":
                zipCode = decode(arg);
                return "OK";
            case "setShutdown": {
                int seconds = Integer.parseInt(arg);
                shutdownAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
                return "OK";
            }
            case "getShutdown":
                return String.valueOf(shutdownAt == 0 ? 0 : Math.max(0, (shutdownAt - System.currentTimeMillis()) / 1000));
            case "setMainsAutoPowerOffInterval":
                mainsAutoPowerOff = Integer.parseInt(arg);
                return "OK";
            case "getMainsAutoPowerOffInterval":
                return String.valueOf(mainsAutoPowerOff);
            case "setAutoPowerOffInterval":
                autoPowerOff = Integer.parseInt(arg);
                return "OK";
            case "getAutoPowerOffInterval":
                return String.valueOf(autoPowerOff);
            case "talksetPrompt":
                prompt = Integer.parseInt(arg);
                return "OK";
            case "getTalksetPrompt":
                return String.valueOf(prompt);
            case "getsyslog": {
                // writes this speaker's log, or with an address that of its slave there, to /data/sys.log
                Speaker source = arg.isEmpty() ? this : all.find(arg);
                if (source == null) {
                    return "Failed";
                }
                // The log written here is a single line built from the source speaker's name,
                // address, firmware, transport state and volume, not a device's real system log.
                sysLog = java.time.LocalDateTime.now() + " " + source.name + " (" + source.ip + "): firmware " + source.firmware + ", "
                        + source.transportState + ", volume " + source.volume + "\n";
                return "OK";
            }
            // Nothing but reset() sets battery in this stub, so it always reads 100%, whereas a
            // real battery's capacity falls as it discharges.
            case "getBattery":
                return "capacity:" + battery + "%";
            case "timeSync":
                deviceTime = arg;
                return "OK";
            case "setAlarmVolume":
                alarmVolume = arg;
                return "OK";
            // In this stub a reboot only stops playback and notifies subscribers, and the speaker
            // stays reachable throughout, whereas restarting a real device drops its network
            // connection until it is back up.
            case "reboot":
                setTransportState("STOPPED");
                changed();
                return "OK";
            case "restoreToDefault":
                for (Speaker s : slaves()) {
                    s.master = null;
                    s.changed();
                }
                reset();
                changed();
                return "OK";
            case "getMvRemoteUpdateStart":
                if ((newFirmware.isEmpty() && !backupBuild) || !internet) {
                    return "Failed";
                }
                upgradeStartedAt = System.currentTimeMillis();
                return "OK";
            case "getMvRomDownloadStatus":
                return upgradeStatus();
            case "getUpdateServer":
                return updateServer;
            case "setUpdateServer":
                updateServer = arg;
                return "OK";
            case "wlanGetApListEx":
                return apList();
            case "wlanConnectApEx":
                return connect(field(arg, "ssid"), field(arg, "pwd"));
            case "wlanConnectHideApEx":
                return connect(p.length > 1 ? p[1] : "", p.length > 3 ? p[3] : "");
            case "wlanGetConnectState":
                return connectState;
            case "EasyLinkResponseStop":
                easyLinkStop = true;
                return "OK";
            case "getAlexaProfile":
                return "{\"name\":\"StandIn\",\"client_id\":\"standin-client-" + statusUuid().substring(0, 8)
                        + "\",\"client_secret\":\"standin-secret\"}";
            case "setAmazonAccessToken":
                if (p.length < 3 || p[1].isEmpty()) {
                    return "Failed";
                }
                alexaAccessToken = p[1];
                alexaRefreshToken = p[2];
                return "OK";
            case "alexaLogOut":
                alexaAccessToken = "";
                alexaRefreshToken = "";
                return "OK";
            case "sendAlexaCommand":
                alexaLanguage = decode(arg);
                return "OK";
            case "getAlexaDevices":
                return alexaLanguage;
            case "reqSpotifyStatus":
                // The account is known by its refresh token only; its id is the token's first digits.
                return spotifyRefreshToken.isEmpty() ? "{\"user_id\":\"\",\"display_name\":\"\"}"
                        : "{\"user_id\":\"" + spotifyUserId() + "\",\"display_name\":\"" + spotifyUserId() + "\"}";
            case "reqSpotifyLogin":
                if (p.length < 2 || p[1].isEmpty()) {
                    return "Failed";
                }
                spotifyRefreshToken = p[1];
                return "OK";
            case "reqSpotifyLogout":
                spotifyRefreshToken = "";
                return "OK";
            case "MCUKeyShortClick":
                return playPreset(Integer.parseInt(arg));
            case "setPlayerCmd":
                return p.length > 1 ? player(p[1], p.length > 2 ? decode(arg.substring(p[1].length() + 1)) : "") : null;
            case "ConnectMasterAp":
                return joinGroup(c);
            case "multiroom":
                return multiroom(p);
            default:
                return null;
        }
    }

    /** {"msg":"login"} while the speaker holds Alexa tokens, else {"msg":"not login"}. */
    String alexaUserInfo() {
        return alexaAccessToken.isEmpty() ? "{\"msg\":\"not login\"}" : "{\"msg\":\"login\"}";
    }

    private String spotifyUserId() {
        return spotifyRefreshToken.substring(0, Math.min(8, spotifyRefreshToken.length()));
    }

    private String player(String verb, String value) {
        switch (verb) {
            case "switchmode":
                playMedium = value;
                trackSource = "";
                setTransportState("PLAYING");
                break;
            case "play":
                trackUri = value;
                trackMetaData = "";
                trackSource = "";
                playMedium = "SONGLIST-NETWORK";
                positionMs = 0;
                setTransportState("PLAYING");
                break;
            case "pause":
                setTransportState("PAUSED_PLAYBACK");
                break;
            case "resume":
                setTransportState("PLAYING");
                break;
            case "stop":
                setTransportState("STOPPED");
                break;
            case "vol":
                volume = Math.max(0, Math.min(100, Integer.parseInt(value)));
                break;
            case "mute":
                mute = "1".equals(value);
                break;
            default:
                return null;
        }
        changed();
        return "OK";
    }

    private String multiroom(String[] p) {
        String verb = p.length > 1 ? p[1] : "";
        Speaker slave = p.length > 2 ? slaveAt(p[2]) : null;
        switch (verb) {
            case "getSlaveList":
                return slaveListJson();
            case "getSlaveStatusEx": {
                Speaker s = p.length > 2 ? all.find(p[2]) : null;
                return s != null ? s.statusJson() : "Failed";
            }
            case "Ungroup":
                for (Speaker s : slaves()) {
                    s.master = null;
                    s.changed();
                }
                changed();
                return "OK";
            default:
                break;
        }
        if (slave == null) {
            return verb.startsWith("Slave") ? "Failed" : null;
        }
        switch (verb) {
            case "SlaveVolume":
                slave.volume = Math.max(0, Math.min(100, Integer.parseInt(p[3])));
                break;
            case "SlaveChannel":
                slave.channel = Integer.parseInt(p[3]);
                break;
            case "SlaveMask":
                slave.masked = true;
                break;
            case "SlaveUnMask":
                slave.masked = false;
                break;
            case "SlaveName":
                slave.name = decode(p[3]);
                break;
            case "SlaveKickout":
                slave.master = null;
                break;
            default:
                return null;
        }
        slave.changed();
        changed();
        return "OK";
    }

    /** ConnectMasterAp:JoinGroupMaster:eth<master ip>:wifi0.0.0.0 */
    private String joinGroup(String c) {
        int at = c.indexOf(":eth");
        if (!c.startsWith("ConnectMasterAp:JoinGroupMaster:") || at < 0) {
            return null;
        }
        String masterIp = c.substring(at + 4, c.indexOf(':', at + 4) > 0 ? c.indexOf(':', at + 4) : c.length());
        Speaker newMaster = all.find(masterIp);
        if (newMaster == null || newMaster == this) {
            return "Failed";
        }
        Speaker oldMaster = master;
        if (newMaster.master != null) {
            newMaster = newMaster.master;
        }
        for (Speaker s : slaves()) {
            s.master = null;
            s.changed();
        }
        master = newMaster;
        masked = false;
        changed();
        newMaster.changed();
        if (oldMaster != null) {
            oldMaster.changed();
        }
        return "OK";
    }

    private Speaker slaveAt(String ip) {
        Speaker s = all.find(ip);
        return s != null && s.master == this ? s : null;
    }

    private String playPreset(int key) {
        int at = keyMapping.indexOf("<Key" + key + ">");
        if (key < 1 || at < 0) {
            return "Failed";
        }
        String preset = keyMapping.substring(at, keyMapping.indexOf("</Key" + key + ">", at));
        trackUri = UpnpDevice.unescape(between(preset, "<Url>", "</Url>"));
        trackMetaData = UpnpDevice.unescape(between(preset, "<Metadata>", "</Metadata>"));
        trackSource = UpnpDevice.unescape(between(preset, "<Source>", "</Source>"));
        playMedium = "SONGLIST-NETWORK";
        positionMs = 0;
        setTransportState("PLAYING");
        changed();
        return "OK";
    }

    /** Joins the network of the scan whose name this is, in hex as the scan gives it (either case). */
    private String connect(String ssidHex, String passwordHex) {
        // The password is never read in this stub, so any password joins a network whose hex name
        // matches an entry of the fixed scan; a name matching none leaves the state at PAIRFAIL,
        // though the answer is still OK.
        connectState = "PAIRFAIL";
        for (String[] n : NETWORKS) {
            if (hex(n[0]).equalsIgnoreCase(ssidHex)) {
                joinNetwork(n[0]);
            }
        }
        return "OK";
    }

    /**
     * The upgrade's progress: the image downloads for 3 s (status 1), is written for 3 s (status 3),
     * then the upgrade is done (status 6) and the speaker reboots into it. Status 0 when none runs.
     */
    private String upgradeStatus() {
        if (upgradeStartedAt == 0) {
            return "{\"status\":0}";
        }
        long elapsed = System.currentTimeMillis() - upgradeStartedAt;
        // The image size and the two 3-second phases are fixed in this stub, so an upgrade always
        // takes 6 s, whereas a real download's time depends on the link and the image.
        int size = 8 << 20;
        if (elapsed < 3000) {
            int progress = (int) (elapsed * 100 / 3000);
            return "{\"status\":1,\"count\":1,\"dcount\":0,\"tsize\":" + size + ",\"dsize\":0,\"csize\":" + size
                    + ",\"progress\":" + progress + ",\"ver\":\"" + firmware + "\",\"new_ver\":\"" + newFirmware + "\"}";
        }
        if (elapsed < 6000) {
            int progress = (int) ((elapsed - 3000) * 100 / 3000);
            return "{\"status\":3,\"count\":1,\"dcount\":1,\"tsize\":" + size + ",\"wsize\":" + (long) size * progress / 100
                    + ",\"progress\":" + progress + ",\"ver\":\"" + firmware + "\",\"new_ver\":\"" + newFirmware + "\"}";
        }
        String answer = "{\"status\":6,\"count\":1,\"dcount\":1,\"progress\":100,\"ver\":\"" + firmware
                + "\",\"new_ver\":\"" + newFirmware + "\"}";
        reboot();
        return answer;
    }

    /** Restarts into the written firmware: ssdp:byebye, 3 s off the network, then ssdp:alive with the new version. */
    private void reboot() {
        upgradeStartedAt = 0;
        rebooting = true;
        Thread restart = new Thread(() -> {
            all.ssdp.announce(this, "ssdp:byebye");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (all) {
                if (!newFirmware.isEmpty()) {
                    firmware = newFirmware;
                }
                newFirmware = "";
                backupBuild = false;
                setTransportState("STOPPED");
                rebooting = false;
                changed();
            }
            all.ssdp.announce(this, "ssdp:alive");
        }, "standin-reboot");
        restart.setDaemon(true);
        restart.start();
    }

    private static String apList() {
        // The scan list is always the fixed NETWORKS table in this stub, whatever is in range,
        // whereas a real Wi-Fi scan reports the access points the radio actually hears.
        StringBuilder sb = new StringBuilder("{\"res\":\"" + NETWORKS.length + "\",\"aplist\":[");
        for (int i = 0; i < NETWORKS.length; i++) {
            String[] n = NETWORKS[i];
            sb.append(i > 0 ? "," : "").append("{\"ssid\":\"").append(hex(n[0])).append("\",\"bssid\":\"").append(n[1])
                    .append("\",\"rssi\":").append(n[2]).append(",\"channel\":").append(n[3])
                    .append(",\"auth\":\"").append(n[4]).append("\",\"encry\":\"").append(n[5]).append("\",\"extch\":0}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Tells the speaker's event subscribers that its state changed; one that became a slave
     * leaves the LAN (ssdp:byebye), one that left its group comes back (ssdp:alive).
     */
    void changed() {
        if (upnp != null) {
            upnp.stateChanged();
        }
        if (grouped != (master != null)) {
            grouped = master != null;
            all.ssdp.announce(this, grouped ? "ssdp:byebye" : "ssdp:alive");
        }
    }

    static String field(String args, String key) {
        for (String part : args.split(":")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }
        return "";
    }

    static String between(String text, String start, String end) {
        int a = text.indexOf(start);
        int b = a < 0 ? -1 : text.indexOf(end, a + start.length());
        return b < 0 ? "" : text.substring(a + start.length(), b);
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    static String unhex(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (NumberFormatException e) {
            return hex;
        }
    }

    static String json(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":");
            Object v = e.getValue();
            if (v instanceof Number) {
                sb.append(v);
            } else {
                sb.append('"').append(jsonEscape(String.valueOf(v))).append('"');
            }
        }
        return sb.append('}').toString();
    }

    public static String jsonEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
