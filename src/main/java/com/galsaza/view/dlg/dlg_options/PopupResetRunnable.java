/*
 * Holds a DlgSettingsOptions and, when run, calls the static PopupOptionsCallbacks.resetPopup on
 * it, so the reset can be posted as a Runnable.
 */
package com.galsaza.view.dlg.dlg_options;

final class PopupResetRunnable implements Runnable
{
    private final DlgSettingsOptions target;

    private PopupResetRunnable(DlgSettingsOptions target) {
        this.target = target;
    }

    public static Runnable create(DlgSettingsOptions target) {
        return new PopupResetRunnable(target);
    }

    public void run() {
        PopupOptionsCallbacks.resetPopup(this.target);
    }
}
