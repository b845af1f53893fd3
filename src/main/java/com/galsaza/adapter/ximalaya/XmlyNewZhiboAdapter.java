/*
 * Binds live-station entries, showing each station's radio name and small cover, and reports row
 * clicks with the position and the whole list. A scrolling flag set from outside makes rows show a
 * fixed default icon instead of requesting covers. The title is set whether or not scrolling is
 * on. Only station entries get a title and cover; the more button is hidden on all rows.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of live radio stations (local, national or internet tab); a click hands the position and the list to the listener.
 */
public class XmlyNewZhiboAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int pos, List<XmlyNewBaseItem> list);
    }

    private Context context;
    /**
     * Starts empty; setItems may store null, which getCount counts as zero rows.
     */
    private List<XmlyNewBaseItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * False by default, so covers are requested until the page reports scrolling.
     */
    private boolean scrolling = false;
    private int tabType = 0;

    public XmlyNewZhiboAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<XmlyNewBaseItem> items) {
        this.items = items;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** While the list scrolls, covers are not loaded (the page loads the visible ones when idle). */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * The drawable shown as the cover while scrolling is true.
     */
    public int getDefaultIconResId() {
        return R.drawable.global_album_default;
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
        // The id is the row's position in the current list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        XmlyNewBaseItem item = items.get(position);
        // The more button is hidden on every row.
        more.setVisibility(View.GONE);
        // The check is by runtime type; entries that are not stations are left without new text or
        // cover.
        if (item instanceof XmlyNewZhiboStationItemInfo) {
            XmlyNewZhiboStationItemInfo station = (XmlyNewZhiboStationItemInfo) item;
            title.setText(station.radio_name);
            // With scrolling true, the cover becomes the default icon at once and no URL is handed
            // to GlideMgtUtil. With scrolling false, cover_url_small is handed over.
            if (scrolling) {
                cover.setImageResource(getDefaultIconResId());
            } else {
                GlideMgtUtil.loadStringRes(context, cover, station.cover_url_small, GlideMgtUtil.defConfig, null);
            }
        }
        // A new listener on each bind keeps the captured position in step with the recycled row,
        // while the list itself is read from the field at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, items);
                }
            }
        });
        return convertView;
    }
}
