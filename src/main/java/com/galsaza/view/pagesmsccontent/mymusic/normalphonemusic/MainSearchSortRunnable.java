/*
 * Runnable bound to one FragNewNormalLocalPhoneMusicMainSearch. Each run passes that fragment to
 * FragNewNormalLocalPhoneMusicMainSearch.access$9100. The constructor is private, so instances
 * come only from create.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchSortRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchSortRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchSortRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$9100(fragment);
  }
}
