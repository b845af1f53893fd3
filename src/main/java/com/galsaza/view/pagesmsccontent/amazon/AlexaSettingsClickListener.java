package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

/**
 * Forwards view clicks to the AlexaSettingsActivity handler reached through access$4300, with the
 * clicked view.
 */
final class AlexaSettingsClickListener implements View.OnClickListener {

    private final AlexaSettingsActivity settingsActivity;

    private AlexaSettingsClickListener(final AlexaSettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public static View.OnClickListener create(final AlexaSettingsActivity settingsActivity) {
        return new AlexaSettingsClickListener(settingsActivity);
    }

    @Override
    public void onClick(View v) {
        AlexaSettingsActivity.access$4300(settingsActivity,v);
    }


}
