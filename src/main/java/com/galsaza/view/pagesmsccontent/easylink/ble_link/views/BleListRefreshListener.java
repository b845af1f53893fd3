/*
 * Forwards a SwipeRefreshLayout pull-to-refresh gesture to FragBLEList.onRefresh; the constructor
 * is private, so create is the only way to wrap a fragment, which stays referenced for the
 * listener's lifetime.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.support.v4.widget.SwipeRefreshLayout;

final class BleListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  private final FragBLEList owner;

  private BleListRefreshListener(FragBLEList owner) {
    this.owner = owner;
  }

  public static SwipeRefreshLayout.OnRefreshListener create(FragBLEList owner) {
    return new BleListRefreshListener(owner);
  }

  @Override
  public void onRefresh() {
    owner.onRefresh();
  }
}
