/*
 * Runs on the settings Handler when the Spotify status request fails. It opens the Spotify setup
 * screen at once and posts AlexaLogoutTask for target to run 500 ms later, so onClosed comes after
 * the launch.
 */
package com.galsaza.view.dlg.dlg_options;

final class SpotifyFailTask implements Runnable {
    private final SpotifyStatusCallback owner;
    private final DlgSettingsOptions target;

    private SpotifyFailTask(SpotifyStatusCallback owner, DlgSettingsOptions target) {
        this.owner = owner;
        this.target = target;
    }

    public static Runnable create(SpotifyStatusCallback owner, DlgSettingsOptions target) {
        return new SpotifyFailTask(owner, target);
    }

    @Override
    public void run() {
        owner.settings.handler.postDelayed(AlexaLogoutTask.create(SpotifyFailTask.this.target), 500);
        owner.settings.openSpotifySetup();
    }
}
