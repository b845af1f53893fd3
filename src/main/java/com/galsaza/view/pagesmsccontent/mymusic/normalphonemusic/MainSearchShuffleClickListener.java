/*
 * View click listener bound to one FragNewNormalLocalPhoneMusicMainSearch. Each click calls
 * FragNewNormalLocalPhoneMusicMainSearch.access$7400 with that fragment and the clicked view. The
 * constructor is private, so create is the only way to build one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.View;

final class MainSearchShuffleClickListener implements View.OnClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchShuffleClickListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(
      FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchShuffleClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    FragNewNormalLocalPhoneMusicMainSearch.access$7400(fragment, v);
  }
}
