package com.galsaza.model;

/**
 * The kinds of row of the "My music" bar.
 */
public enum MyMusicBarType {
    TYPE_LOCAL_PHONE,
    TYPE_USB_DISK,
    TYPE_TF_CARD,
    TYPE_WLAN,
    TYPE_DEFINED_SONG_LIST,
    TYPE_DEFINED_ALL,
    TYPE_LAST_PLAYED,
    TYPE_EMPTY
}
