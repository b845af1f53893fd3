package com.galsaza.action.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;

public class DeezerAlbumParser {

	/**
	 * The base fields come from the shared album parser and are copied into a DeezerAlbumInfo,
	 * so the now-playing code can tell a Deezer track by its type.
	 */
	public synchronized static DeezerAlbumInfo parseAlbum(String content) throws Exception {
		// Errors from the shared parser reach the caller. The method is synchronized and static,
		// so concurrent calls take turns on the class lock.
		AlbumInfo albumInfo = org.teleal.cling.support.playqueue.callback.source.TrackMetadata.parseAlbumInfo(content);
		DeezerAlbumInfo deezerAlbumInfo = new DeezerAlbumInfo();
		// The type is always "Deezer". Only the fields below are copied; every other field keeps
		// its DeezerAlbumInfo default.
		deezerAlbumInfo.sourceType = "Deezer";
		deezerAlbumInfo.title = albumInfo.title;
		deezerAlbumInfo.artist = albumInfo.artist;
		deezerAlbumInfo.creator = albumInfo.creator;
		deezerAlbumInfo.album = albumInfo.album;
		deezerAlbumInfo.albumArtURI = albumInfo.albumArtURI;
		deezerAlbumInfo.song_id = albumInfo.song_id;
		deezerAlbumInfo.Type_Description = albumInfo.Type_Description;
		deezerAlbumInfo.duration = albumInfo.duration;
		deezerAlbumInfo.playUri = albumInfo.playUri;
		return deezerAlbumInfo;
	}
}
