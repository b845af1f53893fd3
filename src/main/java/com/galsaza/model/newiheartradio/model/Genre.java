package com.galsaza.model.newiheartradio.model;

/**
 * Holds a genre's name, id and categoryId as public strings, null until set.
 */
public class Genre {
    public String name;
    public String id;
    public String categoryId;
}
