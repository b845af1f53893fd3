/*
 * A write-only payload: the fields have no getters, so the values given to a constructor can only
 * be reached by serializing the object. The shorter constructor delegates with devices set to
 * null, for a registration that lists no speakers.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * The registration of this app installation and the speakers it knows, sent to the statistics
 * server as JSON.
 */
public class InitDeviceBean {

    private String origin;
    private String appVersion;
    private String appname;
    private String osVersion;
    private String phoneModel;
    private String uuid;
    private String[] devices;
    private int formatVersion;
    private String sdkVersion;

    public InitDeviceBean(String origin, String appVersion, String appname, String osVersion, String phoneModel,
                          String uuid, int formatVersion, String sdkVersion) {
        this(origin, appVersion, appname, osVersion, phoneModel, uuid, null, formatVersion, sdkVersion);
    }

    public InitDeviceBean(String origin, String appVersion, String appname, String osVersion, String phoneModel,
                          String uuid, String[] devices, int formatVersion, String sdkVersion) {
        this.origin = origin;
        this.appVersion = appVersion;
        this.appname = appname;
        this.osVersion = osVersion;
        this.phoneModel = phoneModel;
        this.uuid = uuid;
        // The array is stored as passed, not copied, so later changes made by the caller show up
        // in what gets serialized.
        this.devices = devices;
        this.formatVersion = formatVersion;
        this.sdkVersion = sdkVersion;
    }
}
