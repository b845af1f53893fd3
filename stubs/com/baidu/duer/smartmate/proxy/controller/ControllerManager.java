// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the speaker commands and the message dispatch.
package com.baidu.duer.smartmate.proxy.controller;

import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.proxy.parser.ToClientDataParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends the speaker commands of one device as protocol messages
 * ({"to_server": {"header": {namespace, name, messageId}, "payload": {...}}}) through the device's
 * link, and hands the messages that come back to the observers.
 */
public class ControllerManager {
    private final String deviceId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final List<AuthenticationObserver> authenticationObservers = new CopyOnWriteArrayList<AuthenticationObserver>();
    private final List<DCSRenderPlayerObserver> audioPlayerObservers = new CopyOnWriteArrayList<DCSRenderPlayerObserver>();
    private final List<DCSDataObserver<RenderPlayListMessage>> playListObservers = new CopyOnWriteArrayList<DCSDataObserver<RenderPlayListMessage>>();
    private final List<ISendMessageHandler> sendHandlers = new CopyOnWriteArrayList<ISendMessageHandler>();
    private volatile boolean verifySucc;

    public ControllerManager(String deviceId) {
        this.deviceId = deviceId;
    }

    public void registerAuthenticationObserver(AuthenticationObserver observer) {
        authenticationObservers.add(observer);
    }

    public void unregisterAuthenticationObserver(AuthenticationObserver observer) {
        authenticationObservers.remove(observer);
    }

    public void registerAudioPlayerObserver(DCSRenderPlayerObserver observer) {
        audioPlayerObservers.add(observer);
    }

    public void unregisterAudioPlayerObserver(DCSRenderPlayerObserver observer) {
        audioPlayerObservers.remove(observer);
    }

    public void registerPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        playListObservers.add(observer);
    }

    public void unregisterPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        playListObservers.remove(observer);
    }

    public void unregisterAllObservers() {
        authenticationObservers.clear();
        audioPlayerObservers.clear();
        playListObservers.clear();
    }

    public void removeAllMsgSendCallback() {
        sendHandlers.clear();
    }

    public void setVerifySucc(boolean verifySucc) {
        this.verifySucc = verifySucc;
    }

    public void getAudioPlayerStatus() {
        send("dlp.audio_player", "GetStatus", null);
    }

    public void getRenderPlayerInfoStatus() {
        send("dlp.screen", "GetRenderPlayerInfo", null);
    }

    public void btnClickedCommand(ButtonClicked clicked, String token) {
        JsonObject payload = new JsonObject();
        payload.addProperty("name", clicked.name());
        payload.addProperty("token", token);
        send("dlp.screen", "ButtonClicked", payload);
    }

    public void deviceCodePair() {
        send("dlp.authentication", "DeviceCodePair", null);
    }

    public void passportPair() {
        send("dlp.authentication", "PassportPair", null);
    }

    public void hardReset() {
        send("dlp.system_update", "HardReset", null);
    }

    private void send(String namespace, String name, JsonObject payload) {
        JsonObject header = gson.toJsonTree(new Header(namespace, name, UUID.randomUUID().toString())).getAsJsonObject();
        JsonObject body = new JsonObject();
        body.add("header", header);
        body.add("payload", payload == null ? new JsonObject() : payload);
        JsonObject message = new JsonObject();
        message.add("to_server", body);
        DuerDevice device = DuerApp.getInstance().getDeviceManager().getDevice(deviceId);
        if (device != null) {
            device.sendMessage(message.toString(), null);
        } else {
            notifySendMessageHandlers(SendMessageStatus.DISCONNECTED, message.toString());
        }
    }

    /** Hands a message from the speaker to the observers of its kind, on the main thread. */
    public void dispatch(final String message) {
        mainHandler.post(() -> dispatchNow(message));
    }

    private void dispatchNow(String message) {
        ToClientDataParser parser = new ToClientDataParser(message);
        Header header = parser.getHeader2();
        if (header == null) {
            return;
        }
        String name = header.getName();
        if ("dlp.authentication".equals(header.getNamespace())) {
            Payload payload = parser.parseAuthenticationPayload();
            AuthenticationMessage auth = authenticationMessage(message);
            for (AuthenticationObserver observer : authenticationObservers) {
                if (payload instanceof DeviceCodePairReturnPayload) {
                    observer.onDeviceCodePairReturn((DeviceCodePairReturnPayload) payload);
                }
                observer.onDataChanaged(name, auth);
            }
        } else if ("dlp.screen".equals(header.getNamespace())) {
            Payload payload = parser.parseRenderPayload();
            if (payload instanceof RenderPlayerMessage) {
                for (DCSRenderPlayerObserver observer : audioPlayerObservers) {
                    observer.onRenderPlayInfoDataChanged(name, (RenderPlayerMessage) payload);
                }
            } else if (payload instanceof RenderPlayListMessage) {
                for (DCSDataObserver<RenderPlayListMessage> observer : playListObservers) {
                    observer.onDataChanaged(name, (RenderPlayListMessage) payload);
                }
            }
        } else if ("dlp.audio_player".equals(header.getNamespace())) {
            Payload payload = parser.parsePayload();
            for (DCSRenderPlayerObserver observer : audioPlayerObservers) {
                if (payload instanceof AudioplayerStatusPayload) {
                    observer.onDataChanaged(name, payload);
                } else if (payload instanceof PlaybackInfoPayload) {
                    observer.onPlaybackInfoDataChanged(name, (PlaybackInfoPayload) payload);
                }
            }
        }
    }

    private AuthenticationMessage authenticationMessage(String message) {
        try {
            JsonObject payload = gson.fromJson(message, JsonObject.class).getAsJsonObject("to_client")
                    .getAsJsonObject("payload");
            return payload == null ? null : gson.fromJson(payload, AuthenticationMessage.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void notifySendMessageHandlers(SendMessageStatus status, String message) {
        for (ISendMessageHandler handler : sendHandlers) {
            handler.onStatus(status, message);
        }
    }
}
