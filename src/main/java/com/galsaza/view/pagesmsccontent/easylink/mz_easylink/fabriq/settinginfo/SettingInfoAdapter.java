/*
 * Renders SettingInfoItem rows as a title plus an optional content line and reports taps by
 * position to one OnItemClickListener. Recycled row views keep a ViewHolder in their tag. The list
 * given to setItems is stored as is, so its owner's changes show after notifyDataSetChanged.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingInfoAdapter extends BaseAdapter {

    private Context context;
    private List<SettingInfoItem> items = new ArrayList<SettingInfoItem>();
    private OnItemClickListener listener;

    public SettingInfoAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SettingInfoItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
        ViewHolder holder;

        // Only new rows are inflated and searched for their text views; a recycled row takes them
        // from its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_setting_info, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);

            holder.rootView = convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SettingInfoItem item = items.get(position);
        holder.titleView.setText(item.strTitle);

        // GONE collapses the row to its title, and the else branch must set VISIBLE again because
        // a recycled row may have been hidden.
        if (StringUtils.isBlank(item.strContent)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(item.strContent);
        }

        // The listener is set on every bind, so a recycled row reports its current position; taps
        // made before a listener is set are ignored.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public class ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView contentView;
    }
}
