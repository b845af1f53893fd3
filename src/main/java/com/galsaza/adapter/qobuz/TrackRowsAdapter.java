/*
 * Template for track lists. getView turns each item into a Row through the subclass's row method,
 * fills a recycled or new row from it, and routes taps back through onRowClick, onMoreClick and
 * onRowLongClick. Subclasses fill the protected items field directly. getCount treats null as
 * empty, while getItem and getView index the list. A ViewHolder stored as the row's tag spares
 * repeated findViewById calls, which assumes every recycled view handed in was inflated here.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Track rows on the item_qobuz_search_tracks layout: cover, title, artist, an availability label
 * (unavailable or extract only), the hi-res label, the genre and a "more" button. A subclass says
 * what a row of its item type shows.
 */
abstract class TrackRowsAdapter extends BaseItemAdapter {

    /** What one track row shows. */
    static class Row {
        String title;
        String artist;
        String genre;
        String image;
        /**
         * Both flags default to true, so a subclass that leaves them unset draws the row as
         * available with no label.
         */
        boolean displayable = true;
        boolean streamable = true;
        boolean hires;
    }

    protected final Context context;
    protected final Fragment fragment;
    protected List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

    TrackRowsAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Called once per bind with the item at that position, and the result is not kept. Its fields
     * are read directly, so it must not return null.
     */
    abstract Row row(QobuzBaseItem item);

    /** A tap on the row. */
    abstract void onRowClick(int position);

    /** A tap on the "more" button; rows without a listener hide it. */
    abstract boolean hasMore();

    abstract void onMoreClick(int position);

    /** A long press on the row; false when nothing handles it. */
    boolean onRowLongClick(int position) {
        return false;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_tracks, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.artist = (TextView) convertView.findViewById(R.id.vtxt2);
            holder.availability = (TextView) convertView.findViewById(R.id.vtxt3);
            holder.hires = (TextView) convertView.findViewById(R.id.vtxt4);
            holder.genre = (TextView) convertView.findViewById(R.id.vtxt5);
            holder.more = (ImageView) convertView.findViewById(R.id.vmore);
            convertView.setTag(holder);
        } else {
            // Reuse relies on the tag holding a ViewHolder, which is true only for views this
            // adapter inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Row row = row(items.get(position));
        holder.title.setText(row.title);
        holder.artist.setText(row.artist);
        // Unavailable takes precedence over extract-only, so a track that is neither displayable
        // nor streamable shows only the unavailable label.
        if (!row.displayable) {
            holder.availability.setVisibility(View.VISIBLE);
            holder.availability.setText(SkinHelper.lookupString("qobuz_unavailale"));
        } else if (!row.streamable) {
            holder.availability.setVisibility(View.VISIBLE);
            holder.availability.setText(SkinHelper.lookupString("qobuz_extract"));
        } else {
            // Every branch sets both visibility and text, because a recycled row may still carry
            // the label of the track it showed before.
            holder.availability.setVisibility(View.GONE);
            holder.availability.setText("");
        }
        if (row.hires) {
            holder.hires.setVisibility(View.VISIBLE);
            holder.hires.setText(SkinHelper.lookupString("HI-RES").toUpperCase());
        } else {
            // Cleared for the same reason, so a non-hi-res track never shows a label left over
            // from an earlier one.
            holder.hires.setVisibility(View.GONE);
            holder.hires.setText("");
        }
        // A null genre becomes empty text, which also clears a genre left in a recycled row.
        holder.genre.setText(row.genre == null ? "" : row.genre);
        if (row.image != null) {
            holder.icon.setVisibility(View.VISIBLE);
            loadImage(fragment, holder.icon, row.image);
        } else {
            // Without an image the cover is hidden and loadImage is skipped, which lets a subclass
            // pass a null fragment.
            holder.icon.setVisibility(View.GONE);
        }

        // hasMore is asked on every bind, so a change in its answer shows as rows are rebound.
        holder.more.setVisibility(hasMore() ? View.VISIBLE : View.GONE);
        // All three listeners are replaced on each bind so the captured position matches the item
        // now in the row. The row click, the more click and the long press each call the subclass
        // hook with that position.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick(position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(position);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The subclass's answer goes back to Android: true consumes the long press, and
                // false lets normal handling continue.
                return onRowLongClick(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView artist;
        TextView availability;
        TextView hires;
        TextView genre;
        ImageView more;
    }
}
