/*
 * Shared Comparator with one instance, obtained through getInstance. It casts both arguments to
 * AlbumInfo and returns whatever FragNewNormalLocalPhoneMusicMainSearch.access$8900 gives for
 * them, so any other argument type throws ClassCastException.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.model.AlbumInfo;

import java.util.Comparator;

final class AlbumArtistComparator implements Comparator {
  private static final AlbumArtistComparator INSTANCE = new AlbumArtistComparator();

  private AlbumArtistComparator() {}

  public static Comparator getInstance() {
    return INSTANCE;
  }

  @Override
  public int compare(Object o2, Object o3) {
    return FragNewNormalLocalPhoneMusicMainSearch.access$8900((AlbumInfo) o2, (AlbumInfo) o3);
  }
}
