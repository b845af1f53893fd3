/*
 * Static update state shared across this package: a busy flag, a thread-safe queue of devices and
 * a check interval.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.model.DeviceItem;

import java.util.concurrent.ConcurrentLinkedQueue;

public class FirmwareUpdateState
{
    public static boolean updating = false;

    public static ConcurrentLinkedQueue<DeviceItem> deviceQueue = new ConcurrentLinkedQueue<DeviceItem>();

    private static FirmwareUpdateState instance = null;

    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four hours.
     */
    static long checkIntervalMillis = 4 * 60 * 60 * 1000;
}
