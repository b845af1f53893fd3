package com.galsaza.utils.upgrade;

/**
 * The server's answer whether the app must be upgraded: status (negative on failure), error code,
 * needUpdate and the store address to upgrade from.
 */
public class UpgradeInfo {
    /**
     * The fields stay 0, false and null until something sets them.
     */
    public int status;
    public int error;
    public boolean needUpdate;
    public String url;
}
