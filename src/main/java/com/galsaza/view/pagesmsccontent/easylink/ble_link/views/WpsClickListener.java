/*
 * Ignores the clicked View and calls FragBLEWPS.onNextClicked, which opens the device list or the
 * Bluetooth settings depending on the Bluetooth state.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class WpsClickListener implements View.OnClickListener {
  private final FragBLEWPS owner;

  private WpsClickListener(FragBLEWPS owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FragBLEWPS owner) {
    return new WpsClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.onNextClicked();
  }
}
