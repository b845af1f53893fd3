// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a speaker protocol payload.
package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class DeviceCodePairReturnPayload extends Payload {
    private String userCode;

    public String getUserCode() {
        return userCode;
    }
}
