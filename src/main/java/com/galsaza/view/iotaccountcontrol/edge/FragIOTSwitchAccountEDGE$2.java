package com.galsaza.view.iotaccountcontrol.edge;

import com.galsaza.action.log.AppLog;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient.ResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

/**
 * Result of the forget-password request made from the switch-account page.
 */
class FragIOTSwitchAccountEDGE$2 extends ResultCallback {
    final FragIOTSwitchAccountEDGE this$0;

    FragIOTSwitchAccountEDGE$2(FragIOTSwitchAccountEDGE fragment) {
        super();
        this.this$0 = fragment;
    }

    @Override
    public void onSuccess(Object jsonObject) {
        this.this$0.loadingDialog.dismiss();
        if (jsonObject != null) {
            HttpResponse response = (HttpResponse) jsonObject;
            AppLog.logger.info("IOT_SERVICE", " FragIOTSwitchAccountEDGE iotForgetPasswordAccount: " + response.body);
            NormalCallBack model = GsonUtil.fromJson(response.body, NormalCallBack.class);
            // A null model or a blank code does nothing after the dialog is dismissed.
            if (model != null && !StringUtils.isBlank(model.getCode())) {
                if (model.getCode().equals("0")) {
                    // Posting through the fragment handler moves the page change onto the
                    // handler's thread.
                    this.this$0.handler.post(ShowResetVerificationRunnable.create(this));
                } else {
                    ((AccountLoginActivity) this.this$0.getActivity()).showFragment("FORGET PASSWORD", true);
                }
            }
        }
    }

    // Opens the verification page in reset-password mode.
    static void access$3300(FragIOTSwitchAccountEDGE$2 callback) {
        FragIOTVerificationEDGE verification = new FragIOTVerificationEDGE();
        verification.setResetPasswordMode(true);
        ((AccountLoginActivity) callback.this$0.getActivity()).pushFragment(verification, true);
    }

    @Override
    public void onFailure(Exception e) {
        this.this$0.loadingDialog.dismiss();
        AppLog.logger.error("IOT_SERVICE", " FragIOTSwitchAccountEDGE Getting result of sign-up is failed:" + e.getMessage());
        ((AccountLoginActivity) this.this$0.getActivity()).showFragment("FORGET PASSWORD", true);
    }
}
