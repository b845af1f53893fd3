/*
 * Gathers the outcome of one query: the query text, bExistData, and for artists, tracks, albums,
 * articles and playlists a bExist flag paired with that category's result page.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

public class SearchMainItem extends QobuzBaseItem {
    public String query;
    public boolean bExistData;
    public boolean bExistArtists;
    public SearchArtistsData artistsData;
    public boolean bExistTracks;
    public SearchTracksData tracksData;
    public boolean bExistAlbums;
    public SearchAlbumsData albumsData;
    public boolean bExistArticles;
    public SearchArticlesData articlesData;
    public boolean bExistPlaylists;
    public SearchPlaylistsData playlistsData;
}
