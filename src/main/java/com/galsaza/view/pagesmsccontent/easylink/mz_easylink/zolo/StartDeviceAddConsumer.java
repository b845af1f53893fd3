/*
 * Turns the emitted Intent into a launch of LinkDeviceAddActivity from the given guide page. It
 * adds a LinkLoader extra that records whether Wi-Fi is connected. The pager must still be
 * attached, because both the class target and the Wi-Fi check use its activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Intent;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import io.reactivex.functions.Consumer;

final class StartDeviceAddConsumer implements Consumer {
    private final FragFirstGuidePager pager;

    private StartDeviceAddConsumer(FragFirstGuidePager pager) {
        this.pager = pager;
    }

    public static final Consumer of(FragFirstGuidePager pager) {
        return new StartDeviceAddConsumer(pager);
    }

    @Override
    public void accept(Object o) {
        Intent intent = (Intent)o;
        intent.setClass(this.pager.getActivity(), LinkDeviceAddActivity.class);
        if (this.pager.isWifiConnected()) {
            intent.putExtra("LinkLoader", "home oncreated");
        } else {
            intent.putExtra("LinkLoader", "no wifi");
        }
        this.pager.startActivity(intent);
    }
}
