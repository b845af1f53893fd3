package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galsaza.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;

/** "Open Alexa app" in the left menu sends a phone without the Alexa app to its store page. */
public class OpenAlexaAppJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(35);
    }

    @Test
    public void openAlexaAppOpensItsStorePage() throws Exception {
        AppHost host = openDeviceList();
        host.tap("Open Alexa app");
        host.run(1000);
        // Only the last intent sent outside the app is checked; earlier ones are ignored.
        Intent opened = host.openedOutside.get(host.openedOutside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // With the app absent, a view of its store page is expected.
        assertEquals("https://play.google.com/store/apps/details?id=com.amazon.dee.app", opened.getDataString());
    }
}
