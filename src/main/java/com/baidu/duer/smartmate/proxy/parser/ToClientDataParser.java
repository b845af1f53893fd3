/*
 * Turns a JSON message from the connected device into a typed payload object. The constructor
 * parses the whole string into a ToClient once, and getHeader2 and getPayload2 read its header and
 * raw payload JSON, returning null when the message or its payload part is absent. parsePayload
 * picks a payload class from the header's namespace and name. It hands screen messages to
 * parseRenderPayload, which picks a class by render type through buildRenderPayload.
 * Authentication messages are handled only by parseAuthenticationPayload, and each of the three
 * parse methods returns null when there is no header.
 */
package com.baidu.duer.smartmate.proxy.parser;

import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dlp.bean.ThirdPartyPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToClient;
import com.baidu.duer.smartmate.protocol.dlp.bean.alerts.AlertsGetStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.AuthenticationStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.PassportPairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.ThirdPartyReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.VerifyUserReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.debug.DebugStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.location.LocationPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.protocol.ProtocolPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.HtmlViewPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ImageListCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.LinkClickedPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ListCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderActiveAlarmPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderActiveTimerPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAirQualityPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAlarmListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAlbumListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderDatePayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderNoticeMessagePayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderStockPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderTimerListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderTrafficRestrictionPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderType;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderVoiceInputTextPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderWeatherPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.StandardCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.TextCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SpeakerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate.SystemUpdateStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tts.TTSInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkStatusPayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.leon.json.JsonHelper;

/**
 * 解析连接智能硬件返回的数据结构体
 */
public class ToClientDataParser {
    //数据内容
    private ToClient toClient;
    /**
     * Gson from JsonHelper, built in the constructor and reused by parsePayload and
     * parseAuthenticationPayload to map payload text onto the chosen classes.
     */
    private Gson gson;

    public ToClientDataParser(String jsonStr) {
        gson = new JsonHelper().getGson();
        // A null string leaves toClient null, so every later getter and parse method returns null
        // instead of throwing; malformed JSON is not caught here, so Gson's parse exception leaves
        // the constructor.
        if (jsonStr != null) {
            toClient = gson.fromJson(jsonStr, ToClient.class);
        }
    }

    /**
     * 获取header对象
     */
    public Header getHeader2() {
        // Checks the outer wrapper first so that getToClientPayload() is never dereferenced when
        // the message or its wrapper is null.
        if (isPayloadMissing()) {
            return null;
        }
        if (toClient.getToClientPayload().getHeader() == null) {
            return null;
        }
        return toClient.getToClientPayload().getHeader();
    }

    /**
     * 获取payload对象
     */
    private JsonObject getPayload2() {
        // Returns the payload as a Gson tree, not a typed object; callers turn it back into text
        // with toString() before mapping it to a class.
        if (isPayloadMissing()) {
            return null;
        }
        if (toClient.getToClientPayload().getPayload() == null) {
            return null;
        }
        return toClient.getToClientPayload().getPayload();
    }

    /**
     * 数据是否缺失
     */
    private boolean isPayloadMissing() {
        // True when the constructor got null JSON or the parsed message has no toClient payload
        // wrapper; both the header and payload lookups rely on this check.
        if (toClient == null || toClient.getToClientPayload() == null) {
            return true;
        }
        return false;
    }

    /**
     * 把ToClient中的{@link Payload}的内容解析成具体的对象
     * (要拓展新的内容,在这里修改)
     */
    public Payload parsePayload() {
        // Without a header there is no namespace or name to choose a class by, so nothing is
        // parsed.
        if (getHeader2() == null) {
            return null;
        }

        String namespace = getHeader2().getNamespace();
        String name = getHeader2().getName();
        // A message with no payload body is parsed from an empty object, so a known namespace and
        // name still yield an instance, with its fields left unset, rather than null.
        String payloadStr = "{}";

        JsonObject payloadObj = getPayload2();
        if (payloadObj != null) {
            payloadStr = payloadObj.toString();
        }

        // Stays null for any namespace or name not matched below, including dlp.authentication,
        // which has its own method.
        Payload payload = null;

        // Example: namespace dlp.speaker_controller with name VolumeChanged maps the body to
        // SpeakerStatusPayload, while the same namespace with any other name returns null.
        if ("dlp.speaker_controller".equals(namespace)) {
            if ("Status".equals(name)
                    || "MuteChanged".equals(name)
                    || "VolumeChanged".equals(name)) {

                SpeakerStatusPayload speakerStatusPayload = gson.fromJson(payloadStr, SpeakerStatusPayload.class);
                payload = speakerStatusPayload;
            }

        } else if ("dlp.audio_player".equals(namespace)) {
            // Status alone maps to AudioplayerStatusPayload; the ten playback event names below
            // all share PlaybackInfoPayload.
            if ("Status".equals(name)) {
                AudioplayerStatusPayload audioplayerStatusPayload = gson.fromJson(payloadStr, AudioplayerStatusPayload.class);
                payload = audioplayerStatusPayload;

            } else if ("PlaybackFailed".equals(name)
                    || "PlaybackPaused".equals(name)
                    || "PlaybackFinished".equals(name)
                    || "PlaybackStarted".equals(name)
                    || "PlaybackStopped".equals(name)
                    || "PlaybackResumed".equals(name)
                    || "PlaybackNearlyFinished".equals(name)
                    || "PlaybackStutterStarted".equals(name)
                    || "PlaybackStutterFinished".equals(name)
                    || "ProgressReportIntervalElapsed".equals(name)) {

                PlaybackInfoPayload playbackInfoPayload = gson.fromJson(payloadStr, PlaybackInfoPayload.class);
                payload = playbackInfoPayload;
            }

        } else if ("dlp.alerts".equals(namespace)) {
            if ("Status".equals(name)
                    || "AlertStarted".equals(name)
                    || "AlertStopped".equals(name)) {

                AlertsGetStatusPayload alertsGetStatusPayload = gson.fromJson(payloadStr, AlertsGetStatusPayload.class);
                payload = alertsGetStatusPayload;
            }

        } else if ("dlp.system_information".equals(namespace)) {
            if ("Status".equals(name)) {
                DeviceInfoPayLoad deviceInfoPayLoad = gson.fromJson(payloadStr, DeviceInfoPayLoad.class);
                payload = deviceInfoPayLoad;
            }

        } else if ("dlp.screen".equals(namespace)) {
            // The screen branch ignores the name and payloadStr computed here; parseRenderPayload
            // reads the header and payload again and never returns null once a header exists.
            payload = parseRenderPayload();

        } else if ("dlp.location".equals(namespace)) {
            if ("Status".equals(name)) {
                LocationPayLoad deviceInfoPayLoad2 = gson.fromJson(payloadStr,
                        LocationPayLoad.class);
                payload = deviceInfoPayLoad2;
            }
        } else if ("dlp.protocol".equals(namespace)) {
            if ("SupportedNamespaces".equals(name)) {
                ProtocolPayLoad protocolPayLoad = gson.fromJson(payloadStr,
                        ProtocolPayLoad.class);
                payload = protocolPayLoad;
            }
        } else if ("dlp.system_update".equals(namespace)) {
            if ("Status".equals(name)) {
                SystemUpdateStatusPayload systemUpdateStatusPayload = gson.fromJson(payloadStr,
                        SystemUpdateStatusPayload.class);
                payload = systemUpdateStatusPayload;
            }

        } else if ("dlp.extensions.tv_link".equals(namespace)) {
            if ("Status".equals(name)) {
                TvLinkStatusPayload tvLinkStatusPayload = gson.fromJson(payloadStr, TvLinkStatusPayload.class);
                payload = tvLinkStatusPayload;
            }

        } else if ("dlp.tts_info".equals(namespace)) {
            // Unlike most branches this one does not check the name, so any message in this
            // namespace becomes a TTSInfoPayload.
            TTSInfoPayload ttsInfoPayload = gson.fromJson(payloadStr, TTSInfoPayload.class);
            payload = ttsInfoPayload;

        } else if ("dlp.debug".equals(namespace)) {
            if ("Status".equals(name)) {
                DebugStatusPayload debugStatusPayload = gson.fromJson(payloadStr, DebugStatusPayload.class);
                payload = debugStatusPayload;
            }
        }else if("dlp.thirdparty".equals(namespace)){

            // Third-party bodies are not mapped to a class; the raw JSON text, or {} when the body
            // is absent, is kept as a string value for the caller to interpret.
            ThirdPartyPayload thirdPartyPayload = new ThirdPartyPayload();
            thirdPartyPayload.setValue(payloadStr);
            payload = thirdPartyPayload;
        }
        return payload;
    }

    /**
     * Parses only dlp.authentication messages, returning null for a missing header, any other
     * namespace, or a name not among the five cases below; parsePayload does not handle this
     * namespace.
     */
    public Payload parseAuthenticationPayload() {

        if (getHeader2() == null) {
            return null;
        }

        if (!"dlp.authentication".equals(getHeader2().getNamespace())) {
            return null;
        }

        String name = getHeader2().getName();
        String payloadStr = "{}";

        JsonObject payloadObj = getPayload2();
        if (payloadObj != null) {
            payloadStr = payloadObj.toString();
        }

        Payload payload = null;

        // Example: name PassportPairReturn maps the body to PassportPairReturnPayload, while an
        // unlisted name matches no case and leaves payload null.
        switch (name) {
            case "Status":
                AuthenticationStatusPayload authenticationStatusPayload = gson.fromJson(payloadStr, AuthenticationStatusPayload.class);
                payload = authenticationStatusPayload;
                break;
            case "ThirdPartyPairReturn":
                ThirdPartyReturnPayload thirdPartyReturnPayload = gson.fromJson(payloadStr, ThirdPartyReturnPayload.class);
                payload = thirdPartyReturnPayload;
                break;
            case "VerifyUserReturn":
                VerifyUserReturnPayload verifyUserReturnPayload = gson.fromJson(payloadStr, VerifyUserReturnPayload.class);
                payload = verifyUserReturnPayload;
                break;
            case "PassportPairReturn":
                PassportPairReturnPayload passportPairReturnPayload = gson.fromJson(payloadStr, PassportPairReturnPayload.class);
                payload = passportPairReturnPayload;
                break;
            case "DeviceCodePairReturn":
                DeviceCodePairReturnPayload deviceCodePairReturnPayload = gson.fromJson(payloadStr, DeviceCodePairReturnPayload.class);
                payload = deviceCodePairReturnPayload;
                break;

        }
        return payload;
    }

    /**
     * 获得dlp协议中的render渲染消息
     */
    public Payload parseRenderPayload() {
        if (getHeader2() == null) {
            return null;
        }
        String name = getHeader2().getName();
        String payloadStr = "{}";

        JsonObject payloadObj = getPayload2();
        if (payloadObj != null) {
            payloadStr = payloadObj.toString();
        }

        // The render type is derived by RenderPayload from both the header name and the body text,
        // not from the name alone.
        RenderType renderType = RenderPayload.getRenderType(name, payloadStr);
        RenderPayload payload = buildRenderPayload(renderType, payloadStr);
        // buildRenderPayload returns null for types it has no case for, so a plain RenderPayload
        // stands in and the result here is never null.
        if (payload == null) {
            payload = new RenderPayload();
        }
        // Set after mapping so every result, including the plain fallback, carries its render type
        // and the raw JSON for callers to read.
        payload.setRenderType(renderType);
        payload.setJson(payloadStr);
        return payload;
    }

    /**
     * Maps the body text to the payload class for each listed render type, using its own Gson from
     * JsonHelper rather than the field; types without a case leave the result null.
     */
    private RenderPayload buildRenderPayload(RenderType renderType, String jsonStr) {
        RenderPayload renderPayload = null;
        Gson gson = new JsonHelper().getGson();
        switch (renderType) {
            case HTML_VIEW:
                renderPayload = gson.fromJson(jsonStr, HtmlViewPayload.class);
                break;
            case LINK_CLICKED:
                renderPayload = gson.fromJson(jsonStr, LinkClickedPayload.class);
                break;
            case VOICE_INPUT_TEXT:
                renderPayload = gson.fromJson(jsonStr, RenderVoiceInputTextPayload.class);
                break;
            case TEXT_CARD:
                renderPayload = gson.fromJson(jsonStr, TextCardPayload.class);
                break;
            case STANDARD_CARD:
                renderPayload = gson.fromJson(jsonStr, StandardCardPayload.class);
                break;
            case LIST_CARD:
                renderPayload = gson.fromJson(jsonStr, ListCardPayload.class);
                break;
            case IMAGE_LIST_CARD:
                renderPayload = gson.fromJson(jsonStr, ImageListCardPayload.class);
                break;
            case RENDER_PLAYER_INFO:
                // Player and audio-list renders map to message classes from the proxy bean package
                // rather than the screen payload package.
                renderPayload = gson.fromJson(jsonStr, RenderPlayerMessage.class);
                break;
            case RENDER_AUDIO_LIST:
                renderPayload = gson.fromJson(jsonStr, RenderPlayListMessage.class);
                break;
            case RENDER_DATE:
                renderPayload = gson.fromJson(jsonStr, RenderDatePayload.class);
                break;
            case RENDER_WEATHER:
                renderPayload = gson.fromJson(jsonStr, RenderWeatherPayload.class);
                break;
            case RENDER_AIR_QUALITY:
                renderPayload = gson.fromJson(jsonStr, RenderAirQualityPayload.class);
                break;
            case RENDER_TRAFFIC_RESTRICTION:
                renderPayload = gson.fromJson(jsonStr, RenderTrafficRestrictionPayload.class);
                break;
            case RENDER_STOCK:
                renderPayload = gson.fromJson(jsonStr, RenderStockPayload.class);
                break;
            case RENDER_NOTICE_MESSAGE:
                renderPayload = gson.fromJson(jsonStr, RenderNoticeMessagePayload.class);
                break;
            case RENDER_ALBUM_LIST:
                renderPayload = gson.fromJson(jsonStr, RenderAlbumListPayload.class);
                break;
            case REDNER_ALARM_LIST:
                renderPayload = gson.fromJson(jsonStr, RenderAlarmListPayload.class);
                break;
            case RENDER_ACTIVE_ALARM:
                renderPayload = gson.fromJson(jsonStr, RenderActiveAlarmPayload.class);
                break;
            case RENDER_TIMER_LIST:
                renderPayload = gson.fromJson(jsonStr, RenderTimerListPayload.class);
                break;
            case RENDER_ACTIVE_TIMER:
                renderPayload = gson.fromJson(jsonStr, RenderActiveTimerPayload.class);
                break;
        }
        return renderPayload;
    }
}
