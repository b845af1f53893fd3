// Stand-in for the Tencent QQ-browser GUID SDK (not served): the application context.
package com.tencent.mtt.storage;

import android.app.ActivityThread;
import android.content.Context;

final class AppContext {

    private AppContext() {
    }

    /** The current process's application. */
    static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
