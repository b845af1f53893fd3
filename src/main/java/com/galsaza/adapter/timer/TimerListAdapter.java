/*
 * Feeds a list of plain text choices into a list view and builds each row in code as a
 * single-choice CheckedTextView instead of inflating a layout. setData swaps the list and
 * refreshes the view. setSelectedIndex only records which position gets the check mark, and the
 * mark is applied the next time rows are bound.
 */
package com.galsaza.adapter.timer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/** The sleep timer's choices, one row each, with a tick on the chosen one. */
public class TimerListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Never null, because setData replaces null with an empty list, so getCount and getView need
     * no null check.
     */
    private List<String> data = new ArrayList<String>();
    private int selectedIndex = -1;

    public TimerListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }

    /** The row with the tick; -1 for none. */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a CheckedTextView; any other view is dropped and
        // a new row is built.
        CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView : createRow();
        row.setText(data.get(position));
        // Every row is set either checked or unchecked, so a recycled row loses a stale tick; with
        // -1, no position matches.
        row.setChecked(position == selectedIndex);
        return row;
    }

    private CheckedTextView createRow() {
        CheckedTextView row = new CheckedTextView(context);
        // 16 dp is converted to pixels for the current screen, for example 32 px on a display
        // whose density scale is 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TypedValue checkMark = new TypedValue();
        // The check mark is resolved from the theme's single-choice indicator attribute, so it
        // follows the active theme.
        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, checkMark, true);
        row.setCheckMarkDrawable(checkMark.resourceId);
        return row;
    }
}
