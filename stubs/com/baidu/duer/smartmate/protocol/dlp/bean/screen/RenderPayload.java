// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a screen directive payload.
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RenderPayload extends Payload {
    private RenderType renderType;
    private String json;

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    /**
     * The kind of a screen directive from its name; a "RenderCard" directive says its card kind
     * in the payload's "type" field.
     */
    public static RenderType getRenderType(String name, String payloadJson) {
        if (name == null) {
            return RenderType.UNKNOWN;
        }
        switch (name) {
            case "HtmlView":
                return RenderType.HTML_VIEW;
            case "LinkClicked":
                return RenderType.LINK_CLICKED;
            case "RenderVoiceInputText":
                return RenderType.VOICE_INPUT_TEXT;
            case "RenderPlayerInfo":
                return RenderType.RENDER_PLAYER_INFO;
            case "RenderAudioList":
                return RenderType.RENDER_AUDIO_LIST;
            case "RenderDate":
                return RenderType.RENDER_DATE;
            case "RenderWeather":
                return RenderType.RENDER_WEATHER;
            case "RenderAirQuality":
                return RenderType.RENDER_AIR_QUALITY;
            case "RenderTrafficRestriction":
                return RenderType.RENDER_TRAFFIC_RESTRICTION;
            case "RenderStock":
                return RenderType.RENDER_STOCK;
            case "RenderNoticeMessage":
                return RenderType.RENDER_NOTICE_MESSAGE;
            case "RenderAlbumList":
                return RenderType.RENDER_ALBUM_LIST;
            case "RenderAlarmList":
                return RenderType.REDNER_ALARM_LIST;
            case "RenderActiveAlarm":
                return RenderType.RENDER_ACTIVE_ALARM;
            case "RenderTimerList":
                return RenderType.RENDER_TIMER_LIST;
            case "RenderActiveTimer":
                return RenderType.RENDER_ACTIVE_TIMER;
            case "RenderCard":
                return cardType(payloadJson);
            default:
                return RenderType.UNKNOWN;
        }
    }

    private static RenderType cardType(String payloadJson) {
        try {
            JsonObject payload = new JsonParser().parse(payloadJson).getAsJsonObject();
            String type = payload.has("type") ? payload.get("type").getAsString() : "";
            switch (type) {
                case "TextCard":
                    return RenderType.TEXT_CARD;
                case "StandardCard":
                    return RenderType.STANDARD_CARD;
                case "ListCard":
                    return RenderType.LIST_CARD;
                case "ImageListCard":
                    return RenderType.IMAGE_LIST_CARD;
                default:
                    return RenderType.UNKNOWN;
            }
        } catch (RuntimeException e) {
            return RenderType.UNKNOWN;
        }
    }
}
