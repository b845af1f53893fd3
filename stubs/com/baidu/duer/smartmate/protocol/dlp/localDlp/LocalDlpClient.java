// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the local speaker link.
package com.baidu.duer.smartmate.protocol.dlp.localDlp;

import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;

/**
 * The local link to a speaker (DLP over the LAN). The encrypted DLP link protocol is not part of
 * this build, so connect() reports onConnectionFailed() and no message is sent.
 */
public class LocalDlpClient {
    private final String ip;
    private final int port;
    private final IConnectionListener listener;
    private IMessageListener messageListener;
    private byte encryptMode;
    private byte[] deviceId;

    public LocalDlpClient(String ip, int port, IConnectionListener listener) {
        this.ip = ip;
        this.port = port;
        this.listener = listener;
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setDlpEncryptMode(byte encryptMode) {
        this.encryptMode = encryptMode;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    public void connect() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onConnectionFailed);
        }
    }

    public boolean isConnected() {
        return false;
    }

    /** Sends a message; false, as the link is never up. */
    public boolean sendMessage(String message) {
        return false;
    }

    public void disconnect() {
    }

    public void close() {
    }
}
