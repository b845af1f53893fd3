package com.galsaza.model.qobuz.playlist;

/**
 * Holds one playlist tag's id, color, name_json text and genre_id as public strings.
 */
public class TagsItem {
    public String featured_tag_id;
    public String color;
    public String name_json;
    public String genre_id;
}
