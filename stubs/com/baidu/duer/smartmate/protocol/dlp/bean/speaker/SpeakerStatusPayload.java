// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the volume and mute state payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.speaker;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class SpeakerStatusPayload extends Payload {
}
