/*
 * Flattens the four related-artist groups into one list in the constructor. Each artist is shown
 * in the shared row with its name, an id-based picture and no second line. Every bind puts a click
 * on the whole row that passes the artist at that position to the listener, if one is set.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.rhapsody.RelatedArtists;
import com.galsaza.model.rhapsody.RhapsodyArtist;

import java.util.ArrayList;
import java.util.List;

/**
 * The artists related to an artist, the primary ones first, then the secondary, tertiary and
 * other ones. A tap on a row hands its artist to the listener.
 */
public class RhapsodySimilarArtistsAdapter extends RowAdapter<RhapsodyArtist> {

    /** A tap on an artist. */
    public interface ArtistClickListener {
        void onArtistClick(RhapsodyArtist artist);
    }

    private final Fragment fragment;
    private ArtistClickListener listener;

    public RhapsodySimilarArtistsAdapter(Fragment fragment, RelatedArtists related) {
        this.fragment = fragment;
        // Group order is kept as primary, secondary, tertiary, other. For example, groups of 2,
        // null, 3 and 1 artists give 6 rows, and the first two are primary.
        List<RhapsodyArtist> artists = new ArrayList<>();
        if (related != null) {
            addAll(artists, related.primaryArtists);
            addAll(artists, related.secondaryArtists);
            addAll(artists, related.tertiaryArtists);
            addAll(artists, related.otherArtists);
        }
        // Assigned directly rather than through setList, because no grid can be attached while the
        // constructor runs, so no change notice is needed.
        this.items = artists;
    }

    private static void addAll(List<RhapsodyArtist> to, List<RhapsodyArtist> from) {
        // A null group is skipped, so a response lacking one group still yields the others.
        if (from != null) {
            to.addAll(from);
        }
    }

    public void setOnArtistClickListener(ArtistClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is read at tap time, so one set after binding still gets taps. Each bind
        // replaces the row's previous handler, so the captured position matches the current item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onArtistClick(items.get(position));
                }
            }
        });
        return view;
    }

    @Override
    String title(RhapsodyArtist artist) {
        return artist.name;
    }

    @Override
    String subtitle(RhapsodyArtist artist) {
        // Null makes the base hide the second line.
        return null;
    }

    @Override
    String imageUrl(RhapsodyArtist artist) {
        return RhapsodyImages.artist(artist.id);
    }
}
