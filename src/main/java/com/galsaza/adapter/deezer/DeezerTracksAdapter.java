/*
 * Adapts a list of Deezer entries into rows for a list view. The list is held by reference and is
 * not copied. setItems and setData do the same thing, and neither calls notifyDataSetChanged, so
 * the caller must refresh the view after swapping the list. The listener setters hand listeners to
 * the base class, and the row handlers read itemClickListener and longClickListener from it. A
 * handler reads the entries field when the tap happens, not when the row was bound.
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
 * List of Deezer tracks: cover, title and artist, the playing track highlighted; optionally
 * limited to a maximum count. Taps and long presses give the position and the whole list.
 */
public class DeezerTracksAdapter extends AdapterListeners {
    /**
     * Passed to loadImage so cover loading is done for this fragment.
     */
    private Fragment fragment;
    private List<DeezerEntry> entries;
    /** -1 means no limit. */
    private int maxCount = -1;

    public DeezerTracksAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<DeezerEntry> entries) {
        this.entries = entries;
    }

    public List<DeezerEntry> getItems() {
        return entries;
    }

    /**
     * Alias of setItems; it also leaves the refresh to the caller.
     */
    public void setData(List<DeezerEntry> entries) {
        setItems(entries);
    }

    public List<DeezerEntry> getData() {
        return entries;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * These two setters are aliases and install the same single click listener, so the later call
     * wins.
     */
    public void setItemClickListener(ItemClickListener listener) {
        setClickListener(listener);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        setClickListener(listener);
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        setLongClickListener(listener);
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        setLongClickListener(listener);
    }

    @Override
    public int getCount() {
        if (entries == null) {
            return 0;
        }
        // With maxCount 5 and 12 entries this gives 5 rows; with maxCount 0 or -1 it gives all 12.
        return maxCount > 0 ? Math.min(maxCount, entries.size()) : entries.size();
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
    public View getView(final int position, View view, ViewGroup group) {
        // Recycled views keep their old text, colour and listeners, so every field below is set
        // again on each bind.
        if (view == null) {
            view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) view.findViewById(R.id.bar_cover);
        TextView title = (TextView) view.findViewById(R.id.bar_title);
        ImageView more = (ImageView) view.findViewById(R.id.vmore);
        DeezerEntry entry = entries.get(position);
        // For title "Song" and artist name "X" the row reads "Song - X"; with no artist or no
        // artist name it reads just "Song".
        String artist = entry.artist != null && entry.artist.name != null ? " - " + entry.artist.name : "";
        title.setText(entry.title + artist);
        title.setTextColor(isPlayingSong(entry) ? ThemeColors.highlightTextColor : ThemeColors.primaryTextColor);
        // The album's images are used when there is an album and its image list is not empty;
        // otherwise the entry's own images are used. This assumes album.images is non-null
        // whenever album is set.
        loadImage(fragment, getImageUrl(entry.album != null && !entry.album.images.isEmpty() ? entry.album.images : entry.images), cover);
        more.setVisibility(View.GONE);
        // A new listener is set on each bind, so a recycled view reports the position it now
        // shows, not the one it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, entries);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when there is no listener.
                if (longClickListener == null) {
                    return false;
                }
                longClickListener.onItemLongClick(position, entries);
                return true;
            }
        });
        return view;
    }
}
