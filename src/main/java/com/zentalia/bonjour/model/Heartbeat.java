package com.zentalia.bonjour.model;

/**
 * The last message a long connection received and when it arrived; the message is empty until
 * the first one.
 */
public class Heartbeat {

    /**
     * Starts non-null, so callers can compare the message before the first one arrives.
     */
    private String message = "";
    /**
     * 0 until the first message is received.
     */
    private long time;

    public String getMessage() {
        return message;
    }

    public Heartbeat setMessage(String message) {
        this.message = message;
        return this;
    }

    public long getTime() {
        return time;
    }

    public Heartbeat setTime(long time) {
        this.time = time;
        return this;
    }
}
