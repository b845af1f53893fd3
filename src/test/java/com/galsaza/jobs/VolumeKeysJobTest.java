/*
 * Presses the volume-up key and then the volume-down key while the device list is open. After each
 * press it reads the chosen speaker's volume back over SOAP and checks it against the value worked
 * out from the starting volume. Finally it checks that the other of the two speakers kept its
 * volume.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/** Volume by the phone's volume keys: each press moves the chosen speaker's volume one step of ten. */
public class VolumeKeysJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(40);
    }

    @Test
    public void volumeKeysStepTheChosenSpeaker() throws Exception {
        AppHost host = openDeviceList();
        // The assert comes before `.IP` is read, so a missing choice fails with this message
        // rather than a NullPointerException.
        assertNotNull("no speaker chosen", WAApplication.instance.selectedDevice);
        String chosen = WAApplication.instance.selectedDevice.IP;
        // The other speaker is whichever of kitchen and bedroom was not chosen, so the last assert
        // always checks a speaker that the keys should not touch.
        String other = chosen.equals(kitchen) ? bedroom : kitchen;
        int before = Integer.parseInt(volume(chosen));
        String otherBefore = volume(other);
        host.key(KeyEvent.KEYCODE_VOLUME_UP);
        // The expected value after one press up is capped at 100. For example, 95 gives 100 and 40
        // gives 50.
        String up = String.valueOf(Math.min(100, before + 10));
        assertEquals(up, await(host, up, () -> volume(chosen)));
        host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        // The expected value is taken from the capped "up" value, not from "before". So 95 goes up
        // to 100 and then down to 90, not to 85.
        String down = String.valueOf(Math.min(100, before + 10) - 10);
        assertEquals(down, await(host, down, () -> volume(chosen)));
        assertEquals(otherBefore, volume(other));
    }

    private static String volume(String ip) throws Exception {
        return SpeakerProbe.element(SpeakerProbe.soap(ip, "RenderingControl", "GetVolume", "Channel", "Master"), "CurrentVolume");
    }
}
