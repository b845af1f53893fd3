// Replacement of the DNS-SD library (com.github.druk.dnssd, not served; the real one runs an
// embedded native mDNSResponder) over the pure-Java mDNS library jmdns, which is itself embedded.
package com.github.druk.dnssd;

import android.content.Context;

public class DNSSDEmbedded extends DNSSD {

    /** The second argument is the idle time after which the native engine stopped; jmdns has none. */
    public DNSSDEmbedded(Context context, long stopTimeout) {
        super(context);
    }
}
