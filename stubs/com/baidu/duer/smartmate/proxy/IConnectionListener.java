// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the state of the link to a speaker.
package com.baidu.duer.smartmate.proxy;

public interface IConnectionListener {
    void onConnected();

    void onLocalConnected();

    void onDisconnected();

    void onConnectionFailed();
}
