// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the outcome of the account authorisation.
package com.baidu.duer.smartmate.out.oauth;

public interface ILoginAdaptor {
    void onOauthCodeRecieved(String oauthCode);

    void onLoginSuccess(String uid);

    void onLoginError(long errorCode, String errorMsg);
}
