/*
 * Binds each MainItem to a CheckBox row that shows its Name and is checked from bOpen. Tapping a
 * row calls the toggle listener with the position and the shared list, then redraws all rows, so
 * whatever the listener changed in the list shows at once.
 */
package com.galsaza.adapter.localmusic;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.galsaza.model.local_music.MainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Check rows of the music sources shown on the main page: each shows its name, checked when the
 * source is on; a tap hands the position and the list to the toggle listener and redraws.
 */
public class LocalMusicEditAdapter extends BaseAdapter {

    public interface OnItemToggleListener {
        void onItemToggle(int position, List<MainItem> items);
    }

    private Context context;
    private List<MainItem> items = new ArrayList<MainItem>();
    private OnItemToggleListener listener;

    public LocalMusicEditAdapter(Context context) {
        this.context = context;
    }

    public List<MainItem> getItems() {
        return items;
    }

    public void setItems(List<MainItem> items) {
        this.items = items;
    }

    public void setOnItemToggleListener(OnItemToggleListener listener) {
        this.listener = listener;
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
        // Any recycled view that is not a CheckBox is replaced by a new one built in code, with no
        // layout file.
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        // 16 dp converted to pixels for this screen; at a density of 2.0 it is 32 px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        box.setPadding(padding, padding, padding, padding);
        MainItem item = items.get(position);
        box.setText(item.Name);
        // The checked state is reset from the item on every draw, so the box's own toggle on a tap
        // lasts only until the redraw the click triggers.
        box.setChecked(item.bOpen);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemToggle(position, items);
                }
                notifyDataSetChanged();
            }
        });
        return box;
    }
}
