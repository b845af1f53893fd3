/*
 * An artist's name and id, plus its genre id through the nested Genre.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyArtist {
    public String name;
    public String id;
    public Genre genre;

    /** The artist's main genre. */
    public static class Genre {
        public String genreId;
    }
}
