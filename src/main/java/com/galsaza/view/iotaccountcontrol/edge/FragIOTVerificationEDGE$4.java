package com.galsaza.view.iotaccountcontrol.edge;

import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient.ResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

/**
 * Result of requesting a new reset code from the verification page.
 */
class FragIOTVerificationEDGE$4 extends ResultCallback {
    final FragIOTVerificationEDGE this$0;

    FragIOTVerificationEDGE$4(FragIOTVerificationEDGE fragment) {
        super();
        this.this$0 = fragment;
    }

    @Override
    public void onSuccess(Object jsonObject) {
        this.this$0.loadingDialog.dismiss();
        if (jsonObject != null) {
            HttpResponse response = (HttpResponse) jsonObject;
            AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE iotForgetPasswordAccount: " + response.body);
            NormalCallBack model = this.this$0.gson.fromJson(response.body, NormalCallBack.class);
            // A success posts only a no-op, so there is no visible confirmation. A non-zero code
            // is ignored.
            if (!StringUtils.isBlank(model.getCode()) && model.getCode().equals("0")) {
                this.this$0.handler.post(NoOpRunnable.getInstance());
            }
        }
    }

    static void access$3300() {}

    @Override
    public void onFailure(Exception e) {
        AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE Getting result of sign-up is failed:" + e);
        this.this$0.loadingDialog.dismiss();
        this.this$0.errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.secondaryTextColor);
        FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
    }
}
