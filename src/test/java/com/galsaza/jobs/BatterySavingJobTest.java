/*
 * Picks the 15-minute battery option for Kitchen, then checks on the speakers that only Kitchen's
 * battery interval changed, to 900 seconds (15 × 60). Its mains interval and Bedroom's battery
 * interval stay 0. Closing and reopening the page must show the same option checked.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/** The battery-saving mode chosen for a speaker sets its auto power-off on battery, and the page reads it back. */
public class BatterySavingJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(24);
    }

    @Test
    public void batterySavingModeSetsBatteryPowerOff() throws Exception {
        AppHost host = openDeviceList();
        openSetting(host, "Kitchen", "Battery saving mode");
        host.tap("rb_battery_15min");
        host.tap("btn_continue");
        // Three seconds let the setting reach the speaker before it is probed.
        host.run(3000);
        assertEquals("900", SpeakerProbe.command(kitchen, "getAutoPowerOffInterval"));
        assertEquals("0", SpeakerProbe.command(kitchen, "getMainsAutoPowerOffInterval"));
        assertEquals("0", SpeakerProbe.command(bedroom, "getAutoPowerOffInterval"));
        host.tap("Close");
        // openSetting starts from the Kitchen row, so the list must be back before the page is
        // reopened.
        host.runUntilShown("Kitchen", 10000);
        openSetting(host, "Kitchen", "Battery saving mode");
        assertTrue(((RadioButton) host.find("rb_battery_15min")).isChecked());
    }
}
