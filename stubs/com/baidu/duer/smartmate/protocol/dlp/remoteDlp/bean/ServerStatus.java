// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the state of the cloud link service.
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean;

public class ServerStatus {
    private int status;

    public int getStatus() {
        return status;
    }
}
