/*
 * A station with two id and two name fields, either of which a response may fill, plus its
 * artwork.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyStation {
    public String stationId;
    public String name;
    public String id;
    public Artwork artwork;
    public String stationName;

    /** The station's picture. */
    public static class Artwork {
        public String imageUrl;
    }
}
