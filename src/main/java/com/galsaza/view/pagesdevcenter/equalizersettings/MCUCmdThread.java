/*
 * A UART dispatch thread for the EQ that can ask the MCU for the current bass and treble when it
 * starts. It scans each incoming message for a bass or treble report, takes the number after the
 * last colon, and publishes it through the EqObservable singleton as an EqualizerItem keyed
 * "Key_Bass" or "Key_Treble". Observers of EqObservable, such as FragSpeakerBase subclasses,
 * receive these items.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import com.galsaza.action.log.AppLogger;
import com.galsaza.utils.mcu.MCUUartDispatchThread;
import com.galsaza.view.pagesdevcenter.equalizersettings.a.EqualizerItem;
import com.galsaza.view.pagesdevcenter.equalizersettings.observer.EqObservable;

public class MCUCmdThread extends MCUUartDispatchThread {

    private static final String tag = "MCUCmdThread";

    /**
     * Starts empty, so onStart sends the EQ query only if it is set to "Type_EQ".
     */
    private String commandType = "";

    public MCUCmdThread(String name, String v, int timeout) {
        super(name, v, timeout);
    }

    public void requestEqState() {
        // The query is terminated with '&', the same character that handleMessage strips from
        // replies.
        String cmd = "MCU+PAS+EQGet&";
        sendCommand(cmd);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (commandType.equals("Type_EQ")) {
            requestEqState();
        }
    }

    @Override
    public void handleMessage(String data) {
        super.handleMessage(data);
        AppLogger.log(tag, "cmdBuffer: " + data);
        if (data.contains("MCU+PAS+EQ:bass:")) {
            // For "MCU+PAS+EQ:bass:7&", the last colon gives ":7&", and removing the colons and
            // the '&' leaves "7", so progress is 7. Any text that is not a number leaves progress
            // at 0.
            int startIndex = data.lastIndexOf(":");
            String str = data.substring(startIndex);
            String tmp = str.replaceAll(":", "");
            tmp = tmp.replaceAll("&", "");
            AppLogger.log(tag, "bass: " + tmp);
            int progress = 0;
            try {
                progress = Integer.parseInt(tmp);
            } catch (Exception e) {
                // keep 0 when the value is not a number
            }

            EqualizerItem eqItem = new EqualizerItem("Key_Bass", progress);
            EqObservable.getInstance().notifyEqChanged(eqItem);
        } else if (data.contains("MCU+PAS+EQ:treble:")) {
            int startIndex = data.lastIndexOf(":");
            String str = data.substring(startIndex);
            String tmp = str.replaceAll(":", "");
            tmp = tmp.replaceAll("&", "");
            AppLogger.log(tag, "treble: " + tmp);
            int progress = 0;
            try {
                progress = Integer.parseInt(tmp);
            } catch (Exception e) {
                // keep 0 when the value is not a number
            }
            // The treble value is parsed the same way as bass, and published under "Key_Treble".
            EqualizerItem eqItem = new EqualizerItem("Key_Treble", progress);
            EqObservable.getInstance().notifyEqChanged(eqItem);
        }
    }


}
