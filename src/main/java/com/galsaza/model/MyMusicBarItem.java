package com.galsaza.model;

import java.util.List;

/**
 * A row of the "My music" bar: its kind, name and icon (as resource id and as skin name), the
 * number of entries it holds (-1: unknown), whether it is shown, and the tracks loaded for it.
 */
public class MyMusicBarItem {

    public MyMusicBarType musicBarType;
    public String barName;
    public int barIconId;
    public String barIconName;
    /**
     * Starts at 0, not -1, so a count that was never set reads as empty rather than unknown.
     */
    public int barCapacity = 0;
    /**
     * A row stays hidden until setValid(true).
     */
    public boolean valid = false;
    /**
     * Null until setAlbumInfos is called. The list is kept as given, not copied.
     */
    public List<AlbumInfo> albumInfos;

    public MyMusicBarItem(MyMusicBarType musicBarType, String barName, int barIconId, String barIconName) {
        this.musicBarType = musicBarType;
        this.barName = barName;
        this.barIconId = barIconId;
        this.barIconName = barIconName;
    }

    public void setBarCapacity(int barCapacity) {
        this.barCapacity = barCapacity;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setAlbumInfos(List<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }
}
