// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the speaker network setup.
package com.baidu.duer.smartmate.duerlink.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;

/**
 * Sets up a speaker through its access point. The setup protocol is not part of this build, so
 * startConfig() goes to FAILED and fails with DLP_CONNECT_FAIL.
 */
public class DuerlinkConfigManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DuerlinkConfigManager(Context context) {
    }

    public void startConfig(DuerApDevice device, String clientId, String pinCode, final IDuerlinkConfigListener listener) {
        mainHandler.post(() -> {
            listener.onStateChanged(DuerlinkConfigState.FAILED);
            listener.onFail(DuerlinkError.DLP_CONNECT_FAIL);
        });
    }

    public void stopConfig() {
    }
}
