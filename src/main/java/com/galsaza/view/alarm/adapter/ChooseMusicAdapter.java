/*
 * Feeds the alarm music chooser list with one text row per source, showing the source's title. The
 * list passed to the constructor is kept and read directly, so later changes to it appear once the
 * list is redrawn, and it must not be null because getCount calls size on it.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.view.alarm.bean.AlarmSourceItem;

import java.util.ArrayList;

/**
 * Rows of the alarm music chooser: one per source.
 */
public class ChooseMusicAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AlarmSourceItem> sources;

    public ChooseMusicAdapter(Context context, ArrayList<AlarmSourceItem> sources) {
        this.context = context;
        this.sources = sources;
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    @Override
    public Object getItem(int position) {
        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when it is a TextView; otherwise a new TextView is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(sources.get(position).getTitle());
        return row;
    }
}
