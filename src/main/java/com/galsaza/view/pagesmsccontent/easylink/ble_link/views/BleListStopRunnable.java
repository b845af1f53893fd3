/*
 * A Runnable that calls FragBLEList.stopScan on whichever thread runs it; instances come only from
 * the static create factory.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

final class BleListStopRunnable implements Runnable {
  private final FragBLEList owner;

  private BleListStopRunnable(FragBLEList owner) {
    this.owner = owner;
  }

  public static Runnable create(FragBLEList owner) {
    return new BleListStopRunnable(owner);
  }

  @Override
  public void run() {
    owner.stopScan();
  }
}
