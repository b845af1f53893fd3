package com.galsaza.rules;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.galsaza.app.WAApplication;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;
import com.galsaza.jobs.SpeakerJobTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A speaker grouped under another (Bedroom a slave of Kitchen) is listed without ending the app,
 * and the phone's volume keys on the master move the slave one step of ten with it, kept within
 * 0..100 (95 up gives 100, then down gives 90).
 */
public class GroupedSpeakerRulesTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        // Bedroom is grouped under Kitchen and set to 95 before the app opens, so the first
        // volume-up step has to clip at 100 rather than reach 105.
        startSpeakers(62);
        SpeakerProbe.command(bedroom, "ConnectMasterAp:JoinGroupMaster:eth" + kitchen + ":wifi0.0.0.0");
        SpeakerProbe.command(bedroom, "setPlayerCmd:vol:95");
    }

    @Test
    public void volumeKeysMoveTheSlaveWithinItsRange() throws Exception {
        AppHost host = openDeviceList();
        // The master is the selected speaker, so the phone's volume keys act on Kitchen and reach
        // Bedroom only through the group.
        assertEquals(kitchen, WAApplication.instance.selectedDevice.IP);
        host.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("40", await(host, "40", () -> volume(kitchen)));
        assertEquals("100", await(host, "100", () -> volume(bedroom)));
        host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        // 100 down one step gives 90, not 85, which shows the clipped 100 was stored rather than
        // the unclipped 105.
        assertEquals("90", await(host, "90", () -> volume(bedroom)));
    }

    private static String volume(String ip) throws Exception {
        return SpeakerProbe.element(SpeakerProbe.soap(ip, "RenderingControl", "GetVolume", "Channel", "Master"), "CurrentVolume");
    }
}
