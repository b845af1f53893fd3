/*
 * Runnable that reports the app coming to the foreground: when WXApiImplV10.activityCb is non-null
 * and the shared callback has isForeground cleared, it logs, sends an onForeground_WX event and
 * sets the flag.
 */
package com.tencent.mm.opensdk.openapi;

import android.util.Log;

import com.tencent.wxop.stat.StatService;

class ForegroundStatTask implements Runnable {

    final WXApiImplV10.ActivityLifecycleCb callback;

    ForegroundStatTask(WXApiImplV10.ActivityLifecycleCb lifecycleCb) {
        callback = lifecycleCb;
    }

    @Override
    public void run() {
        // Because the flag is set after reporting, a repeated run before any background change
        // sends nothing.
        if (WXApiImplV10.activityCb != null && !callback.isForeground) {
            Log.v("MicroMsg.SDK.WXApiImplV10.ActivityLifecycleCb", "WXStat trigger onForeground");
            StatService.trackCustomKVEvent(callback.context, "onForeground_WX", null);
            callback.isForeground = true;
        }
    }

}
