package com.baidu.duer.smartmate.protocol.dlp.bean.tts;

public class TTSInfoPayload {
}
