// Replacement of the FastBle library (com.clj.fastble, not served) over Android's BLE API
// (android.bluetooth): a failed BLE operation.
package com.clj.fastble.exception;

/**
 * Unlike FastBle's abstract BleException, this one carries no error code.
 */
public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
