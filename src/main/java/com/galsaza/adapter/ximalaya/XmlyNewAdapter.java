/*
 * Binds the rows of a catalogue page whose items are categories, provinces or announcer
 * categories, and chooses the text field by each item's runtime type. The tab type set by
 * setTabType only decides whether the cover image is shown. Only category items carry an image
 * URL. Rows get no click handling of their own, so clicks are left to the list view.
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
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the catalogue's main page: categories (tab 1), live provinces (tab 2) or announcer categories (tab 3); the page opens a row on item click.
 */
public class XmlyNewAdapter extends BaseAdapter {

    private Context context;
    private List<XmlyNewBaseItem> items = new ArrayList<>();
    /**
     * Defaults to 1, the only value for which the cover is visible.
     */
    private int tabType = 1;

    public XmlyNewAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<XmlyNewBaseItem> items) {
        this.items = items;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    public int getCount() {
        // A null list set through setItems counts as zero rows.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        XmlyNewBaseItem item = items.get(position);
        // The more button is hidden on every tab.
        more.setVisibility(View.GONE);
        // Any tab type other than 1 hides the cover, for example setTabType(3) gives rows with
        // text only.
        cover.setVisibility(tabType == 1 ? View.VISIBLE : View.GONE);
        if (item instanceof XmlyNewCategoriesListItem) {
            title.setText(((XmlyNewCategoriesListItem) item).category_name);
            // Only categories have a cover URL; province and announcer category rows set text
            // only.
            GlideMgtUtil.loadStringRes(context, cover, ((XmlyNewCategoriesListItem) item).cover_url_small, GlideMgtUtil.defConfig, null);
        } else if (item instanceof XmlyNewZhiboItemInfo) {
            title.setText(((XmlyNewZhiboItemInfo) item).province_name);
        } else if (item instanceof XmlyNewZhuboItemInfo) {
            title.setText(((XmlyNewZhuboItemInfo) item).vcategory_name);
        }
        // No click listener is attached to the row here, so a tap reaches the list view's own
        // item-click handling.
        return convertView;
    }
}
