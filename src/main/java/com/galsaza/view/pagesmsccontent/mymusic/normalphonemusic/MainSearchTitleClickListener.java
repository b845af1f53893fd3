/*
 * View click listener tied to one FragNewNormalLocalPhoneMusicMainSearch. Every click passes the
 * fragment and the clicked view to FragNewNormalLocalPhoneMusicMainSearch.access$7100. Because the
 * constructor is private, create is the only way to obtain one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.View;

final class MainSearchTitleClickListener implements View.OnClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchTitleClickListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(
      FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchTitleClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    FragNewNormalLocalPhoneMusicMainSearch.access$7100(fragment, v);
  }
}
