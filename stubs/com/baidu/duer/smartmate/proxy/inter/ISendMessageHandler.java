// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the outcome of sending a message.
package com.baidu.duer.smartmate.proxy.inter;

import com.baidu.duer.smartmate.proxy.SendMessageStatus;

public interface ISendMessageHandler {
    void onStatus(SendMessageStatus status, String message);
}
