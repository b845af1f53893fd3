/*
 * Feeds a grid with one cell per artist from the list given to setArtists. Each cell shows the
 * artist's name as its title, hides the description line, and loads a picture whose address is
 * built from the artist's id. The fragment and viewType are kept as given.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.List;

/**
 * Grid of artists: picture and name.
 */
public class RhapsodyArtistsAdapter extends BaseAdapter {

    private final Fragment fragment;
    private List<RhapsodyArtist> artists;
    /** The pages' cell kind (2: similar artists on an artist page). */
    private int viewType = 0;

    public RhapsodyArtistsAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the caller's list reference itself and redraws. A null list empties the grid through
     * getCount.
     */
    public void setArtists(List<RhapsodyArtist> artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid can be attached before any data arrives.
        return artists == null ? 0 : artists.size();
    }

    @Override
    public Object getItem(int position) {
        return artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell handed back by the grid is reused, and only a missing one is inflated. The view
        // lookups below run on every bind because no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radionet_gridview, null);
        }
        ImageView picture = (ImageView) convertView.findViewById(R.id.vicon);
        TextView name = (TextView) convertView.findViewById(R.id.vtitle);
        TextView description = (TextView) convertView.findViewById(R.id.vdescription);
        RhapsodyArtist artist = artists.get(position);
        name.setText(artist.name);
        name.setTextColor(ThemeColors.primaryTextColor);
        // Hidden on every bind, so a reused cell never shows a description line.
        description.setVisibility(View.GONE);
        // The address comes from the artist id alone, through the shared image helper.
        GlideMgtUtil.loadStringRes(parent.getContext(), picture, RhapsodyImages.artist(artist.id), GlideMgtUtil.defConfig, null);
        return convertView;
    }
}
