/*
 * View click listener tied to one FragNewNormalLocalPhoneMusicMainSearch. Every click passes that
 * fragment and the clicked view to FragNewNormalLocalPhoneMusicMainSearch.access$6900. Because the
 * constructor is private, instances come only from create.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.View;

final class MainSearchClickListener implements View.OnClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchClickListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(
      FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    FragNewNormalLocalPhoneMusicMainSearch.access$6900(fragment, v);
  }
}
