/*
 * Callback contract for login and logout results, where type carries LOGIN_TYPE 0 or LOGOUT_TYPE
 * 1.
 */
package com.tencent.ai.tvs.ui;

import com.tencent.ai.tvs.env.ELoginPlatform;

public interface UserCenterStateListener {
    int LOGIN_TYPE = 0; //登录
    int LOGOUT_TYPE = 1; // 注销
    void onSuccess(ELoginPlatform eLoginPlatform, int type);
    void onError(int type);
    void onCancel(int type);
}
