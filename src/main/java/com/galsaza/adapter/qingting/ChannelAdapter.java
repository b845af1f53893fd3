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
import com.galsaza.model.qingting.ChannelItem;
import com.galsaza.model.qingting.StationItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the QingTing FM main page: the station groups (list type 0, with their section headers)
 * or the on-demand categories (list type 1). Clicks are handled by the list.
 */
public class ChannelAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelItem> items = new ArrayList<ChannelItem>();
    /**
     * Only with 0 can a StationItem header be highlighted; with 1 every row uses the primary
     * colour.
     */
    private int listType = 0;

    public ChannelAdapter(Context context) {
        this.context = context;
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    public void setItems(List<ChannelItem> items) {
        this.items = items;
    }

    /** 0 for the station tab, 1 for the classify tab. */
    public void setListType(int listType) {
        this.listType = listType;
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
        // Rows are recycled, so the colour and visibility set below are applied on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        // Primary colour first, so a recycled header row does not pass its highlight to a plain
        // row.
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        final ChannelItem item = items.get(position);
        title.setText(item.title);
        // Picture and more button are hidden on every row, and this adapter sets no click
        // handlers.
        cover.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        // A section header is drawn in the highlight colour and does not react to touches.
        boolean header = listType == 0 && item instanceof StationItem && ((StationItem) item).isHeader;
        if (header) {
            title.setTextColor(ThemeColors.highlightTextColor);
        }
        return convertView;
    }
}
