/*
 * Runnable bound to one FragNewNormalLocalPhoneMusicMainSearch. Every run calls
 * FragNewNormalLocalPhoneMusicMainSearch.access$7800 with that fragment. The constructor is
 * private, so create is the only way to build one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchRefreshRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchRefreshRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchRefreshRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$7800(fragment);
  }
}
