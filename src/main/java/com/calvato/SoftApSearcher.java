/*
 * Runs a device search on its own thread and reports the outcome to a ConnectListener. The
 * constructor registers with the shared ObserverHub. doSearch starts a SearchHandler aimed at the
 * soft AP's BSSID and then waits in 3-second steps. Meanwhile update, called on any hub broadcast,
 * stops the wait and reports success. The failure path and update each remove the observer, and
 * neither reports when the external abort flag is set.
 */
package com.calvato;

import android.content.Context;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SoftApSearcher extends Thread implements Observer {

    boolean searching = true;
    boolean aborted = false;

    AtomicInteger maintainCount = new AtomicInteger(0);

    final int maxAttempts = 30;
    ConnectListener mSoftApConnectListener;
    AccessPoint softAp;
    Context context;
    AtomicBoolean abortFlag;

    /**
     * Static, so every instance shares one start and end time; they only feed the elapsed-time log
     * lines.
     */
    private static long startTime = 0;
    private static long endTime = 0;

    public SoftApSearcher(AtomicBoolean abortFlag, AccessPoint softAp, Context context) {
        this.softAp = softAp;
        this.context = context;
        this.abortFlag = abortFlag;
        ObserverHub.getInstance().addObserver(this);
    }

    synchronized void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.mSoftApConnectListener = connectListener;
    }

    @Override
    public void run() {
        super.run();
        doSearch();
    }

    public void startSearch() {
        start();
    }

    boolean isAborted2() {
        return abortFlag.get();
    }

    public synchronized void setAborted(boolean anote) {
        this.aborted = anote;
    }

    private void doSearch() {
        startTime = System.currentTimeMillis();
        com.calvato.searchdevice.SearchHandler handler = new com.calvato.searchdevice.SearchHandler(context, softAp.getBssid());
        //set softAP
        handler.setTargetAp(softAp);
        handler.start();

        // With 3000 ms per step and maxAttempts of 30, failure is reported after about 90 seconds
        // unless update or an abort ends the loop earlier.
        int mSec = 3 * 1000;
        int attempts = 0;
        while (searching && !isAborted2()) {
            try {
                Thread.sleep(mSec);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The aborted field is set by update from another thread, so a match found during a
            // sleep ends the loop at this check.
            if (aborted) {
                searching = false;
                break;
            }

            attempts++;

            if (attempts >= maxAttempts) {
                searching = false;
                ObserverHub.getInstance().deleteObserver(this);
                endTime = System.currentTimeMillis();
                SdkLog.log("--搜索到设备 失败 耗时----" + (endTime - startTime));
                if (!isAborted2()) {
                    if (mSoftApConnectListener != null) {
                        mSoftApConnectListener.onFailure(" 75秒");
                    }
                }
                break;
            }

        }
    }


    @Override
    public void update(Observable observable, Object data) {
        // Observable calls this on the thread that made the hub broadcast, not on this search
        // thread. Setting both flags lets doSearch leave its loop after the current sleep.
        setAborted(true);
        setSearching(false);
        endTime = System.currentTimeMillis();
        SdkLog.log("--搜索到设备 ，M_SEARCH 搜索到设备 耗时----" + (endTime - startTime) + " , " + ((endTime - startTime) > 60 * 1000) + " , maintain count is " + maintainCount.get());

        ObserverHub.getInstance().deleteObserver(this);
        Log.i("M_SEARCH", "isAborted(): " + isAborted2());
        if (!isAborted2()) {
            Log.i("M_SEARCH", "mSoftApConnectListener: " + mSoftApConnectListener);
            if (mSoftApConnectListener != null) {
                Log.i("M_SEARCH", "update onSuccess...");
                mSoftApConnectListener.onSuccess(1, softAp.getSsid());
            }
        }
    }
}
