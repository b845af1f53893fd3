package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lighting icon of a speaker with lights (Kitchen) opens its light settings, where the
 * user switches the light on and sets its brightness; a speaker without lights (Bedroom) shows no icon.
 */
public class LightingJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(30, false, "--lights", "127.0.30.2");
    }

    @Test
    public void lightSwitchedOnAndDimmedFromTheRowIcon() throws Exception {
        AppHost host = openDeviceList();
        View bedroomIcons = host.findNear("Bedroom", "vrow_icons");
        // The icon is looked up inside Bedroom's own row, so it is not confused with Kitchen's.
        assertEquals(View.GONE, bedroomIcons.findViewById(com.pure.discovr.R.id.iv_lightingsettings).getVisibility());
        View icon = host.findNear("Kitchen", "iv_lightingsettings");
        assertNotNull(host.screenText(), icon);
        icon.performClick();
        assertTrue(host.screenText(), host.runUntilShown("Light On/Off", 10000));
        host.tap("onOff");
        // The light being on is confirmed from its own status reply over port 8899, not from the
        // switch.
        assertEquals("true", await(host, "true", () -> String.valueOf(light().contains("MCU+PAS+IOT1+001&"))));
        host.tap("Adjustment");
        assertTrue(host.screenText(), host.runUntilShown("Brightness", 10000));
        // the light's status answers come in one read; the slider shows the light's brightness
        SeekBar brightness = (SeekBar) host.find("vseek_brightness");
        // Waiting for the light's 50 makes sure the slider has taken the read value before it is
        // moved.
        assertEquals("50", await(host, "50", () -> String.valueOf(brightness.getProgress())));
        host.slide(brightness, 80);
        // The new brightness must reach the light as Percentage 80.
        assertEquals("true", await(host, "true", () -> String.valueOf(light().contains("MCU+PAS+IOT1+Percentage+80&"))));
    }

    /** What Kitchen's light reports over its pass-through port. */
    private static String light() throws Exception {
        return SpeakerProbe.passThrough(kitchen, 8899, "MCU+PAS+IOT1+Getlightstatus&");
    }
}
