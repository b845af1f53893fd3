/*
 * Receives the result of AlexaManager.checkLoginStatus for the Alexa option and turns each outcome
 * into work posted on the settings Handler. Signed out leads to the Alexa setup, signed in leads
 * to the account page, and a loaded profile opens the setup with that profile. Every callback
 * hides the loading indicator that checkNetworkForAlexa showed. settings supplies the handler, the
 * context and the launch methods, while target only receives onClosed through the delayed
 * runnables. When DlgSettingsOptions creates this object, both fields are the same instance.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;

import com.galsaza.alexa.AlexaCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogout;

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
    public void onLoginRequired() {
        settings.handler.post(PopupBindRunnable.create(this, PopupOptionsCallbacks.this.target));
        WAApplication.instance.showLoading((Activity) settings.context, false, null);
    }

    @Override
    public void onProfileLoaded(AlexaProfileInfo alexaProfileInfo) {
        // A null profile only hides the indicator, and nothing is opened.
        if (alexaProfileInfo == null) {
            WAApplication.instance.showLoading((Activity) settings.context, false, null);
            return;
        } else {
            // The immediate post runs before the one delayed by 500 ms, so the setup screen is
            // started before target.onClosed is called.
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
        // Errors only hide the indicator and open no screen.
        WAApplication.instance.showLoading((Activity) settings.context, false, null);
    }

    // Signed out: the popup closes shortly and the Alexa setup opens.
    static void bindPopup(PopupOptionsCallbacks host, DlgSettingsOptions target) {
        host.settings.handler.postDelayed(PopupResetRunnable.create(target), 500);
        host.settings.openAlexaSetup();
    }

    // Signed in: the popup closes shortly and the Alexa account page opens.
    static void handleItem(PopupOptionsCallbacks host, DlgSettingsOptions target, DlgPopupOptionsItemBase item) {
        host.settings.handler.postDelayed(PopupUpdateRunnable.create(target), 500);
        host.settings.openLocalSetting(item, FragAmazonAlexaLogout.class);
    }

    // A profile came back: the Alexa setup opens on its splash page.
    static void showAlexaProfile(PopupOptionsCallbacks host, AlexaProfileInfo info) {
        host.settings.openAlexaSetupWithProfile(info);
    }

    /**
     * refreshPopup, resetPopup and updatePopup all end in target.onClosed.
     */
    static void refreshPopup(DlgSettingsOptions target) {
        target.onClosed();
    }

    static void resetPopup(DlgSettingsOptions target) {
        target.onClosed();
    }

    static void updatePopup(DlgSettingsOptions target) {
        target.onClosed();
    }
}
