/*
 * Binds favourite items to rows and picks the title format from the type given with the list.
 * setData sets type and items together, so they are always updated as a pair. getView reads both
 * on each bind and installs a row click handler that reports the position and the current items
 * list.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.List;

/**
 * List of the user's Tidal favourites of one type (tracks, albums, playlists or artists); the
 * more button is hidden in alarm mode.
 */
public class TidalItemAdapter extends BaseAdapter {

    public interface TidalItemClickListener {
        void onItemClick(int position, List<TiDalTracksBaseItem> items);
    }

    private Context context;
    /** The My Music tab the items belong to: 0 playlists, 1 artists, 2 albums, 3 tracks. */
    private int type;
    private List<TiDalTracksBaseItem> items;
    private boolean alarmMode = false;
    private TidalItemClickListener clickListener;

    public TidalItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores both references; the list redraws once the adapter is notified.
     */
    public void setData(int type, List<TiDalTracksBaseItem> items) {
        this.type = type;
        this.items = items;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setItemClickListener(TidalItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        // Before setData, items is null and there are no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        TiDalTracksBaseItem item = items.get(position);
        // Type 1 shows the title alone; any other type appends " - " and the artist when one is
        // set, as in "Album - Band". Before setData, type is 0, the int default.
        boolean withArtist = type != 1 && item.artist != null && item.artist.length() > 0;
        title.setText(withArtist ? item.title + " - " + item.artist : item.title);
        title.setTextColor(ThemeColors.primaryTextColor);
        GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        // Only the visibility is managed here, and it is set on every bind so that recycled rows
        // follow the current alarm mode.
        more.setVisibility(alarmMode ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // clickListener and items are read at tap time, so later setter calls take
                    // effect on rows already shown.
                    clickListener.onItemClick(position, items);
                }
            }
        });
        return convertView;
    }
}
