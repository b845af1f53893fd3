/*
 * Feeds the repeat chooser list with one row per RateItem. The name takes all spare width, and a
 * check icon sits at the end, visible only when checked is 1. setRates replaces the list without a
 * redraw, so the caller has to notify the adapter for the rows to change.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.view.alarm.bean.RateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the repeat chooser: the day's name with a check mark when it is picked.
 */
public class RateAdapter extends BaseAdapter {

    private final Context context;
    private List<RateItem> rates = new ArrayList<RateItem>();

    public RateAdapter(Context context) {
        this.context = context;
    }

    public void setRates(List<RateItem> rates) {
        // A null list is allowed here; getCount then reports 0 rows.
        this.rates = rates;
    }

    @Override
    public int getCount() {
        return rates == null ? 0 : rates.size();
    }

    @Override
    public Object getItem(int position) {
        return rates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        RateItem item = rates.get(position);
        TextView name = new TextView(context);
        name.setText(item.name);
        // A zero width with weight 1 lets the name fill the row and pushes the icon to the far
        // end.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView check = new ImageView(context);
        check.setImageResource(R.drawable.icon_check);
        // Any value other than 1 hides the icon. INVISIBLE keeps the icon's space, so every name
        // lines up the same way.
        check.setVisibility(item.checked == 1 ? View.VISIBLE : View.INVISIBLE);
        row.addView(check);
        return row;
    }
}
