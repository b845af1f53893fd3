/*
 * Turns a plain view click into a popup call. Each click passes the stored SettingsPopupWindow and
 * the clicked view to the static onOptionClick, so one listener class serves whichever popup it
 * was built for.
 */
package com.galsaza.view.dlg.dlg_options;

import android.view.View;

final class OptionClickListener implements View.OnClickListener
{
    private final DlgSettingsOptions.SettingsPopupWindow activityHolder;

    private OptionClickListener(DlgSettingsOptions.SettingsPopupWindow activityHolder) {
        this.activityHolder = activityHolder;
    }

    public static View.OnClickListener create(DlgSettingsOptions.SettingsPopupWindow activityHolder) {
        return new OptionClickListener(activityHolder);
    }

    public void onClick(View v) {
        DlgSettingsOptions.SettingsPopupWindow.onOptionClick(this.activityHolder, v);
    }
}
