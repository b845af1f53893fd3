// Stand-in for the BroadLink device/cloud SDK (not served): BLPairResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLPairResult extends cn.com.broadlink.base.BLBaseResult {
    private int id;

    private String key;

    private int pairId;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getPairId() {
        return pairId;
    }
}
