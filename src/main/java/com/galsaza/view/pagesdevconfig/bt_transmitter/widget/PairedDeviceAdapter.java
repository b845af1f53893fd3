/*
 * Drives the list of paired Bluetooth devices. Each row shows the device name, or its address when
 * the name is blank, plus a connection colour and icon. An expandable options area holds Forget
 * and Disconnect. The adapter keeps no selection or expand state of its own. It draws whatever
 * BTDeviceItem.bItemMoreOption and connectState say, and reports clicks on the row, the arrow,
 * Forget and Disconnect by position to OnItemActionListener. The owner changes the items and calls
 * setDevices to redraw.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

import java.util.ArrayList;
import java.util.List;

public class PairedDeviceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list reference; a null list from setDevices makes getCount return 0.
     */
    private List<BTDeviceItem> devices = new ArrayList<>();
    private OnItemActionListener itemActionListener;

    /**
     * Kept in the row view's tag, so a recycled row reuses its six looked-up views.
     */
    class PairedDeviceViewHolder {
        public View rootView;
        public ImageView iconView;
        public TextView nameView;
        public TextView moreView;
        public LinearLayout optionsLayout;
        public TextView forgetView;
        public TextView disconnectView;
    }

    public void setDevices(List<BTDeviceItem> items) {
        devices = items;
        notifyDataSetChanged();
    }

    public PairedDeviceAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        PairedDeviceViewHolder holder;

        if (convertView == null) {
            holder = new PairedDeviceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_btdevices, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.moreView = (TextView) convertView.findViewById(R.id.tv_more);
            holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.vlayout_02);
            holder.disconnectView = (TextView) convertView.findViewById(R.id.tv_disconnect);
            holder.forgetView = (TextView) convertView.findViewById(R.id.tv_forget);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (PairedDeviceViewHolder) convertView.getTag();
        }

        final BTDeviceItem item = devices.get(position);
        // The button labels are set on every bind from SkinHelper, so a recycled row always shows
        // the current strings.
        holder.forgetView.setText(SkinHelper.lookupString("devicelist_Forget"));
        holder.disconnectView.setText(SkinHelper.lookupString("devicelist_Disconnect"));

        // When the name is blank, the row shows the device address instead.
        if (StringUtils.isBlank(item.name)) {
            holder.nameView.setText(item.address);
        } else {
            holder.nameView.setText(item.name);
        }

        // bItemMoreOption alone decides the expanded state. To collapse or expand a row, the owner
        // changes the flag and redraws; nothing in the adapter toggles it.
        if (item.bItemMoreOption) {
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.forgetView.setVisibility(View.VISIBLE);
            // Disconnect is only offered for a connected device (connectState == 1). Forget is
            // offered whenever the options are expanded.
            if (item.connectState == 1) {
                holder.disconnectView.setVisibility(View.VISIBLE);
            } else {
                holder.disconnectView.setVisibility(View.GONE);
            }
            // The arrow shows the state: a down arrow when expanded, a right arrow when collapsed.
            holder.moreView.setText("↓");
        } else {
            // When collapsed, all three option views are hidden, so a recycled row never shows
            // options left over from another device.
            holder.optionsLayout.setVisibility(View.GONE);
            holder.forgetView.setVisibility(View.GONE);
            holder.disconnectView.setVisibility(View.GONE);
            holder.moreView.setText("→");
        }

        // Only states 1 and 0 set colour and icon; with any other connectState, a recycled row
        // keeps the colour and icon of the device it showed before.
        if (item.connectState == 1) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.prog_fg));
            holder.iconView.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_001_selected);
        } else if (item.connectState == 0) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.iconView.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_001_default);
        }

        // All four listeners are set again on every bind, so the position they capture matches the
        // row's current data; each one does nothing until setItemActionListener has been called.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemClick(position);
                }
            }
        });
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onMoreClick(position);
                }
            }
        });
        holder.forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onForgetClick(position);
                }
            }
        });
        holder.disconnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onDisconnectClick(position);
                }
            }
        });

        return convertView;
    }

    public void setItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    /**
     * Every callback gets the adapter position, which indexes the list last passed to setDevices.
     */
    public interface OnItemActionListener {

        void onItemClick(int position);

        void onMoreClick(int position);

        void onForgetClick(int position);

        void onDisconnectClick(int position);
    }
}
