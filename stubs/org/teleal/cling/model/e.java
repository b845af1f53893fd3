// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the obfuscated twin of ModelUtil.
package org.teleal.cling.model;

public class e {

    public static String toTimeString(long seconds) {
        return ModelUtil.toTimeString(seconds);
    }
}
