// Replacement of the DNS-SD library (com.github.druk.dnssd, not served; the real one wraps the
// native mDNSResponder) over the pure-Java mDNS library jmdns: browse, resolve (host, port, TXT),
// address-record queries and record reconfirmation, with callbacks on a worker thread.
//
// Setting (Java system property): mdns.address is the local address the mDNS engine binds to
// (default: the first IPv4 address of an interface that is up and multicast-capable).
package com.github.druk.dnssd;

import android.content.Context;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.DNSEntry;
import javax.jmdns.impl.DNSOutgoing;
import javax.jmdns.impl.DNSQuestion;
import javax.jmdns.impl.DNSRecord;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.constants.DNSConstants;
import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSRecordType;

public abstract class DNSSD {

    /** kDNSServiceFlagsAdd: set on a found service, clear on a lost one. */
    private static final int FLAG_ADD = 0x2;
    /** kDNSServiceErr_Unknown. */
    private static final int ERROR_UNKNOWN = -65537;
    /** kDNSServiceErr_Timeout. */
    private static final int ERROR_TIMEOUT = -65568;

    private static final String ADDRESS_PROPERTY = "mdns.address";

    private static final String DEFAULT_DOMAIN = "local.";
    private static final long RESOLVE_TIMEOUT = 6000;
    private static final long QUERY_TIMEOUT = 6000;
    private static final long RECONFIRM_TIMEOUT = 3000;

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "DNSSD");
        thread.setDaemon(true);
        return thread;
    });

    private JmDNSImpl jmdns;
    private int interfaceIndex;

    private final List<Browse> browses = new CopyOnWriteArrayList<>();
    /** Host name (lower case) to the services last resolved on it: name, type and domain. */
    private final Map<String, List<String[]>> servicesByHost = new HashMap<>();

    protected DNSSD(Context context) {
    }

    /** Browses for regType ("_type._tcp") in the local domain. */
    public DNSSDService browse(String regType, final BrowseListener listener) throws DNSSDException {
        // Only types that start with an underscore are accepted, and the browse always runs in
        // local. on the one interface that jmdns is bound to, while the native engine browses
        // every interface unless it is given one.
        if (regType == null || !regType.startsWith("_")) {
            throw new DNSSDException(ERROR_UNKNOWN, "bad service type " + regType);
        }
        final Browse browse = new Browse(jmdnsType(regType, DEFAULT_DOMAIN), listener);
        browses.add(browse);
        executor.execute(() -> {
            try {
                JmDNSImpl engine = engine();
                synchronized (browse) {
                    if (!browse.stopped) {
                        engine.addServiceListener(browse.type, browse);
                    }
                }
            } catch (IOException e) {
                browses.remove(browse);
                listener.operationFailed(browse, ERROR_UNKNOWN);
            }
        });
        return browse;
    }

    /** Resolves one service instance to its host name, port and TXT record. */
    public DNSSDService resolve(int flags, int ifIndex, final String serviceName, String regType, String domain,
                                final ResolveListener listener) throws DNSSDException {
        // The flags and ifIndex arguments are ignored, whereas the native resolve keeps to ifIndex
        // when it is not zero; this resolve also reports once and ends, while the native one keeps
        // reporting until stop().
        if (serviceName == null || regType == null) {
            throw new DNSSDException(ERROR_UNKNOWN, "bad service " + serviceName + " " + regType);
        }
        final String type = jmdnsType(regType, domain);
        final Operation resolve = new Operation();
        executor.execute(() -> {
            ServiceInfo info = null;
            try {
                info = engine().getServiceInfo(type, serviceName, RESOLVE_TIMEOUT);
            } catch (IOException e) {
                // reported below as a failure
            }
            if (resolve.stopped) {
                return;
            }
            if (info == null || info.getServer() == null || info.getPort() <= 0) {
                listener.operationFailed(resolve, ERROR_TIMEOUT);
                return;
            }
            Map<String, String> txtRecord = new HashMap<>();
            Enumeration<String> keys = info.getPropertyNames();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                txtRecord.put(key, info.getPropertyString(key));
            }
            String hostName = info.getServer();
            synchronized (servicesByHost) {
                List<String[]> services = servicesByHost.get(hostName.toLowerCase());
                if (services == null) {
                    services = new ArrayList<>();
                    servicesByHost.put(hostName.toLowerCase(), services);
                }
                String[] service = {serviceName, type};
                services.removeIf(known -> known[0].equals(serviceName) && known[1].equals(type));
                services.add(service);
            }
            listener.serviceResolved(resolve, 0, interfaceIndex, escape(serviceName) + "." + type, hostName,
                    info.getPort(), txtRecord);
        });
        return resolve;
    }

    /** Asks for one record (rrtype 1 = A, 28 = AAAA) of fullName and answers with its data. */
    public DNSSDService queryRecord(int flags, int ifIndex, final String fullName, final int rrtype, final int rrclass,
                                    final QueryListener listener) throws DNSSDException {
        final DNSRecordType recordType = DNSRecordType.typeForIndex(rrtype);
        final DNSRecordClass recordClass = DNSRecordClass.classForIndex(rrclass);
        // Only A and AAAA are served here, and flags and ifIndex are ignored, whereas the native
        // engine queries any record type on the given interface.
        if (fullName == null || (recordType != DNSRecordType.TYPE_A && recordType != DNSRecordType.TYPE_AAAA)) {
            throw new DNSSDException(ERROR_UNKNOWN, "unsupported query " + fullName + " type " + rrtype);
        }
        final Operation query = new Operation();
        executor.execute(() -> {
            long deadline = System.currentTimeMillis() + QUERY_TIMEOUT;
            long nextAsk = 0;
            try {
                JmDNSImpl engine = engine();
                while (!query.stopped && System.currentTimeMillis() < deadline) {
                    DNSRecord record = freshAddress(engine, fullName, recordType, recordClass, 0);
                    if (record != null) {
                        // Answers once, with flags 0, and the query then ends, whereas the native
                        // query keeps running until stop() and sets the add flag on each new
                        // answer.
                        listener.queryAnswered(query, 0, interfaceIndex, fullName, rrtype, rrclass,
                                addressOf(record).getAddress(), record.getTTL());
                        return;
                    }
                    if (System.currentTimeMillis() >= nextAsk) {
                        ask(engine, fullName, recordType, recordClass);
                        nextAsk = System.currentTimeMillis() + 1000;
                    }
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // reported below as a failure
            }
            if (!query.stopped) {
                listener.operationFailed(query, ERROR_TIMEOUT);
            }
        });
        return query;
    }

    /**
     * Asks the network for the record again; when nobody answers, the record is dropped and the
     * services resolved on that host are reported lost to the running browses.
     */
    public void reconfirmRecord(int flags, int ifIndex, final String fullName, int rrtype, int rrclass, byte[] rdata) {
        final DNSRecordType recordType = DNSRecordType.typeForIndex(rrtype);
        final DNSRecordClass recordClass = DNSRecordClass.classForIndex(rrclass);
        // The rdata argument is ignored: the check covers every cached record of this name and
        // type, and all of them are dropped when none is refreshed, whereas the native call
        // targets the one record with that data.
        if (fullName == null || (recordType != DNSRecordType.TYPE_A && recordType != DNSRecordType.TYPE_AAAA)) {
            return;
        }
        executor.execute(() -> {
            long start = System.currentTimeMillis();
            try {
                JmDNSImpl engine = engine();
                ask(engine, fullName, recordType, recordClass);
                while (System.currentTimeMillis() - start < RECONFIRM_TIMEOUT) {
                    if (freshAddress(engine, fullName, recordType, recordClass, start) != null) {
                        return;
                    }
                    Thread.sleep(100);
                }
                for (DNSEntry entry : entries(engine, fullName, recordType, recordClass)) {
                    engine.getCache().removeDNSEntry(entry);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
            List<String[]> services;
            synchronized (servicesByHost) {
                services = servicesByHost.remove(fullName.toLowerCase());
            }
            if (services == null) {
                return;
            }
            for (String[] service : services) {
                for (Browse browse : browses) {
                    if (browse.type.equalsIgnoreCase(service[1])) {
                        browse.lost(service[0]);
                    }
                }
            }
        });
    }

    private synchronized JmDNSImpl engine() throws IOException {
        if (jmdns == null) {
            InetAddress address = localAddress();
            jmdns = (JmDNSImpl) JmDNS.create(address);
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(jmdns.getInetAddress());
            // Every callback reports this single interface index because jmdns is bound to one
            // address, whereas the native engine reports the interface that each answer came in
            // on.
            interfaceIndex = networkInterface != null ? networkInterface.getIndex() : 0;
        }
        return jmdns;
    }

    /**
     * The address set in mdns.address, else the first IPv4 address of an interface that is up and
     * multicast-capable, else the local host.
     */
    private static InetAddress localAddress() throws IOException {
        String setting = System.getProperty(ADDRESS_PROPERTY);
        if (setting != null && !setting.isEmpty()) {
            return InetAddress.getByName(setting);
        }
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            if (!networkInterface.isUp() || networkInterface.isLoopback() || !networkInterface.supportsMulticast()) {
                continue;
            }
            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (address instanceof Inet4Address) {
                    return address;
                }
            }
        }
        return InetAddress.getLocalHost();
    }

    private static void ask(JmDNSImpl engine, String name, DNSRecordType type, DNSRecordClass recordClass) throws IOException {
        DNSOutgoing out = new DNSOutgoing(DNSConstants.FLAGS_QR_QUERY);
        out.addQuestion(DNSQuestion.newQuestion(name, type, recordClass, false));
        engine.send(out);
    }

    private static Collection<? extends DNSEntry> entries(JmDNSImpl engine, String name, DNSRecordType type,
                                                          DNSRecordClass recordClass) {
        return new ArrayList<>(engine.getCache().getDNSEntryList(name.toLowerCase(), type, recordClass));
    }

    /** An unexpired address record of name received at or after since (milliseconds), or null. */
    private static DNSRecord freshAddress(JmDNSImpl engine, String name, DNSRecordType type, DNSRecordClass recordClass,
                                          long since) {
        long now = System.currentTimeMillis();
        for (DNSEntry entry : entries(engine, name, type, recordClass)) {
            if (entry instanceof DNSRecord.Address) {
                DNSRecord record = (DNSRecord) entry;
                if (!record.isExpired(now) && record.getCreated() >= since && addressOf(record) != null) {
                    return record;
                }
            }
        }
        return null;
    }

    private static InetAddress addressOf(DNSRecord record) {
        InetAddress[] addresses = record.getServiceInfo(false).getInetAddresses();
        return addresses.length > 0 ? addresses[0] : null;
    }

    /** "_type._tcp" and "local" to jmdns's "_type._tcp.local.". */
    private static String jmdnsType(String regType, String domain) {
        String type = regType.endsWith(".") ? regType : regType + ".";
        String zone = domain == null || domain.isEmpty() ? DEFAULT_DOMAIN : domain;
        return type + (zone.endsWith(".") ? zone : zone + ".");
    }

    /** DNS-SD escaping of an instance name inside a full domain name. */
    private static String escape(String name) {
        StringBuilder escaped = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (c == '.' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c <= ' ') {
                escaped.append(String.format("\\%03d", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static class Operation implements DNSSDService {
        volatile boolean stopped;

        @Override
        public void stop() {
            stopped = true;
        }
    }

    private class Browse extends Operation implements ServiceListener {
        final String type;
        final BrowseListener listener;

        Browse(String type, BrowseListener listener) {
            this.type = type;
            this.listener = listener;
        }

        private String regType() {
            return type.substring(0, type.length() - domain().length());
        }

        private String domain() {
            // "_type._tcp.local." -> "local."
            String[] labels = type.split("\\.");
            return labels[labels.length - 1] + ".";
        }

        @Override
        public void serviceAdded(ServiceEvent event) {
            if (!stopped) {
                listener.serviceFound(this, FLAG_ADD, interfaceIndex, event.getName(), regType(), domain());
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            lost(event.getName());
        }

        void lost(String serviceName) {
            if (!stopped) {
                listener.serviceLost(this, 0, interfaceIndex, serviceName, regType(), domain());
            }
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            // resolving is asked for separately through resolve()
        }

        @Override
        public void stop() {
            synchronized (this) {
                super.stop();
            }
            browses.remove(this);
            JmDNSImpl engine;
            synchronized (DNSSD.this) {
                engine = jmdns;
            }
            if (engine != null) {
                engine.removeServiceListener(type, this);
            }
        }
    }
}
