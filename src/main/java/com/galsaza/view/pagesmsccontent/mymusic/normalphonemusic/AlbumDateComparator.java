/*
 * Shared Comparator with one instance, returned by getInstance. Each compare casts both arguments
 * to AlbumInfo and returns the result of FragNewNormalLocalPhoneMusicMainSearch.access$9000, so
 * non-AlbumInfo arguments throw ClassCastException.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.model.AlbumInfo;

import java.util.Comparator;

final class AlbumDateComparator implements Comparator {
  private static final AlbumDateComparator INSTANCE = new AlbumDateComparator();

  private AlbumDateComparator() {}

  public static Comparator getInstance() {
    return INSTANCE;
  }

  @Override
  public int compare(Object o2, Object o3) {
    return FragNewNormalLocalPhoneMusicMainSearch.access$9000((AlbumInfo) o2, (AlbumInfo) o3);
  }
}
