// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a DIDL-Lite object.item.audioItem.musicTrack.
package org.teleal.cling.support.model.item;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends Item {

    public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem.musicTrack");

    /**
     * Album, track number and artists live in fields here, so getProperties() never lists them;
     * Cling's MusicTrack keeps them as DIDL properties.
     */
    private String album;
    private Integer originalTrackNumber;
    private final List<PersonWithRole> artists = new ArrayList<PersonWithRole>();

    public MusicTrack() {
        setClazz(CLASS);
    }

    public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist, Res... resources) {
        super(id, parentID, title, creator, CLASS, resources);
        this.album = album;
        if (artist != null) {
            artists.add(artist);
        }
    }

    public PersonWithRole[] getArtists() {
        return artists.toArray(new PersonWithRole[0]);
    }

    public void addArtist(PersonWithRole artist) {
        artists.add(artist);
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Integer getOriginalTrackNumber() {
        return originalTrackNumber;
    }

    public void setOriginalTrackNumber(Integer originalTrackNumber) {
        this.originalTrackNumber = originalTrackNumber;
    }
}
