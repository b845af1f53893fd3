// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a speaker protocol payload.
package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class PlaybackInfoPayload extends Payload {
    private String token;

    public String getToken() {
        return token;
    }
}
