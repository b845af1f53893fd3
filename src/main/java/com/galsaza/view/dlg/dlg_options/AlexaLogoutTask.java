/*
 * Wraps DlgSettingsOptions.onClosed as a Runnable so it can be posted to a Handler.
 * SpotifyFailTask posts it 500 ms after opening the Spotify setup.
 */
package com.galsaza.view.dlg.dlg_options;

final class AlexaLogoutTask implements Runnable {
    private final DlgSettingsOptions owner;

    private AlexaLogoutTask(DlgSettingsOptions owner) {
        this.owner = owner;
    }

    public static Runnable create(DlgSettingsOptions owner) {
        return new AlexaLogoutTask(owner);
    }

    @Override
    public void run() {
        owner.onClosed();
    }
}
