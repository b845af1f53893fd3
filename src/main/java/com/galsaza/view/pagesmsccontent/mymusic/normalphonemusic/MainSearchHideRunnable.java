/*
 * Runnable holding one FragNewNormalLocalPhoneMusicMainSearch. Every run calls
 * FragNewNormalLocalPhoneMusicMainSearch.access$8200 with it. The constructor is private, so
 * instances are made only through create.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchHideRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchHideRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchHideRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$8200(fragment);
  }
}
