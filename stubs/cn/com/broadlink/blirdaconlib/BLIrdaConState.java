// Stand-in for the BroadLink device/cloud SDK (not served): BLIrdaConState, what the SDK code calls on it.
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConState {
    public int windSpeed;

    public int temperature;

    public int power;

    public int mode;

    public int minute;

    public int hour;
}
