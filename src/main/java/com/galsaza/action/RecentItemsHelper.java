/*
 * Merges favorite item ids with up to 100 recently played remote-local item ids into a sorted set
 * without duplicates. It then loads the matching tracks through
 * LocalMusicScanner.loadTracksInBatches.
 */
package com.galsaza.action;

import com.galsaza.model.AlbumInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.lanvalia.mediaserver.LocalMusicScanner;

public class RecentItemsHelper {
    public static Collection<AlbumInfo> collectRecent() {
        Set<String> ids = new TreeSet<>();
        AlbumFavoriteAction favoriteAction = new AlbumFavoriteAction();
        List<String> favorites = favoriteAction.queryItemIds();
        if (favorites != null && favorites.size() > 0) {
            ids.addAll(favorites);
        }
        List<String> recentIds = new LastPlayedDao().queryRecentAudioItemIds();
        if (recentIds != null && recentIds.size() > 0) {
            ids.addAll(recentIds);
        }
        // Returns null rather than an empty collection when neither source supplies an id, so
        // callers must check for null.
        if (ids.size() == 0) {
            return null;
        }
        Collection<AlbumInfo> recent = LocalMusicScanner.loadTracksInBatches(ids);
        return recent;
    }
}
