/*
 * Supplies playlist cells from a caller-given list of DeezerEntry. setData and setItems replace
 * the list and refresh. getCount caps the rows at maxCount, and getView fills each
 * deezer_album_item cell with a title, an owner line and a cover. Text colours come from
 * ThemeColors, while cover height and image loading use the inherited imageHeight, getImageUrl and
 * loadImage. setMaxCount and setGridMode do not refresh anything themselves; they only change what
 * later getCount and getView calls return.
 */
package com.galsaza.adapter.deezer;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.deezer.DeezerEntry;
import com.pure.discovr.R;

import config.ThemeColors;

import java.util.List;

/**
 * Grid of playlists, at most maxCount cells: picture and title; in grid mode a cell also shows
 * the playlist's owner line.
 */
public class DeezerPlaylistsAdapter extends AdapterListeners {

    private final Fragment fragment;
    private List<DeezerEntry> entries;
    /**
     * A negative value means no cap.
     */
    private int maxCount = -1;
    private boolean gridMode = false;

    public DeezerPlaylistsAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<DeezerEntry> entries) {
        this.entries = entries;
        // Notifying makes the attached view query getCount and getView again.
        notifyDataSetChanged();
    }

    public List<DeezerEntry> getData() {
        return entries;
    }

    public void setItems(List<DeezerEntry> entries) {
        setData(entries);
    }

    public List<DeezerEntry> getItems() {
        return entries;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public int getCount() {
        if (entries == null) {
            return 0;
        }
        // With maxCount 4 and 10 entries, the count is 4. With 0, nothing is shown. With -1, all
        // 10 are shown.
        return maxCount >= 0 ? Math.min(maxCount, entries.size()) : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new cell is inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deezer_album_item, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.vimg);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);

        DeezerEntry entry = entries.get(position);
        title.setText(entry.title);
        title.setTextColor(ThemeColors.primaryTextColor);
        // The owner line is shown only in grid mode. Its text is still set either way.
        subtitle.setVisibility(gridMode ? View.VISIBLE : View.GONE);
        subtitle.setText(entry.displayName);
        subtitle.setTextColor(ThemeColors.secondaryTextColor);
        ViewGroup.LayoutParams coverParams = cover.getLayoutParams();
        // The height is set only when the cover already has layout params.
        if (coverParams != null) {
            coverParams.height = imageHeight;
            cover.setLayoutParams(coverParams);
        }
        loadImage(fragment, getImageUrl(entry.images), cover);
        return convertView;
    }
}
