package org.teleal.cling.support.playqueue.callback.a;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;

/**
 * Builds the queue XML of an alarm source from a queue description (name, source, search URL,
 * start index) and its tracks, in the layout of {@link QueueContextBuilder}.
 */
public class AlarmQueueContextBuilder {

    /** A queue with tracks (search results). */
    public static String buildSearchQueueContext(org.teleal.cling.support.playqueue.callback.model.QueueItem queue, List<?> tracks) {
        return build(queue, tracks);
    }

    /** A queue without tracks: the speaker loads them from the search URL. */
    public static String buildIHeartRadioQueueContext(org.teleal.cling.support.playqueue.callback.model.QueueItem queue) {
        return build(queue, null);
    }

    /** A queue with tracks (favourites). */
    public static String buildFavouriteQueueContext(org.teleal.cling.support.playqueue.callback.model.QueueItem queue, List<?> tracks) {
        return build(queue, tracks);
    }

    /** A queue with tracks, or without when null (Tidal). */
    public static String buildTidalQueueContext(org.teleal.cling.support.playqueue.callback.model.QueueItem queue, List<?> tracks) {
        return build(queue, tracks);
    }

    /** A queue with tracks, or without when null (Rhapsody). */
    public static String buildRhapsodyQueueContext(org.teleal.cling.support.playqueue.callback.model.QueueItem queue, List<?> tracks) {
        return build(queue, tracks);
    }

    /** Tracks that are not AlbumInfo are left out. */
    private static String build(org.teleal.cling.support.playqueue.callback.model.QueueItem queue, List<?> tracks) {
        // Copies the queue's name, source, search URL and paging into the item that
        // QueueContextBuilder lays out.
        SourceItemBase item = new SourceItemBase();
        item.Name = queue.queueName;
        item.Source = queue.source;
        item.SearchUrl = queue.searchUrl;
        item.CurrentPage = queue.getCurrentPage();
        item.TotalPages = queue.getTotalPages();
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        // Null tracks give an empty list. That is how a queue without tracks, such as the
        // iHeartRadio one, is built.
        if (tracks != null) {
            for (Object track : tracks) {
                if (track instanceof AlbumInfo) {
                    list.add((AlbumInfo) track);
                }
            }
        }
        // trackIndex counts from 1 here: 3 becomes index 2, and 0 or a negative index becomes 0,
        // the first track.
        return QueueContextBuilder.buildQueueContext(item, list, queue.trackIndex > 0 ? queue.trackIndex - 1 : 0);
    }
}
