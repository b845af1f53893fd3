// Replacement of the DNS-SD library (com.github.druk.dnssd, not served; the real one binds to the
// system's native mDNS daemon) over the pure-Java mDNS library jmdns.
package com.github.druk.dnssd;

import android.content.Context;

public class DNSSDBindable extends DNSSD {

    public DNSSDBindable(Context context) {
        super(context);
    }
}
