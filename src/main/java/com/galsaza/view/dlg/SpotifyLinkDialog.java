/*
 * Shows the master devices from DeviceRegistry in an AlertDialog list. On a pick, it stores that
 * device in WAApplication.instance.tempDevice and opens LinkDeviceAddActivity with two boolean
 * extras.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.List;

/**
 * "Link Spotify": lists the speakers on the network; the one chosen goes through the Spotify
 * sign-in of the setup screens.
 */
public class SpotifyLinkDialog {

    private final Activity activity;

    public SpotifyLinkDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // With no devices the list is empty and only the cancel button remains.
        final List<DeviceItem> devices = DeviceRegistry.getInstance().getMasterDevices();
        // names is filled in the same order as devices, so the which index of a click picks the
        // matching device.
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).Name;
        }
        new AlertDialog.Builder(activity)
                .setTitle(SkinHelper.lookupString("spotify_Link_Spotify"))
                .setItems(names, (dialog, which) -> {
                    // Set before startActivity, so the device is in place by the time the new
                    // activity starts.
                    WAApplication.instance.tempDevice = devices.get(which);
                    Intent intent = new Intent(activity, LinkDeviceAddActivity.class);
                    intent.putExtra("spotify_login", false);
                    intent.putExtra("form_setting", true);
                    activity.startActivity(intent);
                })
                .setNegativeButton(SkinHelper.lookupString("spotify_Cancel"), null)
                .show();
    }
}
