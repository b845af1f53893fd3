/*
 * Runnable holding one FragNewNormalLocalPhoneMusicMainSearch. Each run calls
 * FragNewNormalLocalPhoneMusicMainSearch.access$7900 with that fragment. The constructor is
 * private, so create is the only way to build one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchUpdateRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchUpdateRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchUpdateRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$7900(fragment);
  }
}
