/*
 * Fits TrackRowsAdapter to the tracks of an album, each a NewReleaseDetailTracks. Rows carry no
 * genre and no image, so the cover view is hidden. Taps go to the PlayListener, and the "more"
 * button appears only once an OptionListener is set.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;

import java.util.List;

/**
 * The tracks of an album: number and title, performer; a tap plays the track, "more" opens its
 * options.
 */
public class TrackListAdapter extends TrackRowsAdapter {

    /** A tap on a track. */
    public interface PlayListener {
        void onPlay(int position);
    }

    /** A tap on the "more" button of a track. */
    public interface OptionListener {
        void onOptionClick(int position);
    }

    private PlayListener playListener;
    private OptionListener optionListener;

    /**
     * No fragment is passed. That works because no row here sets an image, so loadImage is never
     * called with the null fragment.
     */
    public TrackListAdapter(Context context) {
        super(context, null);
    }

    public void setData(List<QobuzBaseItem> items) {
        this.items = items;
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public void setOptionListener(OptionListener listener) {
        this.optionListener = listener;
    }

    @Override
    Row row(QobuzBaseItem item) {
        NewReleaseDetailTracks track = (NewReleaseDetailTracks) item;
        Row row = new Row();
        // Example: a track_number of 3 and a title of "Intro" give "3. Intro", while a null number
        // leaves the bare title.
        row.title = track.track_number == null ? track.title : track.track_number + ". " + track.title;
        row.artist = track.performer_name;
        row.displayable = track.displayable;
        row.streamable = track.streamable;
        row.hires = track.hires;
        return row;
    }

    @Override
    void onRowClick(int position) {
        if (playListener != null) {
            playListener.onPlay(position);
        }
    }

    @Override
    boolean hasMore() {
        // Read on each bind, so a listener set after rows are drawn shows the button only as rows
        // are rebound.
        return optionListener != null;
    }

    @Override
    void onMoreClick(int position) {
        if (optionListener != null) {
            optionListener.onOptionClick(position);
        }
    }
}
