/*
 * Opens Kitchen's audio-prompt page, checks that option 1 starts selected, picks option 0 and
 * continues. It then reads getTalksetPrompt from both speakers: Kitchen must report 0 and Bedroom
 * 1, with the app back on the device-list activity.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/** The audio-prompts page shows whether a speaker plays Alexa's listening sounds and turns them off. */
public class AudioPromptsJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(25);
    }

    @Test
    public void audioPromptsTurnOff() throws Exception {
        AppHost host = openDeviceList();
        openSetting(host, "Kitchen", "Audio prompts");
        assertTrue(((RadioButton) host.find("audio_prompt1")).isChecked());
        host.tap("audio_prompt0");
        host.tap("btn_continue");
        // Three seconds let the change reach the speaker before probing.
        host.run(3000);
        assertEquals("0", SpeakerProbe.command(kitchen, "getTalksetPrompt"));
        assertEquals("1", SpeakerProbe.command(bedroom, "getTalksetPrompt"));
        assertEquals("MusicContentPagersActivity", host.topActivity().getClass().getSimpleName());
    }
}
