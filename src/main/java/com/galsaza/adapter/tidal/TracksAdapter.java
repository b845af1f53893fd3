/*
 * Supplies a list view with one row per track, each showing a cover and the title with the artist
 * appended, and reports row clicks by position to an optional listener. The caller sets the list
 * with setItems and can read the same list back with getItems. Until a list is set, the adapter
 * reports zero rows. Rows reuse the station row layout with its more button hidden.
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
 * List of the tracks of a Tidal playlist.
 */
public class TracksAdapter extends BaseAdapter {

    public interface TrackClickListener {
        void onItemClick(int position);
    }

    private Context context;
    /**
     * Null until setItems is called; getCount treats null as an empty list.
     */
    private List<TiDalTracksBaseItem> items;
    private TrackClickListener clickListener;

    public TracksAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(TrackClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow a track if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field below is rewritten so nothing from
        // its previous track stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        TiDalTracksBaseItem item = items.get(position);
        // With title "Song" and artist "Band" this gives "Song - Band"; a null or empty artist
        // gives just "Song", with no trailing separator.
        title.setText(item.title + (item.artist == null || item.artist.length() == 0 ? "" : " - " + item.artist));
        title.setTextColor(ThemeColors.primaryTextColor);
        GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        more.setVisibility(View.GONE);
        // A new listener is set on each bind so that the captured position is the row's current
        // one after recycling; with no clickListener set, a click does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
