/*
 * Drives the list of Bluetooth speakers found by discovery. setDevices swaps in a new list and
 * triggers a redraw. getView binds each row's label, text colour and enabled state from a
 * BTDeviceItem. A click on a row reports its position to the OnSpeakerSelectedListener set through
 * setSpeakerListener. setSelectable only stores the flag, so it shows on screen only after the
 * next redraw, such as the one setDevices causes.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

import java.util.ArrayList;
import java.util.List;

public class AvailableSpeakerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Keeps the caller's list reference as is. setDevices may set it to null, and getCount then
     * reports no rows.
     */
    private List<BTDeviceItem> devices = new ArrayList<>();
    private boolean selectable = false;
    private OnSpeakerSelectedListener speakerListener;

    /**
     * Stored in each row view's tag, so a recycled row reuses its looked-up views instead of
     * calling findViewById again.
     */
    public class AvailableSpeakerViewHolder {
        public View rootView;
        public TextView nameView;
    }

    public void setDevices(List<BTDeviceItem> items) {
        devices = items;
        notifyDataSetChanged();
    }

    public AvailableSpeakerAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a row.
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
        AvailableSpeakerViewHolder holder;

        if (convertView == null) {
            holder = new AvailableSpeakerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_available_speaker, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rootView = convertView;
            // getView reads the holder back from this tag whenever convertView is reused.
            convertView.setTag(holder);
        } else {
            holder = (AvailableSpeakerViewHolder) convertView.getTag();
        }

        // The name falls back to the address when it is blank. Rows with connectState other than 0
        // or 1 keep whatever text colour the recycled view had.
        BTDeviceItem item = devices.get(position);

        if (StringUtils.isBlank(item.name)) {
            holder.nameView.setText(item.address);
        } else {
            holder.nameView.setText(item.name);
        }

        if (item.connectState == 1) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.prog_fg));
        } else if (item.connectState == 0) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A disabled root view does not run its click listener, so rows bound while selectable is
        // false ignore taps even though a listener is attached below.
        if (selectable) {
            holder.rootView.setEnabled(true);
        } else {
            holder.rootView.setEnabled(false);
        }

        // A new listener is set on every bind, so the position it captures always matches the data
        // now shown in a recycled row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped silently until setSpeakerListener has been called.
                if (speakerListener != null) {
                    speakerListener.onSpeakerSelected(position);
                }
            }
        });

        return convertView;
    }

    public void setSelectable(boolean status) {
        selectable = status;
    }

    public void setSpeakerListener(OnSpeakerSelectedListener listener) {
        speakerListener = listener;
    }

    public interface OnSpeakerSelectedListener {

        void onSpeakerSelected(int position);
    }
}
