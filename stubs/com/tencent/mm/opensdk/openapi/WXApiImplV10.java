// Stand-in for the WeChat open SDK (not served): the link to the WeChat app. Signing in
// through WeChat needs the WeChat app, which is not here: isWXAppInstalled() tells so from the
// package manager, and a request is not sent (sendReq answers false).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

final class WXApiImplV10 implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** The lifecycle watcher of the registered app, or null when none is registered. */
    static ActivityLifecycleCb activityCb;

    private final Context context;
    private final String appId;
    private boolean registered;

    WXApiImplV10(Context context, String appId) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.appId = appId;
    }

    /** Whether the app is in the foreground, for the foreground and background statistics. */
    static final class ActivityLifecycleCb {
        final Context context;
        boolean isForeground;

        ActivityLifecycleCb(Context context) {
            this.context = context;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        registered = appId != null && appId.equals(this.appId);
        if (registered) {
            activityCb = new ActivityLifecycleCb(context);
        }
        return registered;
    }

    @Override
    public void unregisterApp() {
        registered = false;
        activityCb = null;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Always false here, unlike the WeChat SDK, which hands the request to the WeChat app.
        return false;
    }
}
