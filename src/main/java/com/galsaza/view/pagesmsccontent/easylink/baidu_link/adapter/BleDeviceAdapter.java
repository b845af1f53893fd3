/*
 * List adapter that shows one row per DuerBleDevice with the name of its Bluetooth device. It uses
 * the caller's list directly, so changes to that list appear after the adapter is told to refresh.
 * Rows are recycled through a view holder kept in each row's tag.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.pure.discovr.R;

import java.util.ArrayList;

public class BleDeviceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> positions = new ArrayList<>();
    private ArrayList<DuerBleDevice> devices = new ArrayList<>();

    public BleDeviceAdapter(Context context, ArrayList<DuerBleDevice> devices) {
        this.context = context;
        // Keeps the caller's list reference, not a copy.
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the name view only for a new row; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ble_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice bleDevice = devices.get(position).getBluetoothDevice();
        holder.nameView.setText(bleDevice.getName());
        // A null or empty device name is replaced by a fixed placeholder label.
        if (TextUtils.isEmpty(bleDevice.getName())) {
            holder.nameView.setText("UNKNOWN NAME");
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
