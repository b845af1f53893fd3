/*
 * Supplies favourite tracks to TrackRowsAdapter: row maps each SearchTracksItem to a Row, a tap on
 * a row goes to OnItemPlayListener, and the more button goes to OnMoreClickListener. hasMore
 * depends only on whether a more listener is set. setTracks swaps the inherited list by reference.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;

import java.util.List;

/**
 * The favourite tracks: a tap plays the track, "more" opens its options.
 */
public class QobuzTracksAdapter extends TrackRowsAdapter {

    /** A tap on a track. */
    public interface OnItemPlayListener {
        void onItemPlay(int position);
    }

    /** A tap on the "more" button of a track. */
    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    private OnItemPlayListener playListener;
    private OnMoreClickListener moreListener;

    public QobuzTracksAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void setTracks(List<QobuzBaseItem> tracks) {
        // Stores the caller's list as is; every element must be a SearchTracksItem for the cast in
        // row.
        this.items = tracks;
    }

    public void setOnItemPlayListener(OnItemPlayListener listener) {
        this.playListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    /**
     * Artist, genre and cover are taken from the track's album fields; the flags are copied
     * unchanged.
     */
    @Override
    Row row(QobuzBaseItem item) {
        SearchTracksItem track = (SearchTracksItem) item;
        Row row = new Row();
        row.title = track.title;
        row.artist = track.album_artist_name;
        row.genre = track.album_genre_name;
        row.image = track.album_image_large;
        row.displayable = track.displayable;
        row.streamable = track.streamable;
        row.hires = track.hires;
        return row;
    }

    /**
     * Reports the position as a play request, and does nothing when no play listener is set.
     */
    @Override
    void onRowClick(int position) {
        if (playListener != null) {
            playListener.onItemPlay(position);
        }
    }

    /**
     * Returns false until a non-null more listener is set.
     */
    @Override
    boolean hasMore() {
        return moreListener != null;
    }

    @Override
    void onMoreClick(int position) {
        if (moreListener != null) {
            moreListener.onMoreClick(position);
        }
    }
}
