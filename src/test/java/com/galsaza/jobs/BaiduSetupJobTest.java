package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;

import config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Build variant with AppConfig.baiduLinkEnabled: the device list's Add button starts
 * setup at the DuerOS step, which offers a Baidu sign-in to a user who is signed out; Baidu's
 * sign-in is a stand-in that answers "not available", so the user stays at that step.
 */
public class BaiduSetupJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(15);
    }

    @Test
    public void addStartsAtTheDuerOsSignIn() throws Exception {
        // Set before the app opens, so the Add button leads to the DuerOS step.
        AppConfig.baiduLinkEnabled = true;
        AppHost host = openDeviceList();
        assertTrue(host.tap("vadd"));
        assertTrue(host.screenText(), host.runUntilShown("登录百度账户", 5000));
        assertTrue(host.tap("登录百度账户"));
        host.run(1000);
        // the sign-in stand-in answers "not available": the step stays, still offering the sign-in
        assertTrue(host.screenText(), host.screenText().contains("登录百度账户"));
    }
}
