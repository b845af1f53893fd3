/*
 * Keeps the application context of the given context and a BleGattManager built from the original
 * context; it exposes no methods.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.util;

import android.content.Context;

import com.galsaza.view.pagesmsccontent.easylink.ble_link.gatt.BleGattManager;

public class BleSession {

    private Context appContext;
    private BleGattManager bleClient;

    public BleSession(Context context) {
        this.appContext = context.getApplicationContext();
        this.bleClient = new BleGattManager(context);

    }

}
