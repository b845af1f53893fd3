package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The channel button of a speaker's row cycles that speaker through stereo, left, right and
 * back to stereo (0, 1, 2, 0); the other speaker stays in stereo.
 */
public class ChannelJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(5);
    }

    @Test
    public void channelButtonCyclesThatSpeakersChannel() throws Exception {
        AppHost host = openDeviceList();
        View button = host.findNear("Kitchen", "vdevice_select_channel_bar");
        // Each click moves one step through 1, 2 and back to 0; waiting after every click checks
        // each step, not only the end.
        for (String expected : new String[] {"1", "2", "0"}) {
            button.performClick();
            assertEquals(expected, await(host, expected, () -> channel(kitchen)));
        }
        // Bedroom stays at 0: the button acts only on the row it was found near.
        assertEquals("0", channel(bedroom));
    }

    private static String channel(String ip) throws Exception {
        return SpeakerProbe.element(SpeakerProbe.soap(ip, "RenderingControl", "GetChannel"), "CurrentChannel");
    }
}
