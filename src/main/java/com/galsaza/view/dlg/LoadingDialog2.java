package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

/**
 * A short wait indicator: a spinning progress circle that closes itself a few seconds after it
 * is shown, covering the time a play command takes to reach the speaker.
 */
public class LoadingDialog2 extends Dialog {

    private static final long SHOW_MILLIS = 3000;

    /**
     * Bound to the main looper, so the close runs on the UI thread whichever thread calls show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            // The guard lets the timer fire harmlessly after the dialog was closed some other way.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public LoadingDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogViews.loadingPanel(this);
    }

    @Override
    public void show() {
        super.show();
        // Removing first makes a repeated show restart the 3000 ms count instead of queueing a
        // second close.
        handler.removeCallbacks(closer);
        handler.postDelayed(closer, SHOW_MILLIS);
    }
}
