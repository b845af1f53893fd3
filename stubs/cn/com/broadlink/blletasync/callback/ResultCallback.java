// Stand-in for the BroadLink device/cloud SDK (not served): ResultCallback, what the SDK code calls on it.
package cn.com.broadlink.blletasync.callback;

public interface ResultCallback {
    void onResult(String result);
}
