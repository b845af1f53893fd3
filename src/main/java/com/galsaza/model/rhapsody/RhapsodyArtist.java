package com.galsaza.model.rhapsody;

public class RhapsodyArtist {
    public String name;
    public String id;
    public String genre;
}
