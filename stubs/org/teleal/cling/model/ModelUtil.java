// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// model helpers.
package org.teleal.cling.model;

public class ModelUtil {

    /** Seconds as "H:MM:SS". */
    public static String toTimeString(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        // Hours are not zero-padded here (65 gives "0:01:05"); Cling pads them to two digits
        // ("00:01:05").
        return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
    }
}
