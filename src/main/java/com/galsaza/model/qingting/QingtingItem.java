/*
 * Provides the base fields shared by the item types. Strings default to "" and numbers to 0,
 * except source, artist and creator, which default to "Qingtingfm". extras holds further string
 * values by key.
 */
package com.galsaza.model.qingting;

import java.util.HashMap;
import java.util.Map;

public class QingtingItem {
    public long songId = 0;
    public String title = "";
    public String subtitle = "";
    public String sourceType = "Qingtingfm";
    public String artist = "Qingtingfm";
    public String creator = "Qingtingfm";
    public String album = "";
    public String albumArtUri = "";
    public long duration = 0;
    public long albumId = 0;
    public String playUri = "";
    public Map<String, String> extras = new HashMap<>();
}
