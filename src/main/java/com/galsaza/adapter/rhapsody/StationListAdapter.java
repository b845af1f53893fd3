/*
 * Shows stations in the shared row layout with their artwork and no second line. A more button
 * appears only when a listener is set and alarm mode is off.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyStation;

import java.util.List;

/**
 * List of stations: artwork and name, with a "more" button (hidden when an alarm sound is being
 * picked).
 */
public class StationListAdapter extends RowAdapter<RhapsodyStation> {

    /** A tap on the "more" button of a station. */
    public interface StationItemListener {
        void onMoreClick(int position, List<RhapsodyStation> stations);
    }

    private final Fragment fragment;
    private boolean alarmMode = false;
    private boolean libraryMode = false;
    private StationItemListener listener;

    public StationListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<RhapsodyStation> stations) {
        setList(stations);
    }

    /**
     * Takes effect on the next bind, since no redraw is requested here; the same holds for the
     * listener setter.
     */
    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setLibraryMode(boolean libraryMode) {
        this.libraryMode = libraryMode;
    }

    public void setItemListener(StationItemListener listener) {
        this.listener = listener;
    }

    @Override
    String title(RhapsodyStation station) {
        return station.name;
    }

    @Override
    String subtitle(RhapsodyStation station) {
        return null;
    }

    @Override
    String imageUrl(RhapsodyStation station) {
        // A station without artwork gives an empty address, which keeps the cover shown. With
        // artwork, its imageUrl is passed on, and a null there hides the cover.
        return station.artwork == null ? "" : station.artwork.imageUrl;
    }

    @Override
    boolean showMore() {
        // Both conditions must hold. For example, with alarm mode off but no listener, the button
        // stays hidden.
        return !alarmMode && listener != null;
    }

    @Override
    void onMore(int position) {
        if (listener != null) {
            // Passes the adapter's whole list, so the listener picks the station by position.
            listener.onMoreClick(position, items);
        }
    }
}
