/*
 * Shows each QingtingItem of a station as a row titled by the item, with one picture and one
 * spoken description shared by all rows, taken from setImageUrl and setAlbumName. The row itself
 * reports a selection to the select listener, and the more button sends a play request to the play
 * listener. Both get the position and the list held here, which is the caller's own instance.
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
 * Rows of the programs of a station found by search; a click selects the item, the more button
 * plays from it.
 */
public class AlbumResultAdapter extends BaseAdapter {

    public interface ItemSelectListener {
        void onItemSelected(int index, List<QingtingItem> items);
    }

    public interface PlayClickListener {
        void onPlayClick(int index, List<QingtingItem> items);
    }

    private Context context;
    private List<QingtingItem> items = new ArrayList<QingtingItem>();
    /**
     * Starts empty, so until setImageUrl is called with a non-empty value each row shows the
     * default drawable.
     */
    private String thumbUrl = "";
    /**
     * Starts empty; it becomes the cover's content description on every row.
     */
    private String albumName = "";
    private ItemSelectListener selectListener;
    private PlayClickListener playListener;

    public AlbumResultAdapter(Context context) {
        this.context = context;
    }

    public List<QingtingItem> getItems() {
        return items;
    }

    public void setItems(List<QingtingItem> items) {
        this.items = items;
    }

    /** The station's picture, shown on every row. */
    public void setImageUrl(String imageUrl) {
        this.thumbUrl = imageUrl;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.selectListener = listener;
    }

    public void setPlayClickListener(PlayClickListener listener) {
        this.playListener = listener;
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
        // Rows are recycled, so the text, colours, image, visibility and both click handlers are
        // assigned again on each call.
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
        cover.setContentDescription(albumName);
        String imageUrl = thumbUrl;
        // Null and empty are treated alike; any other string goes to GlideMgtUtil.loadStringRes
        // with the default config.
        if (imageUrl == null || imageUrl.length() == 0) {
            cover.setImageResource(R.drawable.global_album_default);
        } else {
            GlideMgtUtil.loadStringRes(context, cover, imageUrl, GlideMgtUtil.defConfig, null);
        }
        // Reset to visible each time so that a recycled row never keeps a hidden button.
        more.setVisibility(View.VISIBLE);
        // The listener fields and items are read when the click happens. A listener set after the
        // rows were drawn still receives it, and a list replaced in between is passed with the old
        // position.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onPlayClick(position, items);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onItemSelected(position, items);
                }
            }
        });
        return convertView;
    }
}
