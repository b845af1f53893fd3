/*
 * Receives TcpClient's connect, per-frame message and numbered error callbacks.
 */
package com.zentalia.uart.net;

public interface ConnectionListener {
        void onConnected(TcpClient client);

        void onMessage(String message);

        void onError(Exception ex, int location);
    }
