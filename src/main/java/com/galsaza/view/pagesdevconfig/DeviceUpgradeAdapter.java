package com.galsaza.view.pagesdevconfig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinHelper;
import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the upgrade list: the speaker's name, its versions, the upgrade state and an Update
 * button for a speaker that waits (state 1) or failed (state 3).
 */
public class DeviceUpgradeAdapter extends BaseAdapter {

    private final Context context;
    public List<DeviceItem> items = new ArrayList<DeviceItem>();
    private UpgradeListener upgradeListener;

    public DeviceUpgradeAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<DeviceItem> items) {
        this.items = items;
    }

    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        UpdateInfo info = items.get(position).updateInfo;
        TextView name = new TextView(context);
        name.setText(info.deviceName);
        row.addView(name);
        TextView version = new TextView(context);
        version.setText(info.currentVersion + " -> " + info.destVersion);
        row.addView(version);
        TextView state = new TextView(context);
        if (info.state == 2) {
            state.setText(info.progress + "%");
        } else if (info.state == 3) {
            state.setText(SkinHelper.lookupString("devicelist_Upgrade_failed"));
        } else if (info.state == 4) {
            state.setText(SkinHelper.lookupString("content_Success"));
        }
        row.addView(state);
        if (info.state == 1 || info.state == 3) {
            Button update = new Button(context);
            update.setText(SkinHelper.lookupString("devicelist_Update"));
            update.setOnClickListener(v -> {
                if (upgradeListener != null) {
                    upgradeListener.startUpdate(items, position);
                }
            });
            row.addView(update);
        }
        return row;
    }
}
