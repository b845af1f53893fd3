/*
 * Shows a list of BleDevice2 entries in a RecyclerView, one row per item with the device name, and
 * gives the row whose index equals selectedPosition a different rounded-rectangle background. Both
 * backgrounds are built once in the constructor. onCreateViewHolder and onBindViewHolder hand off
 * to createItemViewHolder and bindItemViewHolder. A row tap redraws all rows and reports the
 * device and its index to the registered listener, but the tap itself leaves selectedPosition
 * unchanged. setItems and setSelectedPosition do not call notifyDataSetChanged, so callers must
 * refresh the list themselves.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zentalia.device.BleDevice2;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.util.ShapeFactory;

import config.ThemeColors;

import java.util.ArrayList;

public class BleDeviceAdapter extends RecyclerView.Adapter {
    private ArrayList<BleDevice2> items = new ArrayList<>();
    /**
     * -1 means no row is selected, because no adapter position is negative.
     */
    private int selectedPosition = -1;
    Context context;
    GradientDrawable selectedBackground;
    GradientDrawable normalBackground;
    public BleDeviceAdapter(Context context){
        this.context = context;
        // The two backgrounds get the same arguments except the second one. The selected
        // background uses the theme accent color there, and the normal one uses this same dark
        // color value.
        int colorAlpha = Color.parseColor("#13242B");
        int normalColorAlpha = ThemeColors.accentColor;
        selectedBackground = new ShapeFactory().createRectangle((int) WAApplication.appResources.getDimension(R.dimen.width_2),normalColorAlpha, (int)WAApplication.appResources.getDimension(R.dimen.width_20),true,colorAlpha,255);
        normalBackground = new ShapeFactory().createRectangle((int) WAApplication.appResources.getDimension(R.dimen.width_2),colorAlpha, (int) WAApplication.appResources.getDimension(R.dimen.width_20),true,colorAlpha,255);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList<BleDevice2> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list by reference. Later changes to that list, and clearItems, act on the
     * caller's object.
     */
    public void setItems(ArrayList<BleDevice2> items) {
        this.items = items;
    }

    /**
     * Empties the list in place. A null list is skipped, but the view is still told to refresh.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }
    public DeviceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without its parent, so layout attributes on the root of the row
        // layout are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_blelink2_devices, null);
        return new DeviceViewHolder(view);
    }
    public void bindItemViewHolder(DeviceViewHolder holder, final int position) {
        // items is non-null here because getItemCount reports zero rows for a null list, and
        // position is below its size.
        final BleDevice2 device = items.get(position);
        holder.titleView.setText(device.getDevice().getName());
        // A null or empty Bluetooth name falls back to the fixed text.
        if(TextUtils.isEmpty(device.getDevice().getName())){
            holder.titleView.setText("UNKNOWN NAME");
        }
        // Both branches always set a background, so a recycled row never keeps the highlight from
        // an earlier binding.
        if (selectedPosition == position){
            if (selectedBackground != null){
                holder.itemLayout.setBackground(selectedBackground);
            }else{
                holder.itemLayout.setBackground(null);
            }
        }else {
            if (normalBackground != null){
                holder.itemLayout.setBackground(normalBackground);
            }else{
                holder.itemLayout.setBackground(null);
            }
        }
        // The listener captures device and position at bind time. The rebind requested by
        // notifyDataSetChanged happens on a later layout pass, so a selection change the listener
        // makes is still drawn.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                if (listener != null)
                    listener.onItemClick(device, position);
            }
        });
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView titleView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private OnItemClickListener listener;

    /**
     * 设置Item的点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Item的点击监听器
     */
    public interface OnItemClickListener {
        void onItemClick(BleDevice2 item, int position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns DeviceViewHolder instances.
        bindItemViewHolder((DeviceViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }
}
