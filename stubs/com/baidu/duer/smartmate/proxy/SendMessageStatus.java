// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the outcomes of sending a message.
package com.baidu.duer.smartmate.proxy;

public enum SendMessageStatus {
    SUCCESS,
    DISCONNECTED,
    UNKNOWN
}
