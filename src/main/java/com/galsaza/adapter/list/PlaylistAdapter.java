/*
 * Shows each playlist as a labelled section that holds a two-column grid of its stations. Each
 * bind of getView builds a fresh PlaylistGridAdapter for the playlist's stations and copies this
 * adapter's like-button flag and any listeners that are set onto it. It also lays out the
 * ExpendGridView with fixed padding and spacing. The outer adapter owns only the playlist list and
 * the fragment.
 */
package com.galsaza.adapter.list;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.Playlist;
import com.galsaza.view.custom_view.ExpendGridView;

import config.colors.ColorConfig;

import java.util.List;

public class PlaylistAdapter extends BaseRadioAdapter {

    class PlaylistViewHolder {
        View rootView;
        TextView labelText;
        ExpendGridView gridView;
    }

    private List<Playlist> playlists = null;
    private Fragment fragment;

    /**
     * The fragment is passed on to every grid adapter created in getView.
     */
    public PlaylistAdapter(Fragment fragment ) {
        this.fragment = fragment;
    }

    /**
     * Keeps the caller's list and redraws.
     */
    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (playlists == null) {
            return 0;
        }
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Playlist itself; this is only valid while playlists is set.
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PlaylistViewHolder();
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_playlist_item, null);
            viewHolder.labelText = (TextView) convertView.findViewById(R.id.label);
            viewHolder.gridView = (ExpendGridView) convertView.findViewById(R.id.vgrid);

            viewHolder.rootView = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlaylistViewHolder) convertView.getTag();
        }

        Playlist playlist = playlists.get(position);
        viewHolder.labelText.setText(playlist.name);

        // A new grid adapter on every bind means a recycled row never keeps the stations of the
        // playlist it showed before.
        PlaylistGridAdapter adapter = new PlaylistGridAdapter(fragment);
        adapter.setHideLikeButton(this.hideLikeButton);
        adapter.setItems(playlist.stations);
        viewHolder.gridView.setAdapter(adapter);

        // Horizontal padding and column spacing both use the width_20 dimension, and vertical
        // spacing is zero.
        viewHolder.gridView.setNumColumns(2);
        viewHolder.gridView.setPadding(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0,
                WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0);
        viewHolder.gridView.setVerticalSpacing(0);
        viewHolder.gridView.setHorizontalSpacing(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20));

        // Listeners are copied only if they are set at bind time; a listener set later reaches
        // only grids bound after that.
        if(selectListener != null){
            adapter.setSelectListener(selectListener);
        }
        if(clickListener != null){
            adapter.setClickListener(clickListener);
        }

        viewHolder.labelText.setTextColor(ColorConfig.white100);
        viewHolder.labelText.setBackgroundColor(ColorConfig.white30);

        return convertView;
    }
}
