/*
 * Packages a DuerosLoginCallback, a login-info object and a device item so that running it later
 * passes all three to the static FragEasyLinkNewSuccess.DuerosLoginCallback.handleLoginInfo.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

final class DuerosLoginRunnable implements Runnable {
    private final FragEasyLinkNewSuccess.DuerosLoginCallback fragment;
    private final DuerosLoginInfo loginInfo;

    private final DeviceItem deviceItem;

    private DuerosLoginRunnable(FragEasyLinkNewSuccess.DuerosLoginCallback fragment, DuerosLoginInfo loginInfo, DeviceItem deviceItem) {
        this.fragment = fragment;
        this.loginInfo = loginInfo;
        this.deviceItem = deviceItem;
    }

    public static Runnable create(FragEasyLinkNewSuccess.DuerosLoginCallback fragment, DuerosLoginInfo loginInfo, DeviceItem deviceItem) {
        return new DuerosLoginRunnable(fragment, loginInfo, deviceItem);
    }

    /**
     * All fields are final, so the values given to create are exactly the ones delivered, on
     * whichever thread executes the Runnable.
     */
    @Override
    public void run() {
        FragEasyLinkNewSuccess.DuerosLoginCallback.handleLoginInfo(fragment, loginInfo, deviceItem);
    }
}
