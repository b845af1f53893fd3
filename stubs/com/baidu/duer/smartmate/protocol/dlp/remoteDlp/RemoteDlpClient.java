// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the cloud speaker link.
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;

/**
 * The link to a speaker through the DuerOS cloud. The cloud service is not reachable from this
 * build, so connect() reports onConnectionFailed() and a message is answered DISCONNECTED.
 */
public class RemoteDlpClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IConnectionListener listener;
    private IMessageListener messageListener;

    /**
     * Keeps only the listener; the other arguments go unused here, unlike in the SDK client.
     */
    public RemoteDlpClient(String accessToken, String clientId, String deviceId, String serverAddress, int timeoutMs,
            boolean autoReconnect, IConnectionListener listener) {
        this.listener = listener;
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void connect() {
        if (listener != null) {
            mainHandler.post(listener::onConnectionFailed);
        }
    }

    public boolean isConnected() {
        return false;
    }

    public void sendMessage(final String message, final ISendMessageHandler handler) {
        if (handler != null) {
            mainHandler.post(() -> handler.onStatus(SendMessageStatus.DISCONNECTED, message));
        }
    }

    public void disconnect() {
    }

    public void close() {
    }
}
