/*
 * Forwards each check-state change, with the CompoundButton and its new state, to
 * FragBLEInputPwd.cbx_OnclickListener; the private constructor leaves create as the only way to
 * build one.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.widget.CompoundButton;

final class InputPwdCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final FragBLEInputPwd owner;

  private InputPwdCheckedListener(FragBLEInputPwd owner) {
    this.owner = owner;
  }

  public static CompoundButton.OnCheckedChangeListener create(FragBLEInputPwd owner) {
    return new InputPwdCheckedListener(owner);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    owner.cbx_OnclickListener(buttonView, isChecked);
  }
}
