/*
 * Wraps DlgSettingsOptions.onClosed as a Runnable. SpotifyStatusCallback posts it 500 ms after a
 * non-null Spotify status reply.
 */
package com.galsaza.view.dlg.dlg_options;

final class LoggedInTask implements Runnable {
    private final DlgSettingsOptions owner;

    private LoggedInTask(DlgSettingsOptions owner) {
        this.owner = owner;
    }

    public static Runnable create(DlgSettingsOptions owner) {
        return new LoggedInTask(owner);
    }

    @Override
    public void run() {
        owner.onClosed();
    }
}
