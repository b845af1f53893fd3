/*
 * Common contract of the pairing flows: start runs one authorization for a device and reports
 * through the callback, and cancel ends it.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.auth;

import android.app.Activity;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;

@NotProguard
public interface OauthFlow {

    /**
     * 开始认证流程
     */
    void start(Activity activity, DuerDevice device, IResponseCallback callback);

    /**
     * 当前认证流程取消
     */
    void cancel();

}
