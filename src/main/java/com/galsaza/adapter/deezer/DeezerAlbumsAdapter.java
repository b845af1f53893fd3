/*
 * Shows Deezer album entries in a grid of square covers, each with the title and artist name
 * below, optionally capped at a maximum count. setEntries replaces the list and refreshes. getView
 * reuses rows through a holder kept in the view tag and loads the cover through the base-class
 * helper. It then sets the cover to the shared imageHeight.
 */
package com.galsaza.adapter.deezer;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;

import config.ThemeColors;

import java.util.List;

public class DeezerAlbumsAdapter extends AdapterListeners {
    private LayoutInflater inflater = null;
    private Fragment fragment = null;
    private List<DeezerEntry> entries;
    /**
     * -1 means no cap. setMaxCount accepts only positive values, so a cap can be set but not
     * removed again.
     */
    private int maxCount = -1;

    public DeezerAlbumsAdapter(Fragment fragment) {
        inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    public void setEntries(List<DeezerEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    public List<DeezerEntry> getEntries() {
        return entries;
    }

    public void setMaxCount(int maxCount) {
        if (maxCount > 0) {
            this.maxCount = maxCount;
        }
    }

    @Override
    public int getCount() {
        if (maxCount < 0) {
            if (entries != null)
                return entries.size();
        } else {
            if (entries != null) {
                // Shows at most maxCount rows: with 10 entries and maxCount 6 the grid shows 6,
                // and with 4 entries it shows 4.
                return entries.size() > maxCount ? maxCount : entries.size();
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // The base class returns null here and 0 for the id, so items must be read from
        // getEntries().
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        AlbumViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.deezer_album_item, null);
            holder = new AlbumViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.vimg);
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.subtitleText = (TextView) view.findViewById(R.id.subtitle);

            view.setTag(holder);
        } else {
            holder = (AlbumViewHolder) view.getTag();
        }

        final DeezerEntry entry = entries.get(position);
        // An entry without an artist gets an empty subtitle instead of failing.
        String subtitle = entry.artist != null ? entry.artist.name : "";

        holder.titleText.setText(entry.title);
        holder.titleText.setTextColor(ThemeColors.primaryTextColor);
        holder.subtitleText.setText(subtitle);
        holder.subtitleText.setTextColor(ThemeColors.secondaryTextColor);
        loadImage(fragment, getImageUrl(entry.images), holder.cover);

        // Positions 0 and 1 get width_3 top padding, matching the two columns the base class sizes
        // covers for. Other rows reset the padding because a recycled view may still carry it.
        if (position == 0 || position == 1) {
            view.setPadding(0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_3), 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
        // Setting the height to the column width keeps each cover square whatever the image size.
        coverParams.height = imageHeight;
        holder.cover.setLayoutParams(coverParams);

        return view;
    }

    @Override
    public void setClickListener(ItemClickListener listener) {
        super.setClickListener(listener);
    }

    private class AlbumViewHolder {
        ImageView cover;
        TextView titleText;
        TextView subtitleText;

    }
}
