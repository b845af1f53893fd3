package com.galsaza.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A speaker renamed from its settings menu to a name the user types takes that name, and the list shows it;
 * the name dialog stays open on an empty name and closes once it takes one.
 */
public class RenameSpeakerJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(18);
    }

    @Test
    public void renameFromSettingsMenu() throws Exception {
        AppHost host = openDeviceList();
        openSetting(host, "Kitchen", "Rename speaker");
        host.tap("Custom...");
        host.run(500);
        // Confirm is tapped before anything is typed, so the name is empty.
        host.tap("Confirm");
        host.run(500);
        assertTrue("an empty name keeps the dialog open", ShadowDialog.getLatestDialog().isShowing());
        host.type("Porch");
        host.tap("Confirm");
        host.run(500);
        assertFalse("the name taken, the dialog closes", ShadowDialog.getLatestDialog().isShowing());
        // The 3000 ms give the speaker time to take the name before its status is read.
        host.tap("finish");
        host.run(3000);
        assertTrue(SpeakerProbe.command(kitchen, "getStatusEx").contains("\"DeviceName\":\"Porch\""));
        // Bedroom keeps its name, because only the speaker whose menu was opened is renamed.
        assertTrue(SpeakerProbe.command(bedroom, "getStatusEx").contains("\"DeviceName\":\"Bedroom\""));
        host.tap("Close");
        // The renamed row shows the new name in its drag_handle_title.
        assertTrue(host.screenText(), host.runUntilShown("Porch  [drag_handle_title]", 10000));
    }
}
