/*
 * A single shared recorder. The owner page and channel are set and the recording flag is switched
 * on, then startRecording opens the microphone on a thread of its own. That thread passes every
 * block it reads to the owner until the flag goes false. Stopping only clears the flag; the thread
 * notices after its current read and releases the microphone itself.
 */
package com.galsaza.view.pageintercomview;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galsaza.action.log.AppLogger;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonVoice;

/**
 * Records the phone's microphone (16 kHz, mono, 16-bit PCM) while recording is on, and hands each
 * block to the owner page (feedAudio, computeVolume).
 */
public class IntercomManager {

    private static final int SAMPLE_RATE = 16000;
    private static final IntercomManager INSTANCE = new IntercomManager();

    /**
     * Volatile because the record thread polls it while other threads set it, and it is the only
     * thing that ends the read loop.
     */
    private volatile boolean recording = false;
    private int channel = 0;
    private FragAmazonVoice owner;
    private Thread recordThread;

    public static IntercomManager getInstance() {
        return INSTANCE;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setOwner(FragAmazonVoice owner) {
        this.owner = owner;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Does not set recording, so setRecording(true) must come first; otherwise the new thread
     * opens the microphone, skips the loop and releases it at once. While a thread is alive, a
     * second call is ignored.
     */
    public synchronized void startRecording() {
        if (recordThread != null && recordThread.isAlive()) {
            return;
        }
        recordThread = new Thread(this::record, "intercom-record");
        recordThread.start();
    }

    public synchronized void stopRecording() {
        recording = false;
        recordThread = null;
    }

    public synchronized void cancelRecording() {
        stopRecording();
    }

    private void record() {
        // getMinBufferSize returns a negative error code when this format has no input, hence the
        // check below.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            AppLogger.log("AMAZON-ALEXA", "intercom: no audio input");
            return;
        }
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            AppLogger.log("AMAZON-ALEXA", "intercom: record failed " + e.getMessage());
            return;
        }
        byte[] buffer = new byte[bufferSize];
        try {
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Read once into a local, so a setOwner(null) between the check and the two calls
                // cannot dereference null.
                FragAmazonVoice page = owner;
                if (read > 0 && page != null) {
                    page.feedAudio(buffer, 0, read);
                    page.computeVolume(buffer, read, channel);
                }
            }
        } finally {
            // In finally, so the microphone is stopped and released however the loop ends,
            // including an exception thrown by the owner.
            audioRecord.stop();
            audioRecord.release();
        }
    }
}
