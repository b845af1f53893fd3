/*
 * Fragment page with a color wheel whose changes are sent to the current device as IOT color
 * commands. onCreateView runs initView, bindSlots and initUtils in that order. initView reads the
 * device and the wheel, and bindSlots attaches the wheel listener. Each color change then goes
 * through sendColor, which throttles it and sends it over the TcpClient of the service found by
 * the device's uuid.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentalia.uart.net.TcpClient;
import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.view.custom_view.ColorFullDiskView;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalStatus;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

public class FragIOT4NormalColor extends FragTabBackBase {


    DeviceItem deviceItem;
    // color wheel
    ColorFullDiskView colorDisk;
    IOT4NormalStatus statusModel;
    private long lastSentTime = 0;
    private long currentTime = 0;

    public void setStatusModel(IOT4NormalStatus mode) {
        this.statusModel = mode;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across calls; a reused view is detached from its old parent
        // first, since a view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_iot4normal_color, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) parent.removeView(cview);
        }

        initView();
        bindSlots();
        initUtils();

        return cview;
    }


    @Override
    public void initView() {
        // The device is read from the application's tempDevice each time the view is created.
        deviceItem = WAApplication.instance.tempDevice;
        colorDisk = (ColorFullDiskView) cview.findViewById(R.id.vimg_color);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) onShown();
    }

    private void onShown() {

    }

    @Override
    public void bindSlots() {

        colorDisk.setImageTouchListener(new ColorFullDiskView.OnColorChangeListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                sendColor(selectedColor);
            }
        });

    }

    @Override
    public void initUtils() {


    }

    // sends at most one color command every 150 ms
    private void sendColor(int color) {
        currentTime = System.currentTimeMillis();
        // lastSentTime starts at 0, so the first change always sends. After a send at t, a change
        // at t+100 is dropped and not queued, while one at t+150 goes out, so the final color of a
        // fast drag can be lost.
        boolean canSendColor = (currentTime - lastSentTime) >= 150;
        if (canSendColor) {
            // The time is recorded before the lookups, so a send skipped because the device,
            // service or client is null still starts the 150 ms window.
            lastSentTime = currentTime;
            if (deviceItem != null) {
                DlnaService dlna = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
                if (dlna != null) {
                    TcpClient ipClient = dlna.getTcpClient();
                    if (ipClient != null) {
                        ipClient.send(IOT4NormalCommands.buildColorCommand(color));
                    }
                }
            }
        }
    }





}
