/*
 * Shows the feature entries of only the first section in the given list as grid cells. Each entry
 * yields a name and image from one of two entry types, and any other type gets an empty name and
 * no image address. A tap passes the position and the first section's track type to the listener.
 * Setting the list does not redraw, so callers must call notifyDataSetChanged afterwards.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.List;

/**
 * Grid of Tidal genres or featured playlists: the entries (TiDalMainBaseItem) of the first
 * section. The click gives the entry's position and the section's kind (mTrackType).
 */
public class GenreListAdapter extends BaseAdapter {

    public interface GenreItemClickListener {
        /**
         * src is the section's mTrackType as captured when the cell was bound.
         */
        void onItemClick(int position, String src);
    }

    private Context context;
    private List<TidalWhatsNewMainItem> items;
    private GenreItemClickListener clickListener;

    public GenreListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TidalWhatsNewMainItem> items) {
        // Stores the reference without a redraw; the same holds for setData.
        this.items = items;
    }

    public List<TidalWhatsNewMainItem> getItems() {
        return items;
    }

    public void setData(List<TidalWhatsNewMainItem> items) {
        setItems(items);
    }

    public List<TidalWhatsNewMainItem> getData() {
        return items;
    }

    public void setOnItemClickListener(GenreItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null or empty list gives no section, and getCount then reports zero.
     */
    private TidalWhatsNewMainItem section() {
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    @Override
    public int getCount() {
        TidalWhatsNewMainItem section = section();
        // Counts only the first section's features. For example, sections of 8 and 5 entries give
        // 8 cells.
        return section == null ? 0 : section.mFeatureList.size();
    }

    @Override
    public Object getItem(int position) {
        return section().mFeatureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_radionet_gridview, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.vicon);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        TextView subtitle = (TextView) convertView.findViewById(R.id.vdescription);
        // The section is read again on each bind and captured for the click, so a tap reports the
        // track type of the section present at bind time.
        final TidalWhatsNewMainItem section = section();
        Object entry = section.mFeatureList.get(position);
        String name = "";
        String image = null;
        // Entries are untyped objects. A main item gives name and imgUrl, and an album info gives
        // title and albumArtURI.
        if (entry instanceof TiDalMainBaseItem) {
            name = ((TiDalMainBaseItem) entry).name;
            image = ((TiDalMainBaseItem) entry).imgUrl;
        } else if (entry instanceof com.galsaza.model.AlbumInfo) {
            name = ((com.galsaza.model.AlbumInfo) entry).title;
            image = ((com.galsaza.model.AlbumInfo) entry).albumArtURI;
        }
        title.setText(name);
        title.setTextColor(ThemeColors.primaryTextColor);
        // The second line is hidden in every cell of this grid.
        subtitle.setVisibility(View.GONE);
        // For an entry of neither type, image is still null when it is passed to the loader.
        GlideMgtUtil.loadStringRes(context, cover, image, GlideMgtUtil.defConfig, null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, section.mTrackType);
                }
            }
        });
        return convertView;
    }
}
