/*
 * Click listener that passes the clicked View to FragBLENotEnable.ibtnHelpButtonOnClickListener;
 * the private constructor leaves create as the only way to build one around a fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class NotEnableClickListener implements View.OnClickListener {
  private final FragBLENotEnable owner;

  private NotEnableClickListener(FragBLENotEnable owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FragBLENotEnable owner) {
    return new NotEnableClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.ibtnHelpButtonOnClickListener(v);
  }
}
