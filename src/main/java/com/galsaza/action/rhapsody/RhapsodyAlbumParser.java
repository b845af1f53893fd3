/*
 * Builds a RhapsodyAlbumInfo from a metadata string. TrackMetadata.parseAlbumInfo supplies the
 * common fields, then the item id attribute and the song:id element are pulled from the raw text
 * into StationId and TrackId.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RhapsodyAlbumParser {
	
	
	   public synchronized static RhapsodyAlbumInfo parseAlbum(String content)
	    {
	    	RhapsodyAlbumInfo ms = toRhapsodyAlbumInfo(org.teleal.cling.support.playqueue.callback.source.TrackMetadata.parseAlbumInfo(content));
			 // A lookbehind and a lookahead capture the first item id="..." value without its
			 // quotes; when there is no match, StationId is "".
			 Pattern p = Pattern.compile("(?<=item id=\").*?(?=\")");
			 Matcher m = p.matcher(content);
			 boolean bRet = m.find();
			 ms.StationId = bRet?m.group():"";
			 
			 if(content.contains("<song:id>"))
			 {
				 // Cuts from the opening tag to the closing tag, then strips the opening tag:
				 // "<song:id>42</song:id>" gives "42". A missing closing tag makes indexOf return
				 // -1, and substring throws.
				 String sId = content.substring(content.indexOf("<song:id>"), content.indexOf("</song:id>") );
				 sId = sId.replace("<song:id>", "");
				 ms.TrackId = sId;
			 }
			 else
				 ms.TrackId = "";
			 
	   	return ms;
	   }
	    
	    
	/**
	 * Copies nine fields by assignment into a new RhapsodyAlbumInfo; albumInfo must be non-null.
	 */
	public static RhapsodyAlbumInfo toRhapsodyAlbumInfo(AlbumInfo albumInfo) {
		RhapsodyAlbumInfo rhapsodyAlbumInfo = new RhapsodyAlbumInfo();
		rhapsodyAlbumInfo.title = albumInfo.title;
		rhapsodyAlbumInfo.artist = albumInfo.artist;
		rhapsodyAlbumInfo.creator = albumInfo.creator;
		rhapsodyAlbumInfo.album = albumInfo.album;
		rhapsodyAlbumInfo.albumArtURI = albumInfo.albumArtURI;
		rhapsodyAlbumInfo.song_id = albumInfo.song_id;
		rhapsodyAlbumInfo.Type_Description = albumInfo.Type_Description;
		rhapsodyAlbumInfo.duration = albumInfo.duration;
		rhapsodyAlbumInfo.playUri = albumInfo.playUri;
		return rhapsodyAlbumInfo;
	}
}
