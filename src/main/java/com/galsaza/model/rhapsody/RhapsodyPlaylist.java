package com.galsaza.model.rhapsody;

public class RhapsodyPlaylist extends RhapsodyStation {
    /**
     * These fields hide RhapsodyStation's id and name. Code that holds the object as a station
     * reads the station's pair instead.
     */
    public String id;
    public String name;
    private String sortLetter;

    /** The first letter that the playlist list is grouped under. */
    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
