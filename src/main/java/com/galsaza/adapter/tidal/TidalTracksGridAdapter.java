/*
 * Binds items to grid cells, each with a cover, a title and the artist as subtitle. When maxCount
 * is positive it caps the cell count. Each bind installs a click handler that reports the cell's
 * position.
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
 * Grid of the user's Tidal favourites of one kind (menuKey); maxCount limits the cells, -1 shows
 * all.
 */
public class TidalTracksGridAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private Context context;
    private String menuKey;
    /**
     * Positive values cap the cell count; 0 or a negative value shows every item.
     */
    private int maxCount;
    private List<TiDalTracksBaseItem> items;
    private OnItemClickListener clickListener;

    public TidalTracksGridAdapter(Context context, String menuKey, int maxCount) {
        this.context = context;
        this.menuKey = menuKey;
        this.maxCount = maxCount;
    }

    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        // When maxCount is positive the smaller count wins, so maxCount 6 gives 6 cells for 20
        // items and 4 cells for 4; null items give none.
        return items == null ? 0 : (maxCount > 0 ? Math.min(maxCount, items.size()) : items.size());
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
            // Grid cells use their own layout and ids (vicon, vtitle, vdescription), not the row
            // layout the list adapters share.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_radionet_gridview, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.vicon);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        TextView subtitle = (TextView) convertView.findViewById(R.id.vdescription);
        TiDalTracksBaseItem item = items.get(position);
        title.setText(item.title);
        title.setTextColor(ThemeColors.primaryTextColor);
        subtitle.setText(item.artist);
        subtitle.setTextColor(ThemeColors.secondaryTextColor);
        GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Only the position is passed, so the receiver maps it to an item itself, for
                    // example with getItem.
                    clickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
