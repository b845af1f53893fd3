package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The speaker's current queue: its source description and its tracks.
 */
public class SourceCurrentQueueItem extends SourceItemBase {

    /**
     * Starts as an empty list rather than null.
     */
    public List<AlbumInfo> tracksList = new ArrayList<AlbumInfo>();
}
