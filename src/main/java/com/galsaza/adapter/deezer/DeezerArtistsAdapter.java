/*
 * Shows Deezer artist entries in a grid of square covers with titles, reusing the album item
 * layout but hiding its subtitle. An optional maxCount caps the number of rows. setEntries swaps
 * the list and refreshes. getView loads each cover with the base-class image helper and sets it to
 * the shared imageHeight.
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

public class DeezerArtistsAdapter extends AdapterListeners {
    private LayoutInflater inflater = null;
    private Fragment fragment = null;
    private List<DeezerEntry> entries;
    /**
     * -1 means no cap. Unlike in the album adapter, 0 is accepted here and hides every row.
     */
    private int maxCount = -1;

    public DeezerArtistsAdapter(Fragment fragment) {
        this.inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    public void setEntries(List<DeezerEntry> dataList) {
        this.entries = dataList;
        notifyDataSetChanged();
    }

    public List<DeezerEntry> getEntries() {
        return entries;
    }

    public void setMaxCount(int maxCount) {
        if (maxCount >= 0) {
            this.maxCount = maxCount;
        }
    }

    @Override
    public int getCount() {
        if (maxCount < 0) {
            return this.entries != null ? this.entries.size() : 0;
        }
        // Without entries this gives 0; otherwise it gives the smaller of the list size and
        // maxCount, so 3 entries with maxCount 5 give 3.
        return this.entries != null ? this.entries.size() > this.maxCount ? this.maxCount : this.entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The base class returns null here and 0 for the id; use getEntries() for the data.
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        ArtistViewHolder holder = null;
        if (view == null) {
            view = this.inflater.inflate(R.layout.deezer_album_item, null);
            holder = new ArtistViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.vimg);
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.subtitleText = (TextView) view.findViewById(R.id.subtitle);
            view.setTag(holder);
        } else {
            holder = (ArtistViewHolder) view.getTag();
        }

        DeezerEntry entry = this.entries.get(position);

        holder.titleText.setText(entry.title);
        holder.titleText.setTextColor(ThemeColors.primaryTextColor);
        // The shared layout's subtitle is hidden on every bind, since artist rows have no second
        // line.
        holder.subtitleText.setVisibility(View.GONE);
        loadImage(this.fragment, getImageUrl(entry.images), holder.cover);

        // Only positions 0 and 1 get top padding; every other row resets it to zero, so a recycled
        // first-row view loses it.
        if (position == 0 || position == 1) {
            view.setPadding(0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_3),
                    0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
        // Cover height equals the column width from the base class, which keeps covers square.
        coverParams.height = this.imageHeight;
        holder.cover.setLayoutParams(coverParams);

        return view;
    }

    @Override
    public void setClickListener(ItemClickListener listener) {
        super.setClickListener(listener);
    }

    private class ArtistViewHolder {
        ImageView cover;
        TextView titleText;
        TextView subtitleText;

    }
}
