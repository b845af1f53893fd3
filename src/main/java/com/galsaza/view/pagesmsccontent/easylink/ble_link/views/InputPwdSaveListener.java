/*
 * Click listener that passes the clicked View to FragBLEInputPwd.vButtonOnSaveClickListener; the
 * private constructor leaves create as the only way to build one around a fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class InputPwdSaveListener implements View.OnClickListener {
  private final FragBLEInputPwd owner;

  private InputPwdSaveListener(FragBLEInputPwd owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FragBLEInputPwd owner) {
    return new InputPwdSaveListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.vButtonOnSaveClickListener(v);
  }
}
