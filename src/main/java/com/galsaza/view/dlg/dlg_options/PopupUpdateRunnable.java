/*
 * Holds a DlgSettingsOptions and, when run, calls the static PopupOptionsCallbacks.updatePopup on
 * it, so the update can be posted as a Runnable.
 */
package com.galsaza.view.dlg.dlg_options;

final class PopupUpdateRunnable implements Runnable
{
    private final DlgSettingsOptions target;

    private PopupUpdateRunnable(DlgSettingsOptions target) {
        this.target = target;
    }

    public static Runnable create(DlgSettingsOptions target) {
        return new PopupUpdateRunnable(target);
    }

    public void run() {
        PopupOptionsCallbacks.updatePopup(this.target);
    }
}
