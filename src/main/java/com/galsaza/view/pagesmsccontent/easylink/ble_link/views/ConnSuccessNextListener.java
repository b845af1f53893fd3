/*
 * Click listener that passes the clicked View to FragBLEConnSuccess.goNext; the private
 * constructor leaves create as the only way to build one around a fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class ConnSuccessNextListener implements View.OnClickListener {
  private final FragBLEConnSuccess owner;

  private ConnSuccessNextListener(FragBLEConnSuccess owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FragBLEConnSuccess owner) {
    return new ConnSuccessNextListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.goNext(v);
  }
}
