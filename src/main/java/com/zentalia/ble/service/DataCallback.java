/*
 * Callback for raw byte payloads that also reports errors through onError.
 */
package com.zentalia.ble.service;

public interface DataCallback extends ErrorCallback {

    void onDataReceived(byte[] data);

}
