/*
 * Holds a source name, set to "local" both at declaration and by the constructor, and a volatile
 * album list that starts empty.
 */
package com.galsaza.utils;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumStore {
    private String sourceName = "local";
    private volatile List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    public AlbumStore() {
        setSourceName("local");
    }
    public void setSourceName(String source) {
        sourceName = source;
    }
}
