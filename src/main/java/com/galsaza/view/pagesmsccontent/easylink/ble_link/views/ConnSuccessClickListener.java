/*
 * Click listener that passes the clicked View to FragBLESuccess.ibtnHelpButtonOnClickListener; the
 * private constructor leaves create as the only way to build one around a fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class ConnSuccessClickListener implements View.OnClickListener {
  private final FragBLEConnSuccess owner;

  private ConnSuccessClickListener(FragBLEConnSuccess owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FragBLEConnSuccess owner) {
    return new ConnSuccessClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.ibtnHelpButtonOnClickListener(v);
  }
}
