/*
 * Builds each row in code as a single TextView rather than from a layout. setItems turns null into
 * an empty list, so getCount and getView always have a list to read. Each bind sets the text,
 * background and trailing icon from the item, and re-attaches a click handler that reports only
 * the position to the one listener.
 */
package com.galsaza.adapter.easylink;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.easylink.SpeakerSelectModeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker models to pick from when adding a speaker: one row per model with its name, its
 * icon at the end and its background colour; a tap reports the row.
 */
public class SpeakerSelectAdapter extends BaseAdapter {

    /** Told the row tapped. */
    public interface OnItemClickListener {
        /**
         * Only the row index is passed; the receiver must map it back to its own copy of the
         * items.
         */
        void onItemClick(int position);
    }

    private final Context context;
    private List<SpeakerSelectModeItem> items = new ArrayList<SpeakerSelectModeItem>();
    private OnItemClickListener listener;

    public SpeakerSelectAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SpeakerSelectModeItem> items) {
        // Stores the caller's list itself, so later changes to that list show up only after
        // another notify.
        this.items = items == null ? new ArrayList<SpeakerSelectModeItem>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A convertView is reused only when it is a TextView; otherwise a fresh row is built.
        TextView row = convertView instanceof TextView ? (TextView) convertView : createRow();
        SpeakerSelectModeItem item = items.get(position);
        row.setText(item.strContext);
        row.setBackgroundColor(item.color_bg);
        // The icon goes on the right-hand side; an id_icon of 0 shows no drawable.
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.id_icon, 0);
        // A fresh handler is set on each bind so a recycled row reports its current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return row;
    }

    private TextView createRow() {
        TextView row = new TextView(context);
        // Converts 16 dp to pixels for the current screen; at density 2.0 this gives 32 px,
        // applied on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Opaque white text, drawn over each item's own background colour.
        row.setTextColor(0xFFFFFFFF);
        return row;
    }
}
