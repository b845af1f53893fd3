// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the speech state payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.tts;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class TTSInfoPayload extends Payload {
}
