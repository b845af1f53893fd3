package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/** Volume the other way: a volume changed on the speaker itself reaches its row through a LastChange event. */
public class VolumeEventJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(41);
    }

    @Test
    public void speakersOwnVolumeChangeMovesItsBar() throws Exception {
        AppHost host = openDeviceList();
        // The volume is set on the speaker itself, not through the app, so only a LastChange event
        // can move the bar.
        SpeakerProbe.soap(bedroom, "RenderingControl", "SetVolume", "Channel", "Master", "DesiredVolume", "63");
        assertEquals("63", await(host, "63", () -> shown(host, "Bedroom")));
        String kitchenVolume = SpeakerProbe.element(SpeakerProbe.soap(kitchen, "RenderingControl", "GetVolume", "Channel", "Master"), "CurrentVolume");
        // Kitchen's bar must still show Kitchen's own volume, because the event moves only the row
        // of the speaker that changed.
        assertEquals(kitchenVolume, await(host, kitchenVolume, () -> shown(host, "Kitchen")));
    }

    /** The volume that the speaker's row shows ("" while the list is being rebuilt). */
    private static String shown(AppHost host, String speaker) {
        SeekBar bar = (SeekBar) host.findNear(speaker, "vdevice_select_volseeker");
        // A row that is missing while the list is rebuilt reads as "", so it never matches an
        // expected volume.
        return bar == null ? "" : String.valueOf(bar.getProgress());
    }
}
