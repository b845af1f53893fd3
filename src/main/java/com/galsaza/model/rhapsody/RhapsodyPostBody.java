/*
 * One piece of a post's text, tagged by its type.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyPostBody {
    public String type;
    public String text;
}
