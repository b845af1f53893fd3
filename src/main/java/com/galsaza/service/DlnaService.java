/*
 * Drives one speaker over UPnP, looking its device up by uuid in the registry for each command.
 * start() subscribes to the AVTransport and RenderingControl events. Each event, with its
 * LastChange document expanded into name/value pairs, goes through applyState into the device's
 * DeviceInfoExt and is then passed to the callback set by setCallback. Commands go through the
 * command helper classes or through invoke, which fills an action's inputs from name/value pairs
 * and reports the output map or the failure to a ServiceCallback. Queue, preset and alarm
 * documents are read with one namespace-aware DOM parser, and close() ends the subscriptions and
 * the pass-through TCP connection.
 */
package com.galsaza.service;

import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.service.control.ServiceCommandBase;
import com.galsaza.service.control.action.AvTransportCommands;
import com.galsaza.service.playqueue.KeyMappingCommands;
import com.galsaza.service.playqueue.QueueCommands;
import com.galsaza.utils.async.HttpClient;
import com.zentalia.uart.net.TcpClient;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The UPnP player of one master speaker: transport, volume and queue commands, presets, account
 * sign-in, alarms, and the GENA subscriptions whose LastChange events keep the device's
 * {@link DeviceInfoExt} up to date.
 */
public class DlnaService {

    /** Receives the speaker's current queue. */
    public interface QueueCallback {
        /**
         * Called with the parsed queue; a blank queue document gives an item with no tracks.
         */
        void onSuccess(SourceCurrentQueueItem item);

        void onFailure(Throwable t);
    }

    /** Receives a raw action invocation. */
    public interface ActionCallback {
        void onActionResult(ActionInvocation invocation);

        void onFailure(Throwable t);
    }

    /** Receives the Douban source. */
    public interface DoubanCallback {
        void onSuccess(SourceItemDouban item);

        void onFailure(Throwable error);
    }

    /** Receives the Douban sign-in state. */
    public interface DoubanLoginCallback {
        void onLoginResult(SourceItemDouban item);

        void onFailure(Throwable error);
    }

    /** Receives the Pandora sign-in state. */
    public interface PandoraLoginCallback {
        void onLoginResult(SourceItemPandora item);

        void onFailure(Throwable error);
    }

    private static final String TAG = "DLNA-SERVICE";
    /**
     * Name of the speaker's playing queue, used by the current-queue browse, remove, index and
     * song-record calls.
     */
    private static final String CURRENT_QUEUE = "CurrentQueue";
    /** Requested GENA subscription length; the subscription renews itself. */
    private static final int SUBSCRIPTION_SECONDS = 1800;

    /**
     * Supplies the uuid used for every registry lookup and the DeviceInfoExt that applyState
     * writes into.
     */
    private final DeviceItem deviceItem;
    private TcpClient tcpClient;
    /**
     * Null until setCallback is called; it is read at each event, so a later setCallback takes
     * effect from the next event on.
     */
    private ServiceCallback eventCallback;
    /**
     * Every subscription started by subscribe, kept so close() can end them; both places guard it
     * with the list's own monitor.
     */
    private final List<org.teleal.cling.controlpoint.SubscriptionCallback> subscriptions = new ArrayList<org.teleal.cling.controlpoint.SubscriptionCallback>();

    public DlnaService(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    /** The speaker's UPnP device, or null while it is unknown. */
    private Device device() {
        // Looked up again on each call rather than cached, so a device that reappears in the
        // registry is picked up; a null result is passed straight on to the lookup and command
        // helpers.
        return com.galsaza.model.DeviceRegistry.getInstance().findDevice(deviceItem.uuid);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Subscribes to the LastChange events of AVTransport and RenderingControl. */
    public void start() {
        // A service that is not found is skipped by subscribe, so a device offering only one of
        // the two still gets that one subscription.
        Device device = device();
        subscribe(DeviceServiceLookup.findService(device));
        subscribe(DeviceServiceLookup.getRenderingService(device));
    }

    /** Reads the whole player state once (GetInfoEx). */
    public void connect() {
        refreshState();
    }

    /** Set to be told of every event the speaker sends (the parsed state variables). */
    public void setCallback(ServiceCallback callback) {
        this.eventCallback = callback;
    }

    /** Ends the subscriptions and the pass-through connection. */
    void close() {
        // Each subscription is ended and the list emptied under the same lock subscribe uses, so a
        // second close() finds nothing left to end.
        synchronized (subscriptions) {
            for (org.teleal.cling.controlpoint.SubscriptionCallback subscription : subscriptions) {
                subscription.end();
            }
            subscriptions.clear();
        }
        if (tcpClient != null) {
            // Dropping the client makes later sendCommand calls fail with IllegalStateException
            // instead of using the disconnected client.
            tcpClient.disconnect();
            tcpClient = null;
        }
    }

    public void setTcpClient(TcpClient tcpClient) {
        this.tcpClient = tcpClient;
    }

    /** The MCU pass-through client, null when the speaker has no pass-through port. */
    public TcpClient getTcpClient() {
        return tcpClient;
    }

    public TcpClient getClient() {
        return tcpClient;
    }

    /** Sends a pass-through command; success means it was sent, the answer comes by the client. */
    public void sendCommand(String command, ServiceCallback callback) {
        // Without a client the callback gets the failure and nothing is sent.
        if (tcpClient == null) {
            ServiceCommandBase.notifyFailure(new IllegalStateException("No pass-through connection"), callback);
            return;
        }
        tcpClient.send(command);
        // The reported data is always an empty map.
        ServiceCommandBase.notifySuccess(new HashMap<String, Object>(), callback);
    }

    private void subscribe(Service service) {
        if (service == null) {
            return;
        }
        // The subscription asks for SUBSCRIPTION_SECONDS; the methods below run as cling reports
        // its progress and delivers events for this one service.
        org.teleal.cling.controlpoint.SubscriptionCallback subscription = new org.teleal.cling.controlpoint.SubscriptionCallback(service, SUBSCRIPTION_SECONDS) {
            @Override
            protected void established() {
                AppLog.debug(TAG, "subscribed " + getService() + " of " + deviceItem.IP);
            }

            @Override
            protected void eventReceived(Map<String, String> values) {
                // Keeps arrival order; a LastChange value is replaced by the entries it holds, and
                // a later key of the same name overwrites an earlier one. Example: values
                // {LastChange=<...Volume val="30"/>, X=1} become {Volume=30, X=1}.
                Map<String, String> state = new LinkedHashMap<String, String>();
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    if ("LastChange".equals(entry.getKey())) {
                        state.putAll(parseLastChange(entry.getValue()));
                    } else {
                        state.put(entry.getKey(), entry.getValue());
                    }
                }
                // The device state is updated before the listener is told, so a listener reading
                // DeviceInfoExt already sees the new values.
                applyState(state);
                ServiceCommandBase.notifySuccess(state, eventCallback);
            }

            @Override
            protected void failed(UpnpResponse response, Exception exception) {
                // A failed subscription is only logged; nothing in this class retries it, and the
                // event listener is not told.
                AppLog.debug(TAG, "subscription failed " + getService() + ": " + response + " " + exception);
            }

            @Override
            protected void ended() {
            }
        };
        // Recorded before execution starts, so close() can also end a subscription that is still
        // being set up.
        synchronized (subscriptions) {
            subscriptions.add(subscription);
        }
        ServiceCommandBase.execute(subscription);
    }

    // ---------------------------------------------------------------- state

    /** The variables of a LastChange document: {@code <Event><InstanceID val="0"><X val=".."/>}. */
    static Map<String, String> parseLastChange(String lastChange) {
        Map<String, String> state = new LinkedHashMap<String, String>();
        // Null or blank text gives an empty map without invoking the parser.
        if (lastChange == null || lastChange.trim().isEmpty()) {
            return state;
        }
        try {
            Element root = parse(lastChange);
            // Every InstanceID element is read, so a variable repeated in a later instance
            // overwrites the earlier value.
            for (Element instance : children(root, "InstanceID")) {
                for (Element variable : children(instance, null)) {
                    // getAttribute gives an empty string when the attribute is absent, so
                    // variables without a channel are kept, while those for another channel are
                    // skipped. Example: Volume channel=Master val=40 and Volume channel=LF val=10
                    // give Volume=40.
                    String channel = variable.getAttribute("channel");
                    if (channel.length() > 0 && !"Master".equals(channel)) {
                        continue;
                    }
                    state.put(localName(variable), variable.getAttribute("val"));
                }
            }
        } catch (Exception e) {
            // Unparsable text is only logged; the caller gets whatever was collected, usually an
            // empty map.
            AppLog.debug(TAG, "LastChange not readable: " + e.getMessage());
        }
        return state;
    }

    /** Feeds event or GetInfoEx values into the device's state. */
    void applyState(Map<String, String> state) {
        // A field changes only when one of its names is present in the map, so a partial event
        // leaves every other field as it was.
        DeviceInfoExt info = deviceItem.devInfoExt;
        String timeStamp = first(state, "TimeStamp");
        // Volume and channel changes carry this stamp; a missing or non-numeric one, such as 12a,
        // becomes 0.
        if (timeStamp == null || !timeStamp.matches("\\d+")) {
            timeStamp = "0";
        }
        String value;
        if ((value = first(state, "PlayMedium")) != null) {
            info.setDlnaPlayMedium(value);
        }
        if ((value = first(state, "TrackSource")) != null) {
            info.setDlnaTrackSource(value);
        }
        // Each first() call lists alternative names in priority order, and the first one present
        // wins: with both TransportState and CurrentTransportState in the map, TransportState is
        // used.
        if ((value = first(state, "TransportState", "CurrentTransportState")) != null) {
            info.setDlnaPlayStatus(value);
        }
        if ((value = first(state, "AVTransportURI", "CurrentTrackURI", "TrackURI")) != null) {
            info.setDlnaTrackURI(value);
        }
        if ((value = first(state, "CurrentTrackMetaData", "TrackMetaData", "AVTransportURIMetaData")) != null) {
            info.setDlnaTrackMetaData(value);
        }
        if ((value = first(state, "CurrentTrackDuration", "TrackDuration")) != null) {
            // Durations and positions are stored in milliseconds through toMillis; text that does
            // not parse as numbers, such as NOT_IMPLEMENTED, stores -1.
            info.setDlnaTotalTime(toMillis(value));
        }
        if ((value = first(state, "RelativeTimePosition", "RelTime")) != null) {
            info.setDlnaTickTime(toMillis(value));
        }
        Integer number;
        // integer() turns absent or non-numeric text into null, so such a value leaves the field
        // unchanged instead of failing.
        if ((number = integer(first(state, "CurrentPlayMode", "LoopMode"))) != null) {
            info.setDlnaPlayMode(number);
        }
        if ((number = integer(first(state, "Volume", "CurrentVolume"))) != null) {
            info.setDlnaCurrentVolume(number, timeStamp);
        }
        if ((number = integer(first(state, "Channel", "CurrentChannel"))) != null) {
            info.setDlnaCurrentChannle(number, timeStamp);
        }
        if ((value = first(state, "Mute", "CurrentMute")) != null) {
            info.setDlnaDesireMute(value);
        }
        // A slave list is only taken when its text contains the word slaves; any other value is
        // ignored.
        if ((value = first(state, "SlaveList")) != null && value.contains("slaves")) {
            info.setDlnaSlaveList(value);
        }
        Integer batteryFlag = integer(first(state, "BatteryFlag"));
        Integer batteryPercent = integer(first(state, "BatteryPercent"));
        // Battery state is written only when both the flag and the percent parse, because the
        // setter takes them together.
        if (batteryFlag != null && batteryPercent != null) {
            info.setBatteryPercent(batteryFlag, batteryPercent);
        }
        if ((number = integer(first(state, "VerUpdateFlag"))) != null) {
            info.setVerUpdateFlag(number);
        }
    }

    /**
     * Returns the value of the first listed name that maps to a non-null value, or null when none
     * does.
     */
    private static String first(Map<String, String> state, String... names) {
        for (String name : names) {
            String value = state.get(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static Integer integer(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Surrounding whitespace is allowed: " 42 " gives 42, while "4.2" or "" give null.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "H:MM:SS[.fff]" in milliseconds; -1 (unknown) when it does not parse. */
    static long toMillis(String time) {
        try {
            double seconds = 0;
            // Each colon-separated part multiplies the running total by 60 before it is added, so
            // the parts read from the left as hours, minutes and seconds. Example: 1:02:03.5 gives
            // 1, then 62, then 3723.5 seconds, returned as 3723500; a lone 90 is 90 seconds.
            // Callers pass non-null text.
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            // The cast truncates toward zero, dropping fractions of a millisecond.
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Maps an output map to variable name to value text. */
    private static Map<String, String> texts(Map<String, ActionArgumentValue> outputs) {
        Map<String, String> state = new LinkedHashMap<String, String>();
        for (Map.Entry<String, ActionArgumentValue> entry : outputs.entrySet()) {
            // Each output becomes text through toString, so applyState can read GetInfoEx and
            // GetPositionInfo outputs with the same lookups it uses for events.
            state.put(entry.getKey(), entry.getValue().toString());
        }
        return state;
    }

    /** Reads the whole player state (AVTransport GetInfoEx). */
    public void refreshState() {
        // The outputs go through the same applyState as events, but the event listener is not
        // notified.
        AvTransportCommands.getInfoEx(device(), new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                applyState(texts(data));
            }

            @Override
            public void onFailure(Throwable error) {
                AppLog.debug(TAG, "GetInfoEx failed: " + error.getMessage());
            }
        });
    }

    /** Reads the play position (AVTransport GetPositionInfo). */
    public void refreshProgress() {
        Service service = DeviceServiceLookup.findService(device());
        // Addresses instance 0, as every InstanceID input in this class does; outputs such as
        // RelTime and TrackDuration are among the names applyState reads.
        invoke(service, "GetPositionInfo", new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                applyState(texts(data));
            }

            @Override
            public void onFailure(Throwable error) {
                AppLog.debug(TAG, "GetPositionInfo failed: " + error.getMessage());
            }
        }, "InstanceID", new UnsignedIntegerFourBytes(0));
    }

    /** Reads the player state again after a command. */
    public void refresh() {
        refreshState();
    }

    /** The InternetAccess of GetInfoEx, in the output map. */
    public void getInternetStatus(ServiceCallback callback) {
        AvTransportCommands.getInfoEx(device(), callback);
    }

    public void getPDADevice(ServiceCallback callback) {
        AvTransportCommands.getPdaDeviceInfo(device(), callback);
    }

    /** Sends the five PDA values to the device (AVTransport SetPDADeviceInfo). */
    public void makeDlnaSetPDAClientCfg(String pdaName, String pdaLanguage, String pdaNetwork, String pdaLevel, String pdaTimeZone, ServiceCallback callback) {
        AvTransportCommands.setPdaDeviceInfo(device(), pdaName, pdaLanguage, pdaNetwork, pdaLevel, pdaTimeZone, callback);
    }

    // ---------------------------------------------------------------- transport

    public void play() {
        // These transport calls pass null as the callback, so no outcome comes back through this
        // class.
        AvTransportCommands.play(device(), null);
    }

    public void pause() {
        AvTransportCommands.pause(device(), null);
    }

    public void stop() {
        AvTransportCommands.stop(device(), null);
    }

    public void next() {
        AvTransportCommands.next(device(), null);
    }

    public void playNext() {
        next();
    }

    public void previous() {
        AvTransportCommands.previous(device(), null);
    }

    public void playPrevious() {
        previous();
    }

    public void fastForward() {
        AvTransportCommands.seekForward(device(), null);
    }

    public void fastRewind() {
        AvTransportCommands.seekBackward(device(), null);
    }

    /** Seeks to a position given in milliseconds. */
    public void seekTo(int millis) {
        // Negative positions clamp to 0, and the integer division drops the fraction of a second:
        // 65500 ms is sent as 65 seconds, formatted by ModelUtil.toTimeString.
        AvTransportCommands.seek(ModelUtil.toTimeString(Math.max(0, millis) / 1000), device(), null);
    }

    /** RenderingControl SetVolume (0-100) on the Master channel. */
    public void setVolume(int volume) {
        // The inputs are name/value pairs for invoke; no callback is passed, so the outcome is not
        // reported.
        invoke(DeviceServiceLookup.getRenderingService(device()), "SetVolume", null,
                "InstanceID", new UnsignedIntegerFourBytes(0), "Channel", "Master", "DesiredVolume", volume);
    }

    /** The vendor RenderingControl SetChannel (left, right or stereo output). */
    public void setChannel(int channel) {
        invoke(DeviceServiceLookup.getRenderingService(device()), "SetChannel", null,
                "InstanceID", new UnsignedIntegerFourBytes(0), "DesiredChannel", channel);
    }

    /** PlayQueue SetQueueLoopMode. */
    public void setPlayMode(int mode) {
        QueueCommands.setQueueLoopMode(mode, device(), null);
    }

    /** Plays the queue from the given one-based index (PlayQueueWithIndex). */
    public void playQueue(String queueName, int index) {
        QueueCommands.playQueueWithIndex(queueName, index, device(), null);
    }

    public void playFromQueue(String queueName, int index) {
        playQueue(queueName, index);
    }

    // ---------------------------------------------------------------- queues

    /**
     * Creates a queue from its first tracks, appends the rest and plays it from the given
     * one-based index.
     */
    public void createQueue(String queueContext, String appendedContext, String queueName, int index) {
        createQueueWithCallback(queueContext, appendedContext, queueName, index, null);
    }

    public void createQueueWithCallback(final String queueContext, final String appendedContext, final String queueName,
                                        final int index, final ServiceCallback callback) {
        // The device is looked up once, so the create, append and play steps all go to the same
        // device even if the registry changes in between.
        final Device device = device();
        QueueCommands.createQueue(queueContext, device, new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                // The append step is skipped when the appended text is null, empty or equal to the
                // created queue, so the same tracks are not added twice.
                if (appendedContext != null && appendedContext.length() > 0 && !appendedContext.equals(queueContext)) {
                    QueueCommands.appendTracksInQueue(appendedContext, device, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map appended) {
                            // Playing starts only after the append succeeds; a failure at any step
                            // goes to the callback and ends the chain.
                            QueueCommands.playQueueWithIndex(queueName, index, device, callback);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            ServiceCommandBase.notifyFailure(error, callback);
                        }
                    });
                } else {
                    QueueCommands.playQueueWithIndex(queueName, index, device, callback);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ServiceCommandBase.notifyFailure(error, callback);
            }
        });
    }

    /** CreateQueue only. */
    public void createQueue(String queueContext, ServiceCallback callback) {
        QueueCommands.createQueue(queueContext, device(), callback);
    }

    /** ReplaceQueue: the queue of the same name gets this content. */
    public void updateQueue(String queueContext, ServiceCallback callback) {
        QueueCommands.replaceQueue(queueContext, device(), callback);
    }

    /** Inserts tracks into the current queue (AppendTracksInQueueEx). */
    public void insertTrackAt(String queueContext, int current, int index, ServiceCallback callback) {
        QueueCommands.appendTracksInQueueEx(queueContext, current, index, device(), callback);
    }

    /** Removes the one-based positions start to end of the current queue (RemoveTracksInQueue). */
    public void removeQueueRange(int start, int end, ServiceCallback callback) {
        QueueCommands.removeTracksInQueue(CURRENT_QUEUE, start, end, device(), callback);
    }

    /** GetQueueIndex of the current queue: CurrentIndex in the output map. */
    public void getQueueIndex(ServiceCallback callback) {
        QueueCommands.getQueueIndex(CURRENT_QUEUE, device(), callback);
    }

    /** BrowseQueue: the QueueContext of the named queue in the output map. */
    public void browse(String queueName, ServiceCallback callback) {
        QueueCommands.browseQueue(device(), queueName, callback);
    }

    public void requestQueue(String queueName, ServiceCallback callback) {
        browse(queueName, callback);
    }

    public void getQueueContext(String queueName, ServiceCallback callback) {
        browse(queueName, callback);
    }

    /** BrowseQueue of the current queue; the range is read by the caller from the QueueContext. */
    public void browseQueueRange(int start, int end, ServiceCallback callback) {
        browse(CURRENT_QUEUE, callback);
    }

    /** The current queue, parsed. */
    public void browseCurrentQueue(final QueueCallback callback) {
        browse(CURRENT_QUEUE, new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                Object context = data.get("QueueContext");
                SourceCurrentQueueItem item;
                try {
                    // A missing QueueContext is read as empty text, which parseQueue turns into an
                    // empty item; malformed XML goes to onFailure instead of onSuccess.
                    item = parseQueue(context == null ? "" : context.toString());
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    public void getCurrentQueue(QueueCallback callback) {
        browseCurrentQueue(callback);
    }

    /** The song record of the current queue (PlayQueue GetSongsRecord), as a raw invocation. */
    public void getCurrentQueueResult(final ActionCallback callback) {
        Service service = DeviceServiceLookup.getPlayQueueService(device());
        // Fails at once, with no network call, when the service or its GetSongsRecord action is
        // absent.
        if (service == null || service.getAction("GetSongsRecord") == null) {
            callback.onFailure(new Exception("GetSongsRecord Error"));
            return;
        }
        org.teleal.cling.controlpoint.ActionCallback action = new org.teleal.cling.controlpoint.ActionCallback(new ActionInvocation(service.getAction("GetSongsRecord"))) {
            @Override
            public void success(ActionInvocation invocation) {
                callback.onActionResult(invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                callback.onFailure(new Exception("GetSongsRecord failure " + operation + "," + defaultMsg));
            }
        };
        // The input is set after the callback is built and before execution, because the
        // invocation is only sent by execute.
        action.getActionInvocation().setInput("QueueName", CURRENT_QUEUE);
        ServiceCommandBase.execute(action);
    }

    /**
     * A queue document (PlayList: ListName, ListInfo, Tracks/TrackN with URL and DIDL-Lite
     * Metadata) as the current-queue item.
     */
    static SourceCurrentQueueItem parseQueue(String queueContext) throws Exception {
        SourceCurrentQueueItem item = new SourceCurrentQueueItem();
        // Blank text gives an item with no tracks and its fields at their defaults, without
        // parsing.
        if (queueContext.trim().isEmpty()) {
            return item;
        }
        Element root = parse(queueContext);
        item.Name = text(root, "ListName");
        // A missing ListInfo leaves the list fields unset; otherwise each is read as trimmed text,
        // empty when its element is absent.
        Element listInfo = child(root, "ListInfo");
        if (listInfo != null) {
            item.Source = text(listInfo, "SourceName");
            item.SearchUrl = text(listInfo, "SearchUrl");
            item.PicUrl = text(listInfo, "PicUrl");
            item.Quality = text(listInfo, "Quality");
            item.LastPlayIndex = text(listInfo, "LastPlayIndex");
            // Only the exact text 1 marks a radio list.
            item.isRadio = "1".equals(text(listInfo, "IsRadio"));
        }
        Element tracks = child(root, "Tracks");
        if (tracks != null) {
            // Tracks are read as Track1, Track2 and so on, stopping at the first missing number:
            // Track1, Track2 and Track4 give two tracks.
            for (int n = 1; ; n++) {
                Element track = child(tracks, "Track" + n);
                if (track == null) {
                    break;
                }
                AlbumInfo info;
                String metadata = text(track, "Metadata");
                // Empty or unparsable metadata yields a blank AlbumInfo, so one bad track does not
                // fail the whole queue.
                try {
                    info = metadata.isEmpty() ? new AlbumInfo()
                            : org.teleal.cling.support.playqueue.callback.source.TrackMetadata.parseAlbumInfo(metadata);
                } catch (Exception e) {
                    info = new AlbumInfo();
                }
                String url = text(track, "URL");
                // The URL element replaces playUri only when it is non-empty, keeping any URI the
                // metadata supplied.
                if (url.length() > 0) {
                    info.playUri = url;
                }
                String source = text(track, "Source");
                // A track without its own Source takes the list's SourceName.
                info.sourceType = source.length() > 0 ? source : item.Source;
                item.tracksList.add(info);
            }
        }
        return item;
    }

    // ---------------------------------------------------------------- presets

    /** The preset (key mapping) list: QueueContext in the output map. */
    public void getCurrentQueueContext(ServiceCallback callback) {
        KeyMappingCommands.getKeyMapping(device(), callback);
    }

    /** Saves a preset item's queue on the speaker (CreateQueue of its source and tracks). */
    public void setPreset(PresetModeItem item, ServiceCallback callback) {
        SourceItemBase source = new SourceItemBase();
        source.Name = item.queueName;
        source.Source = item.sourceType;
        source.SearchUrl = item.searchUrl;
        source.PicUrl = item.strImgUrl;
        source.CurrentPage = item.search_page;
        source.TotalPages = item.page_count;
        source.isRadio = item.isRadio;
        // A preset without tracks is saved with an empty track list.
        List<AlbumInfo> tracks = item.albumlist == null ? new ArrayList<AlbumInfo>() : item.albumlist;
        // Only the queue is created on the speaker; placing it in a preset slot is left to
        // insertQueue or replaceQueue.
        QueueCommands.createQueue(QueueContextBuilder.buildQueueContext(source, tracks), device(), callback);
    }

    /** Writes the preset list with slot (one-based) set to the given queue (SetKeyMapping). */
    public void insertQueue(org.teleal.cling.support.playqueue.callback.model.QueueItem queue,
                            List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> slots, int slot, ServiceCallback callback) {
        // The XML holds the whole list, so the speaker's other slots are written back exactly as
        // given in slots.
        KeyMappingCommands.setKeyMapping(keyMapping(queue, slots, slot), device(), callback);
    }

    /** Creates the queue with its tracks, then writes the preset list with it in the slot. */
    public void replaceQueue(final org.teleal.cling.support.playqueue.callback.model.QueueItem queue, List<AlbumInfo> tracks,
                             final List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> slots, final int slot,
                             final ServiceCallback callback) {
        SourceItemBase source = new SourceItemBase();
        source.Name = queue.queueName;
        source.Source = queue.source;
        source.SearchUrl = queue.searchUrl;
        final Device device = device();
        // The queue's one-based trackIndex becomes the zero-based start given to the builder: 5
        // gives 4, and 0 or below gives 0.
        QueueCommands.createQueue(QueueContextBuilder.buildQueueContext(source, tracks == null ? new ArrayList<AlbumInfo>() : tracks,
                queue.trackIndex > 0 ? queue.trackIndex - 1 : 0), device, new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                // The preset list is written only after the queue exists on the speaker.
                KeyMappingCommands.setKeyMapping(keyMapping(queue, slots, slot), device, callback);
            }

            @Override
            public void onFailure(Throwable error) {
                ServiceCommandBase.notifyFailure(error, callback);
            }
        });
    }

    /** Stores the playing Spotify context under the preset key (SetSpotifyPreset). */
    public void setSpotifyPreset(List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> slots, int key,
                                 ServiceCallback callback) {
        KeyMappingCommands.setSpotifyPreset(device(), key, callback);
    }

    /** The Spotify preset list (BrowseSpotifyList): Result in the output map. */
    public void browsePresets(ServiceCallback callback) {
        QueueCommands.browseSpotifyList(device(), callback);
    }

    private static String keyMapping(org.teleal.cling.support.playqueue.callback.model.QueueItem queue,
                                     List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> slots, int slot) {
        // The list is copied, so the caller's list keeps its size, but the KeyMappingItem objects
        // are shared, so an existing slot entry is also changed for the caller.
        List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> list =
                new ArrayList<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem>(slots);
        // Pads with empty entries up to the slot, which must be at least 1: slot 3 with one entry
        // adds two, then the entry at index 2 is edited.
        while (list.size() < slot) {
            list.add(new org.teleal.cling.support.playqueue.callback.b.KeyMappingItem());
        }
        org.teleal.cling.support.playqueue.callback.b.KeyMappingItem entry = list.get(slot - 1);
        entry.name = queue.queueName;
        entry.source = queue.source;
        // A null or empty search URL keeps the entry's existing url.
        if (queue.searchUrl != null && queue.searchUrl.length() > 0) {
            entry.url = queue.searchUrl;
        }
        return org.teleal.cling.support.playqueue.callback.b.KeyMappingXml.toXml(list);
    }

    /** Presets a source under the key (one-based) of the device's preset list. */
    public static void setPreset(final DeviceItem device, final String key, final SourceItemBase item,
                                 final HttpClient.ResultCallback callback) {
        // The service is fetched from the manager by uuid; a null device leads to the no-player
        // failure below.
        final DlnaService service = device == null ? null : DlnaServiceManager.getInstance().getService(device.uuid);
        final int slot;
        try {
            // Surrounding spaces are allowed; a null or non-numeric key goes to onFailure before
            // any device call.
            slot = Integer.parseInt(key.trim());
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        if (service == null || slot < 1) {
            callback.onFailure(new Exception("No player for the preset"));
            return;
        }
        // Reads the current preset list first, so the new entry is written into it and the other
        // slots are kept.
        service.getCurrentQueueContext(new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> slots;
                try {
                    Object context = data.get("QueueContext");
                    // A missing QueueContext is parsed as empty text; a parse error ends the flow
                    // through onFailure.
                    slots = org.teleal.cling.support.playqueue.callback.b.KeyMappingXml.parse(context == null ? "" : context.toString());
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                org.teleal.cling.support.playqueue.callback.model.QueueItem queue =
                        new org.teleal.cling.support.playqueue.callback.model.QueueItem(item.Name, item.Source, item.SearchUrl);
                service.insertQueue(queue, slots, slot, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Throwables that are not Exceptions are wrapped, since the result
                        // callback is given an Exception.
                        callback.onFailure(error instanceof Exception ? (Exception) error : new Exception(error));
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error instanceof Exception ? (Exception) error : new Exception(error));
            }
        });
    }

    public static void presetSource(DeviceItem device, String key, SourceItemBase item, HttpClient.ResultCallback callback) {
        setPreset(device, key, item, callback);
    }

    public static void setAlarmPreset(DeviceItem device, String key, SourceItemBase item, HttpClient.ResultCallback callback) {
        setPreset(device, key, item, callback);
    }

    // ---------------------------------------------------------------- accounts

    /** PlayQueue UserLogin: account source, user name, password, code. */
    public void login(String accountSource, String userName, String password, String code, ServiceCallback callback) {
        // Plain sign-in sends an empty fifth value.
        userLogin(accountSource, userName, password, code, "", callback);
    }

    public void tidalLogin(String countryCode, String userName, String password, String type, ServiceCallback callback) {
        // Service logins map onto userLogin's code and proxy values: Tidal sends the country code
        // as code and the type as proxy, Qobuz the app id and the device MAC.
        userLogin("Tidal", userName, password, countryCode, type, callback);
    }

    public void qobuzLogin(String userName, String password, String appId, String deviceMac, ServiceCallback callback) {
        userLogin("Qobuz", userName, password, appId, deviceMac, callback);
    }

    private void userLogin(final String accountSource, final String userName, final String password, final String code,
                           final String proxy, final ServiceCallback callback) {
        Service service = DeviceServiceLookup.getPlayQueueService(device());
        if (service == null) {
            ServiceCommandBase.notifyFailure(new Exception("UserLogin Error"), callback);
            return;
        }
        try {
            // Executing sends the UserLogin action; success hands its whole output map to the
            // callback, and a failure is reported under the name UserLogin.
            ServiceCommandBase.execute(new org.teleal.cling.support.playqueue.callback.UserLogin(service, accountSource, userName,
                    password, code, proxy) {
                @Override
                public void success(ActionInvocation invocation) {
                    ServiceCommandBase.notifySuccess(invocation.getOutputMap(), callback);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ServiceCommandBase.reportFailure("UserLogin", operation, defaultMsg, callback);
                }
            });
        } catch (Exception e) {
            // Errors thrown while building or starting the action go to the callback instead of to
            // the caller.
            ServiceCommandBase.notifyFailure(e, callback);
        }
    }

    /** PlayQueue UserLogout of the account source. */
    public void logout(String accountSource, ServiceCallback callback) {
        QueueCommands.userLogout(device(), accountSource, callback);
    }

    public void tidalLogout(String accountSource, ServiceCallback callback) {
        logout(accountSource, callback);
    }

    public void qobuzLogout(String deviceMac, ServiceCallback callback) {
        logout("Qobuz", callback);
    }

    /** PlayQueue GetUserInfo of the account source: Result in the output map. */
    public void getUserInfo(String accountSource, ServiceCallback callback) {
        QueueCommands.userLoginSession(device(), accountSource, callback);
    }

    public void requestUserInfo(String accountSource, ServiceCallback callback) {
        getUserInfo(accountSource, callback);
    }

    /** Its one caller, the Rhapsody sign-out, ends the session: PlayQueue UserLogout. */
    public void getLoginStatus(String accountSource, ServiceCallback callback) {
        logout(accountSource, callback);
    }

    public void requestLoginStatus(String accountSource, ServiceCallback callback) {
        getUserInfo(accountSource, callback);
    }

    public void tidalGetUserInfo(String accountSource, ServiceCallback callback) {
        getUserInfo(accountSource, callback);
    }

    public void qobuzGetUserInfo(String appId, ServiceCallback callback) {
        getUserInfo("Qobuz", callback);
    }

    // ---------------------------------------------------------------- alarms

    /** RenderingControl SetAlarmQueue with one alarm as AlarmContext. */
    public void setAlarm(AlarmInfo alarm, ServiceCallback callback) {
        // The alarm is serialised by alarmXml and sent as the single AlarmContext input.
        invoke(DeviceServiceLookup.getRenderingService(device()), "SetAlarmQueue", callback,
                "AlarmContext", alarmXml(alarm));
    }

    /** RenderingControl GetAlarmQueue; AlarmContext in the map is the parsed {@code List<AlarmInfo>}. */
    public void getAlarmList(final ServiceCallback callback) {
        invoke(DeviceServiceLookup.getRenderingService(device()), "GetAlarmQueue", new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                // The output map is copied and only AlarmContext is replaced by the parsed list;
                // the other outputs pass through unchanged.
                Map<String, Object> result = new HashMap<String, Object>(data);
                Object context = data.get("AlarmContext");
                try {
                    // A missing AlarmContext gives an empty list; unparsable XML is reported as a
                    // failure instead of a success.
                    result.put("AlarmContext", parseAlarms(context == null ? "" : context.toString()));
                } catch (Exception e) {
                    ServiceCommandBase.notifyFailure(e, callback);
                    return;
                }
                ServiceCommandBase.notifySuccess(result, callback);
            }

            @Override
            public void onFailure(Throwable error) {
                ServiceCommandBase.notifyFailure(error, callback);
            }
        });
    }

    private static String alarmXml(AlarmInfo alarm) {
        StringBuilder xml = new StringBuilder("<Alarm>");
        // Free-text fields are escaped before insertion, while the other values are appended as
        // they are.
        xml.append("<AlarmName>").append(QueueContextBuilder.XmlText.escapeMarkup(alarm.getName())).append("</AlarmName>");
        // Enable is written as 1 or 0, the form parseAlarms reads back.
        xml.append("<Enable>").append(alarm.getEnable() == AlarmInfo.AlarmEnable.Enable ? 1 : 0).append("</Enable>");
        xml.append("<Trigger>").append(alarm.getTrigger()).append("</Trigger>");
        xml.append("<Method>").append(alarm.getMethod()).append("</Method>");
        xml.append("<UTCTime>").append(QueueContextBuilder.XmlText.escapeMarkup(alarm.getUTCTime())).append("</UTCTime>");
        xml.append("<DaysSpecial>").append(QueueContextBuilder.XmlText.escapeMarkup(alarm.getDaysSpecial())).append("</DaysSpecial>");
        xml.append("<Volume>").append(alarm.getVolume()).append("</Volume>");
        xml.append("<Context>").append(QueueContextBuilder.XmlText.escapeMarkup(alarm.getContext())).append("</Context>");
        return xml.append("</Alarm>").toString();
    }

    /** An AlarmList (or a single Alarm) document as alarms. */
    static List<AlarmInfo> parseAlarms(String context) throws Exception {
        List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
        if (context.trim().isEmpty()) {
            return alarms;
        }
        Element root = parse(context);
        // Accepts a lone Alarm root, or any root whose direct Alarm children are the alarms.
        List<Element> elements = "Alarm".equals(localName(root)) ? java.util.Collections.singletonList(root)
                : children(root, "Alarm");
        for (Element element : elements) {
            AlarmInfo alarm = new AlarmInfo();
            alarm.setName(text(element, "AlarmName"));
            alarm.setEnable("1".equals(text(element, "Enable")) ? AlarmInfo.AlarmEnable.Enable : AlarmInfo.AlarmEnable.Disable);
            // Unexpected text falls back: any trigger but EveryDay is Once, and any method but
            // PlayKeyMap is PlayQueue.
            alarm.setTrigger("EveryDay".equals(text(element, "Trigger")) ? AlarmInfo.AlarmTrigger.EveryDay
                    : AlarmInfo.AlarmTrigger.Once);
            alarm.setMethod("PlayKeyMap".equals(text(element, "Method")) ? AlarmInfo.AlarmMethod.PlayKeyMap
                    : AlarmInfo.AlarmMethod.PlayQueue);
            alarm.setUTCTime(text(element, "UTCTime"));
            alarm.setDaysSpecial(text(element, "DaysSpecial"));
            Integer volume = integer(text(element, "Volume"));
            // A missing or non-numeric Volume becomes 0.
            alarm.setVolume(volume == null ? 0 : volume);
            alarm.setContext(text(element, "Context"));
            alarms.add(alarm);
        }
        return alarms;
    }

    // ---------------------------------------------------------------- device info

    /**
     * RenderingControl GetControlDeviceInfo: MultiType, SlaveMask, Status (JSON) and SlaveList
     * (JSON) in the output map.
     */
    public static void fetchDeviceInfo(Device device, ServiceCallback callback) {
        // The device is passed in, so this works without a DlnaService instance.
        invoke(DeviceServiceLookup.getRenderingService(device), "GetControlDeviceInfo", callback, "InstanceID", new UnsignedIntegerFourBytes(0));
    }

    public static void getControlDeviceInfo(Device device, ServiceCallback callback) {
        fetchDeviceInfo(device, callback);
    }

    // ---------------------------------------------------------------- helpers

    /** Runs an action with the given input name/value pairs; the outcome goes to the callback. */
    private static void invoke(Service service, final String actionName, final ServiceCallback callback, Object... inputs) {
        // A missing service or action fails through the callback with "<actionName> Error" and
        // nothing is sent.
        if (service == null || service.getAction(actionName) == null) {
            ServiceCommandBase.notifyFailure(new Exception(actionName + " Error"), callback);
            return;
        }
        org.teleal.cling.controlpoint.ActionCallback action = new org.teleal.cling.controlpoint.ActionCallback(new ActionInvocation(service.getAction(actionName))) {
            @Override
            public void success(ActionInvocation invocation) {
                // The raw output map is passed on; its values are ActionArgumentValue objects,
                // which refreshState and refreshProgress turn into text.
                ServiceCommandBase.notifySuccess(invocation.getOutputMap(), callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                ServiceCommandBase.reportFailure(actionName, operation, defaultMsg, callback);
            }
        };
        // Inputs are read as name/value pairs, and a trailing unpaired item is ignored:
        // ("InstanceID", 0, "Channel", "Master", "DesiredVolume", 30) sets three inputs. Names
        // must be Strings, or the cast throws.
        for (int i = 0; i + 1 < inputs.length; i += 2) {
            action.getActionInvocation().setInput((String) inputs[i], inputs[i + 1]);
        }
        ServiceCommandBase.execute(action);
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets localName match elements by their local name, whatever prefix
        // the document uses.
        factory.setNamespaceAware(true);
        try {
            // DOCTYPE declarations are refused; where the parser lacks that feature, entity
            // references are left unexpanded instead.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Any external entity resolves to empty input instead of being fetched.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // The text is encoded as UTF-8 bytes for the parser.
        return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    private static String localName(Node node) {
        // Falls back to the node name for nodes that have no local name.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Only direct element children are returned, in document order; a null name matches
            // all of them.
            if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(node)))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        // The first matching child, or null when there is none.
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        // An absent element reads as empty text, never null, so callers can call isEmpty or length
        // on the result.
        return element == null ? "" : element.getTextContent().trim();
    }
}
