/*
 * Shows a list of RhapsodyGenre names in rhapsody_tag_item cells, all in the plain text color. The
 * list is final and has no setter, so new genres need a new adapter. Cells get no highlight and no
 * click handler.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.pure.discovr.R;

import config.ThemeColors;

import java.util.List;

/**
 * Grid of genres by name.
 */
public class GenreGridAdapter extends BaseAdapter {

    private final Fragment fragment;
    private final List<RhapsodyGenre> genres;

    public GenreGridAdapter(Fragment fragment, List<RhapsodyGenre> genres) {
        this.fragment = fragment;
        this.genres = genres;
    }

    @Override
    public int getCount() {
        return genres == null ? 0 : genres.size();
    }

    @Override
    public Object getItem(int position) {
        return genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rhapsody_tag_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.featured_tag);
        name.setText(genres.get(position).name);
        // Set on each bind from ThemeColors, so a recycled cell takes the current text color.
        name.setTextColor(ThemeColors.textColor);
        return convertView;
    }
}
