// Stand-in for the Tencent QRom WUP component (not served): holds the application context that the component was started with.
package qrom.component.wup.base;

import android.app.ActivityThread;
import android.content.Context;

public final class ContextHolder {
    private static volatile Context sContext;

    private ContextHolder() {
    }

    /** Kept by QRomComponentWupManager.startup. */
    public static void setApplicationContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /** The context given at startup, or null before it. */
    public static Context getApplicationContext() {
        return sContext;
    }

    /** The context given at startup, else the current process's application. */
    public static Context getApplicationContextForSure() {
        Context context = sContext;
        if (context == null) {
            context = ActivityThread.currentApplication();
            if (context == null) {
                throw new IllegalStateException("no application context yet");
            }
            sContext = context;
        }
        return context;
    }
}
