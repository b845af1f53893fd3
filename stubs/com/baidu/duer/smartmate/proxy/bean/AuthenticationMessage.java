// Stand-in for the Baidu DuerOS SmartMate SDK (not served): an authorisation reply of a speaker.
package com.baidu.duer.smartmate.proxy.bean;

public class AuthenticationMessage {
    private int status;

    public int getStatus() {
        return status;
    }
}
