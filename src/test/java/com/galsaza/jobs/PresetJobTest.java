/*
 * Stores one preset on Kitchen before the app starts, then taps Kitchen's preset icon and waits
 * for the entry to be listed. Tapping it is checked by polling Kitchen's media info until its
 * CurrentURI equals the preset's station URL, while Bedroom's stays empty.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The preset icon of Kitchen's row lists the presets stored on Kitchen, and tapping one
 * plays it on Kitchen. The preset is stored on the stand-in speaker before the app starts.
 */
public class PresetJobTest extends SpeakerJobTest {

    private static final String STATION = "http://127.0.27.1/jazz.mp3";

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(27);
        // KeyNum is 1 to match the single Key1 element.
        String keyList = "<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><KeyNum>1</KeyNum>"
                + "<Key1><Name>Jazz Radio</Name><Url>" + STATION + "</Url><PicUrl></PicUrl><Metadata></Metadata>"
                + "<Source>newTuneIn</Source><IsRadio>1</IsRadio></Key1></KeyList>";
        // The key list travels as escaped text inside the SOAP argument; & is replaced first so
        // the ampersands the later replacements add are not escaped twice.
        SpeakerProbe.soap(kitchen, "PlayQueue", "SetKeyMapping", "QueueContext",
                keyList.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    @Test
    public void presetIconListsAndPlaysAPreset() throws Exception {
        AppHost host = openDeviceList();
        host.findNear("Kitchen", "vdev_fav_list").performClick();
        assertTrue(host.screenText(), host.runUntilShown("Jazz Radio", 15000));
        host.tap("Jazz Radio");
        assertEquals(STATION, await(host, STATION,
                () -> SpeakerProbe.element(SpeakerProbe.soap(kitchen, "AVTransport", "GetMediaInfo"), "CurrentURI")));
        // An empty URI on Bedroom shows the preset played only on Kitchen.
        assertEquals("", SpeakerProbe.element(SpeakerProbe.soap(bedroom, "AVTransport", "GetMediaInfo"), "CurrentURI"));
    }
}
