/*
 * Supplies the track rows of a playlist to TrackRowsAdapter: row copies each PlaylistDetailItem
 * into a Row, onRowClick forwards a tap to OnItemClickListener, and onMoreClick forwards to
 * OnMoreClickListener. hasMore reports true only once a more listener is set. setData replaces the
 * inherited items list by reference.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;

import java.util.List;

/**
 * The tracks of a playlist: a tap plays the track, "more" opens its options.
 */
public class PlaylistDetailAdapter extends TrackRowsAdapter {

    /** A tap on a track. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** A tap on the "more" button of a track. */
    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    private OnItemClickListener itemListener;
    private OnMoreClickListener moreListener;

    public PlaylistDetailAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void setData(List<QobuzBaseItem> items) {
        // Replaces the inherited list without copying it; every element must be a
        // PlaylistDetailItem for row to cast it.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    /**
     * Copies only the fields a row needs; artist, genre and picture come from the track's album
     * fields, not from the track itself.
     */
    @Override
    Row row(QobuzBaseItem item) {
        PlaylistDetailItem track = (PlaylistDetailItem) item;
        Row row = new Row();
        row.title = track.title;
        row.artist = track.album_artist_name;
        row.genre = track.album_genre_name;
        row.image = track.album_image_large;
        // The displayable and streamable flags are passed through unchanged, so the Row records
        // whether the track can be shown and played.
        row.displayable = track.displayable;
        row.streamable = track.streamable;
        row.hires = track.hires;
        return row;
    }

    /**
     * A tap is dropped when no item listener has been set.
     */
    @Override
    void onRowClick(int position) {
        if (itemListener != null) {
            itemListener.onItemClick(position);
        }
    }

    /**
     * True only after setOnMoreClickListener receives a non-null listener; passing null turns it
     * back to false.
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
