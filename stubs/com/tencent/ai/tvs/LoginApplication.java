// Stand-in for the Tencent TVS login SDK (not served): the application the SDK runs in.
package com.tencent.ai.tvs;

import android.app.ActivityThread;
import android.content.Context;

public final class LoginApplication {

    private LoginApplication() {
    }

    /** The current process's application. */
    public static Context getInstance() {
        return ActivityThread.currentApplication();
    }
}
