// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the outcome of a call.
package com.baidu.duer.smartmate.out.oauth;

public interface IResponseCallback {
    void onSuccess();

    void onError(long errorCode, String errorMsg);
}
