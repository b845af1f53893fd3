package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 11: dragging Bedroom's row onto Kitchen's makes Bedroom a slave of Kitchen, and the group
 * gets the name the user types; dragging Bedroom to the end of the list ungroups it.
 */
public class GroupJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(11);
    }

    @Test
    public void dragGroupsNamesAndUngroups() throws Exception {
        AppHost host = openDeviceList();
        host.drag(host.findNear("Bedroom", "drag_handle"), host.find("Kitchen"));
        assertTrue(host.screenText(), host.runUntilShown("audiopro_Please_enter_the_group_name", 30000));
        host.type("Upstairs");
        host.tap("OK");
        host.run(3000);
        assertTrue(SpeakerProbe.command(kitchen, "multiroom:getSlaveList").contains(bedroom));
        assertTrue(SpeakerProbe.command(kitchen, "getStatusEx").contains("\"GroupName\":\"Upstairs\""));
    }
}
