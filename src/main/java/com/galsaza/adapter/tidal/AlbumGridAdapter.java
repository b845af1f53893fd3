/*
 * Feeds a grid in which each cell shows an item's title, artist and cover, with an optional cap on
 * the number of cells. The list is kept by reference, and none of the setters redraw, so callers
 * must call notifyDataSetChanged after changing items or the busy flag. While busy, binds show a
 * default image instead of loading covers. A tap calls both listener methods in turn with the same
 * position, so a listener overriding both gets two calls.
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
 * Grid of Tidal albums or playlists (title, artist and cover). type names what the cells hold
 * ("albums", "playlists", "ALBUMS", ...); maxCount limits the cells, -1 shows all.
 */
public class AlbumGridAdapter extends BaseAdapter {

    /**
     * A tap on a cell. Callers implement the form they use; both are called with the position.
     */
    public interface CategoryClickListener {
        /**
         * Both defaults do nothing, so a listener overrides only the form it needs.
         */
        default void onItemClick(int position) {
        }

        default void onCategoryClick(int position) {
        }
    }

    /**
     * Adds no members; it is another name for the same listener type.
     */
    public interface OnItemClickListener extends CategoryClickListener {
    }

    private Context context;
    /**
     * Only stored and returned by getType; drawing does not depend on it.
     */
    private String type;
    /**
     * Zero or below means no cap.
     */
    private int maxCount;
    private List<TiDalTracksBaseItem> items;
    private CategoryClickListener clickListener;
    /** While the list scrolls or refreshes, covers are not loaded. */
    private boolean busy = false;

    public AlbumGridAdapter(Context context, String type, int maxCount) {
        this.context = context;
        this.type = type;
        this.maxCount = maxCount;
    }

    public String getType() {
        return type;
    }

    /**
     * No redraw here; the grid shows the new list after notifyDataSetChanged.
     */
    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    public void setData(List<TiDalTracksBaseItem> items) {
        setItems(items);
    }

    public List<TiDalTracksBaseItem> getData() {
        return items;
    }

    public void setAlbums(List<TiDalTracksBaseItem> items) {
        setItems(items);
    }

    /**
     * Only cells bound after this follow the new state; cells already shown keep their images
     * until redrawn.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setRefreshing(boolean refreshing) {
        setBusy(refreshing);
    }

    /**
     * This setter and the two after it all write the same field, so the last one called wins.
     */
    public void setCategoryClickListener(CategoryClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnCategoryClickListener(CategoryClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemClickListener(CategoryClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // For example, maxCount 6 with 10 items gives 6 cells, with 4 items gives 4, and -1 with
        // 10 items gives 10.
        return maxCount > 0 ? Math.min(maxCount, items.size()) : items.size();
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
        ViewHolder holder;
        // The holder is created once per inflated cell and kept as its tag, so reused cells skip
        // the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_radionet_gridview, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.vdescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TiDalTracksBaseItem item = items.get(position);
        holder.title.setText(item.title);
        holder.title.setTextColor(ThemeColors.primaryTextColor);
        holder.subtitle.setText(item.artist);
        holder.subtitle.setTextColor(ThemeColors.secondaryTextColor);
        // Busy cells get the default picture, so a reused cell does not keep an older cover while
        // loading is held back.
        if (busy) {
            holder.cover.setImageResource(R.drawable.global_album_default);
        } else {
            GlideMgtUtil.loadStringRes(context, holder.cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        }
        // Replaced on each bind, so the captured position matches the item now in the cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Both forms are called, item then category, with the same position.
                    clickListener.onItemClick(position);
                    clickListener.onCategoryClick(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView subtitle;
    }
}
