/*
 * Forwards an AlbumInfoAdapter2 more-click to the bound fragment's showOptionsDialog, passing the
 * same position and list. The constructor is private, so create is the only way to build one, and
 * the fragment reference never changes.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.adapter.localmusic.AlbumInfoAdapter2;

import java.util.List;

final class MainSearchAlbumListener implements AlbumInfoAdapter2.OnMoreClickListener {
  private final FragNewNormalLocalPhoneMusicMainSearch fragment;

  private MainSearchAlbumListener(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    this.fragment = fragment;
  }

  public static AlbumInfoAdapter2.OnMoreClickListener create(FragNewNormalLocalPhoneMusicMainSearch fragment) {
    return new MainSearchAlbumListener(fragment);
  }

  @Override
  public void onMoreClick(int position, List list) {
    fragment.showOptionsDialog(position, list);
  }
}
