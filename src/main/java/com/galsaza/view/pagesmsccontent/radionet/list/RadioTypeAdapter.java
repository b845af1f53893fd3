/*
 * Lists radio categories with a letter header above the first item of each sort letter. It
 * highlights the row whose title, album and artist equal the selected device's current album info.
 * getView calls getSectionChar and getPositionForSection to decide whether a row carries the
 * header.
 */
package com.galsaza.view.pagesmsccontent.radionet.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class RadioTypeAdapter extends BaseListAdapter {
    private Context context = null;
    private List<RadioItem> items = new ArrayList<>();
    /**
     * -1 means no limit; any other value caps the rows getCount reports.
     */
    private int maxCount = 0;

    public RadioTypeAdapter(Context c, int maxCount) {
        this.context = c;
        this.maxCount = maxCount;
    }

    public void setItems(List<RadioItem> items) {
        this.items = items;
    }

    public List<RadioItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // For example, maxCount 5 with 8 items gives 5 rows and with 3 items gives 3; a null list
        // gives 0.
        int ret = 0;
        if (maxCount == -1) {
            ret = items != null ? items.size() : 0;
        } else {
            if (items != null) {
                ret = items.size() >= maxCount ? maxCount
                        : items.size();
            }
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_radiode_type, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RadioItem item = items.get(position);
        if (item.dataType.equals(RadioCategory.TYPE_EPISODE)) {
        }

        holder.nameView.setText(item.title);
        if (WAApplication.instance.selectedDevice == null) {
            return convertView;
        }
        DeviceInfoExt di = WAApplication.instance.selectedDevice.devInfoExt;
        // Exact, case-sensitive comparison of all three fields; only the non-highlighted branch
        // resets the row background.
        if (di.albumInfo.title.equals(item.title)
                && di.albumInfo.album.equals(item.album)
                && di.albumInfo.artist.equals(item.artist)) {
            holder.nameView.setTextColor(ThemeColors.highlightTextColor);
        } else {
            holder.nameView.setTextColor(ThemeColors.textColor);
            holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
        }
        // show the section header only on the first item of each letter
        int section = getSectionChar(position);
        if (position == getPositionForSection(section)) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(item.getSortLetters());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
        holder.nameView.setText(items.get(position).title);
        return convertView;
    }

    /**
     * Returns the first sort character's code without changing case, e.g. B gives 66; the item's
     * sort letters must be non-empty.
     */
    public int getSectionChar(int position) {
        return items.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans the counted rows in order for the first item whose upper-cased first sort character
     * equals section, so b and B fall in the same section. Blank sort letters are skipped, and -1
     * means no match.
     */
    public int getPositionForSection(int section) {
        String fl;
        for (int i = 0; i < getCount(); i++) {
            fl = items.get(i).getSortLetters();
            if (StringUtils.isBlank(fl)) continue;
            char firstChar = fl.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Row views cached in the row tag; catalogView is the letter header.
     */
    static class ViewHolder {
        TextView nameView;
        TextView catalogView;
        View rootView;
    }
}
