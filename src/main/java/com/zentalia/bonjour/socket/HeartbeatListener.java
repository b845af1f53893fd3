package com.zentalia.bonjour.socket;

/**
 * Callbacks of UartClient, all on its pool or timer threads.
 */
public interface HeartbeatListener {

    /** code tells which stage failed: 1 open, 2 select, 3 finishConnect, 4 read. */
    void onError(Exception e, int code);

    /**
     * Called once the connection stands; the argument is the client that connected.
     */
    void onConnected(UartClient uartClient);

    void onMessage(String message);

    /** No message for 15 s after the first one; the client has already stopped. */
    void onHeartbeatTimeout();
}
