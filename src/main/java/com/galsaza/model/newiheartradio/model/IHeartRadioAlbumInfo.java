/*
 * Turns the many iHeartRadio list item types into one AlbumInfo, so each can be shown and saved as
 * a preset. Each static convert overload returns null for null input. Otherwise it builds a new
 * instance with title, artist and art URL, sets presetName from the title, and usually fills
 * presetSearchUrl from an IHeartApiUrls template with the item's id. Each overload also stores the
 * source item in the field typed for it, and the other source fields stay null.
 */
package com.galsaza.model.newiheartradio.model;

import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.model.AlbumInfo;

public class IHeartRadioAlbumInfo extends AlbumInfo
{
    /**
     * IHeartBaseItem.isCurrentStation compares against StationID, and the empty default never
     * equals a non-empty station id.
     */
    public String StationID = "";
	public String stationType = "";
	public String featuredStationId = "";
	/**
	 * Set by convert from an IHeartApiUrls template; it stays null when no type branch matches.
	 */
	public String presetSearchUrl;
	public String presetName;
	/**
	 * Back-references to the source item. Each convert sets exactly one of them, the one matching
	 * its argument type.
	 */
	public ContentItem ForYouItem;
	public FavoriteItem FavoriteItem;
	public RecentItem RecentItem;
	public AlbumItem LiveRadioItem;
	public Station StationItem;
	public CustomRadio CustomRadioItem;
	public SearchStation SearchStationItem;
	public ArtistItem SearchArtistItem;
	public SearchSong SearchSongItem;
	public PodcastItem SearchPodcastItem;
	
	
    /**
     * Copies only the three station identifiers from info and leaves art, title, preset and
     * source-item fields as they were. info must not be null.
     */
    public void parseChildItem(IHeartRadioAlbumInfo info)
    {
		this.StationID = info.StationID;
		this.stationType = info.stationType;
		this.featuredStationId = info.featuredStationId;
    }
	
	public static AlbumInfo convert(ContentItem item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		// type is matched by substring and ARTIST is tested before LIVE. Any other type keeps the
		// item's own imageUrl and leaves presetSearchUrl null. For example, type "ARTIST" with id
		// 42 gives art .../catalog/artist/42/?ops=fit(360,360).
		if (item.type.contains("ARTIST")) {
			value.albumArtURI = String.format(
					"https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)",
					item.id);
			value.presetSearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), item.id);
		} else if (item.type.contains("LIVE")) {
			value.albumArtURI = String.format(
					"https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)",
					item.id);
			value.presetSearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.id);
		} else {
			value.albumArtURI = item.imageUrl;
		}
		value.title = item.title;
		value.artist = item.artist;
		value.ForYouItem = item;
		value.presetName = item.title;
		
		return value;
	}
	
	public static AlbumInfo convert(FavoriteItem item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		String type = item.type;
		String subType = item.subType;
		// type is upper-cased before matching, but subType is matched as given, and both must be
		// non-null. CR is tested before CT, so a type containing both takes the CR path. A CR item
		// whose subType has none of ARTIST, TRACK or MOOD gets neither art nor presetSearchUrl.
		if (type.toUpperCase().contains("CR")) {
			if(subType.contains("ARTIST")){
				value.albumArtURI = String.format(
						"https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)",
						item.artistId);
				value.presetSearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), item.artistId);
			}else if(subType.contains("TRACK")){
				value.albumArtURI = String.format(
						"https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)",
						item.trackId);
				value.presetSearchUrl = String.format(IHeartApiUrls.getCreateTrackStationUrl(), item.trackId);
			}else if(subType.contains("MOOD")){
				value.albumArtURI = String.format(
						"http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)",
						item.featuredId);
				value.presetSearchUrl = String.format(IHeartApiUrls.getFeaturedPlaylistUrl(), item.featuredId);
			}
		} else if (type.toUpperCase().contains("CT")) {
			value.albumArtURI = String.format(
					"https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)",
					item.showId);
			// The show template receives showId followed by an empty string as a second argument.
			value.presetSearchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), item.showId,"");
		} else {
			value.albumArtURI = String.format(
					"https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)",
					item.stationId);
			value.presetSearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.stationId);
		}
		value.title = item.title;
		value.artist = item.artist;
		value.FavoriteItem = item;
		value.presetName = item.title;
		
		return value;
	}
	
	public static AlbumInfo convert(RecentItem item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		String type = item.type;
		// Branches are tried in the order ARTIST, MOOD, TRACK, LIVE, TALK_SHOW. An unmatched type
		// leaves albumArtURI and presetSearchUrl null. Only the LIVE branch uses stationId; the
		// others use id.
		if (type.toUpperCase().contains("ARTIST")) {
			value.albumArtURI = String.format(
					"https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)",
					item.id);
			value.presetSearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), item.id);
		} else if (type.toUpperCase().contains("MOOD")) {
			value.albumArtURI = String.format(
					"http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)",
					item.id);
			value.presetSearchUrl = String.format(IHeartApiUrls.getFeaturedPlaylistUrl(), item.id);
		}else if (type.toUpperCase().contains("TRACK")) {
			value.albumArtURI = String.format(
					"https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)",
					item.id);
			value.presetSearchUrl = String.format(IHeartApiUrls.getCreateTrackStationUrl(), item.id);
		}else if (type.toUpperCase().contains("LIVE")) {
			value.albumArtURI = String.format(
					"https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)",
					item.stationId);
			value.presetSearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.stationId);
		}else if (type.toUpperCase().contains("TALK_SHOW")) {
			value.albumArtURI = String.format(
					"https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)",
					item.id);
			value.presetSearchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), item.id,"");
		}
		value.title = item.title;
		value.artist = item.artist;
		value.RecentItem = item;
		value.presetName = item.title;
		
		return value;
	}
	
	public static AlbumInfo convert(Station item, String userId) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		value.albumArtURI = item.imageUrl;
		// Art always comes from imageUrl. Only types containing "featured" or "live"
		// (case-insensitive) get a presetSearchUrl.
		String type = item.type;
		if (type.toLowerCase().contains("featured")) {
			// Featured playlists fill the template with the user's profileId and then stationId,
			// so userId must resolve through NIHeartRadioManager.getUserInfo.
			String profileId = NIHeartRadioManager.getInstance().getUserInfo(userId).profileId;
			value.presetSearchUrl = String.format(IHeartApiUrls.getFeaturedPlaylistUrl(), profileId, item.stationId);
		}else if (type.toLowerCase().contains("live")) {
			value.presetSearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.stationId);
		}
		value.title = item.title;
		value.artist = item.artist;
		value.StationItem = item;
		value.presetName = item.title;
		
		return value;
	}
	
	public static AlbumInfo convert(AlbumItem item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		value.albumArtURI = item.imageUrl;
		value.title = item.title;
		value.artist = item.artist;
		value.LiveRadioItem = item;
		value.presetName = item.title;
		// Live radio items are keyed by stationId in the live station detail template.
		value.presetSearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.stationId);
		
		return value;
	}
	
	public static AlbumInfo convert(CustomRadio item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		value.albumArtURI = item.imageUrl;
		value.title = item.title;
		value.artist = item.artist;
		value.CustomRadioItem = item;
		value.presetName = item.title;
		// Custom radios use the artist station template, keyed by radioId.
		value.presetSearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), item.radioId);
		
		return value;
	}
	
	public static AlbumInfo convert(SearchStation item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		value.albumArtURI = item.imageUrl;
		value.title = item.title;
		value.artist = item.artist;
		value.SearchStationItem = item;
		value.presetName = item.title;
		// Station search results are treated as live stations, keyed by stationId.
		value.presetSearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.stationId);
		
		return value;
	}
	
	public static AlbumInfo convert(ArtistItem item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		value.albumArtURI = item.imageUrl;
		value.title = item.title;
		// An ArtistItem supplies no separate artist, so artist is blank and the preset is built
		// from artistId.
		value.artist = "";
		value.SearchArtistItem = item;
		value.presetName = item.title;
		value.presetSearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), item.artistId);
		
		return value;
	}
	
	public static AlbumInfo convert(SearchSong item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		value.albumArtURI = item.imageUrl;
		value.title = item.title;
		value.artist = item.artist;
		value.SearchSongItem = item;
		value.presetName = item.title;
		// Song search results become track stations keyed by trackId.
		value.presetSearchUrl = String.format(IHeartApiUrls.getCreateTrackStationUrl(), item.trackId);
		
		return value;
	}
	
	public static AlbumInfo convert(PodcastItem item) {
		if (item == null)
			return null;
		IHeartRadioAlbumInfo value = new IHeartRadioAlbumInfo();
		value.albumArtURI = item.imageUrl;
		value.title = item.title;
		value.artist = item.artist;
		value.SearchPodcastItem = item;
		value.presetName = item.title;
		// Podcasts use the show template keyed by showId, with the same empty second argument as
		// the favourite show path.
		value.presetSearchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), item.showId,"");
		
		return value;
	}
}
