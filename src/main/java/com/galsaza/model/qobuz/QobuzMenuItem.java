package com.galsaza.model.qobuz;

/**
 * Holds a menu title and two int icon ids, one default and one selected, each 0 until set.
 */
public class QobuzMenuItem {
    public String title;
    public int defaultIcon;
    public int selectedIcon;
}
