// Stand-in for the Tencent QRom WUP component (not served): runs work on a Looper's thread.
package qrom.component.wup.base.android;

import android.os.Handler;
import android.os.Looper;

public class HandlerWorkRunner {
    private final Handler handler;

    public HandlerWorkRunner(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void postWork(Runnable work) {
        handler.post(work);
    }
}
