// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the outcome of a device authorisation.
package com.baidu.duer.smartmate.out.oauth;

public interface IOauthCallback {
    void onFinished(String oauthCode);

    void onError(int errorCode, String errorMsg);
}
