/*
 * Binds a mixed list of directory and station items to rows and tells them apart by runtime type.
 * A directory shows its Title with the more icon hidden; a station shows its StationName with the
 * icon visible. A click on any row goes to the click listener with the position and the item. A
 * long click reaches the long-click listener only for stations. Every row is repainted with the
 * theme's text and background colours on each bind.
 */
package com.galsaza.adapter.vtuner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a vTuner list: a directory shows its title, a station its name. A click opens or plays,
 * a long click saves the station as a preset.
 */
public class VTunerItemAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, VTunerBaseItem item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, VTunerBaseItem item);
    }

    private Context context;
    /**
     * Never null, because setItems turns null into an empty list. setItems only swaps the
     * reference; the list view shows the change once notifyDataSetChanged is called.
     */
    private List<VTunerBaseItem> items = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public VTunerItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<VTunerBaseItem> items) {
        this.items = items == null ? new ArrayList<VTunerBaseItem>() : items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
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
        // The id is the row position, not a value taken from the item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        // Declared final so the click and long-click listeners below capture this exact item.
        final VTunerBaseItem item = items.get(position);
        if (item instanceof VTunerDirItem) {
            title.setText(((VTunerDirItem) item).Title);
            more.setVisibility(View.GONE);
        } else if (item instanceof VTunerStationItem) {
            title.setText(((VTunerStationItem) item).StationName);
            more.setVisibility(View.VISIBLE);
        }
        // Colours are reapplied on every bind so a recycled row picks up the current ThemeColors
        // values.
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        // A fresh listener on each bind ties the click to the row's present position and item
        // after recycling; with no listener set, the click is ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, item);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only stations with a listener set consume the long press by returning true. For
                // directories, or when no listener is set, false is returned and the event stays
                // unhandled.
                if (longClickListener != null && item instanceof VTunerStationItem) {
                    longClickListener.onItemLongClick(position, item);
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }
}
