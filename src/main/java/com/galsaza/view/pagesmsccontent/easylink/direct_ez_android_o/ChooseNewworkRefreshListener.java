/*
 * Swipe-to-refresh listener for a FragDirectChooseNewwork. Each refresh gesture on the
 * SwipeRefreshLayout it is registered with calls FragDirectChooseNewwork.access$4100 for that
 * owner, adding no arguments of its own.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.support.v4.widget.SwipeRefreshLayout;

final class ChooseNewworkRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final FragDirectChooseNewwork owner;

    private ChooseNewworkRefreshListener(FragDirectChooseNewwork owner) {
        this.owner = owner;
    }

    public static SwipeRefreshLayout.OnRefreshListener of(FragDirectChooseNewwork owner) {
        return new ChooseNewworkRefreshListener(owner);
    }

    @Override
    public void onRefresh() {
        FragDirectChooseNewwork.access$4100(owner);
    }
}
