/*
 * Defers binding a popup. It captures the host callbacks and the DlgSettingsOptions target, and
 * run passes both to the static PopupOptionsCallbacks.bindPopup.
 */
package com.galsaza.view.dlg.dlg_options;

final class PopupBindRunnable implements Runnable
{
    private final PopupOptionsCallbacks host;
    private final DlgSettingsOptions target;

    private PopupBindRunnable(PopupOptionsCallbacks host, DlgSettingsOptions target) {
        this.host = host;
        this.target = target;
    }

    public static Runnable create(PopupOptionsCallbacks host, DlgSettingsOptions target) {
        return new PopupBindRunnable(host, target);
    }

    public void run() {
        PopupOptionsCallbacks.bindPopup(this.host, this.target);
    }
}
