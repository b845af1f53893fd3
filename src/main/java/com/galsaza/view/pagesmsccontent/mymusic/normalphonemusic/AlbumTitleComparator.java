/*
 * Shared Comparator with one instance, from getInstance. It casts both arguments to AlbumInfo and
 * returns what FragNewNormalLocalPhoneMusicMainSearch.access$8800 gives for the pair, so
 * non-AlbumInfo arguments throw ClassCastException.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.model.AlbumInfo;

import java.util.Comparator;

final class AlbumTitleComparator implements Comparator {
  private static final AlbumTitleComparator INSTANCE = new AlbumTitleComparator();

  private AlbumTitleComparator() {}

  public static Comparator getInstance() {
    return INSTANCE;
  }

  @Override
  public int compare(Object o2, Object o3) {
    return FragNewNormalLocalPhoneMusicMainSearch.access$8800((AlbumInfo) o2, (AlbumInfo) o3);
  }
}
