/*
 * Grid adapter for RhapsodyAlbum. setData and its aliases setAlbums and setItems store the list
 * and call notifyDataSetChanged, while the flag setters only store a value that takes effect on
 * the next bind. getView inflates item_radionet_gridview for a new cell, keeps its views in a
 * ViewHolder tag, and chooses the subtitle from the release date or the artist. The cover URL
 * comes from RhapsodyImages.album and is loaded through GlideMgtUtil with its default
 * configuration.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Grid of albums: cover, title and a second line with the artist or the release date.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Fragment fragment;
    private List<RhapsodyAlbum> albums;
    private boolean showTitle = true;
    private boolean showSubtitle = true;
    private boolean showArtistName = true;
    /**
     * When true, it takes precedence over showArtistName and also keeps the subtitle line visible
     * even if showSubtitle is false.
     */
    private boolean showReleaseDate = false;
    /** The pages' cell kind (1 list, 2 grid); every caller uses grid cells. */
    private int viewType = 2;
    private boolean editMode = false;

    public AlbumAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<RhapsodyAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void setAlbums(List<RhapsodyAlbum> albums) {
        setData(albums);
    }

    public void setItems(List<RhapsodyAlbum> albums) {
        setData(albums);
    }

    public void setShowTitle(boolean show) {
        this.showTitle = show;
    }

    public void setTitleVisible(boolean show) {
        setShowTitle(show);
    }

    public void setShowSubtitle(boolean show) {
        this.showSubtitle = show;
    }

    public void setSubtitleVisible(boolean show) {
        setShowSubtitle(show);
    }

    public void setShowArtistName(boolean show) {
        this.showArtistName = show;
    }

    public void setShowReleaseDate(boolean show) {
        this.showReleaseDate = show;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * setMode passes any int straight into viewType, while setGridMode yields only 1 or 2.
     */
    public void setMode(int mode) {
        setViewType(mode);
    }

    public void setGridMode(boolean grid) {
        setViewType(grid ? 2 : 1);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radionet_gridview, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.vdescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RhapsodyAlbum album = albums.get(position);
        holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        holder.title.setText(album.name);
        // Colors are read from ThemeColors on every bind, so a recycled cell takes the current
        // values.
        holder.title.setTextColor(ThemeColors.primaryTextColor);
        String subtitle = "";
        // new Date(long) reads released as milliseconds since the epoch, and the date is formatted
        // in the default locale's medium style. A released value of 0 or less falls through to the
        // artist.
        if (showReleaseDate && album.released > 0) {
            subtitle = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(album.released));
        } else if (showArtistName && album.artist != null) {
            subtitle = album.artist;
        }
        // Example: with showSubtitle false and showReleaseDate true, the line stays visible. If
        // released is 0 and showArtistName is set, the cell then shows the artist name. If neither
        // applies, the line is visible but empty.
        holder.subtitle.setVisibility(showSubtitle || showReleaseDate ? View.VISIBLE : View.GONE);
        holder.subtitle.setText(subtitle);
        holder.subtitle.setTextColor(ThemeColors.secondaryTextColor);
        // The cover is requested on every bind, including for recycled cells, using the parent's
        // context.
        GlideMgtUtil.loadStringRes(parent.getContext(), holder.cover, RhapsodyImages.album(album), GlideMgtUtil.defConfig, null);
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView subtitle;
    }
}
