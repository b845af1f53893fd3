// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the status line of an HTTP/UPnP response.
package org.teleal.cling.model.message;

public class UpnpResponse {

    private final int statusCode;
    private final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + statusCode + " " + statusMessage;
    }
}
