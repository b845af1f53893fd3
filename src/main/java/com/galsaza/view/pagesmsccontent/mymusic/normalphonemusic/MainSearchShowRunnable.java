/*
 * Runnable holding one FragNewNormalLocalPhoneMusicMainSearch. Every run calls
 * FragNewNormalLocalPhoneMusicMainSearch.access$8100 with it. The constructor is private, so
 * create is the only way to get one.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchShowRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchShowRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchShowRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$8100(fragment);
  }
}
