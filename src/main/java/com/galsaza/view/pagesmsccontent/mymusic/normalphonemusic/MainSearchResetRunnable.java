/*
 * Runnable tied to one FragNewNormalLocalPhoneMusicMainSearch. Each run hands the fragment to
 * FragNewNormalLocalPhoneMusicMainSearch.access$8400. Because the constructor is private,
 * instances come only from create.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class MainSearchResetRunnable implements Runnable {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchResetRunnable(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchResetRunnable(fragment);
  }

  @Override
  public void run() {
    FragNewNormalLocalPhoneMusicMainSearch.access$8400(fragment);
  }
}
