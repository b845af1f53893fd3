package com.galsaza.view.iotaccountcontrol.edge;

import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient.ResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

/**
 * Result of resending a sign-up verification code.
 */
class FragIOTVerificationEDGE$5 extends ResultCallback {
    final FragIOTVerificationEDGE this$0;

    FragIOTVerificationEDGE$5(FragIOTVerificationEDGE fragment) {
        super();
        this.this$0 = fragment;
    }

    @Override
    public void onSuccess(Object jsonObject) {
        this.this$0.loadingDialog.dismiss();
        if (jsonObject != null) {
            HttpResponse response = (HttpResponse) jsonObject;
            NormalCallBack model = this.this$0.gson.fromJson(response.body, NormalCallBack.class);
            AppLog.logger.info("IOT_SERVICE", " FragIOTVerificationEDGE iotResendVerfifyCode: " + response.body);
            if (StringUtils.isBlank(model.getCode())) {
                return;
            }
            if (model.getCode().equals("0")) {
                // A toast confirms success. The user stays on this page to type the new code.
                this.this$0.handler.post(ResendSuccessRunnable.create(this));
            } else {
                this.this$0.errorDialog.setMessage(model.getMessage(), ThemeColors.secondaryTextColor);
                FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
            }
        }
    }

    // Tells the user that a new code was sent.
    static void access$3300(FragIOTVerificationEDGE$5 callback) {
        WAApplication.instance.showToast(callback.this$0.getActivity(), true, SkinHelper.lookupString("content_Success"));
    }

    @Override
    public void onFailure(Exception e) {
        this.this$0.loadingDialog.dismiss();
        AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE Getting result of sign-up is failed:" + e.getLocalizedMessage());
        this.this$0.errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.secondaryTextColor);
        FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
    }
}
