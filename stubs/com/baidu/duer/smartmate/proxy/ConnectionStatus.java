// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the states of the link to a speaker.
package com.baidu.duer.smartmate.proxy;

public enum ConnectionStatus {
    NONE,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    CONNECTION_FAILED
}
