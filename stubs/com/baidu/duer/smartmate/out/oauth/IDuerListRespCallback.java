// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears a list reply as JSON.
package com.baidu.duer.smartmate.out.oauth;

public interface IDuerListRespCallback {
    void onSuccess(String json);

    void onError(int errorCode, String errorMsg);
}
