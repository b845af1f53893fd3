/*
 * Picks the page's rb_battery_30min option for Kitchen, then checks that only Kitchen's mains
 * interval changed, to 1800 seconds (30 × 60). Its battery interval and Bedroom's mains interval
 * stay 0. Reopening the page must show that option still checked.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/** The energy-saving mode chosen for a speaker sets its auto power-off on mains, and the page reads it back. */
public class EnergySavingJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(23);
    }

    @Test
    public void energySavingModeSetsMainsPowerOff() throws Exception {
        AppHost host = openDeviceList();
        openSetting(host, "Kitchen", "Energy saving mode");
        host.tap("rb_battery_30min");
        host.tap("btn_continue");
        // Three seconds let the setting reach the speaker before it is probed.
        host.run(3000);
        assertEquals("1800", SpeakerProbe.command(kitchen, "getMainsAutoPowerOffInterval"));
        assertEquals("0", SpeakerProbe.command(kitchen, "getAutoPowerOffInterval"));
        assertEquals("0", SpeakerProbe.command(bedroom, "getMainsAutoPowerOffInterval"));
        host.tap("Close");
        // openSetting starts from the Kitchen row, so the list must be back first.
        host.runUntilShown("Kitchen", 10000);
        openSetting(host, "Kitchen", "Energy saving mode");
        assertTrue(((RadioButton) host.find("rb_battery_30min")).isChecked());
    }
}
