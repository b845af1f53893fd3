/*
 * Fits the shared track-row drawing of TrackRowsAdapter to purchased tracks and to track search
 * results. row maps either item type to a Row with title, album artist, genre, cover and
 * availability flags. Taps go to an OnItemClickListener and long presses to an
 * OnItemLongClickListener, both by position. The "more" button stays hidden because hasMore
 * returns false.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;

import java.util.List;

/**
 * The purchased tracks (purchases or search results): a tap plays the track, a long press opens
 * its options.
 */
public class TrackAdapter extends TrackRowsAdapter {

    /** A tap on a track. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** A long press on a track. */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private OnItemClickListener itemListener;
    private OnItemLongClickListener longClickListener;

    public TrackAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * Stores the caller's list in the inherited items field without copying it and without calling
     * notifyDataSetChanged.
     */
    public void setData(List<QobuzBaseItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    Row row(QobuzBaseItem item) {
        // Purchase items are tried first, and anything else is taken as a search result. Any third
        // QobuzBaseItem type therefore throws ClassCastException at the cast below.
        if (item instanceof QobuzPurchasesTrackItem) {
            QobuzPurchasesTrackItem track = (QobuzPurchasesTrackItem) item;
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

    @Override
    void onRowClick(int position) {
        if (itemListener != null) {
            itemListener.onItemClick(position);
        }
    }

    @Override
    boolean hasMore() {
        return false;
    }

    @Override
    void onMoreClick(int position) {

    }

    @Override
    boolean onRowLongClick(int position) {
        if (longClickListener == null) {
            return false;
        }
        longClickListener.onItemLongClick(position);
        return true;
    }
}
