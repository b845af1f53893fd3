/*
 * View click listener bound to one FragNewNormalLocalPhoneMusicMainSearch. Each click calls
 * FragNewNormalLocalPhoneMusicMainSearch.access$7000 with that fragment and the clicked view.
 * Instances come only from create, since the constructor is private.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.View;

final class MainSearchMenuClickListener implements View.OnClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchMenuClickListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(
      FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchMenuClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    FragNewNormalLocalPhoneMusicMainSearch.access$7000(fragment, v);
  }
}
