// Stand-in for the BroadLink device/cloud SDK (not served): BLSubDevListResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

import java.util.List;

public class BLSubDevListResult extends cn.com.broadlink.base.BLBaseResult {
    private Data data;

    public Data getData() {
        return data;
    }

    /** A page of sub-devices and the total count. */
    public static class Data {
        private java.util.List<cn.com.broadlink.sdk.data.controller.BLDNADevice> list;
        private int total;

        public java.util.List<cn.com.broadlink.sdk.data.controller.BLDNADevice> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }
    }
}
