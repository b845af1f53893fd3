package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A speaker on external power with an update waiting (Kitchen) shows the row's update badge;
 * its dialog starts the upgrade, which downloads and writes the firmware, and the speaker reboots
 * and comes back on the new version; confirming its success closes the upgrade page.
 */
public class FirmwareUpgradeJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(22, false, "--new-firmware", "127.0.22.2", "--charging", "127.0.22.2");
    }

    @Test
    public void upgradeFromTheRowBadge() throws Exception {
        AppHost host = openDeviceList();
        View badge = host.findNear("Kitchen", "vdev_update_new");
        // The badge can appear later than the list. Visibility is compared as text because await
        // returns a String.
        assertEquals(String.valueOf(View.VISIBLE), await(host, String.valueOf(View.VISIBLE), () -> String.valueOf(badge.getVisibility())));
        badge.performClick();
        assertTrue(host.screenText(), host.runUntilShown("Not now", 10000));
        host.tap("Update");
        assertTrue(host.screenText(), host.runUntilShown("Update successful", 90000));
        String status = SpeakerProbe.command(kitchen, "getStatusEx");
        // After the reboot the speaker must report the new version and no pending update.
        assertTrue(status, status.contains("\"firmware\":\"4.2.9100.1\"") && status.contains("\"VersionUpdate\":\"0\""));
        host.tap("Confirm");
        // Reaching MusicContentPagersActivity shows the upgrade page has closed.
        assertTrue(host.screenText(), host.runUntilShown("== MusicContentPagersActivity ==", 10000));
    }
}
