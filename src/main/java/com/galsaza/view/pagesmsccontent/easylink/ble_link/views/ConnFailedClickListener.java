/*
 * Click listener that passes the clicked View to FragBLEConnFailed.ibtnHelpButtonOnClickListener;
 * the private constructor leaves create as the only way to build one around a fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class ConnFailedClickListener implements View.OnClickListener {
  private final FragBLEConnFailed owner;

  private ConnFailedClickListener(FragBLEConnFailed owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FragBLEConnFailed owner) {
    return new ConnFailedClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.ibtnHelpButtonOnClickListener(v);
  }
}
