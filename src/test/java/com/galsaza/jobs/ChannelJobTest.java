package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: the channel button of a speaker's row turns that speaker from stereo to its left channel. */
public class ChannelJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(5);
    }

    @Test
    public void channelButtonSetsThatSpeakersChannel() throws Exception {
        AppHost host = openDeviceList();
        host.findNear("Kitchen", "vdevice_select_channel_bar").performClick();
        assertEquals("1", await(host, "1", () -> channel(kitchen)));
        assertEquals("0", channel(bedroom));
    }

    private static String channel(String ip) throws Exception {
        return SpeakerProbe.element(SpeakerProbe.soap(ip, "RenderingControl", "GetChannel"), "CurrentChannel");
    }
}
