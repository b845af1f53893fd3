package com.galsaza.view.iotaccountcontrol.edge;

import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient.ResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

/**
 * Result of confirming a sign-up code. A success leads straight to sign-in.
 */
class FragIOTVerificationEDGE$2 extends ResultCallback {
    final FragIOTVerificationEDGE this$0;

    FragIOTVerificationEDGE$2(FragIOTVerificationEDGE fragment) {
        super();
        this.this$0 = fragment;
    }

    @Override
    public void onSuccess(Object jsonObject) {
        this.this$0.loadingDialog.dismiss();
        if (jsonObject != null) {
            HttpResponse response = (HttpResponse) jsonObject;
            AppLog.logger.info("IOT_SERVICE", " FragIOTVerificationEDGE iotConfirmVerifyCode: " + response.body);
            NormalCallBack model = this.this$0.gson.fromJson(response.body, NormalCallBack.class);
            // A blank code ends processing silently, and no dialog is shown.
            if (StringUtils.isBlank(model.getCode())) {
                return;
            }
            if (model.getCode().equals("0")) {
                this.this$0.handler.post(ConfirmCodeSuccessRunnable.create(this));
            } else {
                // The message from the server replaces the default text in the shared error
                // dialog.
                this.this$0.errorDialog.setMessage(model.getMessage(), ThemeColors.secondaryTextColor);
                FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
            }
        }
    }

    // After the code is confirmed, signs in.
    static void access$3300(FragIOTVerificationEDGE$2 callback) {
        callback.this$0.signIn();
    }

    @Override
    public void onFailure(Exception e) {
        AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE Getting result of sign-up verification is failed:" + e.getMessage());
        this.this$0.loadingDialog.dismiss();
        this.this$0.errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.secondaryTextColor);
        FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
    }
}
