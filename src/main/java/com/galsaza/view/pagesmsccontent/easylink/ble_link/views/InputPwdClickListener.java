/*
 * Click listener that passes the clicked View to FragBLEInputPwd.ibtnHelpButtonOnClickListener;
 * the private constructor leaves create as the only way to build one around a fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.view.View;

final class InputPwdClickListener implements View.OnClickListener {
  private final FragBLEInputPwd owner;

  private InputPwdClickListener(FragBLEInputPwd owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FragBLEInputPwd owner) {
    return new InputPwdClickListener(owner);
  }

  @Override
  public void onClick(View v) {
    owner.ibtnHelpButtonOnClickListener(v);
  }
}
