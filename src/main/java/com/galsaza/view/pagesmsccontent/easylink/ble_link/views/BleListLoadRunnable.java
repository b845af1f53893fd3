/*
 * A Runnable that calls FragBLEList.loadDevices on whichever thread runs it; instances come only
 * from the static create factory.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

final class BleListLoadRunnable implements Runnable {
  private final FragBLEList owner;

  private BleListLoadRunnable(FragBLEList owner) {
    this.owner = owner;
  }

  public static Runnable create(FragBLEList owner) {
    return new BleListLoadRunnable(owner);
  }

  @Override
  public void run() {
    owner.loadDevices();
  }
}
