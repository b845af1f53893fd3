package com.galsaza.model.alexa;

/**
 * Alexa state reported by a speaker (AXX+VIS+TTS speaking, IDL idle, THK thinking, LSN listening).
 */
public class AlexaStatusEvent {

    /**
     * Compare as exact text. "AXX+VIS+TTS" is one combined code.
     */
    private final String status;
    public final String uuid;

    public AlexaStatusEvent(String status, String uuid) {
        this.status = status;
        this.uuid = uuid;
    }

    public String getStatus() {
        return status;
    }
}
