// Replacement of the DNS-SD library (com.github.druk.dnssd, not served; the real one wraps the
// native mDNSResponder) over the pure-Java mDNS library jmdns: the resolved host, port and TXT
// record of a service.
package com.github.druk.dnssd;

import java.util.Map;

public interface ResolveListener extends BaseListener {

    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, Map<String, String> txtRecord);
}
