/*
 * A named node in an artist tree, with child nodes of the same type.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyArtistDetail {
    public String name;
    public String id;
    public List<RhapsodyArtistDetail> children = new ArrayList<>();
}
