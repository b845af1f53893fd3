/*
 * Runnable that reports the app moving to the background: when WXApiImplV10.activityCb is non-null
 * and the shared callback still has isForeground set, it logs, sends an onBackground_WX event and
 * clears the flag.
 */
package com.tencent.mm.opensdk.openapi;

import android.util.Log;

import com.tencent.wxop.stat.StatService;

class BackgroundStatTask implements Runnable {

    final WXApiImplV10.ActivityLifecycleCb callback;

    BackgroundStatTask(WXApiImplV10.ActivityLifecycleCb lifecycleCb) {
        callback = lifecycleCb;
    }

    @Override
    public void run() {
        // Because the flag is cleared after reporting, a second run before any foreground change
        // sends nothing.
        if (WXApiImplV10.activityCb != null && callback.isForeground) {
            Log.v("MicroMsg.SDK.WXApiImplV10.ActivityLifecycleCb", "WXStat trigger onBackground");
            StatService.trackCustomKVEvent(callback.context, "onBackground_WX", null);
            callback.isForeground = false;
        }
    }
}
