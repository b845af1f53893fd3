/*
 * Wraps one deferred call. It keeps a PopupOptionsCallbacks host and an AlexaProfileInfo, and run
 * passes both to the static PopupOptionsCallbacks.showAlexaProfile, so the call can be handed to
 * anything that takes a Runnable.
 */
package com.galsaza.view.dlg.dlg_options;

import com.galsaza.model.amazon.AlexaProfileInfo;

final class AlexaProfilePopupRunnable implements Runnable
{
    private final PopupOptionsCallbacks host;
    private final AlexaProfileInfo info;

    private AlexaProfilePopupRunnable(PopupOptionsCallbacks host, AlexaProfileInfo info) {
        this.host = host;
        this.info = info;
    }

    public static Runnable create(PopupOptionsCallbacks host, AlexaProfileInfo info) {
        return new AlexaProfilePopupRunnable(host, info);
    }

    public void run() {
        PopupOptionsCallbacks.showAlexaProfile(this.host, this.info);
    }
}
