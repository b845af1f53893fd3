// Replacement of the FastBle library (com.clj.fastble, not served) over Android's BLE API
// (android.bluetooth): the progress of a characteristic write, on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** current counts the packets written so far (from 1), total the packets of the write. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
