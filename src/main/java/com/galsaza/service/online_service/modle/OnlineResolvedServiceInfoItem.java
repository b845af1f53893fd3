package com.galsaza.service.online_service.modle;

/**
 * A speaker found over mDNS: its service name and, from the service's TXT record, the address
 * and port of its UPnP description.
 */
public class OnlineResolvedServiceInfoItem {

    /** The fields of the service's TXT record the app uses. */
    public static class NsdTxtRecordItem {
        public String apc_ip;
        public String bind_port;
    }

    public String ServiceName;
    /**
     * Created up front, so parsers can fill apc_ip and bind_port without a null check.
     */
    public NsdTxtRecordItem nsdTxtRecordItem = new NsdTxtRecordItem();
}
