/*
 * Holds a tag list and a highlight index that are both final after construction, so changing
 * either means building a new adapter. getView reuses or inflates a rhapsody_tag_item cell and
 * colors it by comparing its position with featureIndex. It attaches a click handler only when a
 * listener has been set.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.pure.discovr.R;

import config.ThemeColors;

import java.util.List;

/**
 * Grid of genre tags by name. The tag at featureIndex (-1 for none) is drawn in the accent color;
 * a tap hands the position and the tags to the listener.
 */
public class AlbumGridAdapter extends BaseAdapter {

    /** A tap on a tag. */
    public interface ItemClickListener {
        void onItemClick(int position, List<RhapsodyGenre> tags);
    }

    private final List<RhapsodyGenre> tags;
    private final int featureIndex;
    private ItemClickListener listener;

    public AlbumGridAdapter(List<RhapsodyGenre> tags, int featureIndex) {
        this.tags = tags;
        this.featureIndex = featureIndex;
    }

    /**
     * Only cells bound after this call get a click handler; cells already on screen get one when
     * they are rebound.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rhapsody_tag_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.featured_tag);
        name.setText(tags.get(position).name);
        // Example: a featureIndex of 2 colors the third tag. A featureIndex of -1 matches no
        // position, so every tag uses the text color.
        name.setTextColor(position == featureIndex ? ThemeColors.accentColor : ThemeColors.textColor);
        if (listener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, tags);
                }
            });
        }
        return convertView;
    }
}
