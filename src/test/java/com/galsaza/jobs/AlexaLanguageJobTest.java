/*
 * Opens Kitchen's settings from the device list, scrolls to the last option to reach "Alexa
 * language", picks Italiano and confirms. It then checks over the command interface that Kitchen
 * reports it-IT while Bedroom keeps en-GB.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/** "Alexa language" in a speaker's settings sets the language of that speaker's Alexa. */
public class AlexaLanguageJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(34);
    }

    @Test
    public void alexaLanguageSetsThatSpeakersLanguage() throws Exception {
        AppHost host = openDeviceList();
        host.findNear("Kitchen", "vmenu_setting_device").performClick();
        host.run(1500);
        RecyclerView options = (RecyclerView) host.find("vlist");
        // Scrolling to the last position lays out the bottom options, where "Alexa language" is
        // expected.
        options.scrollToPosition(options.getAdapter().getItemCount() - 1);
        host.run(500);
        host.tap("Alexa language");
        assertTrue(host.screenText(), host.runUntilShown("Italiano", 10000));
        host.tap("Italiano");
        host.tap("vbtn_continue");
        assertTrue(host.screenText(), host.runUntilShown("Yes, change", 5000));
        host.tap("Yes, change");
        // Three seconds let the change reach the speaker before it is probed.
        host.run(3000);
        assertEquals("it-IT", SpeakerProbe.command(kitchen, "getAlexaDevices"));
        assertEquals("en-GB", SpeakerProbe.command(bedroom, "getAlexaDevices"));
    }
}
