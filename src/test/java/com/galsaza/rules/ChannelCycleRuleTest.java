package com.galsaza.rules;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;
import com.galsaza.jobs.SpeakerJobTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The channel button of a row cycles stereo, left, right and back to stereo (0, 1, 2, 0), each
 * tap sent to that speaker: a slip in the cycle leaves the user stuck on one side.
 */
public class ChannelCycleRuleTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(60);
    }

    @Test
    public void channelButtonCyclesThroughAllThreeChannels() throws Exception {
        AppHost host = openDeviceList();
        View button = host.findNear("Kitchen", "vdevice_select_channel_bar");
        for (String expected : new String[] {"1", "2", "0"}) {
            button.performClick();
            assertEquals(expected, await(host, expected, () -> channel(kitchen)));
        }
        assertEquals("0", channel(bedroom));
    }

    private static String channel(String ip) throws Exception {
        return SpeakerProbe.element(SpeakerProbe.soap(ip, "RenderingControl", "GetChannel"), "CurrentChannel");
    }
}
