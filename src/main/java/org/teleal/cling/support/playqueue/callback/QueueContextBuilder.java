package org.teleal.cling.support.playqueue.callback;

import com.galsaza.model.AlbumInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.d.StreamQuality;

/**
 * Builds the queue XML (QueueContext of CreateQueue, AppendTracksInQueue, ReplaceQueue) of a
 * source and its tracks. Every source uses the same PlayList layout; the track metadata is
 * DIDL-Lite.
 */
public class QueueContextBuilder {

    /** Text helpers for values placed in queue XML. */
    public static class XmlText {

        /** The value with XML markup characters escaped. */
        public static String escapeMarkup(String value) {
            return escape(value);
        }
    }

    /** A source queue without tracks: the speaker loads them from the search URL. */
    public static String buildQueueContext(SourceItemBase item) {
        // No tracks gives TrackNumber 0 and an empty Tracks element.
        return build(item, Collections.<AlbumInfo>emptyList(), -1);
    }

    public static String buildQueueContext(SourceItemBase item, List<AlbumInfo> tracks) {
        return build(item, tracks, -1);
    }

    /** Tracks with the zero-based index of the track to start with. */
    public static String buildQueueContext(SourceItemBase item, List<AlbumInfo> tracks, int startIndex) {
        return build(item, tracks, startIndex);
    }

    /** One track (Qobuz). */
    public static String buildQobuzQueueContext(SourceItemBase item, AlbumInfo track) {
        // A null track throws NullPointerException in build.
        return build(item, Arrays.asList(track), -1);
    }

    /** A source queue without tracks (Rhapsody). */
    public static String buildRhapsodyQueueContext(SourceItemBase item) {
        return build(item, Collections.<AlbumInfo>emptyList(), -1);
    }

    /** Tracks (Tidal). */
    public static String buildTidalQueueContext(SourceItemBase item, List<AlbumInfo> tracks) {
        return build(item, tracks, -1);
    }

    /** One track. */
    public static String buildTrackQueueContext(SourceItemBase item, AlbumInfo track) {
        return build(item, Arrays.asList(track), -1);
    }

    /** A source queue without tracks (Deezer). */
    public static String buildDeezerQueueContext(SourceItemBase item) {
        return build(item, Collections.<AlbumInfo>emptyList(), -1);
    }

    /** Tracks (Rhapsody). */
    public static String buildRhapsodyQueueContext(SourceItemBase item, List<AlbumInfo> tracks) {
        return build(item, tracks, -1);
    }

    /** A source queue without tracks (Qobuz). */
    public static String buildQobuzQueueContext(SourceItemBase item) {
        return build(item, Collections.<AlbumInfo>emptyList(), -1);
    }

    /** Tracks (Deezer). */
    public static String buildDeezerQueueContext(SourceItemBase item, List<AlbumInfo> tracks) {
        return build(item, tracks, -1);
    }

    /** Tracks (iHeartRadio). */
    public static String buildIHeartRadioQueueContext(SourceItemBase item, List<AlbumInfo> tracks) {
        return build(item, tracks, -1);
    }

    /** Tracks (RadioNet). */
    public static String buildRadioNetQueueContext(SourceItemBase item, List<AlbumInfo> tracks) {
        return build(item, tracks, -1);
    }

    /**
     * The PlayList document: ListName, ListInfo (source, search URL, paging, quality, track count,
     * one-based LastPlayIndex) and Tracks (Track1..TrackN with URL, Metadata, Id, Source).
     */
    static String build(SourceItemBase item, List<AlbumInfo> tracks, int startIndex) {
        String lastPlayIndex;
        // startIndex wins, turned one-based: 2 gives "3". Every overload without a start passes
        // -1, which falls through to the item's value, then to "1".
        if (startIndex >= 0) {
            lastPlayIndex = String.valueOf(startIndex + 1);
        } else if (item.LastPlayIndex != null && item.LastPlayIndex.length() > 0) {
            lastPlayIndex = item.LastPlayIndex;
        } else {
            lastPlayIndex = "1";
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\"?><PlayList>");
        xml.append("<ListName>").append(escape(item.Name)).append("</ListName>");
        xml.append("<ListInfo>");
        xml.append("<SourceName>").append(escape(item.Source)).append("</SourceName>");
        xml.append("<SearchUrl>").append(escape(item.SearchUrl)).append("</SearchUrl>");
        xml.append("<PicUrl>").append(escape(item.PicUrl)).append("</PicUrl>");
        // An empty or null Quality falls back to the ordinal of StreamQuality.current.
        xml.append("<Quality>").append(escape(item.Quality == null || item.Quality.isEmpty()
                ? String.valueOf(StreamQuality.current.ordinal()) : item.Quality)).append("</Quality>");
        xml.append("<CurrentPage>").append(item.CurrentPage).append("</CurrentPage>");
        xml.append("<TotalPages>").append(item.TotalPages).append("</TotalPages>");
        xml.append("<IsRadio>").append(item.isRadio ? 1 : 0).append("</IsRadio>");
        xml.append("<TrackNumber>").append(tracks.size()).append("</TrackNumber>");
        xml.append("<LastPlayIndex>").append(escape(lastPlayIndex)).append("</LastPlayIndex>");
        xml.append("</ListInfo><Tracks>");
        // Element names are numbered from 1: Track1, Track2, and so on.
        int n = 1;
        for (AlbumInfo track : tracks) {
            xml.append("<Track").append(n).append('>');
            xml.append("<URL>").append(escape(track.playUri)).append("</URL>");
            // The DIDL-Lite metadata is itself XML, so it is escaped once more and sent as text.
            xml.append("<Metadata>").append(escape(org.teleal.cling.support.playqueue.callback.source.TrackMetadata.createMetadata(track, true)))
                    .append("</Metadata>");
            xml.append("<Id>").append(track.song_id).append("</Id>");
            // An empty track source falls back to the item's Source.
            xml.append("<Source>").append(escape(track.sourceType == null || track.sourceType.isEmpty()
                    ? item.Source : track.sourceType)).append("</Source>");
            xml.append("</Track").append(n).append('>');
            n++;
        }
        xml.append("</Tracks></PlayList>");
        return xml.toString();
    }

    static String escape(String text) {
        // Null gives an empty element rather than the text "null".
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // All five predefined XML entities are escaped; "R&B" becomes "R&amp;B".
            switch (ch) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }
}
