/*
 * Rewrites the host and port inside album URLs to this device's current Wi-Fi address and the
 * local media server port, and wraps the last-played store in static calls. fixAlbumUrls walks a
 * list and passes each matching album's art and play URIs to rewriteHostPort. The other methods
 * each build a fresh LastPlayedDao per call and forward to it.
 */
package com.galsaza.utils;

import com.galsaza.action.LastPlayedDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil;
import org.lanvalia.mediaserver.MediaServerConfig;

public class AlbumRepository {


    /**
     * Edits the albums in place and returns the same list; a null or empty list comes back
     * untouched.
     */
    public static List<AlbumInfo> fixAlbumUrls(List<AlbumInfo> aLbumList) {
        if (aLbumList == null || aLbumList.size() <= 0) {
            return aLbumList;
        }
        String ipString = WifiInfoUtils.getIpAddress(WAApplication.instance);
        for (AlbumInfo albumInfo : aLbumList) {
            if (PlayQueueSourceUtil.isRemoteLocalExact(albumInfo.sourceType)) {
                albumInfo.albumArtURI = rewriteHostPort(ipString, albumInfo.albumArtURI);
                albumInfo.playUri = rewriteHostPort(ipString, albumInfo.playUri);
            }
        }
        return aLbumList;
    }
    public static String rewriteHostPort(String ipString, String sourceUrl) {
        if (sourceUrl != null &&
                sourceUrl.startsWith("http://")) {
            sourceUrl = sourceUrl.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+", ipString + ":" + MediaServerConfig.port);
            return sourceUrl.replaceAll("##:\\d+", ipString + ":" + MediaServerConfig.port);
        }
        return sourceUrl;
    }

    /**
     * Synchronized on the class, so concurrent adds run one at a time; the read and remove calls
     * are not synchronized.
     */
    public static synchronized void addAlbum(AlbumInfo info) {
        LastPlayedDao dao = new LastPlayedDao();
        dao.recordPlayed(info);
    }

    public static List<AlbumInfo> getAlbums() {
        LastPlayedDao dao = new LastPlayedDao();
        return dao.queryLastPlayed();
    }

    public static int getAlbumCount() {
        LastPlayedDao dao = new LastPlayedDao();
        return dao.countLastPlayed();
    }
    public static AlbumInfo getCurrentAlbum() {
        LastPlayedDao dao = new LastPlayedDao();
        return dao.getLeastRecentPlayed();
    }


    public static void removeAlbum(AlbumInfo lastItem) {
        LastPlayedDao dao = new LastPlayedDao();
        dao.removeLastPlayed(lastItem);
    }
}
