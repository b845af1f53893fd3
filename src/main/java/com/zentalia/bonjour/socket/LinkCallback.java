package com.zentalia.bonjour.socket;

/**
 * Result of a LinkTestClient reachability test, on its pool thread.
 */
public interface LinkCallback {

    /**
     * The address accepted the connection; the argument is the tester.
     */
    void onConnected(LinkTestClient linkTestClient);

    /** code tells which stage failed: 1 open, 2 select, 3 finishConnect. */
    void onError(Exception e, int code);
}
