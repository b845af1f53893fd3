/*
 * Runnable bound to one FragNewNormalLocalPhoneMusicMainSearch. Each run calls
 * FragNewNormalLocalPhoneMusicMainSearch.access$8000 with that fragment. The constructor is
 * private, so create is the only way to build one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchClearRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchClearRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchClearRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$8000(fragment);
  }
}
