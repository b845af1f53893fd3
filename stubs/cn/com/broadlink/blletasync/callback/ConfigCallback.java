// Stand-in for the BroadLink device/cloud SDK (not served): ConfigCallback, what the SDK code calls on it.
package cn.com.broadlink.blletasync.callback;

public interface ConfigCallback {
    void onResult(String result);
}
