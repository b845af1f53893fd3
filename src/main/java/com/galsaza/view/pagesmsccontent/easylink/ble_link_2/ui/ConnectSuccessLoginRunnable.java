/*
 * Holds a FragBLELink2ConnectSuccess$4 instance, a DeviceItem and a DuerosLoginInfo so that a
 * later run() passes them to the static handleLoginInfo; create is the only way to build one.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

final class ConnectSuccessLoginRunnable implements Runnable {
	private final FragBLELink2ConnectSuccess$4 connectSuccess;
	private final DeviceItem item;
	private final DuerosLoginInfo loginInfo;

	private ConnectSuccessLoginRunnable(FragBLELink2ConnectSuccess$4 connectSuccess, DeviceItem item, DuerosLoginInfo loginInfo) {
		this.connectSuccess = connectSuccess;
		this.item = item;
		this.loginInfo = loginInfo;
	}

	public static Runnable create(FragBLELink2ConnectSuccess$4 connectSuccess, DeviceItem item, DuerosLoginInfo loginInfo) {
		return new ConnectSuccessLoginRunnable(connectSuccess, item, loginInfo);
	}

	@Override
	public void run() {
		// The fields are final, so this call gets the same item and login info references given at
		// creation, however late the Runnable runs.
		FragBLELink2ConnectSuccess$4.handleLoginInfo(connectSuccess, item, loginInfo);
	}
}
