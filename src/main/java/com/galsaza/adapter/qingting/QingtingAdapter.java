/*
 * Draws each QingtingItem of one channel as a row with the item's title. The cover and its
 * description belong to the channel, taken from setThumbUrl and setTitle, and are the same on
 * every row. Tapping a row goes to the click listener and tapping the more button to the action
 * listener, both with the position and the adapter's list, which is the one passed to setItems.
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
 * Rows of the programs of an on-demand channel; a click opens the item, the more button plays from it.
 */
public class QingtingAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int index, List<QingtingItem> items);
    }

    public interface OnItemActionListener {
        void onItemAction(int index, List<QingtingItem> items);
    }

    private Context context;
    private List<QingtingItem> items = new ArrayList<QingtingItem>();
    /**
     * Empty by default, which makes each row use the default drawable; a non-empty value is loaded
     * for every row.
     */
    private String thumbUrl = "";
    /**
     * Used only as the cover's content description, not as any row's text.
     */
    private String channelTitle = "";
    private OnItemClickListener clickListener;
    private OnItemActionListener actionListener;

    public QingtingAdapter(Context context) {
        this.context = context;
    }

    public List<QingtingItem> getItems() {
        return items;
    }

    public void setItems(List<QingtingItem> items) {
        this.items = items;
    }

    /** The channel's thumbnail, shown on every row. */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /** The channel's title. */
    public void setTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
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
        // The position serves as the id, so ids are not tied to items and shift when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every property that differs by row is assigned
        // again below.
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
        // The picture is the channel's own, so it is described by the channel's name.
        cover.setContentDescription(channelTitle);
        String imageUrl = thumbUrl;
        if (imageUrl == null || imageUrl.length() == 0) {
            cover.setImageResource(R.drawable.global_album_default);
        } else {
            GlideMgtUtil.loadStringRes(context, cover, imageUrl, GlideMgtUtil.defConfig, null);
        }
        // Made visible on each call, since nothing else resets it on a reused row.
        more.setVisibility(View.VISIBLE);
        // Both handlers capture the position but read the listener and the items field at click
        // time; replacing the list without redrawing pairs the old position with the new list.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemAction(position, items);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, items);
                }
            }
        });
        return convertView;
    }
}
