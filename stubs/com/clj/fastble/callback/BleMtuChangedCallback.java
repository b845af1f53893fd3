// Replacement of the FastBle library (com.clj.fastble, not served) over Android's BLE API
// (android.bluetooth): the result of an MTU request, on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
