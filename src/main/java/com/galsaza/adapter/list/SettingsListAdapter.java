/*
 * Builds each settings row in code as a horizontal LinearLayout with a title view and a value
 * view. A recycled row is reused only when it is a LinearLayout, and it must keep that child
 * order. getItemViewType splits the rows by whether they have a title. Only the row whose title
 * matches the localized custom radio label shows the customRadio text; every other row's value is
 * cleared. setCustomRadio does not refresh the view, so the caller must call notifyDataSetChanged
 * for a new value to show.
 */
package com.galsaza.adapter.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;

import config.colors.ColorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the radio account settings page: each row shows its title; the custom radio row
 * also shows whether custom radio is on. A row without a title is a separator (view type 0)
 * that does nothing when tapped; the others are type 1.
 */
public class SettingsListAdapter extends BaseAdapter {

    private final Context context;
    private List<IHeartRadioMenuItem> items = new ArrayList<IHeartRadioMenuItem>();
    /**
     * Never null: the setter turns null into "".
     */
    private String customRadio = "";

    public SettingsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes an empty one, so the count and lookups always have a list.
     */
    public void setItems(List<IHeartRadioMenuItem> items) {
        this.items = items == null ? new ArrayList<IHeartRadioMenuItem>() : items;
        notifyDataSetChanged();
    }

    /** The text shown on the custom radio row, as "On" or "Off". */
    public void setCustomRadio(String customRadio) {
        this.customRadio = customRadio == null ? "" : customRadio;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty covers both a null title and "", either of which gives type 0.
        return TextUtils.isEmpty(items.get(position).title) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Child 0 is the title and child 1 the value; the reads below rely on that order.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(context);
            title.setTextColor(ColorConfig.white100);
            // A width of 0 with weight 1 lets the title take the remaining width, which pushes the
            // value to the right edge.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            TextView value = new TextView(context);
            value.setTextColor(ColorConfig.white40);
            row.addView(value, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        IHeartRadioMenuItem item = items.get(position);
        ((TextView) row.getChildAt(0)).setText(item.title);
        // The localized label is looked up on each bind; a row counts as the custom radio row only
        // on an exact match.
        String customRadioTitle = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Custom_Radio");
        boolean customRadioRow = item.title != null && item.title.equals(customRadioTitle);
        ((TextView) row.getChildAt(1)).setText(customRadioRow ? customRadio : "");
        return row;
    }
}
