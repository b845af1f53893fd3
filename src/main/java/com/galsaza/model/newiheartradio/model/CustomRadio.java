package com.galsaza.model.newiheartradio.model;

/**
 * Holds one custom radio entry as public string fields, each null until assigned. It carries
 * several id fields (id, stationId, contentId and radioId) side by side, with no code tying them
 * together.
 */
public class CustomRadio {
    public String type;
    public String subLabel;
    public String id;
    public String name;
    public String title;
    public String description;
    public String imageUrl;
    public String stationId;
    public String contentId;
    public String label;
    public String subType;
    public String imagePath;
    public String artist;
    public String radioId;
}
