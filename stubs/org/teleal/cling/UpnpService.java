// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the UPnP stack: SSDP router, device registry, control point, GENA callback server and threads.
package org.teleal.cling;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.GenaCallbackServer;

/**
 * Cling's UpnpService is an interface, implemented by UpnpServiceImpl and built from a
 * UpnpServiceConfiguration; this stub is a single concrete class whose only setting is a refresh
 * interval.
 */
public class UpnpService {

    private final int refreshIntervalSeconds;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final Registry registry;
    private final ControlPoint controlPoint;
    private final Router router;
    private GenaCallbackServer genaCallbackServer;

    /**
     * Starts the stack. A device not advertised again within refreshIntervalSeconds (when > 0 and
     * shorter than its max-age) is removed.
     */
    public UpnpService(int refreshIntervalSeconds) {
        this.refreshIntervalSeconds = refreshIntervalSeconds;
        this.registry = new Registry(this);
        this.controlPoint = new ControlPoint(this);
        this.router = new Router(this);
        try {
            router.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            genaCallbackServer = new GenaCallbackServer(executor);
        } catch (IOException e) {
            e.printStackTrace();
        }
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                registry.maintain();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public Router getRouter() {
        return router;
    }

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public GenaCallbackServer getGenaCallbackServer() {
        return genaCallbackServer;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    public void shutdown() {
        scheduler.shutdownNow();
        router.shutdown();
        if (genaCallbackServer != null) {
            genaCallbackServer.stop();
        }
        executor.shutdown();
    }
}
