package com.galsaza.model.newiheartradio.model;

/**
 * Pairs an int viewType, 0 by default, with one IHeartRadioAlbumInfo item.
 */
public class ListEntry {
    public int viewType;
    public IHeartRadioAlbumInfo item;
}
