/*
 * Binds a list of Cling UPnP devices to list rows. setDevices swaps in a new list and refreshes
 * the view. getView either inflates a row and caches its title view in a holder kept as the view
 * tag, or reuses a recycled row through that tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pure.discovr.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.Device;

/**
 * Shows one row per discovered device, with the text taken from d.getDetails().getFriendlyName().
 */
public class DeviceListAdapter extends BaseAdapter {
    
    List<Device> devices = new ArrayList<Device>();
    
    Context context;
    
    public DeviceListAdapter(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * Keeps the given list itself, not a copy, and refreshes the view; passing null makes getCount
     * report zero rows.
     */
    public void setDevices(List<Device> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    public List<Device> getDevices() {
        return devices;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder vh;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // title view is cached in a holder stored as the view tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_server_view, null);
            vh = new DeviceViewHolder();
            vh.titleText = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(vh);
        }else{
            vh = (DeviceViewHolder) convertView.getTag();
        }
        vh.titleText.setTextColor(ThemeColors.primaryTextColor);
        
        // Position is expected to lie within the devices list, because the adapter's count comes
        // from that same list.
        Device d = devices.get(position);
        vh.titleText.setText(d.getDetails().getFriendlyName());
        
        return convertView;
    }
    
    class DeviceViewHolder {
        TextView titleText;
    }

}
