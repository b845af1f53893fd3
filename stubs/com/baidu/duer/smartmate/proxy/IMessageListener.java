// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears messages from a speaker.
package com.baidu.duer.smartmate.proxy;

public interface IMessageListener {
    void onMessageReceived(String message);
}
