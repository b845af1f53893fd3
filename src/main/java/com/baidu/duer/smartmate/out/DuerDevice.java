/*
 * Represents one smart device to SDK callers and keeps two parallel channels to it: a LAN link,
 * opened directly by ip/port or after LAN discovery, and a remote link through a server using the
 * login access token. Each channel reports to a private listener that records its own status and
 * calls notifyConnected, notifyConnectionFailed or notifyDisconnected, which merge both channels
 * into one aggregate status and fire each public callback at most once per connection attempt. An
 * internal listener, registered in the constructor and restored by
 * unregisterAllConnectionListeners, posts delayed reconnects on the main thread up to a
 * configurable count. Incoming messages are deduplicated by message ID while both links are up and
 * then dispatched to a ControllerManager; outgoing messages go to every existing client, and
 * success is reported if either accepts. OAuth, authorization, unbinding and device naming are
 * delegated to DuerApp.
 */
package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.localDlp.LocalDlpClient;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.RemoteDlpClient;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.proxy.ConnectionStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.IUnbindListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.proxy.parser.ToClientDataParser;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 提供给第三方的SDK对象
 */
@NotProguard
public class DuerDevice {
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 10 * 1000; // 默认连接超时时间
    private static final int RECONNECT_DELAY = 2 * 1000;                // 断开后，重连延迟
    private static final int DISCONNECT_DELAY = 2 * 1000;               // 请求解绑后，断开连接延迟
    /**
     * Bounds mLastMessageIds in onMessage; once the list reaches this size, the oldest ID is
     * dropped before the new one is added.
     */
    private static int MAX_CACHED_MESSAGE_ID_NUM = 100;                 // 缓存的消息ID个数，去除重复消息用

    private Context mApplicationContext = null;
    private ControllerManager mControllerManager = null;

    /**
     * Zero by default, so the internal listener schedules no automatic retries until
     * setMaxReconnectTimes raises it; it is compared with mCurrentReconnectTimes on every failure
     * or disconnect.
     */
    private int mMaxReconnectTimes = 0;
    /**
     * Counts retries made since the last public connect(), which resets it to 0; a nonzero value
     * also makes connectLocal skip the direct ip/port path and use LAN discovery.
     */
    private int mCurrentReconnectTimes = 0;
    /**
     * Set by disconnect() and cleared by connect() and reset(); while it is set, the internal
     * listener neither schedules nor runs a pending reconnect, so a deliberate disconnect is not
     * undone by the retry logic.
     */
    private boolean isRequestToDisconnect = false;
    /**
     * Bound to the main looper, so delayed reconnects and the deferred disconnect in unoauth run
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The newest ID is kept at index 0 and the oldest at the end, which is the entry removed when
     * the cache is full.
     */
    private List<String> mLastMessageIds = new CopyOnWriteArrayList<>(); // 最近收到的消息Id缓存，用于去重复

    /**
     * Replaced by a new instance on each LAN connection attempt; it stays null until either the
     * direct path or discovery creates one.
     */
    private LocalDlpClient mLocalDlpClient = null;
    private RemoteDlpClient mRemoteDlpClient = null;

    /**
     * Created lazily on the first discovery-based local connect and reused afterwards.
     */
    private DuerlinkDiscoveryManager mDuerlinkDiscoveryManager = null;

    /**
     * Lazily created copy-on-write list, so the notify loops iterate a snapshot and a listener may
     * unregister itself during a callback; duplicate registrations are ignored.
     */
    private volatile List<IConnectionListener> mConnectionListeners = null;

    /**
     * No method in this class reassigns either switch, so both channels are attempted on every
     * reconnect; isConnected and the notify methods still branch on them.
     */
    private boolean mLocalSwitch = true;    // 开启本地连接
    private boolean mRemoteSwitch = true;   // 开启远程连接

    /**
     * Aggregate status returned by getLastConnectionStatus: it is set to CONNECTING at the start
     * of reconnect and then overwritten by whichever notify method fires.
     */
    private ConnectionStatus mLastStatus = ConnectionStatus.NONE;

    /**
     * Per-channel statuses written by the local and remote listeners and by the failure paths in
     * connectLocal and connectRemote; the notify methods read them to decide whether the other
     * channel can still succeed.
     */
    private ConnectionStatus mLastLocalStatus = ConnectionStatus.NONE;
    private ConnectionStatus mLastRemoteStatus = ConnectionStatus.NONE;

    /**
     * One-shot guards, cleared at the start of each reconnect, so each aggregate callback reaches
     * listeners at most once per attempt even though both channels report.
     */
    private boolean mOnConnectedNotified = false;
    private boolean mOnConnectionFailedNotified = false;
    private boolean mOnDisconnectedNotified = false;

    //
    // 内部方法回调接口，保持公开方法接口不变
    //
    private IConnectionListener mInternalConnectionListener = new IConnectionListener() {
        // Nothing to do on success here; the retry counter is reset only by the public connect().
        @Override
        public void onConnected() {
        }

        @Override
        public void onLocalConnected() {

        }

        // Example with max 3: failures one to three each bump mCurrentReconnectTimes and post a
        // reconnect after RECONNECT_DELAY (2 s); the fourth finds 3 < 3 false and stops. The flag
        // is checked again inside the runnable because disconnect() may be called during the
        // delay. Retries use mApplicationContext, set by connect(), and the default timeout rather
        // than the caller's.
        @Override
        public void onConnectionFailed() {
            // 在有配置最大尝试次数的情况下，尝试重连（不管Local Or Remote）
            if (mCurrentReconnectTimes < mMaxReconnectTimes
                    && !isRequestToDisconnect) {

                mCurrentReconnectTimes++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRequestToDisconnect) {
                            reconnect(mApplicationContext, DEFAULT_CONNECTION_TIMEOUT_MS);
                        }
                    }
                }, RECONNECT_DELAY);
            }
        }

        // Shares the retry budget with onConnectionFailed: failures and disconnects bump one
        // counter, so any mix of both still stops at mMaxReconnectTimes.
        @Override
        public void onDisconnected() {
            if (mCurrentReconnectTimes < mMaxReconnectTimes
                    && !isRequestToDisconnect) {

                mCurrentReconnectTimes++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRequestToDisconnect) {
                            reconnect(mApplicationContext, DEFAULT_CONNECTION_TIMEOUT_MS);
                        }
                    }
                }, RECONNECT_DELAY);
            }
        }
    };

    //
    // 内部Local连接回调接口，根据实际的连接回调处理上层的回调状态
    //
    private IConnectionListener mLocalConnectionListener = new IConnectionListener() {
        // A LAN link alone is enough for the device to count as connected, so this fires the
        // aggregate callback (once per attempt) and then the local-only callback, which has no
        // once-only guard.
        @Override
        public void onConnected() {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "local onConnected");
            mLastLocalStatus = ConnectionStatus.CONNECTED;

            // 一旦连接上了内部Local App，就立马连接上了
            notifyConnected();
            notifyLocalConnected();
        }

        @Override
        public void onLocalConnected() {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "local onLocalConnected");
        }

        // The failure is recorded before notifying; with both channels on, notifyConnectionFailed
        // stays silent while the remote side is still CONNECTING or CONNECTED.
        @Override
        public void onConnectionFailed() {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "local onConnectionFailed");
            mLastLocalStatus = ConnectionStatus.CONNECTION_FAILED;

            // 一旦Local连接失败了
            notifyConnectionFailed();
        }

        // The recorded status lets notifyDisconnected hold the callback back while the remote side
        // remains connected or connecting.
        @Override
        public void onDisconnected() {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "local onDisconnected");
            mLastLocalStatus = ConnectionStatus.DISCONNECTED;

            // 一旦Local网络断开了，判断Remote网络
            notifyDisconnected();
        }
    };


    //
    // 内部Remote连接回调接口，根据实际的连接回调处理上层的回调状态
    //
    private IConnectionListener mRemoteConnectionListener = new IConnectionListener() {
        // Remote success also counts as the device being connected, but unlike the local listener
        // it does not fire onLocalConnected.
        @Override
        public void onConnected() {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "remote onConnected");
            mLastRemoteStatus = ConnectionStatus.CONNECTED;

            // 一旦连接上了Remote，判断Local网络
            notifyConnected();
        }

        @Override
        public void onLocalConnected() {

        }

        // Example: the local side is already CONNECTION_FAILED and the remote one now fails too,
        // so neither status is CONNECTED or CONNECTING and the aggregate failure fires.
        @Override
        public void onConnectionFailed() {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "remote onConnectionFailed");
            mLastRemoteStatus = ConnectionStatus.CONNECTION_FAILED;

            // 一旦Remote连接失败了，判断Local网络
            notifyConnectionFailed();
        }

        @Override
        public void onDisconnected() {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "remote onDisconnected");
            mLastRemoteStatus = ConnectionStatus.DISCONNECTED;

            // 一旦Remote网络断开了，判断Local网络
            notifyDisconnected();
        }
    };

    //
    // 消息回调接口，转交给onMessage处理，去除重复消息
    //
    private IMessageListener mMessageListener = new IMessageListener() {
        // Both clients share this listener, so messages from either channel pass through
        // onMessage's duplicate filter before dispatch.
        @Override
        public void onMessageReceived(String message) {
            DuerDevice.this.onMessage(message);
        }
    };

    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * SmartMate移动sdk申请，在oauth阶段，传给服务器
     */
    private String clientId;
    /**
     * App后台的 ApiKey
     */
    private String appId;
    /**
     * 设备ip，局域网内通讯时使用
     */
    private String ip;
    /**
     * 设备port，局域网内通讯时使用
     */
    private int port;
    /**
     * 设备macAddress
     */
    private String macAddress;
    /**
     * 应用协议版本
     */
    private byte appProtocolVersion;
    /**
     * 配网协议版本
     */
    private byte configNetworkVersion;
    /**
     * 通信加密类型
     */
    private byte dlpEncryptMode;

    /**
     * Package-private, so instances are created elsewhere in this package. The internal retry
     * listener is registered first, ahead of any caller listener, and the ControllerManager
     * created here is the one that onMessage and sendMessage report through.
     */
    DuerDevice(@NonNull String deviceId, @NonNull String clientId) {
        this.deviceId = deviceId;
        this.clientId = clientId;

        registerConnectionListener(mInternalConnectionListener);
        mControllerManager = new ControllerManager(deviceId);
    }

    /**
     * 获取clientId
     *
     * @return
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * 设置clientId
     *
     * @param clientId
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * 获取deviceId
     *
     * @return
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置deviceId
     */
    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 获取ip
     *
     * @return
     */
    public String getIp() {
        return ip;
    }

    /**
     * 设置ip
     *
     * @param ip
     */
    public void setIp(String ip) {
        // Read only by connectLocal: a non-null ip together with a positive port lets the first
        // attempt connect directly without LAN discovery.
        this.ip = ip;
    }

    /**
     * 获取port
     *
     * @return
     */
    public int getPort() {
        return port;
    }

    /**
     * 设置port
     *
     * @param port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 获取macAddress
     *
     * @return
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * 设置macAddress
     *
     * @param macAddress
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * 获取appId
     *
     * @return
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 设置appId
     *
     * @param appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 获取appProtocolVersion
     *
     * @return
     */
    public byte getAppProtocolVersion() {
        return appProtocolVersion;
    }

    /**
     * 设置appProtocolVersion
     *
     * @param appProtocolVersion
     */
    public void setAppProtocolVersion(byte appProtocolVersion) {
        this.appProtocolVersion = appProtocolVersion;
    }

    /**
     * 获取configNetworkVersion
     *
     * @return
     */
    public byte getConfigNetworkVersion() {
        return configNetworkVersion;
    }

    /**
     * 设置configNetworkVersion
     *
     * @param configNetworkVersion
     */
    public void setConfigNetworkVersion(byte configNetworkVersion) {
        this.configNetworkVersion = configNetworkVersion;
    }

    /**
     * Copied into each new LocalDlpClient when it is built, so a change applies to the next local
     * connection, not the current one; reset() sets it back to 0.
     */
    public byte getDlpEncryptMode() {
        return dlpEncryptMode;
    }

    public void setDlpEncryptMode(byte dlpEncryptMode) {
        this.dlpEncryptMode = dlpEncryptMode;
    }

    //
    // 提供给上层方便调用
    //

    /**
     * 返回设备的连接状态
     *
     * @return
     */
    public boolean isConnected() {
        // True when an enabled channel's client reports connected. If both switches are on and
        // either client is connected, the outer test is false and the result is true. Otherwise
        // the local client is checked when local is enabled and the client exists, else the remote
        // one, else false. Example: both switches on, local disconnected and remote connected
        // gives true; local client null and remote disconnected gives false.
        return !mLocalSwitch || !mRemoteSwitch || (
                (mLocalDlpClient == null || !mLocalDlpClient.isConnected()) &&
                        (mRemoteDlpClient == null || !mRemoteDlpClient.isConnected()))

                ? ((mLocalSwitch && mLocalDlpClient != null) ?
                        mLocalDlpClient.isConnected() : (mRemoteSwitch && mRemoteDlpClient != null) ? mRemoteDlpClient.isConnected() : false)

                : true;

    }

    /**
     * 连接设备，包括本地与远程
     *
     * @param context 上下文，不能为空
     * @return 是否发起连接
     */
    public boolean connect(Context context) {
        return connect(context, null, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    /**
     * 连接设备，包括本地与远程，同时设置连接回调接口
     *
     * @param context  上下文，不能为空
     * @param listener 连接监听接口，允许为空
     * @return 是否发起连接
     */
    public boolean connect(Context context, IConnectionListener listener) {
        return connect(context, listener, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    /**
     * 连接设备，包括本地与远程，同时设置连接回调接口，设置连接超时时间
     *
     * @param context   上下文，不能为空
     * @param listener  连接监听接口，允许为空
     * @param timeoutMs 连接超时时间，单位ms
     * @return 是否发起连接
     */

    public boolean connect(Context context, IConnectionListener listener, int timeoutMs) {
        boolean result = false;
        // Rejects a null context and a negative timeout; zero passes unchanged to the clients and
        // to discovery.
        if (context == null || timeoutMs < 0) {
            return false;
        }
        // Registered before the attempt so the listener receives this attempt's callbacks;
        // registering the same listener again has no effect.
        if (listener != null) {
            registerConnectionListener(listener);
        }
        ConsoleLogger.printDebugInfo(DuerDevice.class, "connect to server");

        // 使用mApplicationContext 防止内存泄漏
        mApplicationContext = context.getApplicationContext();
        // 需要连接，就重置退出标志位
        isRequestToDisconnect = false;
        // Gives automatic retries a fresh budget and makes connectLocal eligible for the direct
        // ip/port path again.
        mCurrentReconnectTimes = 0;
        // reconnect always returns true because it only starts the attempts; the real outcome
        // arrives through the listeners.
        result = reconnect(context, timeoutMs);
        return result;
    }

    /**
     * 重新连接
     *
     * @param context
     * @param timeoutMs
     * @return
     */
    private boolean reconnect(Context context, int timeoutMs) {
        // Clearing the guards lets this attempt fire onConnected, onConnectionFailed and
        // onDisconnected once each, even if an earlier attempt already did.
        mOnConnectedNotified = false;
        mOnConnectionFailedNotified = false;
        mOnDisconnectedNotified = false;

        mLastStatus = ConnectionStatus.CONNECTING;
        if (mLocalSwitch) {
            // An open link is reused and reported at once instead of being reopened; the aggregate
            // guard stops the remote branch's notifyConnected from firing a second time.
            if (mLocalDlpClient != null && mLocalDlpClient.isConnected()) {
                notifyConnected();
                notifyLocalConnected();
            } else {
                // Marked CONNECTING before starting, so an early failure on the other channel
                // cannot produce an aggregate failure while this one is pending.
                mLastLocalStatus = ConnectionStatus.CONNECTING;
                connectLocal(context, timeoutMs, mLocalConnectionListener);
            }
        }
        if (mRemoteSwitch) {
            if (mRemoteDlpClient != null && mRemoteDlpClient.isConnected()) {
                notifyConnected();
            } else {
                // Marked CONNECTING before connectRemote for the same reason; its login check can
                // fail synchronously and call notifyConnectionFailed.
                mLastRemoteStatus = ConnectionStatus.CONNECTING;
                // The server address is looked up from DuerApp on every attempt.
                connectRemote(context, DuerApp.getInstance().getRemoteServerAddress(context), timeoutMs,
                        mRemoteConnectionListener);
            }
        }
        return true;
    }

    /**
     * 连接设备，仅使用局域网连接
     * <p>
     * 首次连接且已知ip与端口时直接连接，否则先进行局域网发现。
     *
     * @param context
     * @param timeoutMs
     * @param listener
     * @return
     */
    public boolean connectLocal(final Context context, int timeoutMs, final IConnectionListener listener) {
        boolean result = true;
        if (context == null) {
            return false;
        }
        ConsoleLogger.printInfo(DuerDevice.class, "Local connecting to " + this.toString());

        // Retries, where the counter is above 0, always go through discovery, which can pick up a
        // changed ip or port.
        if (mCurrentReconnectTimes == 0 && ip != null && port > 0) {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "Try to connect without discovery");
            // An open client is closed before the field is overwritten, so the old connection is
            // not left open.
            if (mLocalDlpClient != null && mLocalDlpClient.isConnected()) {
                mLocalDlpClient.close();
            }

            //从缓存获取加密类型
            mLocalDlpClient = new LocalDlpClient(ip, port, listener);
            mLocalDlpClient.setMessageListener(mMessageListener);
            mLocalDlpClient.setDlpEncryptMode(getDlpEncryptMode());
            // getBytes() without a charset uses the platform default encoding.
            mLocalDlpClient.setDeviceId(deviceId.getBytes());
            mLocalDlpClient.connect();
        } else {
            if (mDuerlinkDiscoveryManager == null) {
                mDuerlinkDiscoveryManager = new DuerlinkDiscoveryManager(context);
            }
            // Discovery runs for up to timeoutMs and results arrive through the callbacks below,
            // so this method returns true before the device is found.
            mDuerlinkDiscoveryManager.startLanDiscovery(timeoutMs, new IDuerlinkLanDiscoveryListener() {
                @Override
                public void onDiscovery(DuerDevice duerDevice) {
                    // Only the device whose ID equals this one's is used; discovery stops at the
                    // first match so later results do not create a second client.
                    if (duerDevice.getDeviceId().equals(deviceId)) {
                        if (mDuerlinkDiscoveryManager != null) {
                            mDuerlinkDiscoveryManager.stopLanDiscovery();
                        }

                        ConsoleLogger.printInfo(DuerDevice.class, "device discovered:" + duerDevice.toString());
                        // The client is built from the discovered instance's ip and port.
                        mLocalDlpClient = new LocalDlpClient(duerDevice.getIp(), duerDevice.getPort(), listener);
                        mLocalDlpClient.setMessageListener(mMessageListener);


                        //从发现到设备，更新加密类型
                        mLocalDlpClient.setDlpEncryptMode(getDlpEncryptMode());
                        mLocalDlpClient.setDeviceId(deviceId.getBytes());

                        mLocalDlpClient.connect();
                    }
                }

                @Override
                public void onDiscoveryComplete(List<DuerDevice> list) {
                    // If discovery ends with no matching ID, that counts as a local failure; when
                    // a match was found, the outcome is left to the client's listener.
                    boolean found = false;
                    if (list != null) {
                        for (DuerDevice duerDevice : list) {
                            if (duerDevice.getDeviceId().equals(deviceId)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        mLastLocalStatus = ConnectionStatus.CONNECTION_FAILED;
                        notifyConnectionFailed();
                    }
                }

                @Override
                public void onDiscoveryFail(DuerlinkError duerlinkError) {
                    // Discovery errors are treated the same as a missing device.
                    mLastLocalStatus = ConnectionStatus.CONNECTION_FAILED;
                    notifyConnectionFailed();
                }
            });
        }

        return result;
    }

    /**
     * 连接设备，仅使用远程连接
     *
     * @param context
     * @param serverAddress 远程服务地址
     * @param timeoutMs
     * @param listener
     * @return
     */

    private boolean connectRemote(Context context, String serverAddress, int timeoutMs,
                                  final IConnectionListener listener) {
        boolean result = true;
        if (context == null) {
            return false;
        }
        ConsoleLogger.printInfo(DuerDevice.class, "Remote connecting to " + this.toString());
        // Without a login or stored access token no remote client is created. The remote side is
        // marked failed so the aggregate failure can fire once the local side has also failed, and
        // false is returned.
        if (!(DuerApp.getInstance().isLogin() || DuerApp.getInstance().hasAccessToken())) { // 需要先登录后才能订阅消息
            ConsoleLogger.printErrorInfo(DuerDevice.class, "please login or set accessToken");
            mLastRemoteStatus = ConnectionStatus.CONNECTION_FAILED;
            notifyConnectionFailed();
            return false;
        }
        if (mRemoteDlpClient != null && mRemoteDlpClient.isConnected()) {
            mRemoteDlpClient.close();
        }
        // Can be null when the authorization string is missing or short; it is passed to the
        // client as is.
        String accessToken = getAccessToken();
        mRemoteDlpClient = new RemoteDlpClient(accessToken, clientId, deviceId, serverAddress,
                timeoutMs, true, listener);
        mRemoteDlpClient.setMessageListener(mMessageListener);
        mRemoteDlpClient.connect();

        return result;
    }

    /**
     * 获取Access Token
     *
     * @return
     */
    private String getAccessToken() {
        String auth = WebUtils.getAuthorization();
        String accessToken = null;
        // Drops the fixed 7-character prefix: "Bearer abc" (length 10) yields "abc". An
        // authorization string of 7 characters or fewer gives null.
        if (auth != null && auth.length() > 7) {
            accessToken = auth.substring("Bearer ".length());
        }
        return accessToken;
    }

    /**
     * 断开设备连接
     *
     * @return 是否发起断开请求
     */
    public boolean disconnect() {
        // Set before closing the clients, so the disconnect callbacks they trigger do not schedule
        // a reconnect.
        isRequestToDisconnect = true;
        if (mLocalDlpClient != null) {
            mLocalDlpClient.disconnect();
        }
        if (mRemoteDlpClient != null) {
            mRemoteDlpClient.disconnect();
        }
        // Returns true unconditionally; the actual disconnection is reported through
        // onDisconnected.
        return true;
    }

    /**
     * 注册连接回调接口，用于接受连接状态的回调
     * <p>
     * 考虑到同一个设备可能被多个地方监听，使用List来支持
     *
     * @param listener
     */
    public void registerConnectionListener(IConnectionListener listener) {
        if (mConnectionListeners == null) {
            mConnectionListeners = new CopyOnWriteArrayList<>();
        }
        // The duplicate check uses the listener's equals, so one instance is kept only once.
        if (!mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    /**
     * 取消连接回调接口，用于接受连接状态的回调
     *
     * @param listener
     */
    public void unregisterConnectionListener(IConnectionListener listener) {
        // Removing a listener that was never added does nothing.
        if (mConnectionListeners != null && mConnectionListeners.contains(listener)) {
            mConnectionListeners.remove(listener);
        }
    }

    /**
     * 清空所有连接回调接口
     */
    public void unregisterAllConnectionListeners() {
        // Clears caller listeners but adds the internal retry listener back, so automatic
        // reconnect keeps working after the list is cleared.
        if (mConnectionListeners != null) {
            mConnectionListeners.clear();
        }
        // 还原内部的回调
        registerConnectionListener(mInternalConnectionListener);
    }

    /**
     * 获取连接状态
     *
     * @return
     */
    public ConnectionStatus getLastConnectionStatus() {
        return mLastStatus;
    }

    /**
     * Returns the same value as getLastConnectionStatus.
     */
    public ConnectionStatus getLastStatus() {
        return mLastStatus;
    }

    /**
     * Either channel succeeding is enough. The guard turns the second channel's success, or a
     * reused open link in reconnect, into a no-op until the next reconnect clears it.
     */
    private void notifyConnected() {
        if (mOnConnectedNotified) {
            ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyConnected");
            return;
        }

        ConsoleLogger.printInfo(DuerDevice.class, "notifyConnected");
        // Local和Remote只有一个在线就可以了，即判定为设备在线
        mOnConnectedNotified = true;
        mLastStatus = ConnectionStatus.CONNECTED;
        if (mConnectionListeners != null) {
            // Iterates a copy-on-write snapshot, so listeners added or removed from a callback
            // take effect only for later notifications.
            synchronized (mConnectionListeners) {
                for (IConnectionListener listener : mConnectionListeners) {
                    listener.onConnected();
                }
            }
        }
    }

    private void notifyConnectionFailed() {
        if (mOnConnectionFailedNotified) {
            ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyConnectionFailed");
            return;
        }

        // 如果Local和Remote都开启了
        // 1. 需要都失败了，才通知 或者 其中有正在连接操作，等待结果。
        if (mLocalSwitch && mRemoteSwitch) {
            if (mLastLocalStatus == ConnectionStatus.CONNECTED
                    || mLastLocalStatus == ConnectionStatus.CONNECTING
                    || mLastRemoteStatus == ConnectionStatus.CONNECTED
                    || mLastRemoteStatus == ConnectionStatus.CONNECTING) {
                ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyConnectionFailed");
                return;
            }
        }

        ConsoleLogger.printInfo(DuerDevice.class, "notifyConnectionFailed");
        // Set only when the callback actually fires, so a suppressed call leaves the way open for
        // the other channel's later failure to report.
        mOnConnectionFailedNotified = true;
        mLastStatus = ConnectionStatus.CONNECTION_FAILED;
        if (mConnectionListeners != null) {
            synchronized (mConnectionListeners) {
                for (IConnectionListener listener : mConnectionListeners) {
                    // This also reaches the internal listener, which is where automatic retries
                    // start.
                    listener.onConnectionFailed();
                }
            }
        }
    }

    private void notifyDisconnected() {
        if (mOnDisconnectedNotified) {
            ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyDisconnected");
            return;
        }

        // Local和Remote未同时开启时直接通知，否则仅在两者都不处于连接中或已连接时通知
        if (!(mLocalSwitch && mRemoteSwitch)
                || (mLastLocalStatus != ConnectionStatus.CONNECTED
                && mLastLocalStatus != ConnectionStatus.CONNECTING
                && mLastRemoteStatus != ConnectionStatus.CONNECTED
                && mLastRemoteStatus != ConnectionStatus.CONNECTING)) {
            ConsoleLogger.printInfo(DuerDevice.class, "notifyDisconnected");
            mOnDisconnectedNotified = true;
            mLastStatus = ConnectionStatus.DISCONNECTED;
            if (mConnectionListeners != null) {
                synchronized (mConnectionListeners) {
                    for (IConnectionListener listener : mConnectionListeners) {
                        // This also reaches the internal listener, which may schedule a reconnect.
                        listener.onDisconnected();
                    }
                }
            }
        } else {
            ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyDisconnected");
        }
    }

    /**
     * No once-only guard: every local connection, including a reused one in reconnect, fires
     * onLocalConnected.
     */
    private void notifyLocalConnected() {
        ConsoleLogger.printInfo(DuerDevice.class, "notifyLocalConnected");

        mLastStatus = ConnectionStatus.CONNECTED;
        if (mConnectionListeners != null) {
            synchronized (mConnectionListeners) {
                for (IConnectionListener listener : mConnectionListeners) {
                    listener.onLocalConnected();
                }
            }
        }
    }

    /**
     * 设置最大重连次数，切断时自动重连
     *
     * @param times
     */
    public void setMaxReconnectTimes(int times) {
        // No range check: 0 or a negative value disables automatic retries, because the counter
        // starts at 0 and is compared with <.
        mMaxReconnectTimes = times;
    }

    /**
     * 获取当前重连的次数
     *
     * @return
     */
    public int getCurrentReconnectTimes() {
        return mCurrentReconnectTimes;
    }

    /**
     * 拉起OAuth界面，必须在Activity中调用
     *
     * @param activity     当前Activity,用于启动OAuth
     * @param oauthParam   第三方AppId，UserKey，DeviceID等OauthParam
     * @param oauthHandler OAuth参数回调Handler
     */
    public void oauthDevice(Activity activity, OauthParam oauthParam, IOauthCallback oauthHandler) {
        // A null activity returns without calling the callback.
        if (null == activity) {
            return;
        }

        // Missing or empty parameters are reported through the callback with code 2001 instead of
        // starting OAuth.
        if (null == oauthParam || oauthParam.isParamEmpty()) {
            oauthHandler.onError(2001, "oauth param is illegal");
            return;
        }

        DuerApp.getInstance().oauthDevice(activity, oauthParam, oauthHandler);
    }

    /**
     * 关闭当前OAuth界面
     */
    public static void closeOauthView() {
        DuerApp.getInstance().closeOauthView();
    }

    /**
     * oauth通过后，进行设备授权
     *
     * @param context 不能为null
     */
    public void privilegeOauth(Context context, IResponseCallback callback) {
        // Returns without calling the callback when not logged in, when the context is null, or
        // when either ID is empty.
        if (!DuerSDK.isLogin() || null == context || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(deviceId)) {
            return;
        }
        DuerApp.getInstance().privilegeOauth(context, this, callback);
    }

    /**
     * 校验用户
     */
    public void verifyUser() {
        DuerApp.getInstance().verifyUser(this);
    }

    public void setVerifySucc() {
        if (null != mControllerManager) {
            mControllerManager.setVerifySucc(true);
        }
    }

    /**
     * 获取设备的控制器管理对象
     */
    public ControllerManager getControllerManager() {
        return mControllerManager;
    }

    /**
     * 自动执行断开连接 + 解绑
     */
    public void unoauth(final IResponseCallback responseCallback) {
        // A null callback makes the whole call a no-op: no device reset, no server request and no
        // disconnect.
        if (null != responseCallback) {
            // 1.调用设备端接口
            getControllerManager().hardReset();
            // 2.调用服务器接口
            DuerApp.getInstance().unoauth(this, responseCallback);
            // 3.延迟断开连接
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread DISCONNECT_DELAY (2 s) after the reset and server
                    // requests are issued, so the links are still open right after the reset
                    // command is sent. disconnect() then sets isRequestToDisconnect, so no
                    // automatic reconnect follows.
                    disconnect();
                }
            }, DISCONNECT_DELAY);
        }
    }

    /**
     * 解绑
     *
     * @deprecated 已改为unoauth()函数
     */
    @Deprecated
    public void unbind(final IUnbindListener unbindListener) {
        // Adapts the older listener to unoauth; a null listener does nothing, and the long error
        // code is narrowed to int.
        if (null != unbindListener) {
            unoauth(new IResponseCallback() {
                @Override
                public void onSuccess() {
                    unbindListener.onSuccess();
                }

                @Override
                public void onError(long code, String errorDesc) {
                    unbindListener.onFail((int) code, errorDesc);
                }
            });
        }
    }

    /**
     * 异步设置设备名
     */
    public void asyncSetDeviceName(final Context context, String deviceName, IResponseCallback responseCallback) {
        // Both name calls identify the device to DuerApp by this object's current clientId and
        // deviceId.
        DuerApp.getInstance().asyncSetDeviceName(context, deviceName, getClientId(), getDeviceId(), responseCallback);
    }

    /**
     * 同步获取设备名
     *
     * @param context
     */
    public String syncGetDeviceName(Context context) {
        return DuerApp.getInstance().syncGetDeviceName(context, getClientId(), getDeviceId());
    }

    /**
     * 重置，所有状态、连接、回调都需要重置
     */
    public void reset() {
        // Zeroing the retry budget before disconnect() means the internal listener schedules no
        // reconnect for the disconnect that follows.
        mMaxReconnectTimes = 0;
        mCurrentReconnectTimes = 0;
        isRequestToDisconnect = false;

        // appProtocolVersion, ip, port and the IDs are kept; only these two protocol values are
        // cleared.
        configNetworkVersion = 0;
        dlpEncryptMode = 0;

        // Listeners are cleared before disconnect(), so its callbacks reach only the internal
        // listener, not the caller's.
        unregisterAllConnectionListeners();
        if (mControllerManager != null) {
            mControllerManager.unregisterAllObservers();
            mControllerManager.removeAllMsgSendCallback();
        }
        disconnect();
    }

    /**
     * Deduplication runs only while both channels are connected, since only then can the same
     * message arrive twice. With one channel every message is dispatched directly; a message that
     * fails to parse is dropped only in the two-channel case.
     */
    public void onMessage(String message) {
        // 全部连接上时，同一消息可能收到两次
        if (mLocalDlpClient != null && mLocalDlpClient.isConnected() && mRemoteDlpClient != null &&
                mRemoteDlpClient.isConnected()) {
            // 按消息ID去重
            try {

                ToClientDataParser dataParser = new ToClientDataParser(message);
                // Messages without the second header have no ID to compare and are dropped.
                if (null == dataParser.getHeader2()) {
                    return;
                }
                String messageId = dataParser.getHeader2().getMessageId();
                if (mLastMessageIds.contains(messageId)) {
                    return;
                }
                // Example: with 100 IDs cached, the one at index 99 (the oldest) is removed, then
                // the new ID goes to index 0, so the size stays at 100.
                if (mLastMessageIds.size() == MAX_CACHED_MESSAGE_ID_NUM) {
                    mLastMessageIds.remove(MAX_CACHED_MESSAGE_ID_NUM - 1);
                }
                mLastMessageIds.add(0, messageId);

            } catch (Exception e) {
                ConsoleLogger
                        .printException(DuerDevice.class, "parser json error: " + message, e);
                return;
            }
        }

        // The raw string is forwarded, not the parsed form.
        getControllerManager().dispatch(message);
    }

    /**
     * 发送消息
     *
     * @param body           消息
     * @param messageHandler
     */
    public void sendMessage(final String body, final ISendMessageHandler messageHandler) {
        // Gated by isConnected, so when either link is up the message is sent on every client that
        // exists, connected or not.
        if (!isConnected()) {
            notifySendMessageStatus(messageHandler, SendMessageStatus.DISCONNECTED, body);
        } else {
            boolean localResult = false;
            if (mLocalDlpClient != null) {
                // The local send returns its result synchronously; a final copy of it lets the
                // remote callback combine both results.
                localResult = mLocalDlpClient.sendMessage(body);
            }

            if (mRemoteDlpClient != null) {
                final boolean localSendResult = localResult;
                // The final status comes from the remote callback alone: SUCCESS if the local send
                // succeeded or the remote reports SUCCESS, otherwise UNKNOWN. DISCONNECTED is
                // never reported from this branch.
                mRemoteDlpClient.sendMessage(body, new ISendMessageHandler() {
                    @Override
                    public void onStatus(SendMessageStatus status, String message) {
                        // 只要Local或者Remote发送成功，就返回成功
                        if (localSendResult || status == SendMessageStatus.SUCCESS) {
                            notifySendMessageStatus(messageHandler, SendMessageStatus.SUCCESS, body);
                        } else {
                            notifySendMessageStatus(messageHandler, SendMessageStatus.UNKNOWN, body);
                        }
                    }
                });
            } else {
                // Without a remote client, the local result alone decides.
                if (localResult) {
                    notifySendMessageStatus(messageHandler, SendMessageStatus.SUCCESS, body);
                } else {
                    notifySendMessageStatus(messageHandler, SendMessageStatus.UNKNOWN, body);
                }
            }
        }
    }

    public void notifySendMessageStatus(final ISendMessageHandler messageHandler, SendMessageStatus status,
                                        String message) {
        // The caller's handler is notified only if one is given, while the ControllerManager's
        // send handlers are always notified, so both see every outcome.
        if (messageHandler != null) {
            messageHandler.onStatus(status, message);
        }
        getControllerManager().notifySendMessageHandlers(status, message);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DuerDevice device = (DuerDevice) o;

        // Identity is the deviceId alone, so two instances for the same device are equal whatever
        // their ip, port or connection state; hashCode matches.
        return deviceId.equals(device.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }

    @Override
    public String toString() {
        // Used in the connect log lines; it lists identity and addressing fields and leaves out
        // dlpEncryptMode.
        StringBuilder sb = new StringBuilder();
        sb.append("DuerDevice{");
        sb.append("deviceId='").append(deviceId).append('\'');
        sb.append(", appId='").append(appId).append('\'');
        sb.append(", clientId='").append(clientId).append('\'');
        sb.append(", ip='").append(ip).append('\'');
        sb.append(", port=").append(port);
        sb.append(", macAddress='").append(macAddress).append('\'');
        sb.append(", appProtocolVersion=").append(appProtocolVersion);
        sb.append(", configNetworkVersion=").append(configNetworkVersion);
        sb.append('}');
        return sb.toString();
    }

    public void getDlpServerStatus(Context context, IResponseWithParamCallback<ServerStatus> result) {
        // Same login-or-token precondition as connectRemote; when it fails, the callback is not
        // called and a warning toast is shown instead.
        if (DuerApp.getInstance().isLogin() || DuerApp.getInstance().hasAccessToken()) {
            HomeApi homeApi = new HomeApi();
            homeApi.getDlpServerStatus(context, clientId, deviceId, result);
        } else { // 需要先登录后才能请求
            ConsoleLogger.printErrorInfo(DuerSDK.class, "please login or set accessToken");
            ToastUtil.toastWarnning(context, "please login or set accessToken");
        }
    }
}
