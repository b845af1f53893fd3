/*
 * View click listener bound to one FragNewNormalLocalPhoneMusicMainSearch. Each click calls
 * FragNewNormalLocalPhoneMusicMainSearch.access$7200 with that fragment and the clicked view.
 * Instances come only from create, because the constructor is private.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.View;

final class MainSearchBackClickListener implements View.OnClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchBackClickListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(
      FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchBackClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    FragNewNormalLocalPhoneMusicMainSearch.access$7200(fragment, v);
  }
}
