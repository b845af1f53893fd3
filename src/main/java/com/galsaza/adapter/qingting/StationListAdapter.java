/*
 * Binds a list of QingtingItem channels to rows that show a cover and a title, recoloured with the
 * current theme on every bind. The caller passes the list through setItems and the adapter keeps
 * that reference, so the caller must call notifyDataSetChanged after changing it. getView reuses a
 * recycled row when the list offers one and rewrites every view in it, so nothing from an earlier
 * item stays behind. No click handling is attached here.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.galsaza.model.qingting.QingtingItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the on-demand channels of a category; clicks are handled by the list.
 */
public class StationListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so getCount returns 0 before setItems is called; setItems may also store null,
     * which getCount treats as empty.
     */
    private List<QingtingItem> items = new ArrayList<QingtingItem>();

    public StationListAdapter(Context context) {
        this.context = context;
    }

    public List<QingtingItem> getItems() {
        return items;
    }

    public void setItems(List<QingtingItem> items) {
        this.items = items;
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
        // The position doubles as the id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        // Theme colours are applied on every bind, not only when the row is inflated, so a
        // recycled row picks up a theme change made since it was created.
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        final QingtingItem item = items.get(position);
        title.setText(item.title);
        // The "small_thumb" extra takes precedence over albumArtUri; for example, an item without
        // that extra and with albumArtUri "" gets the default cover.
        String imageUrl = item.extras.get("small_thumb") != null ? item.extras.get("small_thumb") : item.albumArtUri;
        if (imageUrl == null || imageUrl.length() == 0) {
            // Setting the default picture here also replaces a cover left behind by the row's
            // previous item.
            cover.setImageResource(R.drawable.global_album_default);
        } else {
            GlideMgtUtil.loadStringRes(context, cover, imageUrl, GlideMgtUtil.defConfig, null);
        }
        // The more button in the shared row layout is hidden for every row in this list.
        more.setVisibility(View.GONE);
        return convertView;
    }
}
