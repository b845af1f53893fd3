/*
 * Click listener that passes the clicked View to FragBLEConnFailed.vBtnRetryClicked; the private
 * constructor leaves create as the only way to build one around a fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class ConnFailedRetryListener implements View.OnClickListener {
  private final FragBLEConnFailed owner;

  private ConnFailedRetryListener(FragBLEConnFailed owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FragBLEConnFailed owner) {
    return new ConnFailedRetryListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.vBtnRetryClicked(v);
  }
}
