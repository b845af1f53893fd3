// Stand-in speaker (a device stand-in for runs and tests, not a rebuild of any firmware): mDNS
// for the stand-in speakers over the served mDNS library jmdns - each speaker announces the
// _zentalia._tcp service on its own address.
package standin.speaker;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * One mDNS responder per speaker, bound to the speaker's address, so that its host name answers
 * with that address. The service instance is named after the speaker's UDN (the app hands the
 * name on as the USN of an SSDP answer) and points at the UPnP port (the app fetches
 * {@code /description.xml} there); the TXT record carries the UDN under "uuid".
 */
public class MdnsResponder {

    static final String SERVICE_TYPE = "_zentalia._tcp.local.";

    private final List<JmDNS> responders = new ArrayList<>();

    MdnsResponder(List<Speaker> speakers) throws IOException {
        for (Speaker s : speakers) {
            JmDNS jmdns = JmDNS.create(InetAddress.getByName(s.ip));
            responders.add(jmdns);
            jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, s.udn, UpnpDevice.PORT, 0, 0,
                    Collections.singletonMap("uuid", s.udn)));
        }
    }

    /** Says goodbye for every service and closes the responders. */
    void stop() {
        for (JmDNS jmdns : responders) {
            try {
                jmdns.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
