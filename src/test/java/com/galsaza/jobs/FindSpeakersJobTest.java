package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.HostContextShadow;
import com.galsaza.host.StandInSpeakerProcess;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Job 1: the app, started from the launcher, finds the speakers on the network and lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FindSpeakersJobTest {

    private static StandInSpeakerProcess speakers;

    @BeforeClass
    public static void startSpeakers() throws Exception {
        speakers = new StandInSpeakerProcess(19101, "127.0.0.2,Kitchen", "127.0.0.3,Bedroom");
        speakers.pointAppHere("127.0.0.2");
    }

    @AfterClass
    public static void stopSpeakers() throws Exception {
        speakers.close();
    }

    @Test
    public void launcherListsBothSpeakers() throws Exception {
        AppHost host = new AppHost(System.out, null);
        host.setPhone("HomeWiFi", "127.0.0.1", "127.0.0.1", true);
        host.launch();
        assertTrue(host.screenText(), host.runUntilShown("Kitchen", 30000));
        assertTrue(host.screenText(), host.runUntilShown("Bedroom", 10000));
    }
}
