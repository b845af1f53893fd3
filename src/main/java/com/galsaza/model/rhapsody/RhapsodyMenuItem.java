/*
 * A menu entry's position and title.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyMenuItem {
    public int position;
    public String title;
}
