/*
 * View click listener bound to one FragNewNormalLocalPhoneMusicMainSearch. Each click passes that
 * fragment and the clicked view to FragNewNormalLocalPhoneMusicMainSearch.access$7300. The
 * constructor is private, so instances come only from create.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.View;

final class MainSearchPlayClickListener implements View.OnClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchPlayClickListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(
      FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchPlayClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    FragNewNormalLocalPhoneMusicMainSearch.access$7300(fragment, v);
  }
}
