// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the outcome of unbinding a speaker.
package com.baidu.duer.smartmate.proxy;

public interface IUnbindListener {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
