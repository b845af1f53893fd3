package com.galsaza.view.iotaccountcontrol.edge;

import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLog;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient.ResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import config.ThemeColors;

/**
 * Result of signing in after the code is confirmed.
 */
class FragIOTVerificationEDGE$3 extends ResultCallback {
    final FragIOTVerificationEDGE this$0;

    FragIOTVerificationEDGE$3(FragIOTVerificationEDGE fragment) {
        super();
        this.this$0 = fragment;
    }

    @Override
    public void onSuccess(Object jsonObject) {
        // This callback never dismisses loadingDialog. That dialog was already dismissed when the
        // confirm step finished.
        if (jsonObject != null) {
            HttpResponse response = (HttpResponse) jsonObject;
            AppLog.logger.info("IOT_SERVICE", " FragIOTVerificationEDGE iotSignInAccount response received");
            LoginCallBack model = this.this$0.gson.fromJson(response.body, LoginCallBack.class);
            if (StringUtils.isBlank(model.getCode())) {
                return;
            }
            if (model.getCode().equals("0")) {
                // The email, which the activity holds as getPassword, is saved as the signed-in
                // account together with both tokens.
                IOTLocalPreference.Companion.setAccount(((AccountLoginActivity) this.this$0.getActivity()).getPassword());
                IOTLocalPreference.Companion.setAccessToken(model.getResult().getAccessToken());
                IOTLocalPreference.Companion.setRefreshToken(model.getResult().getRefreshToken());
                this.this$0.handler.post(SignInSuccessRunnable.create(this));
                return;
            }
            this.this$0.errorDialog.setMessage(model.getMessage(), ThemeColors.secondaryTextColor);
            FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
        }
    }

    // After signing in, moves on to the next page.
    static void access$3300(FragIOTVerificationEDGE$3 callback) {
        callback.this$0.navigateAfterLogin();
    }

    @Override
    public void onFailure(Exception e) {
        AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE Getting result of login is failed:" + e.getMessage());
        this.this$0.errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.secondaryTextColor);
        FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
    }
}
