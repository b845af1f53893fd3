// Replacement of the DNS-SD library (com.github.druk.dnssd, not served; the real one wraps the
// native mDNSResponder) over the pure-Java mDNS library jmdns: an operation that could not start.
package com.github.druk.dnssd;

public class DNSSDException extends Exception {

    private final int errorCode;

    public DNSSDException(int errorCode, String message) {
        super(message + " (error " + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
