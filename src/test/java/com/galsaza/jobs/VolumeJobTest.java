/*
 * Drags the Kitchen row's volume bar in the app's device list to 37, then reads each speaker's
 * volume back from the speaker itself. The test passes when Kitchen reports 37 and Bedroom still
 * reports its earlier value.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/** The volume bar of a speaker's row sets that speaker's volume and no other's. */
public class VolumeJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(4);
    }

    @Test
    public void volumeBarSetsThatSpeakersVolume() throws Exception {
        AppHost host = openDeviceList();
        // Bedroom's volume is read before the slide so that the last assert can show that the
        // slide left Bedroom alone.
        String before = volume(bedroom);
        host.slide((SeekBar) host.findNear("Kitchen", "vdevice_select_volseeker"), 37);
        assertEquals("37", await(host, "37", () -> volume(kitchen)));
        assertEquals(before, volume(bedroom));
    }

    private static String volume(String ip) throws Exception {
        // Sends a UPnP RenderingControl GetVolume action for the Master channel and returns the
        // text of the CurrentVolume element from the reply.
        return SpeakerProbe.element(SpeakerProbe.soap(ip, "RenderingControl", "GetVolume", "Channel", "Master"), "CurrentVolume");
    }
}
