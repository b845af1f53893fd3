/*
 * Forwards an AlbumInfoAdapter2 item click to FragNewNormalLocalPhoneMusicMainSearch.access$8600,
 * together with the bound fragment, passing its position, type and list unchanged. The constructor
 * is private, so create is the only factory, and the fragment reference stays fixed.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.adapter.localmusic.AlbumInfoAdapter2;

import java.util.List;

final class MainSearchItemListener implements AlbumInfoAdapter2.OnItemClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchItemListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static AlbumInfoAdapter2.OnItemClickListener create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchItemListener(fragment);
  }

  @Override
  public void onItemClick(int position, int type, List list) {
    FragNewNormalLocalPhoneMusicMainSearch.access$8600(fragment, position, type, list);
  }
}
