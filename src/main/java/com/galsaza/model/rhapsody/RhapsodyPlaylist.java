package com.galsaza.model.rhapsody;

public class RhapsodyPlaylist extends RhapsodyStation {
    public String id;
    public String name;
    public String getSortLetter() { return null; }
    public void setSortLetter(String arg0) { }
}
