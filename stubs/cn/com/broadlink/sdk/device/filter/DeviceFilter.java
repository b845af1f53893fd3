// Stand-in for the BroadLink device/cloud SDK (not served): the device filter.
package cn.com.broadlink.sdk.device.filter;

/** Decides which found devices the controller keeps. */
public interface DeviceFilter {
    boolean accepts(String deviceInfo);

    void markSeen(String deviceInfo, boolean seen);
}
