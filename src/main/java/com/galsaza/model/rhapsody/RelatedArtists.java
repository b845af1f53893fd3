/*
 * Groups related artists in four tiers (primary, secondary, tertiary and other), each list
 * starting empty.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RelatedArtists {
    public List<RhapsodyArtist> primaryArtists = new ArrayList<>();
    public List<RhapsodyArtist> secondaryArtists = new ArrayList<>();
    public List<RhapsodyArtist> tertiaryArtists = new ArrayList<>();
    public List<RhapsodyArtist> otherArtists = new ArrayList<>();
}
