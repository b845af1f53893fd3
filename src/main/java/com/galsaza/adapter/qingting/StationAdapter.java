/*
 * Draws each QingtingItem of a station group as a row with its title and its own picture,
 * preferring the item's small_thumb extra over its album art URI. The more button is hidden in
 * alarm mode and otherwise reports action 0 with the row's item to the action listener. The row
 * itself gets no click handler here.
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
 * Rows of the live stations of a group; a click on a row is handled by the list, the more button
 * (hidden in alarm mode) asks to save the station as a preset.
 */
public class StationAdapter extends BaseAdapter {

    /** Told of the action asked on a row's item; 0 is the more button. */
    public interface OnItemActionListener {
        void onItemAction(int action, QingtingItem item);
    }

    private Context context;
    private List<QingtingItem> items = new ArrayList<QingtingItem>();
    /**
     * Read only while drawing, so a change shows only after the rows are drawn again.
     */
    private boolean alarmMode = false;
    private OnItemActionListener actionListener;

    public StationAdapter(Context context) {
        this.context = context;
    }

    public List<QingtingItem> getItems() {
        return items;
    }

    public void setItems(List<QingtingItem> items) {
        this.items = items;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        final QingtingItem item = items.get(position);
        title.setText(item.title);
        // A small_thumb extra wins when present. For example, extras with no small_thumb key fall
        // back to albumArtUri, and if that is null or empty too, the default drawable is used.
        // extras must be non-null for this lookup.
        String imageUrl = item.extras.get("small_thumb") != null ? item.extras.get("small_thumb") : item.albumArtUri;
        if (imageUrl == null || imageUrl.length() == 0) {
            cover.setImageResource(R.drawable.global_album_default);
        } else {
            GlideMgtUtil.loadStringRes(context, cover, imageUrl, GlideMgtUtil.defConfig, null);
        }
        // Visibility is set in both modes because a reused row may carry the other mode's state.
        more.setVisibility(alarmMode ? View.GONE : View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // This passes the item captured at draw time rather than a position and a
                    // list, so a later setItems does not change which item is reported.
                    actionListener.onItemAction(0, item);
                }
            }
        });
        return convertView;
    }
}
