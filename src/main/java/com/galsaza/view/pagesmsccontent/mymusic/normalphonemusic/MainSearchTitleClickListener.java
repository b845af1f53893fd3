package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.View;

/**
 * Title click listener that forwards each click to the main search fragment's showSearch.
 */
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
    fragment.showSearch();
  }
}
