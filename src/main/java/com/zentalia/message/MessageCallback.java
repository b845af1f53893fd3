/*
 * Receives one message as a map of string keys to string values.
 */
package com.zentalia.message;

import java.util.Map;

public interface MessageCallback {
    void onMessage(Map<String, String> message);
}
