// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the signed-in user info (older form).
package com.baidu.duer.smartmate.out;

public interface IGetBaiduUserInfoCallback {
    void onSuccess(BaiduUserInfo userInfo);

    void onError(long errorCode, String errorMsg);
}
