/*
 * Wraps a FragBLELink2ConnectSuccess so that running it calls the static
 * FragBLELink2ConnectSuccess.runDelayedAction with that instance; instances come only from create.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

final class ConnectSuccessRunnable implements Runnable {
	private final FragBLELink2ConnectSuccess connectSuccess;

	private ConnectSuccessRunnable(FragBLELink2ConnectSuccess connectSuccess) {
		this.connectSuccess = connectSuccess;
	}

	public static Runnable create(FragBLELink2ConnectSuccess connectSuccess) {
		return new ConnectSuccessRunnable(connectSuccess);
	}

	@Override
	public void run() {
        FragBLELink2ConnectSuccess.runDelayedAction(connectSuccess);
	}
}
