// Replacement of the DNS-SD library (com.github.druk.dnssd, not served; the real one wraps the
// native mDNSResponder) over the pure-Java mDNS library jmdns: a running browse, resolve or query.
package com.github.druk.dnssd;

public interface DNSSDService {

    /** Ends the operation; no callback arrives after it returns. */
    void stop();
}
