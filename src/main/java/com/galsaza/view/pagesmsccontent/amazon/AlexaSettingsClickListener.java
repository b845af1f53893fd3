/*
 * Click listener that closes an AlexaSettingsActivity. Any view it is set on triggers the same
 * close, since onClick ignores its argument.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

/**
 * Forwards view clicks to AlexaSettingsActivity.finish.
 */
final class AlexaSettingsClickListener implements View.OnClickListener {

    private final AlexaSettingsActivity settingsActivity;

    private AlexaSettingsClickListener(final AlexaSettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(final AlexaSettingsActivity settingsActivity) {
        return new AlexaSettingsClickListener(settingsActivity);
    }

    @Override
    public void onClick(View v) {
        settingsActivity.finish();
    }


}
