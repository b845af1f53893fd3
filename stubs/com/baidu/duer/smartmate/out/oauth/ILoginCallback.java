// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the outcome of the passport sign-in.
package com.baidu.duer.smartmate.out.oauth;

public interface ILoginCallback {
    void onCompleted();

    void onError(int code, String message);

    void onCancel();
}
