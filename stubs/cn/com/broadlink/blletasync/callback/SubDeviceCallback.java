// Stand-in for the BroadLink device/cloud SDK (not served): SubDeviceCallback, what the SDK code calls on it.
package cn.com.broadlink.blletasync.callback;

public interface SubDeviceCallback {
    void onResult(String result);
}
