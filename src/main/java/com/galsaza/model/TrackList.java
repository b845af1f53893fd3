package com.galsaza.model;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.List;

/**
 * A source and the tracks picked from it, handed to the alarm screen as one selection.
 */
public class TrackList {
    public SourceItemBase sourceItem;
    public List<AlbumInfo> items;

    /**
     * Both references are stored as given, and the list is not copied.
     */
    public TrackList(SourceItemBase sourceItem, List<AlbumInfo> items) {
        this.sourceItem = sourceItem;
        this.items = items;
    }
}
