/*
 * Holds a DlgSettingsOptions and, when run, calls the static PopupOptionsCallbacks.refreshPopup on
 * it, so the refresh can be posted as a Runnable.
 */
package com.galsaza.view.dlg.dlg_options;

final class PopupRefreshRunnable implements Runnable
{
    private final DlgSettingsOptions target;

    private PopupRefreshRunnable(DlgSettingsOptions target) {
        this.target = target;
    }

    public static Runnable create(DlgSettingsOptions target) {
        return new PopupRefreshRunnable(target);
    }

    public void run() {
        PopupOptionsCallbacks.refreshPopup(this.target);
    }
}
