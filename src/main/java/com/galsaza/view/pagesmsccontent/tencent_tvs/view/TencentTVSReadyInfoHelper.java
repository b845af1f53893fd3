package com.galsaza.view.pagesmsccontent.tencent_tvs.view;

import android.app.Activity;
import android.content.Intent;

import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.tencent.ai.tvs.ui.TVSAssistActivity;

/**
 * Opens the TVS account page for a speaker at the end of its set-up: the TVS user centre, where
 * the user signs in or, when signed in already, manages the account. Once opened, the set-up page
 * knows it should close when the user comes back.
 */
public class TencentTVSReadyInfoHelper {

    private final Activity activity;
    private final TencentTVSDataInfo dataInfo;
    private final boolean hasAccount;
    private boolean loginRequest;

    public TencentTVSReadyInfoHelper(Activity activity, TencentTVSDataInfo dataInfo, boolean hasAccount) {
        this.activity = activity;
        this.dataInfo = dataInfo;
        this.hasAccount = hasAccount;
    }

    /** Opens the TVS user centre. */
    public void clickLogin() {
        // With no activity, or one that is finishing, nothing is opened and loginRequest stays
        // false, so getLoginRequest keeps returning false.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, TVSAssistActivity.class);
        // The uuid extra is left out when there is no device item; hasAccount is always sent.
        if (dataInfo != null && dataInfo.getDeviceItem() != null) {
            intent.putExtra("uuid", dataInfo.getDeviceItem().uuid);
        }
        intent.putExtra("hasAccount", hasAccount);
        activity.startActivity(intent);
        // Set only after startActivity has been called, and never reset, so it stays true for the
        // rest of this helper's life.
        loginRequest = true;
    }

    /** Whether the TVS page was opened from here. */
    public boolean getLoginRequest() {
        return loginRequest;
    }
}
