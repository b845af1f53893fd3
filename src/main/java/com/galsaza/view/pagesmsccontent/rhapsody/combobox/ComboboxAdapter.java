/*
 * Supplies rows for a one-column list of strings. Each row is a text view inflated from a layout.
 * The row whose position equals the selected index gets a drawable background and white text, and
 * every other row gets a white background and black text. Callers push the list and the selected
 * index through the two setters, and each setter asks attached views to redraw.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.combobox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;

import java.util.List;

public class ComboboxAdapter extends BaseAdapter
{

    private List<String> items = null;
    private LayoutInflater inflater = null;
    /**
     * -1 highlights no row, since row positions start at 0.
     */
    private int selectedIndex = -1;

    public ComboboxAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list set, zero rows are reported, so a list view asks for no rows until setItems
        // supplies a list.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position; getView reads row text
        // straight from the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView txt = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.combobox_item, null);
            txt = (TextView) convertView.findViewById(R.id.id_txt);
            // The text view is kept as the row's tag, so a recycled row skips the findViewById
            // lookup.
            convertView.setTag(txt);
        } else {
            txt = (TextView) convertView.getTag();
        }
        txt.setText(items.get(position));

        // Both branches set background and text colour, so a recycled row that was highlighted is
        // reset when it shows another position.
        if (selectedIndex == position) {
            txt.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
            txt.setTextColor(Color.WHITE);
        } else {
            txt.setBackgroundDrawable(new ColorDrawable(WAApplication.instance.getResources().getColor(R.color.white)));
            txt.setTextColor(Color.BLACK);
        }
        return convertView;
    }
}
