// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the speaker player state (onDataChanaged gets the AudioplayerStatusPayload).
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;

public interface DCSRenderPlayerObserver extends DCSDataObserver<Object> {
    void onRenderPlayInfoDataChanged(String type, RenderPlayerMessage message);

    void onPlaybackInfoDataChanged(String type, PlaybackInfoPayload payload);
}
