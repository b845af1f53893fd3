package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;

import com.galsaza.alexa.AlexaCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;

/**
 * Alexa login-status results for the Alexa option. Every outcome hides the loading indicator that
 * checkNetworkForAlexa showed.
 */
class PopupOptionsCallbacks implements AlexaCallback {

    final DlgSettingsOptions settings;

    final DlgSettingsOptions target;

    final DlgPopupOptionsItemBase base;

    PopupOptionsCallbacks(DlgSettingsOptions settings, DlgSettingsOptions target, DlgPopupOptionsItemBase base) {
        this.settings = settings;
        this.target = target;
        this.base = base;
    }

    @Override
    public void onSetupRequired() {
        settings.handler.post(PopupBindRunnable.create(this, PopupOptionsCallbacks.this.target));
        WAApplication.instance.showLoading((Activity) settings.context, false, null);
    }

    @Override
    public void onProfileLoaded(AlexaProfileInfo alexaProfileInfo) {
        // A null profile only hides the loading indicator; nothing else is posted.
        if (alexaProfileInfo == null) {
            WAApplication.instance.showLoading((Activity) settings.context, false, null);
            return;
        } else {
            // The close step is delayed 500 ms, so it runs after the profile runnable posted next.
            settings.handler.postDelayed(PopupRefreshRunnable.create(target), 500);
            settings.handler.post(AlexaProfilePopupRunnable.create(this, alexaProfileInfo));
            WAApplication.instance.showLoading((Activity) settings.context, false, null);
        }
    }

    @Override
    public void onLoggedIn() {
        settings.handler.post(PopupItemRunnable.create(this, target, base));
        WAApplication.instance.showLoading((Activity) settings.context, false, null);
    }

    @Override
    public void onError(Exception e) {
        WAApplication.instance.showLoading((Activity) settings.context, false, null);
    }
}
