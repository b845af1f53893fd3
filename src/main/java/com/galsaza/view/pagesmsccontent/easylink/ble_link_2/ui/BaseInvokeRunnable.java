/*
 * Wraps a FragBLELink2Base so that running it calls the static FragBLELink2Base.runDelayedAction
 * on that base, for any API that takes a Runnable.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.ui;

final class BaseInvokeRunnable implements Runnable {
	private final FragBLELink2Base base;

	private BaseInvokeRunnable(FragBLELink2Base base) {
		this.base = base;
	}

	public static Runnable create(FragBLELink2Base base) {
		return new BaseInvokeRunnable(base);
	}

	@Override
	public void run() {
		FragBLELink2Base.runDelayedAction(base);
	}
}
