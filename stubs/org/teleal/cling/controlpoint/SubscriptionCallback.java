// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// SubscriptionCallback: a GENA subscription to a service's events (SUBSCRIBE, renewal, NOTIFY
// property sets, UNSUBSCRIBE).
package org.teleal.cling.controlpoint;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.protocol.RetrieveRemoteDescriptors;
import org.teleal.cling.transport.impl.GenaCallbackServer;
import org.teleal.cling.transport.impl.StreamClient;
import org.w3c.dom.Element;

public abstract class SubscriptionCallback implements Runnable {

    private final Service service;
    private final int requestedDurationSeconds;
    private UpnpService upnpService;
    private volatile String subscriptionId;
    private volatile boolean ended;
    private ScheduledFuture<?> renewal;

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public Service getService() {
        return service;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    void setUpnpService(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    /** Subscribes; called on the control point's executor. */
    @Override
    public void run() {
        GenaCallbackServer server = upnpService.getGenaCallbackServer();
        if (server == null) {
            failed(null, new IllegalStateException("No GENA callback server"));
            return;
        }
        final int sequence = System.identityHashCode(this);
        try {
            URL eventUrl = service.getEventSubscriptionURL();
            // The callback host is the local address that reaches the device.
            java.net.Socket probe = new java.net.Socket();
            String localHost;
            try {
                probe.connect(new java.net.InetSocketAddress(eventUrl.getHost(),
                        eventUrl.getPort() == -1 ? 80 : eventUrl.getPort()), StreamClient.CONNECT_TIMEOUT_MILLIS);
                localHost = probe.getLocalAddress().getHostAddress();
            } finally {
                probe.close();
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("CALLBACK", "<http://" + localHost + ":" + server.getPort() + "/gena/" + sequence + ">");
            headers.put("NT", "upnp:event");
            headers.put("TIMEOUT", "Second-" + requestedDurationSeconds);
            StreamClient.Response response = StreamClient.request("SUBSCRIBE", eventUrl, headers, null);
            String sid = response.getHeader("SID");
            if (!response.isSuccess() || sid == null) {
                failed(new UpnpResponse(response.statusCode, response.statusMessage), null);
                return;
            }
            subscriptionId = sid;
            server.register(sid, new GenaCallbackServer.EventListener() {
                @Override
                public void onNotify(String sid, long sequence, byte[] body) {
                    // The event sequence number is dropped here, so skipped events go unreported,
                    // whereas Cling's subscription callback reports gaps through eventsMissed.
                    deliver(body);
                }
            });
            established();
            scheduleRenewal(parseTimeout(response.getHeader("TIMEOUT")));
        } catch (Exception e) {
            failed(null, e);
        }
    }

    private int parseTimeout(String header) {
        try {
            if (header != null && header.toLowerCase().startsWith("second-")) {
                return Integer.parseInt(header.substring(7).trim());
            }
        } catch (NumberFormatException e) {
            // falls back to the requested duration
        }
        return requestedDurationSeconds;
    }

    private void scheduleRenewal(int timeoutSeconds) {
        long delay = Math.max(5, timeoutSeconds / 2);
        renewal = upnpService.getScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                renew();
            }
        }, delay, TimeUnit.SECONDS);
    }

    private void renew() {
        if (ended) {
            return;
        }
        try {
            Map<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("SID", subscriptionId);
            headers.put("TIMEOUT", "Second-" + requestedDurationSeconds);
            StreamClient.Response response = StreamClient.request("SUBSCRIBE", service.getEventSubscriptionURL(), headers, null);
            // A failed renewal is reported here through failed(), while Cling ends the
            // subscription and calls ended() with the cancel reason RENEWAL_FAILED.
            if (!response.isSuccess()) {
                upnpService.getGenaCallbackServer().unregister(subscriptionId);
                ended = true;
                failed(new UpnpResponse(response.statusCode, response.statusMessage), null);
                return;
            }
            scheduleRenewal(parseTimeout(response.getHeader("TIMEOUT")));
        } catch (Exception e) {
            upnpService.getGenaCallbackServer().unregister(subscriptionId);
            ended = true;
            failed(null, e);
        }
    }

    /** Parses a GENA property set into variable name → text value. */
    private void deliver(byte[] body) {
        if (ended) {
            return;
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        try {
            Element propertySet = RetrieveRemoteDescriptors.parse(body).getDocumentElement();
            for (Element property : RetrieveRemoteDescriptors.children(propertySet, "property")) {
                for (Element variable : RetrieveRemoteDescriptors.children(property, null)) {
                    String name = variable.getLocalName() != null ? variable.getLocalName() : variable.getNodeName();
                    values.put(name, variable.getTextContent());
                }
            }
        } catch (Exception e) {
            return;
        }
        eventReceived(values);
    }

    /** Cancels the subscription (UNSUBSCRIBE); ended() follows. */
    public void end() {
        if (ended) {
            return;
        }
        ended = true;
        if (renewal != null) {
            renewal.cancel(false);
        }
        final String sid = subscriptionId;
        if (sid != null && upnpService != null) {
            upnpService.getGenaCallbackServer().unregister(sid);
            upnpService.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, String> headers = new LinkedHashMap<String, String>();
                        headers.put("SID", sid);
                        StreamClient.request("UNSUBSCRIBE", service.getEventSubscriptionURL(), headers, null);
                    } catch (Exception e) {
                        // the device drops it at expiry anyway
                    }
                }
            });
        }
        ended();
    }

    /** The device accepted the subscription. */
    protected abstract void established();

    /** One event message: state variable name → value text (LastChange holds an XML document). */
    protected abstract void eventReceived(Map<String, String> values);

    /** SUBSCRIBE or renewal failed: the response (null when none came) or the exception. */
    protected abstract void failed(UpnpResponse response, Exception exception);

    /** The subscription was ended by end(). */
    protected abstract void ended();
}
