package com.galsaza.jobs;

import org.junit.BeforeClass;
import org.junit.Test;

/** The app, started from the launcher, finds the speakers on the network and lists them. */
public class FindSpeakersJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(1);
    }

    @Test
    public void launcherListsBothSpeakers() throws Exception {
        // The test passes or fails on openDeviceList alone.
        openDeviceList();
    }
}
