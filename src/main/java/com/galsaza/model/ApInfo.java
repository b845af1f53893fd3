package com.galsaza.model;

import java.io.Serializable;

/**
 * One access point from the speaker's Wi-Fi scan ("aplist" of wlanGetApListEx). The ssid comes
 * hex encoded, as the speaker sends it.
 */
public class ApInfo implements Serializable {
    /**
     * Hex text. Decode it before showing it or comparing it with a plain network name.
     */
    public String ssid = "";
    public String bssid = "";
    public int rssi;
    public int channel;
    public String auth = "";
    public String encry = "";
    public int extch;
}
