/*
 * Decides, on the settings Handler, which Spotify page to open from the status reply body. The
 * body is parsed with GsonUtil into a SpotifyStatusResponse. A non-empty user id counts as signed
 * in and opens LocalSettingActivity hosting FragSpotifyLoggedIn, with the option title and the
 * account's display name. An empty body, a null parse result or an empty user id all open the
 * Spotify setup instead.
 */
package com.galsaza.view.dlg.dlg_options;

import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.spotify.SpotifyStatusResponse;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.pagesdevcenter.local.LocalSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpotifyLoggedIn;

final class SpotifyStatusTask implements Runnable {
    private final SpotifyStatusCallback owner;
    private final HttpResponse status;
    private final DlgPopupOptionsItemBase base;

    private SpotifyStatusTask(SpotifyStatusCallback owner, HttpResponse status, DlgPopupOptionsItemBase base) {
        this.owner = owner;
        this.status = status;
        this.base = base;
    }

    public static Runnable create(SpotifyStatusCallback o, HttpResponse status, DlgPopupOptionsItemBase base) {
        return new SpotifyStatusTask(o, status, base);
    }

    @Override
    public void run() {
        String jsonStr = SpotifyStatusTask.this.status.body;
        if (!TextUtils.isEmpty(jsonStr)) {
            SpotifyStatusResponse statusResponse = GsonUtil.fromJson(jsonStr, SpotifyStatusResponse.class);
            if (statusResponse != null && !TextUtils.isEmpty(statusResponse.getUser_id())) {

                // Uses the same extras as DlgSettingsOptions.openLocalSetting plus display_name.
                // DataInfo is added only when a temp device exists.
                Intent it = new Intent(owner.settings.context, LocalSettingActivity.class);
                it.putExtra("form_setting", true);
                DeviceItem deviceItem = WAApplication.instance.tempDevice;
                if (deviceItem != null) {
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.deviceItem = deviceItem;
                    it.putExtra("data_info", dataInfo);
                }
                it.putExtra("setting_title", base.name);
                it.putExtra("display_name",statusResponse.getDisplay_name());
                it.putExtra("setting_fragment", FragSpotifyLoggedIn.class);
                owner.settings.context.startActivity(it);

            } else {
                owner.settings.openSpotifySetup();
            }
        } else {
            owner.settings.openSpotifySetup();
        }
    }
}
