// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a payload of a third-party namespace, kept as JSON text.
package com.baidu.duer.smartmate.protocol.dlp.bean;

public class ThirdPartyPayload extends Payload {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
