/*
 * An id and title pair, such as one choice in DeezerEntry.items.
 */
package com.galsaza.model.deezer;

public class DeezerParam {
    public String id;
    public String title;
}
