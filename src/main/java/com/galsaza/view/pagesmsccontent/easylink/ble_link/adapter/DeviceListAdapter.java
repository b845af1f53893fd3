/*
 * Binds a list of BLE devices to list rows, showing each device's name, and passes a row tap to an
 * optional selection listener. Rows are recycled through a ViewHolder kept as the view's tag. The
 * list reference passed to the constructor or setItems is held as is and returned by getItems.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.device.BleDevice2;
import com.pure.discovr.R;

import config.ThemeColors;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BleDevice2 device);
    }

    private Context context;
    private OnDeviceSelectedListener listener;
    /**
     * The constructor replaces this initial empty list with the caller's list.
     */
    private ArrayList<BleDevice2> items = new ArrayList<BleDevice2>();

    public DeviceListAdapter(Context context, ArrayList<BleDevice2> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the reference; the list redraws only after notifyDataSetChanged is called.
     */
    public void setItems(ArrayList<BleDevice2> items) {
        this.items = items;
    }

    public ArrayList<BleDevice2> getItems() {
        return items;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are cached; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ble_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.item_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so recycled rows also take the current theme color.
        holder.container.setBackgroundColor(ThemeColors.backgroundColor);
        final BleDevice2 device = items.get(position);
        holder.nameView.setText(device.getDevice().getName());
        // Covers both null and empty names, replacing the text set just above.
        if (TextUtils.isEmpty(device.getDevice().getName()))
            holder.nameView.setText("UNKNOWN NAME");
        // A new listener is set on every bind so a recycled row reports its current device, not
        // the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                if (null != listener) {
                    listener.onDeviceSelected(device);
                }
            }
        });
        return convertView;
    }

    public void setListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        TextView nameView;
        RelativeLayout container;
    }
}
