/*
 * Drives setup talk with a device over its own Wi-Fi access point: connect() checks that the phone
 * is on that network, replaces the shared ApSocketClient and opens a TCP link to the DHCP gateway
 * on a pool thread. The client reports back through the ApSocketListener methods here, which
 * forward to the caller's WifiCallback, DataCallback or StatusCallback. sendData() frames and
 * sends JSON commands, and replies to command 80 are collected in wifiList and delivered as one
 * JSON array once five arrive, or as an empty string if three seconds pass first. sendData() only
 * logs until connect() has created a client, and release() tears everything down so a later
 * connect() rebuilds it.
 */
package syledex.orvibo.com.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import syledex.orvibo.com.config.accesspoint.ApConstants;
import syledex.orvibo.com.config.accesspoint.ApSocketClient;
import syledex.orvibo.com.config.accesspoint.EntityWifi;
import syledex.orvibo.com.config.accesspoint.WifiHelper;
import syledex.orvibo.com.config.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApWifiManager implements ApSocketClient.ApSocketListener {
    private WifiCallback wifiCallback;
    private DataCallback dataCallback;
    private static ApSocketClient apClient;
    private static WifiHelper wifiHelper;
    private static volatile ApWifiManager instance;
    private Context context;
    private StatusCallback statusCallback;
    private ThreadPoolExecutor executor;
    private Handler handler;
    private List<EntityWifi> wifiList = new ArrayList<>();

    private ApWifiManager(Context context) {
        this.context = context;
    }


    /**
     * Builds the helper, pool and handler only when missing, so repeated connect() calls reuse
     * them and a connect() after release() recreates them. The no-argument Handler binds to the
     * calling thread's Looper, so connect() must run on a thread that has one.
     */
    private void initComponents(Context context) {
        if (wifiHelper == null) {
            wifiHelper = new WifiHelper(context);
        }
        if (executor == null) {
            // Two core threads, up to four, three queued tasks; with four busy and three waiting,
            // a new task silently drops the oldest queued one.
            executor = new ThreadPoolExecutor(2, 4, 3, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(3), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Message 1 is the three-second deadline armed by a cmd-80 send: fewer
                        // than five collected entries yield an empty string, e.g. three entries
                        // after three seconds deliver "" to onData.
                        case 1:
                            String data = "";
                            if (wifiList != null && wifiList.size() >= 5) {
                                Gson gson = new Gson();
                                data = gson.toJson(wifiList);
                            }
                            if (dataCallback != null) {
                                dataCallback.onData(data);
                            }

                            break;
                    }
                }
            };
        }
    }

    public static ApWifiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApWifiManager.class) {
                instance = new ApWifiManager(context);
            }
        }
        return instance;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        LogHelper.setDebugEnabled(debugEnabled);
    }

    /**
     * onFailure gets 4 when the phone is not on a supported network, from connect() or
     * onConnected(), and 1 when the TCP connect fails.
     */
    public static interface WifiCallback {
        public void onFailure(int resultCode);

        public void onSuccess();
    }

    /**
     * 连接指定的wifi
     */
    public void connect(WifiCallback callback) {
        this.wifiCallback = callback;
        initComponents(context);

        if (isSupportedWifi()) {
            // Releasing the old client also clears ApSocketClient's static instance, so
            // getInstance() below returns a fresh client with a new socket.
            if (apClient != null) {
                apClient.release();
                apClient = null;
            }
            if (apClient == null) {
                apClient = ApSocketClient.getInstance();
            }
            if (apClient != null) {
                // The blocking connect runs on the pool; setting the listener right after is still
                // in time when this runs on the main thread, because the client posts onConnected
                // to the main looper.
                executor.execute(new SendCommandTask());
                apClient.setListener(this);
            }
        } else {
            if (callback != null) {
                callback.onFailure(4);
            }
        }
    }

    /**
     * 绑定设备交互
     *
     * @param data 发送的指令拼接的字符串
     * @param cb   回调函数
     */
    public void sendData(String data, DataCallback cb) {
        this.dataCallback = cb;
        if (null != apClient) {
            if (data != null) {
                try {
                    // Only the cmd field is read here; a parse failure is logged and the data is
                    // still framed and sent.
                    JSONObject jsonObject = new JSONObject(data);
                    int cmd = jsonObject.getInt("cmd");
                    // A cmd-80 send starts a fresh collection: the list is emptied and the
                    // deadline re-armed, while any other command cancels a pending deadline.
                    if (cmd == 80) {
                        if (wifiList != null) {
                            wifiList.clear();
                        }
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 3000);
                    } else {
                        handler.removeMessages(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendTask task = new SendTask();
                // If encryption fails buildCommand returns null, and the send then fails inside
                // ApSocketClient.send, which reaches the caller as onError(2).
                byte[] cmdBytes = ApSocketClient.buildCommand(data, "pk");
                task.setPayload(cmdBytes);

                executor.execute(task);
            } else {
                LogHelper.getInstance().debug("data is empty");
            }
        } else {
            LogHelper.getInstance().debug("apTcpClient =null");
        }
    }

    class SendCommandTask implements Runnable {
        @Override
        public void run() {
            // Runs on the pool because opening the channel blocks until the TCP connect finishes;
            // the address comes from DHCP and the port is fixed.
            String gatewayIp = wifiHelper.getGatewayIp();
            int gatewayPort = 8295;
            apClient.connect(gatewayIp, gatewayPort);
        }
    }

    /**
     * 是否是支持的wifi
     */
    private boolean isSupportedWifi() {
        if (null != wifiHelper && (wifiHelper.isTargetNetwork("alink_ORVIBO") || wifiHelper.isTargetNetwork(ApConstants.ssidPrefix))) {
            LogHelper.getInstance().debug("连接的到了支持绑定的wifi");
            return true;
        } else {
            LogHelper.getInstance().debug("连接的到了不绑定的wifi");
            return false;
        }
    }

    @Override
    public void onConnected() {
        if (isSupportedWifi()) {
            if (wifiCallback != null) {
                wifiCallback.onSuccess();
            }
        } else {
            if (wifiCallback != null) {
                wifiCallback.onFailure(4);
            }
            LogHelper.getInstance().debug("连接的不是支持的wifi");
        }
    }

    @Override
    public void onDisconnected() {
        //网关断开
        if (statusCallback != null) {
            // statusCallback is only set by release() and is cleared after one use, so the
            // disconnect that release() itself triggers reaches the caller once and repeats do
            // nothing.
            statusCallback.onDisconnected();
            statusCallback = null;
        }
    }

    @Override
    public void onAuthRequired() {
        if (wifiCallback != null) {
            // Reached only when ApSocketClient.connect() fails, for any reason, so code 1 covers
            // every connect failure.
            wifiCallback.onFailure(1);
        }
    }

    @Override
    public void onSendError() {
        if (dataCallback != null) {
            dataCallback.onError(2);
        }
    }

    @Override
    public void onReceive(String json) {
        try {
            // Replies without an integer cmd field throw here and are only logged; nothing reaches
            // the caller.
            JSONObject jsonObject = new JSONObject(json);
            int cmd = jsonObject.getInt("cmd");
            if(null == jsonObject)
                return;
            try {
                if (cmd == 80) {
                    Gson gson = new Gson();
                    // Each cmd-80 reply adds one entry; once the list holds five the whole array
                    // is sent and the deadline cancelled, and each later cmd-80 reply sends the
                    // grown array again.
                    EntityWifi entityWifi = gson.fromJson(jsonObject.toString(), EntityWifi.class);
                    if (null != entityWifi) {
                        if (null == wifiList) {
                            wifiList = new ArrayList<>();
                        }
                        if (null != wifiList) {
                            wifiList.add(entityWifi);
                            LogHelper.getInstance().debug("entityWifiList size=" + wifiList.size());
                        }
                    }
                    if (null != wifiList && wifiList.size() >= 5) {
                        json = gson.toJson(wifiList);
                        handler.removeMessages(1);
                        if (dataCallback != null) {
                            dataCallback.onData(json);
                        }
                    }
                } else {
                    // Replies to other commands are passed on as the raw decrypted JSON.
                    if (dataCallback != null) {
                        dataCallback.onData(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.getInstance().error(e);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogHelper.getInstance().error(e);

        }

        LogHelper.getInstance().debug("onReceive 运行到最后了" + json);
    }

    @Override
    public void onTimeout() {
        // Reached when the client's read loop fails, so each such failure reports code 3.
        if (statusCallback != null) {
            statusCallback.onError(3);
        }
        // Before release() the status callback is not set, so the caller that waits for data
        // is told.
        if (dataCallback != null) {
            dataCallback.onError(3);
        }
    }

    public void release(StatusCallback callback) {
        // Set before the client is released, because that release posts the disconnect message
        // that onDisconnected delivers to this callback.
        statusCallback = callback;
        if (apClient != null) {
            apClient.release();
            apClient = null;
        }
        wifiHelper = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (null != wifiList) {
            wifiList.clear();
            wifiList = null;

        }
        if (null != handler) {
            handler.removeCallbacks(null);
            handler = null;
        }

        // With dataCallback cleared, a delayed message 1 that still fires after release has no one
        // to tell.
        wifiCallback = null;
        this.dataCallback = null;
    }


    public static interface StatusCallback {
        public void onDisconnected();

        public void onError(int statusCode);
    }

    /**
     * onData gets a raw reply, a JSON array of cmd-80 entries, or an empty string on deadline;
     * onError gets 2 for a failed send and 3 for a read failure.
     */
    public interface DataCallback {
        public void onData(String json);

        public void onError(int responseCode);
    }

    class SendTask implements Runnable {
        private byte[] payload;

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            apClient.send(payload);
        }
    }

}
