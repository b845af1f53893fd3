/*
 * Handles one device's TCP link as a ConnectionListener. On connect it queries USB, MMC and PAS
 * state. Each incoming text message is matched by substring and either updates the DeviceItem
 * found under deviceId in DeviceRegistry or posts an EventBus event. Messages are dropped while no
 * device is selected or the registry does not know the id. The checks run in a fixed order and
 * only the first matching branch acts, so a message containing several markers is handled once.
 */
package com.galsaza.devicemsg;

import com.zentalia.uart.net.ConnectionListener;
import com.zentalia.uart.net.TcpClient;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaStatusEvent;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesdevcenter.equalizersettings.a.EqualizerItem;
import com.galsaza.view.pagesdevcenter.equalizersettings.b.EqualizerCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalStatus;
import com.galsaza.model.menuslide.MenuSlideManager;

import org.greenrobot.eventbus.EventBus;

public class DeviceResponseHandler implements ConnectionListener {

    /**
     * Used both to look up the DeviceItem on each message and as the label or source on posted
     * events.
     */
    private String deviceId = "";

    public DeviceResponseHandler(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void onError(Exception e, int status) {


    }

    @Override
    public void onConnected(TcpClient c) {


            /*
             * 连接成功
             */
            if (c != null) {
                // The USB and MMC queries go out in one send, each ending in "&", followed by a
                // separate PAS query.
                c.send("MCU+USB+GET&" + "MCU+MMC+GET&");
                c.send("MCU+PAS+GET&");
            }
    }

    @Override
    public void onMessage(String strMsg) {
        // The device is looked up again for every message, so a registry change takes effect on
        // the next message.
        DeviceItem deviceItem = DeviceRegistry.getInstance().findDevice(deviceId);
        if (WAApplication.instance.selectedDevice != null
                && deviceItem != null) {
            // "001" and "FFF" both mean the USB source is on, and only "000" turns it off. The
            // "000" check comes later, so a message holding both markers counts as on.
            if (strMsg.contains("AXX+USB+001") || strMsg.contains("AXX+USB+FFF")) {
                deviceItem.usbResult = strMsg;
                setUsbMode(true);
            } else if (strMsg.contains("AXX+MMC+001") || strMsg.contains("AXX+MMC+FFF")) {
                deviceItem.tfResult = strMsg;
                setTfMode(true);
            } else if (strMsg.contains("AXX+USB+000")) {
                deviceItem.usbResult = strMsg;
                setUsbMode(false);
            } else if (strMsg.contains("AXX+MMC+000")) {
                deviceItem.tfResult = strMsg;
                setTfMode(false);
            } else if ((strMsg.contains("MCU+PAS+B"))
                    || (strMsg.contains("MCU+PAS+T"))) {
                // The raw message is stored first, and then only the matching number is parsed. A
                // parse failure keeps the previous value.
                deviceItem.bass_trebleResult = strMsg;
                if (strMsg.contains("MCU+PAS+T")) {
                    deviceItem.trebleVlue = parseTreble(strMsg, deviceItem.trebleVlue);
                } else if (strMsg.contains("MCU+PAS+B")) {
                    deviceItem.bassValue = parseBass(strMsg, deviceItem.bassValue);
                }
            } else if (strMsg.contains("AXX+VIS+")) {
                // Only these four VIS states are posted, each as an AlexaStatusEvent carrying the
                // matched code and deviceId. Any other VIS code is dropped.
                if (strMsg.contains("AXX+VIS+TTS")) {

                    AlexaStatusEvent event = new AlexaStatusEvent("AXX+VIS+TTS", deviceId);
                    EventBus.getDefault().post(event);
                } else if (strMsg.contains("AXX+VIS+IDL")) {
                    AlexaStatusEvent event = new AlexaStatusEvent("AXX+VIS+IDL", deviceId);
                    EventBus.getDefault().post(event);
                } else if (strMsg.contains("AXX+VIS+THK")) {
                    AlexaStatusEvent event = new AlexaStatusEvent("AXX+VIS+THK", deviceId);
                    EventBus.getDefault().post(event);

                } else if (strMsg.contains("AXX+VIS+LSN")) {
                    AlexaStatusEvent event = new AlexaStatusEvent("AXX+VIS+LSN", deviceId);
                    EventBus.getDefault().post(event);
                }
            } else if (strMsg.contains("MCU+PAS+EQ:")) {
                if (strMsg.contains("MCU+PAS+EQ:bass:")) {
                    int value = EqualizerCommands.parseBassValue(strMsg);
                    deviceItem.bassValue = value;
                    // The parsed value is stored on the device and also posted, labelled with
                    // deviceId, so listeners can tell which device changed.
                    EqualizerItem event = new EqualizerItem("MCU+PAS+EQ:bass:", value);
                    event.setLabel(deviceId);
                    EventBus.getDefault().post(event);
                } else if (strMsg.contains("MCU+PAS+EQ:treble:")) {
                    int value = EqualizerCommands.parseTrebleValue(strMsg);
                    deviceItem.trebleVlue = value;

                    EqualizerItem event = new EqualizerItem("MCU+PAS+EQ:treble:", value);
                    event.setLabel(deviceId);
                    EventBus.getDefault().post(event);

                }
            } else if (strMsg.contains("MCU+PAS+IOT" + IOT4NormalCommands.deviceIndex)) {

                IOT4NormalStatus normalStatus = new IOT4NormalStatus();
                normalStatus.setRawStatus(deviceId);
                normalStatus.handleMessage(strMsg);

            }

        }
    }

    /**
     * The registry item is always updated, but the menu is refreshed only when this device is the
     * selected one and its value actually changes. For example, with usbMode false, "AXX+USB+001"
     * flips it to true and sends both notifications, while a second "AXX+USB+001" sends none.
     */
    private void setUsbMode(boolean isUsb) {
        DeviceItem item = DeviceRegistry.getInstance().findDevice(deviceId);
        DeviceItem devSelected = WAApplication.instance.selectedDevice;
        if (item.uuid.equals(devSelected.uuid)) {
            if (devSelected.usbMode != isUsb) {
                devSelected.usbMode = isUsb;
                MenuSlideManager.getInstance().notifyPlmChanged();
                MenuSlideManager.getInstance().notifyLocMusicBars();
            }
        }
        item.usbMode = isUsb;
    }

    /**
     * Follows the same rule as setUsbMode, applied to the TF card flag.
     */
    private void setTfMode(boolean isTF) {
        DeviceItem item = DeviceRegistry.getInstance().findDevice(deviceId);
        DeviceItem devSelected = WAApplication.instance.selectedDevice;
        if (item.uuid.equals(devSelected.uuid)) {
            if (devSelected.tfMode != isTF) {
                devSelected.tfMode = isTF;
                MenuSlideManager.getInstance().notifyPlmChanged();
                MenuSlideManager.getInstance().notifyLocMusicBars();
            }
        }

        item.tfMode = isTF;
    }

    /**
     * Strips the prefix, "&" and any leading "0"s before parsing. For example, "MCU+PAS+T05&" gives 5,
     * and "MCU+PAS+T00&" leaves an empty string, which gives 0. On a parse error the previous
     * value is returned.
     */
    private int parseTreble(String strMsg, int defaultValue) {
        try {
            if (strMsg != null) {
                strMsg = strMsg.replace("MCU+PAS+T", "");
                strMsg = strMsg.replaceAll("&", "");
                strMsg = strMsg.replaceFirst("^0+", "");

                if (strMsg.length() == 0) {
                    defaultValue = 0;
                } else {
                    defaultValue = Integer.parseInt(strMsg);
                }
            }

        } catch (Exception e) {

        }

        return defaultValue;
    }

    /**
     * Uses the same steps as parseTreble with the "MCU+PAS+B" prefix. For example, "MCU+PAS+B12&"
     * gives 12, while "MCU+PAS+Bx&" fails to parse and keeps the previous value.
     */
    private int parseBass(String strMsg, int defaultValue) {
        try {
            if (strMsg != null) {
                strMsg = strMsg.replace("MCU+PAS+B", "");
                strMsg = strMsg.replaceAll("&", "");
                strMsg = strMsg.replaceFirst("^0+", "");

                if (strMsg.length() == 0) {
                    defaultValue = 0;
                } else {
                    defaultValue = Integer.parseInt(strMsg);
                }
            }

        } catch (Exception e) {

        }

        return defaultValue;
    }

}
