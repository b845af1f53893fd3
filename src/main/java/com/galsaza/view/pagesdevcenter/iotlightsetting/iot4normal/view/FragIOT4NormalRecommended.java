/*
 * Builds one full-width swatch per entry of COLORS. A tap sends a colour command for that swatch's
 * colour over the TCP client of the current device's DLNA service.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentalia.uart.net.TcpClient;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;

/**
 * Recommended light colours; a tap sets the light to that colour.
 */
public class FragIOT4NormalRecommended extends Fragment {

    private static final int[] COLORS = {
            Color.rgb(255, 147, 41), Color.rgb(255, 214, 170), Color.WHITE,
            Color.rgb(201, 226, 255), Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 48 dp converted to pixels: at a density of 2.0, each swatch is 96 px tall.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(color);
            // color is a fresh final variable on each iteration, so each listener sends its own
            // swatch's value.
            swatch.setOnClickListener(v -> sendColor(color));
            root.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        return root;
    }

    /**
     * Looks up the device, then its service, then its TCP client, and returns without sending at
     * the first one missing, so a tap with no connected device does nothing.
     */
    private void sendColor(int color) {
        DeviceItem deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem == null) {
            return;
        }
        DlnaService dlna = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
        if (dlna == null) {
            return;
        }
        TcpClient tcpClient = dlna.getTcpClient();
        if (tcpClient != null) {
            tcpClient.send(IOT4NormalCommands.buildColorCommand(color));
        }
    }
}
