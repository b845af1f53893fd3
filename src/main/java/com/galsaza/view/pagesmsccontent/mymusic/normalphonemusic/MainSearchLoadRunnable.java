/*
 * Runnable holding one FragNewNormalLocalPhoneMusicMainSearch. Each run hands that fragment to
 * FragNewNormalLocalPhoneMusicMainSearch.access$8500. The constructor is private, so create is the
 * only way to get one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchLoadRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchLoadRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchLoadRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$8500(fragment);
  }
}
