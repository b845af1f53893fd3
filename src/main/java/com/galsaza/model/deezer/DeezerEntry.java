package com.galsaza.model.deezer;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a Deezer reply. Which fields are set depends on type.
 */
public class DeezerEntry {
    /**
     * List fields start empty, not null, so they can be iterated without a null check.
     */
    public List<DeezerEntry> actions = new ArrayList<>();
    public String url;
    public String uri;
    public String track;
    public String name;
    public DeezerEntry artist;
    public DeezerEntry album;
    public String message;
    /** The sub-entries of a container entry (an album's tracks, an artist's sections). */
    public DeezerSearchResult children;
    public List<String> link = new ArrayList<>();
    public String title;
    public List<DeezerImage> images = new ArrayList<>();
    public String errorMessage;
    public String playUrl;
    /** The page of entries that a list entry holds. */
    public DeezerSearchResult content;
    /** The result page of a search or recommendation. */
    public DeezerSearchResult data;
    public String type;
    public String id;
    public String previewUrl;
    public List<DeezerEntry> options = new ArrayList<>();
    public String key;
    public String playInfo;
    /** The tracks of a playlist. */
    public DeezerSearchResult tracks;
    public long duration;
    public String streamUrl;
    public String stream;
    public String picture;
    public String pictures;
    public String audioInfo;
    public String displayName;
    /** The choices of a form entry, e.g. the playlists a track can be added to. */
    public List<DeezerParam> items = new ArrayList<>();

    /**
     * The url of the widest image; null for no images.
     */
    public static String pickImageUrl(List<DeezerImage> images) {
        // A null list yields null. So does a list holding only null images or images without a
        // url.
        if (images == null) {
            return null;
        }
        DeezerImage best = null;
        for (DeezerImage image : images) {
            // Only a strictly wider image replaces the best, so among equal widths the first
            // listed is kept.
            if (image != null && image.url != null && (best == null || image.width > best.width)) {
                best = image;
            }
        }
        return best == null ? null : best.url;
    }

    /**
     * The address of a picture field: the entries carry it as a full URL.
     */
    public static String getImageUrl(String picture) {
        // Returned unchanged. No size or host is added.
        return picture;
    }

    public static String getPictureUrl(String picture) {
        return picture;
    }
}
