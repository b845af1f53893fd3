/*
 * Base for single-text menus. The subclass supplies the titles list and, optionally, the selected
 * title. Each bind inflates or reuses a menu row, sets its text, and colors it by comparing the
 * text with the selected title.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pure.discovr.R;

import config.ThemeColors;

import java.util.List;

/**
 * Menu rows of one text each, on the rhapsody_menu_item1 layout; the selected title is drawn in
 * the accent color.
 */
abstract class TextRowAdapter extends BaseAdapter {

    abstract List<String> titles();

    /** The title drawn as selected, or null. */
    String selectedTitle() {
        return null;
    }

    @Override
    public int getCount() {
        List<String> titles = titles();
        // A null list counts as zero rows.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rhapsody_menu_item1, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        String title = titles().get(position);
        name.setText(title);
        // A color is set in both branches, so a reused row loses a previous accent. A null title
        // is never accented, and with no selected title no row is.
        name.setTextColor(title != null && title.equals(selectedTitle()) ? ThemeColors.accentColor : ThemeColors.textColor);
        return convertView;
    }
}
