// Stand-in speaker (a device stand-in for runs and tests, not a rebuild of any firmware): the
// UPnP 1.0 side of one speaker - description, SCPDs, SOAP control and GENA events - over the
// JDK's com.sun.net.httpserver.
package standin.speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MediaRenderer of one stand-in speaker on {@code <ip>:59152}: {@code /description.xml},
 * and for each service {@code /upnp/<Service>/scpd.xml}, {@code /control} (SOAP) and
 * {@code /event} (SUBSCRIBE, renewal, UNSUBSCRIBE). State changes go out as LastChange NOTIFYs.
 */
public class UpnpDevice {

    static final int PORT = 59152;
    static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    /** Service name, type and id. */
    static final String[][] SERVICES = {
            {"AVTransport", "urn:schemas-upnp-org:service:AVTransport:1", "urn:upnp-org:serviceId:AVTransport"},
            {"RenderingControl", "urn:schemas-upnp-org:service:RenderingControl:1", "urn:upnp-org:serviceId:RenderingControl"},
            {"ConnectionManager", "urn:schemas-upnp-org:service:ConnectionManager:1", "urn:upnp-org:serviceId:ConnectionManager"},
            {"PlayQueue", "urn:schemas-wiimu-com:service:PlayQueue:1", "urn:wiimu-com:serviceId:PlayQueue"},
    };

    /** Per service: action, its in-arguments and its out-arguments (comma separated). */
    static final Map<String, String[][]> ACTIONS = new LinkedHashMap<>();

    static {
        ACTIONS.put("AVTransport", new String[][]{
                {"SetAVTransportURI", "InstanceID,CurrentURI,CurrentURIMetaData", ""},
                {"Play", "InstanceID,Speed", ""},
                {"Pause", "InstanceID", ""},
                {"Stop", "InstanceID", ""},
                {"Next", "InstanceID", ""},
                {"Previous", "InstanceID", ""},
                {"Seek", "InstanceID,Unit,Target", ""},
                {"SeekForward", "InstanceID", ""},
                {"SeekBackward", "InstanceID", ""},
                {"GetInfoEx", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed,Track,"
                        + "TrackDuration,TrackMetaData,TrackURI,RelTime,AbsTime,LoopMode,PlayType,CurrentVolume,"
                        + "CurrentChannel,CurrentMute,SlaveFlag,MasterUUID,SlaveList,PlayMedium,TrackSource,"
                        + "InternetAccess,VerUpdateFlag,VerUpdateStatus,BatteryFlag,BatteryPercent,TimeStamp"},
                {"GetMediaInfo", "InstanceID", "NrTracks,MediaDuration,CurrentURI,CurrentURIMetaData,NextURI,"
                        + "NextURIMetaData,PlayMedium,RecordMedium,WriteStatus"},
                {"GetPositionInfo", "InstanceID", "Track,TrackDuration,TrackMetaData,TrackURI,RelTime,AbsTime,"
                        + "RelCount,AbsCount"},
                {"GetTransportInfo", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed"},
                {"GetPDADeviceInfo", "InstanceID", "GetDeviceInfo,UUID,MacAddress"},
                {"SetPDADeviceInfo", "InstanceID,DeviceName,Language,Network,Level,TimeZone", ""},
        });
        ACTIONS.put("RenderingControl", new String[][]{
                {"GetControlDeviceInfo", "InstanceID", "MultiType,SlaveMask,CurrentVolume,CurrentMute,"
                        + "CurrentChannel,SlaveList,Status"},
                {"GetVolume", "InstanceID,Channel", "CurrentVolume"},
                {"SetVolume", "InstanceID,Channel,DesiredVolume", ""},
                {"GetMute", "InstanceID,Channel", "CurrentMute"},
                {"SetMute", "InstanceID,Channel,DesiredMute", ""},
                {"GetChannel", "InstanceID", "CurrentChannel"},
                {"SetChannel", "InstanceID,DesiredChannel", ""},
                {"SetAlarmQueue", "AlarmContext", ""},
                {"GetAlarmQueue", "AlarmName", "AlarmContext"},
                {"DeleteAlarmQueue", "AlarmName", ""},
        });
        ACTIONS.put("ConnectionManager", new String[][]{
                {"GetProtocolInfo", "", "Source,Sink"},
                {"GetCurrentConnectionIDs", "", "ConnectionIDs"},
                {"GetCurrentConnectionInfo", "ConnectionID", "RcsID,AVTransportID,ProtocolInfo,"
                        + "PeerConnectionManager,PeerConnectionID,Direction,Status"},
        });
        ACTIONS.put("PlayQueue", new String[][]{
                {"CreateQueue", "QueueContext", ""},
                {"AppendTracksInQueue", "QueueContext", ""},
                {"AppendTracksInQueueEx", "QueueContext,Direction,StartIndex,Play", ""},
                {"BackUpQueue", "QueueContext", ""},
                {"BrowseQueue", "QueueName", "QueueContext"},
                {"DeleteQueue", "QueueName", ""},
                {"GetQueueIndex", "QueueName", "CurrentIndex"},
                {"PlayQueueWithIndex", "QueueName,Index", ""},
                {"RemoveTracksInQueue", "QueueName,RangStart,RangEnd", ""},
                {"ReplaceQueue", "QueueContext", ""},
                {"SetQueueLoopMode", "LoopMode", ""},
                {"SetQueuePolicy", "QueueName", ""},
                {"SetSongsRecord", "QueueName,SongID,Action", ""},
                {"GetKeyMapping", "", "QueueContext"},
                {"SetKeyMapping", "QueueContext", ""},
                {"SetSpotifyPreset", "KeyIndex", "Result"},
                {"BrowseSpotifyList", "", "Result"},
                {"UserLogin", "AccountSource,UserName,PassWord,SavePass,Code,Proxy", "Result"},
                {"UserLogout", "AccountSource", "Result"},
                {"GetUserInfo", "AccountSource", "Result"},
        });
    }

    /** UPnP data type of an argument's state variable; string unless named here. */
    static String dataType(String argument) {
        switch (argument) {
            case "InstanceID":
            case "Index":
            case "StartIndex":
            case "Direction":
            case "LoopMode":
            case "CurrentIndex":
            case "RangStart":
            case "RangEnd":
                return "ui4";
            case "CurrentVolume":
            case "DesiredVolume":
                return "ui2";
            case "CurrentMute":
            case "DesiredMute":
                return "boolean";
            case "KeyIndex":
                return "i4";
            default:
                return "string";
        }
    }

    /** A UPnP error answered as a SOAP fault. */
    static class UpnpError extends Exception {
        final int code;

        UpnpError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** One GENA subscription. */
    static class Subscription {
        final String sid = "uuid:" + UUID.randomUUID();
        List<String> callbacks = new ArrayList<>();
        long expires;
        long seq;
    }

    private final Speaker speaker;
    private final ExecutorService executor;
    private final HttpServer server;
    private final Map<String, Map<String, Subscription>> subscriptions = new LinkedHashMap<>();

    UpnpDevice(Speaker speaker, ExecutorService executor) throws IOException {
        this.speaker = speaker;
        this.executor = executor;
        for (String[] s : SERVICES) {
            subscriptions.put(s[0], new LinkedHashMap<>());
        }
        server = HttpServer.create(new InetSocketAddress(speaker.ip, PORT), 16);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    String location() {
        return "http://" + speaker.ip + ":" + PORT + "/description.xml";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String[] parts = path.split("/");
            if (path.equals("/description.xml")) {
                reply(exchange, 200, "text/xml; charset=\"utf-8\"", description());
            } else if (parts.length == 4 && parts[1].equals("upnp") && ACTIONS.containsKey(parts[2])) {
                String service = parts[2];
                switch (parts[3]) {
                    case "scpd.xml":
                        reply(exchange, 200, "text/xml; charset=\"utf-8\"", scpd(service));
                        break;
                    case "control":
                        control(exchange, service);
                        break;
                    case "event":
                        if (method.equals("SUBSCRIBE")) {
                            subscribe(exchange, service);
                        } else if (method.equals("UNSUBSCRIBE")) {
                            unsubscribe(exchange, service);
                        } else {
                            reply(exchange, 405, null, "");
                        }
                        break;
                    default:
                        reply(exchange, 404, null, "");
                }
            } else {
                reply(exchange, 404, null, "");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, null, "");
        }
    }

    private String description() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion>\n")
                .append("<device>\n")
                .append("<deviceType>").append(DEVICE_TYPE).append("</deviceType>\n");
        synchronized (speaker.all) {
            sb.append("<friendlyName>").append(escape(speaker.name)).append("</friendlyName>\n");
        }
        sb.append("<manufacturer>Stand-in</manufacturer>\n")
                .append("<modelDescription>Stand-in speaker</modelDescription>\n")
                .append("<modelName>StandIn Speaker</modelName>\n")
                .append("<modelNumber>1</modelNumber>\n")
                .append("<serialNumber>").append(speaker.statusUuid(), 0, 12).append("</serialNumber>\n")
                .append("<UDN>").append(speaker.udn).append("</UDN>\n")
                .append("<serviceList>\n");
        for (String[] s : SERVICES) {
            sb.append("<service><serviceType>").append(s[1]).append("</serviceType><serviceId>").append(s[2])
                    .append("</serviceId><SCPDURL>/upnp/").append(s[0]).append("/scpd.xml</SCPDURL><controlURL>/upnp/")
                    .append(s[0]).append("/control</controlURL><eventSubURL>/upnp/").append(s[0])
                    .append("/event</eventSubURL></service>\n");
        }
        return sb.append("</serviceList>\n</device>\n</root>\n").toString();
    }

    private static String scpd(String service) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> variables = new LinkedHashMap<>();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion>\n<actionList>\n");
        for (String[] action : ACTIONS.get(service)) {
            sb.append("<action><name>").append(action[0]).append("</name><argumentList>");
            for (int io = 1; io <= 2; io++) {
                for (String argument : action[io].split(",")) {
                    if (argument.isEmpty()) {
                        continue;
                    }
                    String variable = "A_ARG_TYPE_" + argument;
                    variables.put(variable, dataType(argument));
                    sb.append("<argument><name>").append(argument).append("</name><direction>")
                            .append(io == 1 ? "in" : "out").append("</direction><relatedStateVariable>")
                            .append(variable).append("</relatedStateVariable></argument>");
                }
            }
            sb.append("</argumentList></action>\n");
        }
        sb.append("</actionList>\n<serviceStateTable>\n");
        // Every service's SCPD built here declares one evented LastChange variable,
        // ConnectionManager's included. The standard ConnectionManager:1 service has no
        // LastChange; it events SourceProtocolInfo, SinkProtocolInfo and CurrentConnectionIDs
        // instead.
        sb.append("<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>\n");
        for (Map.Entry<String, String> v : variables.entrySet()) {
            sb.append("<stateVariable sendEvents=\"no\"><name>").append(v.getKey()).append("</name><dataType>")
                    .append(v.getValue()).append("</dataType></stateVariable>\n");
        }
        return sb.append("</serviceStateTable>\n</scpd>\n").toString();
    }

    // ---- SOAP ----

    private static final Pattern ARGUMENT = Pattern.compile("<(\\w+)(?:\\s[^>]*)?(?:/>|>(.*?)</\\1\\s*>)", Pattern.DOTALL);

    private void control(HttpExchange exchange, String service) throws IOException {
        String serviceType = serviceType(service);
        String header = exchange.getRequestHeaders().getFirst("SOAPACTION");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String action = header == null ? "" : header.replace("\"", "").trim();
        action = action.substring(action.indexOf('#') + 1);
        Map<String, String> in = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<(?:\\w+:)?" + Pattern.quote(action) + "(?:\\s[^>]*)?>(.*)</(?:\\w+:)?"
                + Pattern.quote(action) + "\\s*>", Pattern.DOTALL).matcher(body);
        if (m.find()) {
            Matcher a = ARGUMENT.matcher(m.group(1));
            while (a.find()) {
                in.put(a.group(1), a.group(2) == null ? "" : unescape(a.group(2)));
            }
        }
        String[] declared = null;
        for (String[] candidate : ACTIONS.get(service)) {
            if (candidate[0].equals(action)) {
                declared = candidate;
            }
        }
        try {
            if (declared == null) {
                throw new UpnpError(401, "Invalid Action");
            }
            for (String argument : declared[1].split(",")) {
                if (!argument.isEmpty() && !in.containsKey(argument)) {
                    throw new UpnpError(402, "Invalid Args");
                }
            }
            Map<String, String> out;
            synchronized (speaker.all) {
                out = invoke(service, action, in);
            }
            StringBuilder sb = new StringBuilder("<u:").append(action).append("Response xmlns:u=\"").append(serviceType).append("\">");
            for (String argument : declared[2].split(",")) {
                if (!argument.isEmpty()) {
                    String value = out.getOrDefault(argument, "");
                    sb.append('<').append(argument).append('>').append(escape(value)).append("</").append(argument).append('>');
                }
            }
            sb.append("</u:").append(action).append("Response>");
            reply(exchange, 200, "text/xml; charset=\"utf-8\"", envelope(sb.toString()));
        } catch (UpnpError e) {
            reply(exchange, 500, "text/xml; charset=\"utf-8\"", envelope("<s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                    + "<errorCode>" + e.code + "</errorCode><errorDescription>" + escape(e.getMessage())
                    + "</errorDescription></UPnPError></detail></s:Fault>"));
        } catch (NumberFormatException e) {
            reply(exchange, 500, "text/xml; charset=\"utf-8\"", envelope("<s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                    + "<errorCode>600</errorCode><errorDescription>Argument Value Invalid</errorDescription>"
                    + "</UPnPError></detail></s:Fault>"));
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    /** Runs one action on the speaker's state; the caller holds the lock. */
    private Map<String, String> invoke(String service, String action, Map<String, String> in) throws UpnpError {
        Speaker s = speaker;
        Map<String, String> out = new LinkedHashMap<>();
        boolean changed = true;
        switch (action) {
            // AVTransport
            case "SetAVTransportURI":
                s.trackUri = in.get("CurrentURI");
                s.trackMetaData = in.get("CurrentURIMetaData");
                s.playMedium = "THIRD-DLNA";
                s.trackSource = "";
                s.positionMs = 0;
                s.setTransportState("STOPPED");
                break;
            // The Speed argument is ignored, so CurrentSpeed always reads back as 1. In UPnP
            // AVTransport, the Speed given to Play sets the play rate.
            case "Play":
                s.setTransportState("PLAYING");
                break;
            case "Pause":
                s.setTransportState("PAUSED_PLAYBACK");
                break;
            case "Stop":
                s.setTransportState("STOPPED");
                break;
            case "Next":
            case "Previous": {
                int count = tracks(s.queues.getOrDefault(s.currentQueue, "")).size();
                int index = s.queueIndex + (action.equals("Next") ? 1 : -1);
                playTrack(count == 0 ? Math.max(1, index) : index > count ? 1 : Math.max(1, index));
                break;
            }
            // Unit is ignored and every Target is read as an H:MM:SS time, so a Target of 0:01:30
            // gives 90000 ms. UPnP AVTransport also defines other units, such as TRACK_NR, where
            // Target is a track number.
            case "Seek":
                s.positionMs = parseTime(in.get("Target"));
                s.playingSince = System.currentTimeMillis();
                break;
            case "SeekForward":
            case "SeekBackward":
                s.positionMs = Math.max(0, s.position() + (action.equals("SeekForward") ? 10000 : -10000));
                s.playingSince = System.currentTimeMillis();
                break;
            case "GetInfoEx":
                transportInfo(out);
                positionInfo(out);
                out.put("LoopMode", String.valueOf(s.loopMode));
                out.put("PlayType", "0");
                out.put("CurrentVolume", String.valueOf(s.volume));
                out.put("CurrentChannel", String.valueOf(s.channel));
                out.put("CurrentMute", s.mute ? "1" : "0");
                out.put("SlaveFlag", s.master != null ? "1" : "0");
                out.put("MasterUUID", s.master != null ? s.master.udn : "");
                out.put("SlaveList", s.slaveListJson());
                out.put("PlayMedium", s.playMedium);
                out.put("TrackSource", s.trackSource);
                out.put("InternetAccess", s.internet ? "1" : "0");
                out.put("VerUpdateFlag", s.newFirmware.isEmpty() ? "0" : "1");
                out.put("VerUpdateStatus", "0");
                out.put("BatteryFlag", s.charging ? "1" : "0");
                out.put("BatteryPercent", String.valueOf(s.battery));
                out.put("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                changed = false;
                break;
            case "GetMediaInfo":
                out.put("NrTracks", s.trackUri.isEmpty() ? "0" : "1");
                out.put("MediaDuration", time(s.trackDurationMs));
                out.put("CurrentURI", s.trackUri);
                out.put("CurrentURIMetaData", s.trackMetaData);
                out.put("NextURI", "");
                out.put("NextURIMetaData", "");
                out.put("PlayMedium", s.playMedium);
                out.put("RecordMedium", "NOT_IMPLEMENTED");
                out.put("WriteStatus", "NOT_IMPLEMENTED");
                changed = false;
                break;
            case "GetPositionInfo":
                positionInfo(out);
                changed = false;
                break;
            case "GetTransportInfo":
                transportInfo(out);
                changed = false;
                break;
            case "GetPDADeviceInfo":
                out.put("GetDeviceInfo", s.statusJson());
                out.put("UUID", s.udn);
                out.put("MacAddress", s.mac);
                changed = false;
                break;
            case "SetPDADeviceInfo":
                s.name = in.get("DeviceName").isEmpty() ? s.name : in.get("DeviceName");
                s.language = in.get("Language").isEmpty() ? s.language : in.get("Language");
                break;
            // RenderingControl
            case "GetControlDeviceInfo":
                out.put("MultiType", s.master != null ? "0" : "1");
                out.put("SlaveMask", s.masked ? "1" : "0");
                out.put("CurrentVolume", String.valueOf(s.volume));
                out.put("CurrentMute", s.mute ? "1" : "0");
                out.put("CurrentChannel", String.valueOf(s.channel));
                out.put("SlaveList", s.slaveListJson());
                out.put("Status", s.statusJson());
                changed = false;
                break;
            case "GetVolume":
                out.put("CurrentVolume", String.valueOf(s.volume));
                changed = false;
                break;
            case "SetVolume":
                // The Channel argument is ignored and a single volume holds for all channels. UPnP
                // RenderingControl keeps a separate volume per channel, such as Master, LF or RF.
                s.volume = Math.max(0, Math.min(100, Integer.parseInt(in.get("DesiredVolume").trim())));
                break;
            case "GetMute":
                out.put("CurrentMute", s.mute ? "1" : "0");
                changed = false;
                break;
            case "SetMute":
                s.mute = in.get("DesiredMute").trim().equals("1") || in.get("DesiredMute").trim().equalsIgnoreCase("true");
                break;
            case "GetChannel":
                out.put("CurrentChannel", String.valueOf(s.channel));
                changed = false;
                break;
            case "SetChannel":
                s.channel = Integer.parseInt(in.get("DesiredChannel").trim());
                break;
            case "SetAlarmQueue": {
                String context = in.get("AlarmContext");
                String name = Speaker.between(context, "<AlarmName>", "</AlarmName>");
                s.alarms.put(name.isEmpty() ? "Alarm" + (s.alarms.size() + 1) : name, context);
                changed = false;
                break;
            }
            case "GetAlarmQueue": {
                String context = s.alarms.get(in.get("AlarmName"));
                if (context == null) {
                    throw new UpnpError(714, "No such alarm");
                }
                out.put("AlarmContext", context);
                changed = false;
                break;
            }
            case "DeleteAlarmQueue":
                s.alarms.remove(in.get("AlarmName"));
                changed = false;
                break;
            // ConnectionManager
            case "GetProtocolInfo":
                out.put("Source", "");
                out.put("Sink", "http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,http-get:*:audio/flac:*,http-get:*:audio/wav:*");
                changed = false;
                break;
            case "GetCurrentConnectionIDs":
                out.put("ConnectionIDs", "0");
                changed = false;
                break;
            case "GetCurrentConnectionInfo":
                out.put("RcsID", "0");
                out.put("AVTransportID", "0");
                out.put("ProtocolInfo", "");
                out.put("PeerConnectionManager", "");
                out.put("PeerConnectionID", "-1");
                out.put("Direction", "Input");
                out.put("Status", "OK");
                changed = false;
                break;
            // PlayQueue
            case "CreateQueue":
            case "ReplaceQueue":
            case "BackUpQueue":
                s.queues.put(queueName(in.get("QueueContext")), in.get("QueueContext"));
                changed = false;
                break;
            case "AppendTracksInQueue":
            case "AppendTracksInQueueEx":
                append(in.get("QueueContext"));
                changed = false;
                break;
            case "BrowseQueue": {
                String name = in.get("QueueName");
                String context = s.queues.get(name.equals("CurrentQueue") ? s.currentQueue : name);
                out.put("QueueContext", context == null ? "" : context);
                changed = false;
                break;
            }
            case "DeleteQueue":
                s.queues.remove(in.get("QueueName"));
                changed = false;
                break;
            case "GetQueueIndex":
                out.put("CurrentIndex", in.get("QueueName").equals(s.currentQueue)
                        || in.get("QueueName").equals("CurrentQueue") ? String.valueOf(s.queueIndex) : "0");
                changed = false;
                break;
            case "PlayQueueWithIndex": {
                String name = in.get("QueueName");
                name = name.equals("CurrentQueue") && !s.queues.containsKey(name) ? s.currentQueue : name;
                if (!s.queues.containsKey(name)) {
                    throw new UpnpError(712, "No such queue");
                }
                s.currentQueue = name;
                s.playMedium = "SONGLIST-NETWORK";
                playTrack(Math.max(1, Integer.parseInt(in.get("Index").trim())));
                break;
            }
            case "SetQueueLoopMode":
                s.loopMode = Integer.parseInt(in.get("LoopMode").trim());
                break;
            case "RemoveTracksInQueue":
            case "SetQueuePolicy":
            case "SetSongsRecord":
                changed = false;
                break;
            case "GetKeyMapping":
                out.put("QueueContext", s.keyMapping);
                changed = false;
                break;
            case "SetKeyMapping":
                s.keyMapping = in.get("QueueContext");
                changed = false;
                break;
            case "UserLogout":
                out.put("Result", "OK");
                changed = false;
                break;
            case "GetUserInfo":
                if (!"ALEXA".equals(in.get("AccountSource"))) {
                    throw new UpnpError(501, "Action Failed");
                }
                out.put("Result", s.alexaUserInfo());
                changed = false;
                break;
            case "SetSpotifyPreset":
            case "BrowseSpotifyList":
            case "UserLogin":
                // The stand-in holds no streaming accounts other than Alexa's.
                throw new UpnpError(501, "Action Failed");
            default:
                throw new UpnpError(401, "Invalid Action");
        }
        if (changed) {
            s.changed();
        }
        return out;
    }

    private void transportInfo(Map<String, String> out) {
        out.put("CurrentTransportState", speaker.transportState);
        out.put("CurrentTransportStatus", "OK");
        out.put("CurrentSpeed", "1");
    }

    private void positionInfo(Map<String, String> out) {
        out.put("Track", String.valueOf(speaker.queueIndex));
        out.put("TrackDuration", time(speaker.trackDurationMs));
        out.put("TrackMetaData", speaker.trackMetaData);
        out.put("TrackURI", speaker.trackUri);
        out.put("RelTime", time(speaker.position()));
        out.put("AbsTime", time(speaker.position()));
        out.put("RelCount", "2147483647");
        out.put("AbsCount", "2147483647");
    }

    /** The queue's name, from its ListName, else "CurrentQueue". */
    private static String queueName(String context) {
        String name = Speaker.between(context, "<ListName>", "</ListName>");
        return name.isEmpty() ? "CurrentQueue" : name;
    }

    /**
     * Adds the tracks of {@code context} to the queue of the same name (renumbered after the ones
     * there), or stores it as a new queue.
     */
    private void append(String context) {
        String name = queueName(context);
        String old = speaker.queues.get(name);
        int start = old == null ? -1 : old.indexOf("<Tracks>");
        int end = old == null ? -1 : old.lastIndexOf("</Tracks>");
        if (start < 0 || end < start) {
            speaker.queues.put(name, context);
            return;
        }
        List<String> all = tracks(old);
        all.addAll(tracks(context));
        StringBuilder sb = new StringBuilder(old.substring(0, start)).append("<Tracks>");
        for (int n = 1; n <= all.size(); n++) {
            sb.append("<Track").append(n).append('>').append(all.get(n - 1)).append("</Track").append(n).append('>');
        }
        sb.append(old.substring(end));
        speaker.queues.put(name, sb.toString().replaceFirst("<TrackNumber>[^<]*</TrackNumber>",
                "<TrackNumber>" + all.size() + "</TrackNumber>"));
    }

    /** The inner XML of Track1..TrackN of a PlayList document. */
    private static List<String> tracks(String context) {
        List<String> tracks = new ArrayList<>();
        for (int n = 1; context.contains("<Track" + n + ">"); n++) {
            tracks.add(Speaker.between(context, "<Track" + n + ">", "</Track" + n + ">"));
        }
        return tracks;
    }

    /** Plays track {@code index} (one-based) of the current queue and records it as LastPlayIndex. */
    private void playTrack(int index) {
        Speaker s = speaker;
        String context = s.queues.getOrDefault(s.currentQueue, "");
        List<String> tracks = tracks(context);
        s.queueIndex = index;
        if (index <= tracks.size()) {
            String track = tracks.get(index - 1);
            s.trackUri = unescape(Speaker.between(track, "<URL>", "</URL>"));
            s.trackMetaData = unescape(Speaker.between(track, "<Metadata>", "</Metadata>"));
            s.trackSource = unescape(Speaker.between(track, "<Source>", "</Source>"));
            s.queues.put(s.currentQueue, context.replaceFirst("<LastPlayIndex>[^<]*</LastPlayIndex>",
                    "<LastPlayIndex>" + index + "</LastPlayIndex>"));
        }
        s.positionMs = 0;
        s.setTransportState("PLAYING");
    }

    static String time(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static long parseTime(String text) {
        long seconds = 0;
        for (String part : text.trim().split(":")) {
            seconds = seconds * 60 + (long) Double.parseDouble(part);
        }
        return seconds * 1000;
    }

    private static String serviceType(String service) {
        for (String[] s : SERVICES) {
            if (s[0].equals(service)) {
                return s[1];
            }
        }
        return "";
    }

    // ---- GENA ----

    private void subscribe(HttpExchange exchange, String service) throws IOException {
        String sid = exchange.getRequestHeaders().getFirst("SID");
        String callback = exchange.getRequestHeaders().getFirst("CALLBACK");
        String nt = exchange.getRequestHeaders().getFirst("NT");
        long timeout = timeout(exchange.getRequestHeaders().getFirst("TIMEOUT"));
        Subscription subscription;
        synchronized (subscriptions) {
            Map<String, Subscription> map = subscriptions.get(service);
            if (sid != null) {
                subscription = map.get(sid);
                if (subscription == null || callback != null || nt != null) {
                    reply(exchange, subscription == null ? 412 : 400, null, "");
                    return;
                }
            } else {
                if (callback == null || !"upnp:event".equals(nt)) {
                    reply(exchange, 412, null, "");
                    return;
                }
                subscription = new Subscription();
                Matcher m = Pattern.compile("<([^>]+)>").matcher(callback);
                while (m.find()) {
                    subscription.callbacks.add(m.group(1));
                }
                if (subscription.callbacks.isEmpty()) {
                    reply(exchange, 412, null, "");
                    return;
                }
                map.put(subscription.sid, subscription);
            }
            subscription.expires = System.currentTimeMillis() + timeout * 1000;
        }
        exchange.getResponseHeaders().set("SID", subscription.sid);
        exchange.getResponseHeaders().set("TIMEOUT", "Second-" + timeout);
        exchange.getResponseHeaders().set("SERVER", StandInSpeakers.SERVER);
        reply(exchange, 200, null, "");
        if (sid == null) {
            final Subscription initial = subscription;
            executor.execute(() -> notify(service, initial));
        }
    }

    private void unsubscribe(HttpExchange exchange, String service) throws IOException {
        String sid = exchange.getRequestHeaders().getFirst("SID");
        Subscription removed;
        synchronized (subscriptions) {
            removed = sid == null ? null : subscriptions.get(service).remove(sid);
        }
        reply(exchange, removed == null ? 412 : 200, null, "");
    }

    private static long timeout(String header) {
        if (header != null && header.startsWith("Second-")) {
            try {
                return Math.max(60, Math.min(3600, Long.parseLong(header.substring(7).trim())));
            } catch (NumberFormatException e) {
                // "infinite" or garbage: the default
            }
        }
        return 1800;
    }

    /** Sends the current LastChange of AVTransport and RenderingControl to their subscribers. */
    void stateChanged() {
        for (String service : new String[]{"AVTransport", "RenderingControl"}) {
            List<Subscription> targets = new ArrayList<>();
            synchronized (subscriptions) {
                Iterator<Subscription> it = subscriptions.get(service).values().iterator();
                while (it.hasNext()) {
                    Subscription s = it.next();
                    if (s.expires < System.currentTimeMillis()) {
                        it.remove();
                    } else {
                        targets.add(s);
                    }
                }
            }
            for (Subscription s : targets) {
                executor.execute(() -> notify(service, s));
            }
        }
    }

    private String lastChange(String service) {
        Speaker s = speaker;
        StringBuilder sb = new StringBuilder();
        synchronized (s.all) {
            if (service.equals("AVTransport")) {
                sb.append("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">");
                value(sb, "TransportState", s.transportState);
                value(sb, "CurrentTransportActions", "Play,Pause,Stop,Seek,Next,Previous");
                value(sb, "AVTransportURI", s.trackUri);
                value(sb, "AVTransportURIMetaData", s.trackMetaData);
                value(sb, "CurrentTrackURI", s.trackUri);
                value(sb, "CurrentTrackMetaData", s.trackMetaData);
                value(sb, "CurrentTrackDuration", time(s.trackDurationMs));
                value(sb, "RelativeTimePosition", time(s.position()));
                value(sb, "CurrentTrack", String.valueOf(s.queueIndex));
                value(sb, "CurrentPlayMode", String.valueOf(s.loopMode));
                value(sb, "LoopMode", String.valueOf(s.loopMode));
                value(sb, "PlayMedium", s.playMedium);
                value(sb, "TrackSource", s.trackSource);
            } else if (service.equals("RenderingControl")) {
                sb.append("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">");
                sb.append("<Volume channel=\"Master\" val=\"").append(s.volume).append("\"/>");
                sb.append("<Mute channel=\"Master\" val=\"").append(s.mute ? 1 : 0).append("\"/>");
                value(sb, "Channel", String.valueOf(s.channel));
                value(sb, "SlaveList", s.slaveListJson());
                value(sb, "BatteryFlag", s.charging ? "1" : "0");
                value(sb, "BatteryPercent", String.valueOf(s.battery));
                value(sb, "VerUpdateFlag", s.newFirmware.isEmpty() ? "0" : "1");
                value(sb, "TimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            } else {
                sb.append("<Event><InstanceID val=\"0\">");
            }
        }
        return sb.append("</InstanceID></Event>").toString();
    }

    private static void value(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append(" val=\"").append(escape(value)).append("\"/>");
    }

    /** One NOTIFY with the service's LastChange, to the first callback that takes it. */
    private void notify(String service, Subscription subscription) {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">"
                + "<e:property><LastChange>" + escape(lastChange(service)) + "</LastChange></e:property></e:propertyset>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        long seq;
        synchronized (subscription) {
            seq = subscription.seq++;
            for (String callback : subscription.callbacks) {
                try {
                    URL url = new URL(callback);
                    int port = url.getPort() < 0 ? 80 : url.getPort();
                    try (Socket socket = new Socket(url.getHost(), port)) {
                        socket.setSoTimeout(5000);
                        String head = "NOTIFY " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.1\r\n"
                                + "HOST: " + url.getHost() + ":" + port + "\r\n"
                                + "CONTENT-TYPE: text/xml; charset=\"utf-8\"\r\n"
                                + "NT: upnp:event\r\nNTS: upnp:propchange\r\n"
                                + "SID: " + subscription.sid + "\r\nSEQ: " + seq + "\r\n"
                                + "CONTENT-LENGTH: " + bytes.length + "\r\nCONNECTION: close\r\n\r\n";
                        OutputStream os = socket.getOutputStream();
                        os.write(head.getBytes(StandardCharsets.US_ASCII));
                        os.write(bytes);
                        os.flush();
                        socket.getInputStream().read(new byte[256]);
                    }
                    return;
                } catch (IOException e) {
                    // try the next callback URL
                }
            }
        }
    }

    // ---- helpers ----

    static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (!exchange.getResponseHeaders().containsKey("SERVER")) {
            exchange.getResponseHeaders().set("Server", StandInSpeakers.SERVER);
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
