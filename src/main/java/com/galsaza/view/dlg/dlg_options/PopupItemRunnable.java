/*
 * Defers handling of one popup entry. It stores the host callbacks, the DlgSettingsOptions target
 * and the DlgPopupOptionsItemBase entry. Its run method hands all three, in that order, to the
 * static PopupOptionsCallbacks.handleItem.
 */
package com.galsaza.view.dlg.dlg_options;

final class PopupItemRunnable implements Runnable
{
    private final PopupOptionsCallbacks host;
    private final DlgSettingsOptions target;
    private final DlgPopupOptionsItemBase base;

    private PopupItemRunnable(PopupOptionsCallbacks host, DlgSettingsOptions target, DlgPopupOptionsItemBase base) {
        this.host = host;
        this.target = target;
        this.base = base;
    }

    public static Runnable create(PopupOptionsCallbacks host, DlgSettingsOptions target, DlgPopupOptionsItemBase base) {
        return new PopupItemRunnable(host, target, base);
    }

    public void run() {
        PopupOptionsCallbacks.handleItem(this.host, this.target, this.base);
    }
}
