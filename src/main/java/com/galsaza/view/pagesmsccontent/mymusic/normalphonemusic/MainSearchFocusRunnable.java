/*
 * Runnable tied to one FragNewNormalLocalPhoneMusicMainSearch. Each run passes that fragment to
 * FragNewNormalLocalPhoneMusicMainSearch.access$8300. The private constructor leaves create as the
 * only way to build one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchFocusRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchFocusRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchFocusRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$8300(fragment);
  }
}
