/*
 * Holds Rhapsody and Napster v1 REST endpoint templates, returned as strings by static getters
 * that build them on each call. %s markers are left for a caller to fill. Many getters append the
 * static apiKey right after the template, so its value at call time is used. The /me endpoints are
 * https, and some of them, such as getNapsterLibraryTracksUrl, return the bare template with
 * nothing appended.
 */
package com.galsaza.action.rhapsody;

public class ServiceUrls {
	/**
	 * Public static flag that no method in this class reads.
	 */
	public static boolean enabled = false;
	/**
	 * Mutable and shared by every getter that appends it; assigning it changes only the URLs built
	 * after the assignment.
	 */
	public static String apiKey = "";
	public static String getFeaturedTagsUrl() {
		// The template's own apikey value is a %s placeholder, and apiKey is then appended after
		// it as well.
		return "http://api.rhapsody.com/v1/tags/featured?apikey=%s" + apiKey;
	}

	//http://api.rhapsody.com/v1/tracks/top
	public static String getRhapsodyTopTracksUrl()
	{
		// Three placeholders in the order apikey, limit, offset. The posts, new albums, top
		// artists, top albums, picks and featured albums templates use the same order.
		return "http://api.rhapsody.com/v1/tracks/top?apikey=%s&limit=%s&offset=%s" + apiKey;
	}
	
	public static String getRhapsodyPostsUrl()
	{
		return "http://api.rhapsody.com/v1/posts?apikey=%s&limit=%s&offset=%s" + apiKey;
	}
	
	public static String getRhapsodyNewAlbumsUrl()
	{
		return "http://api.rhapsody.com/v1/albums/new?apikey=%s&limit=%s&offset=%s" + apiKey;
	}
	
	//http://api.rhapsody.com/v1/artists/top
	public final static String getRhapsodyTopArtistsUrl()
	{
		return "http://api.rhapsody.com/v1/artists/top?apikey=%s&limit=%s&offset=%s" + apiKey;		
	}
	
	//http://api.napster.com/v1/albums/top?apikey=
	public final static String getNapsterTopAlbumsUrl()
	{
		return "http://api.napster.com/v1/albums/top?apikey=%s&limit=%s&offset=%s" + apiKey;		
	}
	
	//http://api.napster.com/v1/albums/picks?apikey=
	public final static String getNapsterPicksUrl()
	{
		return "http://api.napster.com/v1/albums/picks?apikey=%s&limit=%s&offset=%s" + apiKey;		
	}
	
	//http://api.napster.com/v1/genres/%s/posts?apikey=
	public final static String getNapsterGenrePostsUrl()
	{
		// Placeholder order is genre id, apikey, limit, with no offset. The other templates that
		// take an id together with an apikey parameter also put the id first.
		return "http://api.napster.com/v1/genres/%s/posts?apikey=%s&limit=%s" + apiKey;
	}

	public static String getRhapsodyAlbumUrl()
	{
		//http://api.rhapsody.com/v1/albums/Alb.75466603?apikey=
		return "http://api.rhapsody.com/v1/albums/%s?apikey=%s" + apiKey;
	}
	
	public static String getNapsterArtistBioUrl()
	{
		return "http://api.napster.com/v1/artists/%s/bio?apikey=%s" + apiKey;
	}
	
	public static String getNapsterArtistUrl()
	{
		return "http://api.napster.com/v1/artists/%s?apikey=%s" + apiKey;
	}
	
	public static String getNapsterGenreUrl()
	{
		return "http://api.napster.com/v1/genres/%s?apikey=%s" + apiKey;
	}
	
	public static String getNapsterArtistTopAlbumsUrl()
	{
		return "http://api.napster.com/v1/artists/%s/albums/top?apikey=%s&limit=%s" + apiKey;
	}
	
	public static final String getRhapsodyArtistTopTracksUrl()
	{
		return "http://api.rhapsody.com/v1/artists/%s/tracks/top?apikey=%s&limit=%s" + apiKey;
	}
	
	public static String getNapsterSimilarArtistsUrl()
	{
		return "http://api.napster.com/v1/artists/%s/similar?apikey=%s" + apiKey;
	}
	
	//http://api.napster.com/v1/tags/%s/playlists?apikey=
	public final static String getNapsterTagPlaylistsUrl()
	{
		return "http://api.napster.com/v1/tags/%s/playlists?apikey=%s&limit=%s" + apiKey;
	}
	
	public static String getRhapsodyPlaylistTracksUrl()
	{
		return "http://api.rhapsody.com/v1/playlists/%s/tracks?apikey=%s" + apiKey;
	}
	
	public static String getNapsterGenreNewAlbumsUrl()
	{
		return "http://api.napster.com/v1/genres/%s/albums/new?apikey=%s&limit=%s" + apiKey;
	}
	
	public static String getRhapsodyGenreTopTracksUrl()
	{
		return "http://api.rhapsody.com/v1/genres/%s/tracks/top?apikey=%s&limit=%s&offset=%s" + apiKey;
	}
	
	public static String getNapsterGenreTopAlbumsUrl()
	{
		return "http://api.napster.com/v1/genres/%s/albums/top?apikey=%s&limit=%s" + apiKey;
	}
	
	public static String getNapsterGenreTopArtistsUrl()
	{
		return "http://api.napster.com/v1/genres/%s/artists/top?apikey=%s&limit=%s" + apiKey;
	}
	
	public static String getNapsterGenreStationsUrl()
	{
		return "http://api.napster.com/v1/genres/%s/stations?apikey=%s" + apiKey;
	}
	
	public static String getNapsterPostUrl()
	{
		return "http://api.napster.com/v1/posts/%s?apikey=%s" + apiKey;
	}
	
	public static String getNapsterSearchUrl()
	{
		// Four placeholders in the order apikey, limit, query text, type.
		return "http://api.napster.com/v1/search?apikey=%s&limit=%s&q=%s&type=%s" + apiKey;
	}

	public static String getRhapsodyFavoritesUrl()
	{
		// Placeholders are limit then offset, and the template itself has no apikey parameter, yet
		// apiKey is still appended; getRhapsodyLibraryTracksUrl does the same.
		return "https://api.rhapsody.com/v1/me/favorites?limit=%s&offset=%s" + apiKey;
	}
	
	public static String getRhapsodyListensUrl()
	{
		// No placeholders, and nothing is appended.
		return "https://api.rhapsody.com/v1/me/listens" ;
	}
	
	public static String getRhapsodyLibraryTracksUrl()
	{
		return "https://api.rhapsody.com/v1/me/library/tracks?limit=%s&offset=%s" + apiKey;
	}
	
	public static String getNapsterLibraryArtistsUrl()
	{
		return "https://api.napster.com/v1/me/library/artists";
	}
	
	/**
	 * Three placeholders in the order artist id, limit, offset, with apiKey appended.
	 */
	public static String getNapsterLibraryArtistAlbumsUrl()
	{
		///me/library/artists/%s/albums
		return "https://api.napster.com/v1/me/library/artists/%s/albums?limit=%s&offset=%s" + apiKey;
	}
	
	public static String getNapsterLibraryAlbumsUrl()
	{
		return "https://api.napster.com/v1/me/library/albums";
	}
	
	public static String getRhapsodyLibraryAlbumTracksUrl()
	{
		return "https://api.rhapsody.com/v1/me/library/albums/%s/tracks";
	}
	
	public static String getNapsterStationsUrl()
	{
		return "https://api.napster.com/v1/me/stations";
	}
	
	public static String getNapsterPlaylistsUrl()
	{
		return "https://api.napster.com/v1/me/playlists";
	}
	
	public static String getNapsterUserPlaylistsUrl()
	{
		// Returns the same string as getNapsterPlaylistsUrl and getNapsterPlaylistCreateUrl.
		return "https://api.napster.com/v1/me/playlists";
	}
	
	public static String getNapsterPlaylistUrl()
	{
		return "https://api.napster.com/v1/me/playlists/%s";
	}
	
	public static String getNapsterPlaylistTracksUrl()
	{
		return "https://api.napster.com/v1/me/playlists/%s/tracks";
	}
	
	// https://api.napster.com/v1/me/playlists/{playlistId}/tracks
	public static String getNapsterPlaylistTrackAddUrl()
	{
		// Same string as getNapsterPlaylistTracksUrl and getNapsterPlaylistTrackRemoveUrl, with
		// one placeholder for the playlist id.
		return "https://api.napster.com/v1/me/playlists/%s/tracks";
	}
	
	public static String getNapsterPlaylistTrackRemoveUrl()
	{
		return "https://api.napster.com/v1/me/playlists/%s/tracks";
	}
	
	//https://api.napster.com/v1/me/library/tracks/{trackId}
	public static String getNapsterLibraryTrackUrl()
	{
		return "https://api.napster.com/v1/me/library/tracks/%s";
	}
	
	
	public static String getNapsterLibraryTracksUrl()
	{
		return "https://api.napster.com/v1/me/library/tracks";
	}
	
	public static String getNapsterFavoriteUrl()
	{
		// getNapsterFavoriteItemUrl and getNapsterAuthorizedItemUrl return this same string.
		return "https://api.napster.com/v1/me/favorites/%s";
	}
	
	public static String getNapsterFavoritesUrl()
	{
		return "https://api.napster.com/v1/me/favorites";
	}
	
	///me/favorites/{favoriteId}   get item
	public static String getNapsterFavoriteItemUrl()
	{
		return "https://api.napster.com/v1/me/favorites/%s";
	}
	
	
	public static String getNapsterStationUrl()
	{
		return "https://api.napster.com/v1/me/stations/%s";
	}
	
	public static String getNapsterStationsListUrl()
	{
		return "https://api.napster.com/v1/me/stations";
	}
	
	public static String getNapsterLibraryAlbumListUrl()
	{
		return "https://api.napster.com/v1/me/library/albums";
	}
	
	public static String getNapsterLibraryAlbumUrl()
	{
		return "https://api.napster.com/v1/me/library/albums/%s";
	}
	
	public static String getRhapsodyStationTracksUrl()
	{
		// replaceAll runs on the whole concatenation, but the template holds no '&', so only
		// ampersands inside apiKey change. Each one becomes '?', not just the first, and "&" has
		// no special meaning as a regex.
		return ("https://api.rhapsody.com/v1/stations/%s/tracks" +  apiKey).replaceAll("&","?");
	}
	
	public static String getRhapsodyAlbumTracksUrl()
	{
		return "http://api.rhapsody.com/v1/albums/%s/tracks?apikey=%s" + apiKey;
	}
	
	public static String getNapsterTrackUrl()
	{
		return "http://api.napster.com/v1/tracks/%s?apikey=%s" + apiKey;
	}
	
	

	//http://api.napster.com/v1/albums/featured?apikey=
	public static String getNapsterFeaturedAlbumsUrl()
	{
		return "http://api.napster.com/v1/albums/featured?apikey=%s&limit=%s&offset=%s" + apiKey;
	}
	
	public static String getNapsterGenreTopTracksUrl()
	{
		return "http://api.napster.com/v1/genres/%s/tracks/top?apikey=%s&limit=%s&offset=%s" + apiKey;
	}
	
	public static String getNapsterGenreAlbumsUrl()
	{
		// Identical to the string from getNapsterGenreNewAlbumsUrl.
		return "http://api.napster.com/v1/genres/%s/albums/new?apikey=%s&limit=%s" + apiKey;
	}
	
	public static String getRhapsodyMemberTracksUrl()
	{
		return "https://api.rhapsody.com/v1/me/library/tracks";
	}
	
	public static String getNapsterProgrammedStationsUrl()
	{
		// Same string as getNapsterStationsUrl and getNapsterStationsListUrl.
		return "https://api.napster.com/v1/me/stations";
	}
	
	// POST creates a playlist
	public static String getNapsterPlaylistCreateUrl()
	{
		return "https://api.napster.com/v1/me/playlists";
	}
	
	public static String getNapsterAuthorizedItemUrl()
	{
		return "https://api.napster.com/v1/me/favorites/%s";
	}
	
	public static String getNapsterLibraryAlbumRemoveUrl()
	{
		// Same string as getNapsterLibraryAlbumUrl, with one placeholder for the album id.
		return "https://api.napster.com/v1/me/library/albums/%s";
	}

}
