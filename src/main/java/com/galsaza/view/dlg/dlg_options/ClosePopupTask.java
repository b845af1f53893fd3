/*
 * Wraps DlgSettingsOptions.onClosed as a Runnable. OptionClickBridge posts it 500 ms after
 * handling a tap on any option other than the two network ones.
 */
package com.galsaza.view.dlg.dlg_options;

final class ClosePopupTask implements Runnable {
    private final DlgSettingsOptions owner;

    private ClosePopupTask(DlgSettingsOptions owner) {
        this.owner = owner;
    }

    public static Runnable create(DlgSettingsOptions owner) {
        return new ClosePopupTask(owner);
    }

    @Override
    public void run() {
        owner.onClosed();
    }
}
