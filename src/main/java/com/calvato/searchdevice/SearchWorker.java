/*
 * Wraps one listener for a SearchHandler. startOn opens either an SSDP multicast searcher or a
 * plain unicast listener and hands it to the handler's executor, and the listener reports replies
 * back through getHandler.
 */
package com.calvato.searchdevice;

import android.content.Context;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;

public class SearchWorker extends Thread {

    SearchHandler handler;
    Runnable pendingTask = null;
    Runnable ssdpTask = null;
    SsdpSearcher ssdpSearcher;

    UnicastListener unicast;

    boolean active = true;
    private boolean useSsdp = false;
    Context context;
    private String searchTarget;

    public SearchWorker(Context context, SearchHandler handler, boolean useSsdp, String searchTarget) {
        this.context = context;
        this.handler = handler;
        this.useSsdp = useSsdp;
        this.searchTarget = searchTarget;
    }

    SearchHandler getHandler() {
        return handler;
    }

    ExecutorService getExecutor() {
        return handler.getExecutor();
    }

    /**
     * A null address, as SearchHandler passes, lets the unicast listener bind to any local
     * interface on a free port.
     */
    public void startOn(InetAddress localaddress) {
        if (useSsdp) {
            ssdpSearcher = new SsdpSearcher();
            try {
                ssdpSearcher.initialize(localaddress, this);
                ssdpSearcher.setSearchTarget(this.searchTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Initialization errors are only printed and the task is submitted anyway; each
            // listener's run only loops when its socket exists.
            getExecutor().execute(ssdpSearcher);
        } else {
            unicast = new UnicastListener();
            try {
                unicast.openSocket(localaddress, SearchWorker.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getExecutor().execute(unicast);
        }
    }

    @Override
    public void run() {
        super.run();
    }
}
