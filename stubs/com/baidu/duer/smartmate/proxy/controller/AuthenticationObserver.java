// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the speaker authorisation replies.
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;

public interface AuthenticationObserver extends DCSDataObserver<Object> {
    void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload);
}
