/*
 * An immutable record of one discovered service, filled in stages through its nested builder. The
 * five-argument builder constructor takes the browse fields, the setter-style methods add the
 * later data, and build hands out a fresh instance each time. A second builder can be seeded from
 * an existing instance to add later-stage data without touching the original. toString prints a
 * subset of the fields for logging.
 */
package com.zentalia.bonjour.model;

import java.util.Date;
import java.util.Map;

/**
 * One DNS-SD service as far as it is known: the browse result, then the resolved host, port and
 * TXT record with its uuid, then the answered address record. Instances are built by
 * ServiceInfoBuilder and not changed afterwards.
 */
public class ServiceInfo {

    private int flags;
    private int ifIndex;
    private String serviceName;
    private String regType;
    private String domain;
    private String fullName;
    private String hostName;
    private int port;
    private Map<String, String> txtRecord;
    private String uuid;
    private int rrtype;
    private int rrclass;
    private byte[] rdata;
    private int ttl;
    private String ip;
    private Date updateTime;

    /**
     * Private, so the nested builder is the only way to create an instance.
     */
    private ServiceInfo() {
    }

    public int getFlags() {
        return flags;
    }

    public int getIfIndex() {
        return ifIndex;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getRegType() {
        return regType;
    }

    public String getDomain() {
        return domain;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public String getUuid() {
        return uuid;
    }

    public int getRrtype() {
        return rrtype;
    }

    public int getRrclass() {
        return rrclass;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this record and any
     * copy built from it.
     */
    public byte[] getRdata() {
        return rdata;
    }

    public String getIp() {
        return ip;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        // Leaves out flags, ifIndex, fullName, the TXT map and the address record fields.
        return "ServiceInfo{serviceName=" + serviceName + ", regType=" + regType + ", domain=" + domain
                + ", hostName=" + hostName + ", port=" + port + ", uuid=" + uuid + ", ip=" + ip
                + ", updateTime=" + updateTime + "}";
    }

    /**
     * Holds one working instance that every setter writes into; that instance is never handed out
     * itself.
     */
    public static class ServiceInfoBuilder {

        private final ServiceInfo info = new ServiceInfo();

        /** Starts from a browse result. */
        public ServiceInfoBuilder(int flags, int ifIndex, String serviceName, String regType, String domain) {
            info.flags = flags;
            info.ifIndex = ifIndex;
            info.serviceName = serviceName;
            info.regType = regType;
            info.domain = domain;
        }

        /** Starts from a copy of every value of another service. */
        public ServiceInfoBuilder(ServiceInfo other) {
            // Chains to the browse constructor for the first five fields, then copies the rest one
            // by one. build goes through this constructor, so a field added to ServiceInfo but not
            // copied here would be dropped from every built instance. The map and the byte array
            // are shared by reference, not duplicated.
            this(other.flags, other.ifIndex, other.serviceName, other.regType, other.domain);
            info.fullName = other.fullName;
            info.hostName = other.hostName;
            info.port = other.port;
            info.txtRecord = other.txtRecord;
            info.uuid = other.uuid;
            info.rrtype = other.rrtype;
            info.rrclass = other.rrclass;
            info.rdata = other.rdata;
            info.ttl = other.ttl;
            info.ip = other.ip;
            info.updateTime = other.updateTime;
        }

        public ServiceInfoBuilder fullName(String fullName) {
            info.fullName = fullName;
            return this;
        }

        public ServiceInfoBuilder hostName(String hostName) {
            info.hostName = hostName;
            return this;
        }

        public ServiceInfoBuilder port(int port) {
            info.port = port;
            return this;
        }

        public ServiceInfoBuilder txtRecord(Map<String, String> txtRecord) {
            info.txtRecord = txtRecord;
            return this;
        }

        public ServiceInfoBuilder uuid(String uuid) {
            info.uuid = uuid;
            return this;
        }

        public ServiceInfoBuilder rrtype(int rrtype) {
            info.rrtype = rrtype;
            return this;
        }

        public ServiceInfoBuilder rrclass(int rrclass) {
            info.rrclass = rrclass;
            return this;
        }

        public ServiceInfoBuilder rdata(byte[] rdata) {
            info.rdata = rdata;
            return this;
        }

        public ServiceInfoBuilder ttl(int ttl) {
            info.ttl = ttl;
            return this;
        }

        public ServiceInfoBuilder ip(String ip) {
            info.ip = ip;
            return this;
        }

        public ServiceInfoBuilder updateTime(Date updateTime) {
            info.updateTime = updateTime;
            return this;
        }

        /** Each call returns a new instance, so the builder can go on being used. */
        public ServiceInfo build() {
            // Copies the working instance through the copy constructor and returns the copy. For
            // example, build() followed by port(80) and a second build() gives two instances, and
            // the first keeps its earlier port.
            return new ServiceInfoBuilder(info).info;
        }
    }
}
