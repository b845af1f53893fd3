/*
 * Captures a FragBLELink2ConnectSuccess$3 instance, a payload object and a DeviceItem so that a
 * later run() hands all three to the static handleDeviceResult; instances are built only through
 * create.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import com.galsaza.model.DeviceItem;

final class ConnectSuccessItemRunnable implements Runnable {
	private final FragBLELink2ConnectSuccess$3 connectSuccess;
	private final DeviceItem item;
	private final Object payload;

	/**
	 * Parameters come payload first, then item, the same order run() passes them on.
	 */
	private ConnectSuccessItemRunnable(FragBLELink2ConnectSuccess$3 connectSuccess, Object payload, DeviceItem item) {
		this.connectSuccess = connectSuccess;
		this.payload = payload;
		this.item = item;
	}

	public static Runnable create(FragBLELink2ConnectSuccess$3 connectSuccess, Object payload, DeviceItem item) {
		return new ConnectSuccessItemRunnable(connectSuccess, payload, item);
	}

	@Override
	public void run() {
		FragBLELink2ConnectSuccess$3.handleDeviceResult(connectSuccess, payload, item);
	}
}
