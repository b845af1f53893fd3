package com.galsaza.model.deezer;

import java.util.ArrayList;
import java.util.List;

public class DeezerEntry {
    public List<DeezerEntry> actions = new ArrayList<>();
    public String url;
    public String uri;
    public String track;
    public String name;
    public DeezerEntry artist;
    public DeezerEntry album;
    public String message;
    public String children;
    public List<Object> link = new ArrayList<>();
    public String title;
    public List<DeezerImage> images = new ArrayList<>();
    public String errorMessage;
    public String playUrl;
    public String content;
    public String extra;
    public String data;
    public String type;
    public String id;
    public String previewUrl;
    public List<DeezerEntry> options = new ArrayList<>();
    public String key;
    public String playInfo;
    public String tracks;
    public long duration;
    public String streamUrl;
    public String stream;
    public String picture;
    public String audioInfo;
    public String displayName;
    public String extras;
    public List<DeezerParam> items = new ArrayList<>();
    public static String pickImageUrl(List<DeezerImage> arg0) { return null; }
    public static String getImageUrl(String arg0) { return null; }
    public static String getPictureUrl(String arg0) { return null; }
    public void toUpperCase() { }
    public void compareTo(DeezerEntry arg0) { }
    public boolean trim() { return false; }
    public boolean contains(String arg0) { return false; }
}
