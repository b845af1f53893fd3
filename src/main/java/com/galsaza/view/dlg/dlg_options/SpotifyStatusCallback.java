/*
 * Handles the device's Spotify status reply for the discovery option. Both outcomes first hide the
 * loading indicator. A failure posts SpotifyFailTask. A non-null response posts SpotifyStatusTask
 * at once and LoggedInTask after 500 ms, so the page opens before target.onClosed runs.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;

class SpotifyStatusCallback extends EmptyResultCallback {
    final DlgSettingsOptions settings;
    final DlgSettingsOptions target;
    final DlgPopupOptionsItemBase base;

    SpotifyStatusCallback(DlgSettingsOptions settings, DlgSettingsOptions target, DlgPopupOptionsItemBase base) {
        this.settings = settings;
        this.target = target;
        this.base = base;
    }

    @Override
    public void onSuccess(Object o) {
        WAApplication.instance.showLoading((Activity) settings.context, false, null);

        HttpResponse response = (HttpResponse) o;
        // A null response or a null handler ends here, with the indicator hidden and no page
        // opened.
        if (response == null || settings.handler == null) {
            return;
        }

        settings.handler.postDelayed(LoggedInTask.create(target), 500);
        settings.handler.post(SpotifyStatusTask.create(SpotifyStatusCallback.this, response, base));
    }

    @Override
    public void onFailure(Exception e) {
        WAApplication.instance.showLoading((Activity) settings.context, false, null);
        settings.handler.post(SpotifyFailTask.create(this, target));
    }
}
