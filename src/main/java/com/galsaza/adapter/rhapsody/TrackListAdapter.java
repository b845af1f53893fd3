package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.List;

/**
 * List of tracks: title and artist, with a "more" button for the track's options (hidden when an
 * alarm sound is being picked).
 */
public class TrackListAdapter extends RowAdapter<RhapsodyTrack> {

    /** A tap on the "more" button of a track. */
    public interface TrackItemListener {
        void onMoreClick(int position, List<RhapsodyTrack> tracks);
    }

    private final Fragment fragment;
    private boolean alarmMode = false;
    /** The pages' row kind (3: an artist's top tracks). */
    private int viewType = 0;
    private TrackItemListener listener;

    public TrackListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setTracks(List<RhapsodyTrack> tracks) {
        setList(tracks);
    }

    public void setData(List<RhapsodyTrack> tracks) {
        setList(tracks);
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setItemListener(TrackItemListener listener) {
        this.listener = listener;
    }

    /**
     * This setter and setAlbumItemListener replace the same single listener, so the last call
     * wins.
     */
    public void setOnMoreClickListener(TrackItemListener listener) {
        setItemListener(listener);
    }

    public void setAlbumItemListener(TrackItemListener listener) {
        setItemListener(listener);
    }

    @Override
    String title(RhapsodyTrack track) {
        return track.name;
    }

    @Override
    String subtitle(RhapsodyTrack track) {
        return track.artist;
    }

    @Override
    String imageUrl(RhapsodyTrack track) {
        // Null hides the cover on every row.
        return null;
    }

    @Override
    boolean showMore() {
        // Needs a listener and is hidden in alarm mode. Neither setter redraws, so a change shows
        // on the next bind.
        return !alarmMode && listener != null;
    }

    @Override
    void onMore(int position) {
        if (listener != null) {
            // Passes the adapter's own list, not a copy.
            listener.onMoreClick(position, items);
        }
    }
}
