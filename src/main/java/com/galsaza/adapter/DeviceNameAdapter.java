/*
 * Lists device names as rows and tracks one selected row. Tapping a row calls selectPosition,
 * which records the position, resets other names to false in the checkedStates map, marks the
 * chosen name true, refreshes the list and reports the choice to the SelectionListener. A row is
 * drawn highlighted only if it matches both the stored position and the name given through
 * setSelectedName. selectPosition does not update that name, so both must be set for the accent
 * background to show.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeviceNameAdapter extends BaseAdapter {

    /**
     * Row names in display order; getView and selectPosition both index into this list.
     */
    Vector<String> items = new Vector<String>();
    List<String> extraItems = new ArrayList<String>();
    Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();

    Context context;

    public DeviceNameAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Starts at row 0 with no name, so no row is highlighted until setSelectedName supplies a
     * non-blank name.
     */
    private int selectedPosition = 0;
    private String selectedName = "";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceNameViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fabriq_devname, null);
            vh = new DeviceNameViewHolder();
            vh.nameText = (TextView) convertView.findViewById(R.id.vname);
            convertView.setTag(vh);
            ViewUtils.applyStyle((ViewGroup) convertView);
        } else {
            vh = (DeviceNameViewHolder) convertView.getTag();
        }

        String name = this.items.get(position);
        vh.nameText.setText(name == null ? "" : name);
        vh.nameText.setTextColor(context.getResources().getColor(R.color.white));
        // highlighted only when both the position and the name match the selection
        if (selectedPosition == position && isSelected(name)) {
            vh.nameText.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            convertView.setBackgroundColor(ThemeColors.accentColor);
        } else {
            vh.nameText.setTextColor(WAApplication.instance.getResources().getColor(R.color.black));
            convertView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.transparent));
        }

        // A new listener is set on every bind, so a recycled view always reports the position it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);
            }
        });

        return convertView;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    private boolean isSelected(String name) {
        // A blank selection name never matches, not even a blank row name.
        return !StringUtils.isBlank(selectedName) && selectedName.equals(name);
    }

    class DeviceNameViewHolder {
        TextView nameText;
    }

    public void setExtraItems(List<String> extraItems) {
        this.extraItems = extraItems;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the view.
     */
    public void setItems(Vector<String> items) {
        this.items = items;
    }

    public void setCheckedStates(Map<String, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public void selectPosition(int pos) {
        selectedPosition = pos;
        // Resets names by index up to the smaller of the map size and the item count: with 3 items
        // and a 2-entry map, only items 0 and 1 are set to false.
        for (int i = 0; i < checkedStates.size(); i++) {
            if (i < items.size()) {
                checkedStates.put(items.get(i), false);
            }
        }
        // An out-of-range position still updates selectedPosition, but it changes no map entry,
        // refreshes nothing and does not notify the listener.
        if (pos < items.size()) {
            String selectedName = items.get(pos);
            checkedStates.put(selectedName, true);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onItemSelected(pos, selectedName);
            }
        }
    }

    SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public static interface SelectionListener {
        public void onItemSelected(int pos, String name);
    }

}
