/*
 * Package-private base class that binds Deezer entries to rows; TrackAdapter and UserAdapter
 * extend it. Subclasses pass a fragment, or null, and hand their lists to setList, which stores
 * the reference and refreshes the view. getCount applies maxCount. getView fills the title, an
 * artist subtitle and the optional cover, and wires taps to the listeners kept by the base class.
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
 * Rows of Deezer entries on the item_tunein_mystation layout: picture (when the adapter has a
 * fragment to load it for), title and the artist's name. A tap and a long press go to the
 * listeners with the position and the entries.
 */
abstract class EntryRowsAdapter extends AdapterListeners {

    /**
     * When this is null no image is loaded and the cover view is hidden; both subclasses shown
     * pass null.
     */
    protected final Fragment fragment;
    protected List<DeezerEntry> entries;
    /** At most this many rows (-1: all). */
    protected int maxCount = -1;

    EntryRowsAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Stores the reference without copying it; the notify makes the view re-read getCount and
     * rebind its rows.
     */
    void setList(List<DeezerEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (entries == null) {
            return 0;
        }
        // Unlike the >0 test in DeezerTracksAdapter, 0 here means no rows: maxCount 0 gives 0, 3
        // with 10 entries gives 3, and -1 gives all 10.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.vdescription);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);

        DeezerEntry entry = entries.get(position);
        title.setText(entry.title);
        title.setTextColor(isPlayingSong(entry) ? ThemeColors.accentColor : ThemeColors.primaryTextColor);
        String artist = entry.artist != null ? entry.artist.name : null;
        // The subtitle collapses when the artist name is null or empty, so the title alone fills
        // the row.
        subtitle.setVisibility(artist == null || artist.length() == 0 ? View.GONE : View.VISIBLE);
        subtitle.setText(artist);
        subtitle.setTextColor(ThemeColors.secondaryTextColor);
        more.setVisibility(View.GONE);
        // Visibility is set on both branches because a recycled view may come from either state.
        if (fragment != null) {
            cover.setVisibility(View.VISIBLE);
            loadImage(fragment, getImageUrl(entry.images), cover);
        } else {
            cover.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, entries);
                }
            }
        });
        // Without a listener the long press stays unconsumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null) {
                    return false;
                }
                longClickListener.onItemLongClick(position, entries);
                return true;
            }
        });
        return convertView;
    }
}
