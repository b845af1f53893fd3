/*
 * Shows Deezer genres in a grid of covers whose titles take the same height, and reports taps with
 * the position and the genre list. setGenres replaces the list and refreshes. getView reuses rows
 * through a holder kept in the view tag and loads covers through the base-class helper. It then
 * sets both the cover and the title to imageHeight.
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

public class GenreListAdapter extends AdapterListeners {
    private LayoutInflater inflater = null;
    private Fragment fragment = null;
    private List<DeezerEntry> genres;

    public GenreListAdapter(Fragment fragment) {
        this.inflater = LayoutInflater.from(WAApplication.instance);
        this.fragment = fragment;
    }

    public void setGenres(List<DeezerEntry> genres) {
        this.genres = genres;
        notifyDataSetChanged();
    }

    public List<DeezerEntry> getGenres() {
        return genres;
    }

    @Override
    public int getCount() {
        // A null list, as before the first setGenres call, shows no rows.
        return genres == null ? 0 : genres.size();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        GenreViewHolder holder = null;
        if (view == null) {
            view = this.inflater.inflate(R.layout.deezer_genre_item, null);
            holder = new GenreViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.vimg);
            holder.titleText = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (GenreViewHolder) view.getTag();
        }

        DeezerEntry entry = this.genres.get(position);

        holder.titleText.setText(entry.title);
        holder.titleText.setTextColor(ThemeColors.primaryTextColor);
        loadImage(this.fragment, getImageUrl(entry.images), holder.cover);
        // The first two positions get the larger width_20 top padding; other rows reset it to zero
        // because views are recycled.
        if (position == 0 || position == 1) {
            view.setPadding(0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20), 0,
                    0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        // Attached on each bind so a recycled view reports its current position; the listener
        // receives the same genres list the adapter holds.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, genres);
                }
            }
        });
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
        coverParams.height = imageHeight;
        holder.cover.setLayoutParams(coverParams);
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
        // The title gets the cover's height as well, so its box spans the same height as the
        // cover.
        textParams.height = imageHeight;
        holder.titleText.setLayoutParams(textParams);

        return view;
    }

    private class GenreViewHolder {
        ImageView cover;
        TextView titleText;

    }
}
