/*
 * Carries one track's or album's metadata through sorting, serialization and playback, and fills
 * itself from three sources. parse(AlbumInfo) copies a fixed subset of another instance's fields.
 * parse(MusicTrack) reads a Cling music track's title, creator, album, artists and album-art
 * property. The static convertFromItem builds a fresh instance from a DIDL Item. The two-argument
 * parse overloads run the one-argument form first and only then set sourceType, so the caller's
 * value wins over anything copied.
 */
package com.galsaza.model;

import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import java.io.Serializable;
import java.util.Iterator;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.lanvalia.mediaserver.didl.DidlUtils;

@SuppressWarnings( "serial" )
public class AlbumInfo extends SortModel implements Serializable {

    public String  title       = "";
    public String  album       = "";
    public String  creator     = "";
    public String  artist      = "";
    public String  albumArtURI = "";

    public String  playUri     = "";
    public String  id;

    public long    song_id     = 0;
    public long    Singer_ID     = 0;
    public String  Format     = "";
    public String  Size     = "";
    public String  Type_Description     = "";
    public int     type     = 0;
    public String  publish_time    = "";
    public long    album_id        = 0;
    public String  song_ids        = "";


    /**
     * Set to "UPnPServer" by convertFromItem and to the caller's value by the two-argument parse
     * overloads.
     */
    public String  sourceType  = "";
    public int     pick_count  = 0;
    public int     bitrate     = 0;
    /**
     * Starts as "0", but a successful parse(MusicTrack) leaves it as an empty string.
     */
    public String  track       = "0";

    public long    duration    = 1;
    public int     quality     = 0;
    public int     iMoreStatus = 0;
    public int     presetIndex = 0;
    public String  family      = "";
    public String  subid       = "";

    public String  desc        = "";

    public int     songCount    = 0;

    public String local_id = "";

    public String source = "";

    /**
     * obj must not be null. id, family, desc, songCount, local_id, source, iMoreStatus and
     * presetIndex are not copied and keep this instance's values.
     */
    public void parse(AlbumInfo obj) {
        this.title = obj.title;
        this.album = obj.album;
        this.creator = obj.creator;
        this.artist = obj.artist;
        this.albumArtURI = obj.albumArtURI;
        this.playUri = obj.playUri;
        this.duration = obj.duration;
        this.sourceType = obj.sourceType;
        this.pick_count = obj.pick_count;
        this.bitrate = obj.bitrate;

        this.publish_time = obj.publish_time;
        this.song_id = obj.song_id;
        this.Singer_ID = obj.Singer_ID;
        this.Format = obj.Format;
        this.Size = obj.Size;
        this.Type_Description = obj.Type_Description;
        this.type = obj.type;
        this.album_id = obj.album_id;

        this.song_ids = obj.song_ids;

        this.track = obj.track;
        this.quality = obj.quality;

        this.subid = obj.subid;
    }

    /**
     * parse(obj) copies obj.sourceType, and the next line overwrites it, so this order decides
     * which value survives.
     */
    public void parse(AlbumInfo obj, String sourceType) {
        parse(obj);
        this.sourceType = sourceType;
    }

    public void parse(MusicTrack obj, String sourceType) {
        parse(obj);
        this.sourceType = sourceType;
    }

    /**
     * A null track returns with no change. Every value is read into a local first and assigned
     * only at the end.
     */
    public void parse(MusicTrack musicTrack) {
        if (musicTrack == null) {
            return;
        }
        try {
            String title = musicTrack.getTitle();
            String creator = musicTrack.getCreator();
            String album = musicTrack.getAlbum();

            // Names are joined with ";" and no trailing separator: A and B give "A;B". With no
            // artists the result is an empty string, which then clears this.artist.
            String artist = "";
            PersonWithRole[] artists = musicTrack.getArtists();
            if (artists != null && artists.length > 0) {
                for (int i = 0; i < artists.length; i++) {
                    PersonWithRole role = artists[i];
                    if (i == artists.length - 1) {
                        artist = artist + role.getName();
                    } else {
                        artist = artist + role.getName() + ";";
                    }
                }
            }

            String albumArtURI = "";
            // Takes the first property whose descriptor name matches "albumarturi", ignoring case.
            // With none, the empty string clears the stored URI.
            Iterator<DIDLObject.Property> iterArtUri = musicTrack.getProperties().iterator();
            while (iterArtUri.hasNext()) {
                DIDLObject.Property property = iterArtUri.next();
                if (property.getDescriptorName().toLowerCase().equals("albumarturi")) {
                    albumArtURI = property.getValue().toString();
                    break;
                }
            }

            String trackNumber = "";

            // Only non-null values replace stored ones, so a track with no album keeps the
            // previous album.
            if (title != null && !title.equals(this.title)) {
                this.title = title;
            }
            if (creator != null && !creator.equals(this.creator)) {
                this.creator = creator;
            }
            if (album != null && !album.equals(this.album)) {
                this.album = album;
            }
            if (artist != null && !artist.equals(this.artist)) {
                this.artist = artist;
            }
            if (albumArtURI != null && !albumArtURI.equals(this.albumArtURI)) {
                this.albumArtURI = albumArtURI;
            }
            // trackNumber is always empty here, so track ends up as an empty string.
            if (trackNumber != null && !trackNumber.equals(track)) {
                track = trackNumber;
            }

        } catch (Exception e) {
            // No field is assigned until every read has succeeded, so after a swallowed exception
            // the instance is unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Equality is whatever SortModel defines; none of the fields declared here is compared.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumArtURI() {
        return albumArtURI;
    }

    public void setAlbumArtURI(String albumArtURI) {
        this.albumArtURI = albumArtURI;
    }

    public String getPlayUri() {
        return playUri;
    }

    public void setPlayUri(String playUri) {
        this.playUri = playUri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setPick_Count(int pick) {
        this.pick_count = pick;
    }

    public int getPick_Count() {
        return pick_count;
    }

    public void setBitrate(int i) {
        this.bitrate = i;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getTracks() {
        return track;
    }

    @Override
    public String toString() {
        return "AlbumInfo [title=" + title + ", album=" + album + ", creator=" + creator + ", artist=" + artist + ", albumArtURI=" + albumArtURI + ", playUri="
               + playUri + ", duration=" + duration + ", sourceType=" + sourceType 
               + ", song_id=" + song_id  + ", Singer_ID=" + Singer_ID 
               + ", Format=" + Format 
               + ", Size=" + Size 
               + ", publish_time=" + publish_time 
               + ", Type_Description=" + Type_Description 
               + ", type=" + type 
               + ", album_id=" + album_id
               + ", track=" + track 
               + ", quality=" + quality 
               + "]";
    }

    /**
     * Returns null for a null item. The title is taken as given and may be null, unlike creator.
     */
    public static AlbumInfo convertFromItem(Item musicTrack) {
        if (musicTrack == null) {
            return null;
        }
        AlbumInfo entity = new AlbumInfo();
        entity.title = musicTrack.getTitle();
        entity.creator = musicTrack.getCreator();
        // A missing creator becomes an empty string, and artist copies it, so neither is null
        // afterwards.
        entity.creator = entity.creator == null ? "" : entity.creator;
        entity.artist = entity.creator;
        entity.sourceType = "UPnPServer";

        // first resource with a non-blank value
        String mUrl = null;
        // Picks the first resource with a non-whitespace value, so a blank value followed by a URL
        // yields the URL. With none, playUri becomes an empty string rather than null.
        for (Res res : musicTrack.getResources()) {
            String url = res.getValue();
            if (url != null && url.trim().length() != 0) {
                mUrl = url;
                break;
            }
        }
        if (mUrl != null) {
            entity.playUri = mUrl;
        } else {
            entity.playUri = "";
        }

        String artUri = DidlUtils.getAlbumArtUri(musicTrack);
        entity.albumArtURI = artUri;
        return entity;
    }
}
