package com.galsaza.adapter.services;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsaza.model.local_music.LocalMusicPage;
import com.galsaza.model.local_music.MainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The music services page: for each page a title row, then a row per service. On a page that
 * allows several choices each service row has a switch, and a tap reports a toggle with the
 * page's list (the listener flips the service); on other pages a tap reports the row chosen.
 */
public class MainItemAdapter extends BaseAdapter {

    /** Told of a row chosen, or of a service switched, by its index on its page. */
    public interface AdapterItemListener {
        void onItemSelected(int position);

        void onItemToggled(int position, List<MainItem> newItems);
    }

    /** A row: a page's title (item null) or one of its services. */
    private static class Row {
        final LocalMusicPage page;
        final int index;
        final MainItem item;

        Row(LocalMusicPage page, int index, MainItem item) {
            this.page = page;
            this.index = index;
            this.item = item;
        }
    }

    private final Context context;
    private final List<Row> rows = new ArrayList<Row>();
    private AdapterItemListener listener;

    public MainItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Flattens the pages. Each page gives one title row (index -1, item null), followed by its
     * services at indexes from 0. Two pages of 2 and 3 services give 7 rows.
     */
    public void setItems(List<LocalMusicPage> pages) {
        rows.clear();
        if (pages != null) {
            for (LocalMusicPage page : pages) {
                rows.add(new Row(page, -1, null));
                for (int i = 0; i < page.items.size(); i++) {
                    rows.add(new Row(page, i, page.items.get(i)));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(AdapterItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a title row.
        return rows.get(position).item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, so the list recycles a TextView only as a title row and a CheckBox only as a
        // service row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a title row and 1 a service row, matching the two view classes that getView
        // builds.
        return rows.get(position).item == null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Row row = rows.get(position);
        // 16dp converted to pixels, so 32 px at density 2.0. Title rows get half of it below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        if (row.item == null) {
            TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            title.setPadding(padding, padding, padding, padding / 2);
            title.setText(row.page.folderPath);
            return title;
        }
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        box.setPadding(padding, padding, padding, padding);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setText(row.item.Name);
        // Only pages that allow several choices draw the check mark. Elsewhere the row shows its
        // text alone.
        box.setButtonDrawable(row.page.multiSelect ? checkMark() : null);
        // The checked state is taken from bOpen on every bind.
        box.setChecked(row.item.bOpen);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // index is the position within the page, not within the list. The listener flips
                // the service in page.items, and the redraw then picks up the new bOpen.
                if (row.page.multiSelect) {
                    listener.onItemToggled(row.index, row.page.items);
                    notifyDataSetChanged();
                } else {
                    listener.onItemSelected(row.index);
                }
            }
        });
        return box;
    }

    private android.graphics.drawable.Drawable checkMark() {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
        // A theme without the attribute resolves to resource 0, which gives no mark.
        return value.resourceId == 0 ? null : context.getResources().getDrawable(value.resourceId);
    }
}
