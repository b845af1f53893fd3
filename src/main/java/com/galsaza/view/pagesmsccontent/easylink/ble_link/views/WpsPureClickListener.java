/*
 * Ignores the clicked View and calls FragBLEWPSPure.onNextClicked, which replaces that page with
 * FragBLEWPS; FragBLEWPSPure.bindListeners attaches it to the continue button.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class WpsPureClickListener implements View.OnClickListener {
  private final FragBLEWPSPure owner;

  private WpsPureClickListener(FragBLEWPSPure owner) {
    this.owner = owner;
  }

    public static View.OnClickListener create(FragBLEWPSPure owner) {
    return new WpsPureClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.onNextClicked();
  }
}
