/*
 * Checks whether a device reports internet access by polling it on a background thread for about
 * six seconds. checkInternetAccess shows a loading indicator and starts InternetAccessThread,
 * which asks the device's DLNA service for its status once a second. Answers arrive asynchronously
 * through accessListener and overwrite a shared internetAccess field. When the window ends, the
 * thread hides the indicator and reports true unless the last recorded value is -1 or 0.
 */
package com.galsaza.action.internet;

import android.app.Activity;
import android.content.Context;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;

import java.util.Map;

public class InternetAccessChecker {

    public static void checkInternetAccess(Context context, DeviceItem device, FirmwareCheckCallback listener)
    {
        // context must be an Activity, because it is cast for both showing and hiding the loading
        // indicator.
        WAApplication.instance.showLoading((Activity)context, true, SkinHelper.lookupString("devicelist_Please_wait"));
        InternetAccessThread internetAccessThread = new InternetAccessThread(context, device, listener);
        internetAccessThread.start();
    }

    static class InternetAccessThread extends Thread
    {

        Context context;

        private boolean running = true;

        private long startTime = 0;
        private long now = 0;
        /**
         * These are the polling window and the pause between queries. With 6000 and 1000, the loop
         * sends about six queries before it stops.
         */
        private long timeoutMs = 6000;
        private long intervalMs = 1000;

        /**
         * -1 means no reply has arrived yet, and each reply carrying InternetAccess replaces the
         * value.
         */
        private int internetAccess = -1;

        private DeviceItem device;

        FirmwareCheckCallback callback;

        ServiceCallback accessListener = new ServiceCallback()
        {
            @Override
            public void onSuccess(Map arg0)
            {
                // A reply without the key leaves the value untouched. A non-numeric value makes
                // parseInt throw.
                if (arg0.containsKey("InternetAccess"))
                {
                    setInternetAccess(Integer.parseInt(arg0.get("InternetAccess").toString()));
                }
            }
            @Override
            public void onFailure(Throwable arg0)
            {
                // ignored; the next poll asks again
            }
        };

        public InternetAccessThread(Context context, DeviceItem device, FirmwareCheckCallback callback)
        {
            this.context = context;
            this.device = device;
            this.callback = callback;
        }

        public void setInternetAccess(int internetAccess)
        {
            this.internetAccess = internetAccess;
        }

        public int getInternetAccess()
        {
            return this.internetAccess;
        }

        @Override
        public void run() {
            super.run();

            startTime = System.currentTimeMillis();

            while(running)
            {
                now = System.currentTimeMillis();

                // The elapsed time is checked only before each pause. A query sent near the
                // six-second mark is therefore followed at once by the exit, and a later reply is
                // not counted.
                if((now - startTime) > timeoutMs)
                {
                    running = false;
                    break;
                }

                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current pause short, and the loop keeps running
                    // until the timeout.
                    e.printStackTrace();
                }

                queryInternetAccess();

            }

            // The indicator is hidden from this worker thread, before the result is reported.
            WAApplication.instance.showLoading((Activity)context, false, null);

            int intent = getInternetAccess();

            // For example, a last reply of 1 gives true, while no reply (-1) or a reply of 0 gives
            // false.
            if (intent == -1 || intent==0)
            {
                if (callback!=null)
                {
                    // The callback runs on this worker thread, not on the thread that called
                    // checkInternetAccess.
                    callback.onResult(false);
                }
            }
            else
            {
                if (callback!=null)
                {
                    callback.onResult(true);
                }
            }
        }

        private void queryInternetAccess()
        {
            if(device != null)
            {
                DlnaService service = DlnaServiceManager.getInstance().getDlnaService(device.uuid);
                // If no DLNA service is registered for the device, this poll is skipped and the
                // value stays as it was.
                if(service != null) service.getInternetStatus(accessListener);
            }
        }

    }


}
