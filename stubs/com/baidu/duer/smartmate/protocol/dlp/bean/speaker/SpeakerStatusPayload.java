package com.baidu.duer.smartmate.protocol.dlp.bean.speaker;

public class SpeakerStatusPayload {
}
