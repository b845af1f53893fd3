/*
 * Base for the package's list rows. getView inflates or reuses a row, keeps its views in a tag
 * holder, and asks the subclass hooks title, subtitle and imageUrl what to show for the item at
 * that position. showMore decides whether the more button appears, and onMore receives its taps;
 * by default the button is hidden and a tap does nothing. Subclasses fill items through setList or
 * by direct assignment, and getCount treats null as empty.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.List;

/**
 * The list rows of the rhapsody pages (cover, title, second line, "more" button), on the
 * item_tunein_mystation layout. A subclass names what each row shows.
 */
abstract class RowAdapter<T> extends BaseAdapter {

    /**
     * Subclasses read this in click handlers; it may be null until a list is given.
     */
    protected List<T> items;

    abstract String title(T item);

    abstract String subtitle(T item);

    /** Cover address, or null for a row without cover. */
    abstract String imageUrl(T item);

    /** Whether the row shows the "more" button. */
    boolean showMore() {
        return false;
    }

    /** A tap on the "more" button of a row. */
    void onMore(int position) {
    }

    /**
     * Stores the reference and redraws. Later changes made to the same list object appear only
     * after another change notice.
     */
    void setList(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // The holder is created once per inflated row and stored as its tag, so reused rows skip
        // the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tunein_mystation, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.bar_cover);
            holder.title = (TextView) convertView.findViewById(R.id.bar_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.vdescription);
            holder.more = (ImageView) convertView.findViewById(R.id.vmore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T item = items.get(position);
        holder.title.setText(title(item));
        holder.title.setTextColor(ThemeColors.primaryTextColor);
        String subtitle = subtitle(item);
        // Null or empty hides the second line. The text is still set, so a hidden line never keeps
        // an older item's text.
        holder.subtitle.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        holder.subtitle.setText(subtitle);
        holder.subtitle.setTextColor(ThemeColors.secondaryTextColor);
        String url = imageUrl(item);
        // Only null hides the cover; any other value is passed to the image loader.
        if (url == null) {
            holder.cover.setVisibility(View.GONE);
        } else {
            holder.cover.setVisibility(View.VISIBLE);
            GlideMgtUtil.loadStringRes(parent.getContext(), holder.cover, url, GlideMgtUtil.defConfig, null);
        }
        // Set on every bind, because a reused row may have shown the button for another subclass
        // state.
        holder.more.setVisibility(showMore() ? View.VISIBLE : View.GONE);
        // The handler captures this bind's position and is replaced each time the row is bound, so
        // a reused row reports its current position.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMore(position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView subtitle;
        ImageView more;
    }
}
