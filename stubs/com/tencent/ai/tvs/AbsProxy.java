// Stand-in for the Tencent TVS login SDK (not served): the base of the login proxy, which hears the
// WeChat app's replies.
package com.tencent.ai.tvs;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class AbsProxy implements IWXAPIEventHandler {
    private static IWXAPI sWxApi;
    private static IWXAPIEventHandler sWxHandler;

    /** Routes the WeChat app's replies through api to handler. */
    protected static synchronized void setWXAttr(IWXAPI api, IWXAPIEventHandler handler) {
        sWxApi = api;
        sWxHandler = handler;
    }
}
