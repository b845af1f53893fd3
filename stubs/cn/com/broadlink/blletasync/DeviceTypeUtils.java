// Stand-in for the BroadLink device/cloud SDK (not served): DeviceTypeUtils, device type rules.
package cn.com.broadlink.blletasync;

final class DeviceTypeUtils {

    private DeviceTypeUtils() {
    }

    /**
     * Whether devices of this type sit behind a gateway. The SDK's table of gateway sub-device
     * types is not part of this build, so no type counts as one.
     */
    static boolean isSubdeviceType(int type) {
        return false;
    }
}
