/*
 * Shows editorial posts through the shared row layout. The title falls back to the name, the date
 * appears as a medium local date, and the cover is the post's own picture.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyPost;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * List of editorial posts: picture, title and date.
 */
public class RhapsodyPostAdapter extends RowAdapter<RhapsodyPost> {

    private final Fragment fragment;
    /** The pages' row kind (2: related posts under a post). */
    private int mode = 0;

    public RhapsodyPostAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPosts(List<RhapsodyPost> posts) {
        setList(posts);
    }

    public void setItems(List<RhapsodyPost> posts) {
        setList(posts);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    String title(RhapsodyPost post) {
        // A null or empty title falls back to name. For example, a null title with name "Intro"
        // shows "Intro".
        return post.title != null && post.title.length() > 0 ? post.title : post.name;
    }

    @Override
    String subtitle(RhapsodyPost post) {
        // A date of zero or below gives null, which makes the row hide its second line. Otherwise
        // the value is read as milliseconds since the epoch.
        return post.date > 0 ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(post.date)) : null;
    }

    @Override
    String imageUrl(RhapsodyPost post) {
        // A missing address becomes an empty string rather than null, so the base keeps the cover
        // view visible instead of hiding it.
        return post.imageUrl == null ? "" : post.imageUrl;
    }
}
