// Replacement of the DNS-SD library (com.github.druk.dnssd, not served; the real one wraps the
// native mDNSResponder) over the pure-Java mDNS library jmdns: the failure callback of every
// listener.
package com.github.druk.dnssd;

public interface BaseListener {

    void operationFailed(DNSSDService service, int errorCode);
}
