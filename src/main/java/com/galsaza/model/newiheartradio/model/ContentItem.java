package com.galsaza.model.newiheartradio.model;

import java.util.Map;

/**
 * Holds one content entry as public fields covering its ids, labels, images and link. Only streams
 * is a map, keyed and valued by strings, and it has no initializer, so it is null until assigned.
 */
public class ContentItem {
    public String title;
    public String description;
    public String stationId;
    public String type;
    public String imageUrl;
    public String contentId;
    public String label;
    public String subLabel;
    public String subType;
    public String imagePath;
    /**
     * streams stays null unless a caller assigns a map, so readers must check before looking up a
     * key.
     */
    public Map<String, String> streams;
    public String link;
    public String id;
    public String artist;
    public String stationType;
    public String subtitle;
}
