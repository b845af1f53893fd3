/*
 * View click listener tied to one FragNewNormalLocalPhoneMusicMainSearch. Every click forwards
 * that fragment and the clicked view to FragNewNormalLocalPhoneMusicMainSearch.access$7500.
 * Because the constructor is private, create is the only way to obtain one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.View;

final class MainSearchMoreClickListener implements View.OnClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchMoreClickListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(
      FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchMoreClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    FragNewNormalLocalPhoneMusicMainSearch.access$7500(fragment, v);
  }
}
