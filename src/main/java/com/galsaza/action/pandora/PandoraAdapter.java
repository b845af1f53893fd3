/*
 * Backs a list view with one row per station. setItems swaps in the list, and getCount, getItem
 * and getView read it by position. Each row's more button reports its position, together with the
 * whole current list, to the optional listener.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Pandora stations of the speaker: picture and name; the row's button hands the
 * position and the list to the select listener (to preset the station).
 */
public class PandoraAdapter extends BaseAdapter {

    public interface ItemSelectListener {
        void onItemSelected(int position, List<SourceItemBase> items);
    }

    private Context context;
    /**
     * Never null: it starts empty and setItems turns null into a new empty list, so getCount never
     * meets a null list.
     */
    private List<SourceItemBase> items = new ArrayList<SourceItemBase>();
    private ItemSelectListener listener;

    public PandoraAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the same list object the rows are drawn from, not a copy.
     */
    public List<SourceItemBase> getItems() {
        return items;
    }

    /**
     * Only stores the reference; no refresh of the view is requested here.
     */
    public void setItems(List<SourceItemBase> items) {
        this.items = items == null ? new ArrayList<SourceItemBase>() : items;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot rather than a station once
        // setItems changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a missing row is inflated, with a null parent,
        // so the root's layout params from the XML are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        SourceItemBase item = items.get(position);
        title.setText(item.Name);
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        GlideMgtUtil.loadStringRes(context, cover, item.PicUrl, GlideMgtUtil.defConfig, null);
        // A new click listener is set on every bind, replacing the recycled row's one, so a click
        // reports this call's position; the listener field is read only at click time, so a
        // listener set later still receives clicks.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(position, items);
                }
            }
        });
        return convertView;
    }
}
