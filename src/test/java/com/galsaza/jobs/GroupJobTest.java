package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galsaza.adapter.DeviceListAdapter2;
import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;
import com.galsaza.model.DeviceItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * After the first-start hint is tapped away, a long press on Bedroom's drag handle and a
 * drag onto Kitchen's row make Bedroom join Kitchen's group, and the group takes the name the user
 * types in the dialog that follows. Bedroom, now on Kitchen's hotspot, leaves the LAN's discovery,
 * so the list shows it once, as Kitchen's slave.
 */
public class GroupJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(11);
    }

    @Test
    public void dragGroupsAndNames() throws Exception {
        AppHost host = openDeviceList();
        // The first-start hint is tapped away before the drag.
        host.tap("first_show_iv");
        host.run(500);
        // Bedroom's handle is dropped on Kitchen's row, so Kitchen becomes the master.
        host.drag(host.findNear("Bedroom", "drag_handle"), host.find("Kitchen"));
        assertTrue(host.screenText(), host.runUntilShown("Please enter the group name", 30000));
        // The speakers are grouped before the name dialog is answered.
        assertTrue(SpeakerProbe.command(kitchen, "multiroom:getSlaveList").contains("\"ip\":\"" + bedroom + "\""));
        host.type("Upstairs");
        host.tap("OK");
        // The name is checked on Kitchen, the master, not on Bedroom.
        assertEquals("true", await(host, "true",
                () -> String.valueOf(SpeakerProbe.command(kitchen, "getStatusEx").contains("\"GroupName\":\"Upstairs\""))));
        assertTrue(host.screenText(), host.runUntilShown("Upstairs", 10000));
        String row = "Bedroom  [drag_handle_title]";
        DeviceListAdapter2 list = (DeviceListAdapter2) ((ListView) host.find("vdslv")).getAdapter();
        assertEquals(host.screenText(), "slave of Kitchen", await(host, "slave of Kitchen", () -> {
            String shown = host.screenText();
            for (DeviceItem item : list.getDevices()) {
                // Bedroom counts only when its row appears at most once on screen, i.e. first and
                // last positions are equal.
                if (item.Name.equals("Bedroom") && shown.indexOf(row) == shown.lastIndexOf(row)) {
                    return item.pendSlave + " of " + item.RouterAlias;
                }
            }
            return "";
        }));
    }
}
