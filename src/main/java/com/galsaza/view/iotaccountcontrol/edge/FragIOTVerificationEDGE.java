/*
 * Collects an emailed verification code and runs one of two flows, chosen by isResetPasswordFlow.
 * In sign-up mode, Next calls verify with the code. A code "0" reply then leads to signIn, which
 * stores the username and tokens and opens the bind-device page; Resend calls resendCode. In
 * reset-password mode, set through setResetPasswordMode before the page is used, Next passes the
 * code to FragIOTResetPasswordEDGE and Resend repeats the forget-password request. Every request
 * reads its account from the host AccountLoginActivity through getPassword. Each reply lands in a
 * nested ResultCallback that posts its success step through the shared handler; every onFailure
 * shows errorDialog with "Failed".
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.galsaza.action.log.AppLog;
import com.galsaza.utils.async.HttpClient.ResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;

import com.google.gson.Gson;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

/**
 * The page state lives in plain fields that the nested callbacks read and write through this$0, so
 * all of them act on this one fragment instance.
 */
public class FragIOTVerificationEDGE extends FragIOTAccountLoginBase {
    //region Fields
    //默认不是重置密码状态
    boolean isResetPasswordFlow = false;
    //endregion

    //region Fields
    Gson gson = new Gson();
    /**
     * Bound to the looper of the thread that constructs the fragment. Callbacks post their success
     * steps (signIn, navigation, the resend toast) through it.
     */
    Handler handler = new Handler();

    EditText codeEdit;
    private Button nextButton;
    ImageView logoImage;
    private TextView hintText;
    private TextView resendText;

    /**
     * Holds the raw text of codeEdit, saved by access$4200 when Next is pressed; confirmVerifyCode
     * sends it as it is, without trimming.
     */
    String verificationCode;
    /**
     * Set by signIn before the request, so SignInCallback can store it as the username when the
     * code is "0".
     */
    String signInEmail;

    private final String logTag = " FragIOTVerificationEDGE ";
    LoadingDialog4 loadingDialog;
    /**
     * One dialog shared by every error path. Each caller sets the message just before showing it,
     * so the latest message replaces the earlier one.
     */
    LoadingDialog4 errorDialog;
    /**
     * Cached, so a recreated view reuses the same widgets, dialogs and listeners.
     */
    private View rootView = null;
    
    //endregion

    // Lets the callbacks show a dialog through the private helper.
    static void access$3400(FragIOTVerificationEDGE edge, LoadingDialog4 dialog) {
        edge.showDialog(dialog);
    }

    /**
     * Changes only what Resend and Next do, so it must be set before the user presses either.
     */
    public void setResetPasswordMode(boolean isResetPassword) {
        this.isResetPasswordFlow = isResetPassword;
    }

    private void showDialog(LoadingDialog4 dialog){
        // Touching outside closes the dialog; the same instance is shown again on later errors.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    //region Lifecycle
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs first because bindClickListeners and applyTheme use the widgets it finds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_verification, null);

            initViews();
            bindClickListeners();
            applyTheme();
            bindNavigationButtons(rootView);
        }

        return rootView;
    }
   
    //endregion
   
    //region View Initialization

    public void initViews() {
        logoImage = rootView.findViewById(R.id.image_logo);
        codeEdit = rootView.findViewById(R.id.edit_code);
        nextButton = rootView.findViewById(R.id.btn_next);

        hintText = rootView.findViewById(R.id.txt_hint);
        resendText = rootView.findViewById(R.id.txt_resend);

        loadingDialog = new LoadingDialog4(getActivity(),R.style.CustomDialog);


        // Built without spinner rotation and with a fixed icon. Its default text covers an expired
        // code, and server replies may overwrite it later.
        errorDialog = new LoadingDialog4(getActivity(),false,R.style.CustomDialog_CanClose);
        errorDialog.setAutoRotate(false);
        errorDialog.setIconResource(R.drawable.deviceaddflow_login_004);
        errorDialog.setMessage(SkinHelper.lookupString("Your verication code has expired. Please request a new code."), ThemeColors.secondaryTextColor);

        hintText.setText(SkinHelper.lookupString("The verification code has been sent to your mailbox.\n Please check and enter the verification code."));
        codeEdit.setHint(SkinHelper.lookupString("Verification code"));


        setMoreButtonVisible(rootView, false);
        setBackButtonVisible(rootView,true);
        // The looked-up title is upper-cased before it is set.
        setTitle(rootView, SkinHelper.lookupString("Verification code").toUpperCase());

        logoImage.setVisibility(View.INVISIBLE);

    }
    
    //endregion
   
    //region Event Binding
   
private void updateNextButtonState() {
        // The text is trimmed, so a code of only spaces keeps Next disabled: "  " disables it,
        // while " 12 " enables it.
        String code = codeEdit.getText().toString().trim();
        if (StringUtils.isBlank(code)) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        int mBorder = ThemeColors.normalColor;
        int mFill = ThemeColors.pressedColor;
        // A disabled button uses secondaryTextColor as its border color; the pressed fill stays
        // pressedColor.
        mBorder = !nextButton.isEnabled() ? ThemeColors.secondaryTextColor : mBorder;
        final Drawable drawable = SkinHelper.tintDrawableWithList(SkinHelper.getDrawable("shape_iot_cancel_bg"), SkinHelper.createPressedColorList(mBorder, mFill));
        if (nextButton != null && drawable != null) {
            nextButton.setBackground(drawable);
        }
    }

    public void bindClickListeners() {
        resendText.setOnClickListener(view -> access$4100(this, view));
        nextButton.setOnClickListener(view -> access$4200(this, view));

        // Only onTextChanged reacts, rechecking Next on each edit. Until the first edit, Next
        // keeps the enabled state and background from the layout.
        codeEdit.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateNextButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            
        }
    });
        
       
    }

    // Resend: in reset-password mode the forget-password request sends a new code.
    static void access$4100(FragIOTVerificationEDGE edge, View view) {
        if (edge.isResetPasswordFlow) {
            edge.requestForgetPassword();
        } else {
            edge.resendVerifyCode();
        }
    }

    // Next: hands the code to the reset page or confirms it with the service.
    static void access$4200(FragIOTVerificationEDGE edge, View view) {
        // The untrimmed text is stored. The blank check below uses isBlank, so whitespace-only
        // input shows the toast.
        edge.verificationCode = edge.codeEdit.getText().toString();
        if (StringUtils.isBlank(edge.verificationCode)) {
            WAApplication.instance.showToast(edge.getActivity(), true, SkinHelper.lookupString("Please enter confirm code."));
        } else {
            // The keyboard is hidden before the page changes or the loading dialog appears.
            edge.hideKeyboard(edge.codeEdit);
            if (edge.isResetPasswordFlow) {
                FragIOTResetPasswordEDGE resetFragment = new FragIOTResetPasswordEDGE();
                // In reset mode the code is not sent to the service here; FragIOTResetPasswordEDGE
                // receives it through setVerificationCode.
                resetFragment.setVerificationCode(edge.verificationCode);
                ((AccountLoginActivity) edge.getActivity()).replaceFragment(resetFragment, true);
            } else {
                edge.confirmVerifyCode();
            }
        }
    }
   
    //endregion
   
    //region Business Logic
    
    final void confirmVerifyCode(){
        // The loading dialog stays up until ConfirmCodeCallback dismisses it on any reply.
        loadingDialog.show();
        // The account is the value the activity holds through setPassword, for example the
        // username that FragIOTSwitchAccountEDGE stored before opening this page.
        String account = ((AccountLoginActivity)getActivity()).getPassword();

        IotAccountService.Companion.getService().verify(account, verificationCode, new ConfirmCodeCallback(this));
    }

    final void signIn(){
        // getPassword supplies the email and getAccountName supplies the password. No loading
        // dialog is shown for this request, and SignInCallback dismisses none.
        String email = ((AccountLoginActivity)getActivity()).getPassword();
        String password = ((AccountLoginActivity)getActivity()).getAccountName();
        signInEmail = email;
        IotAccountService.Companion.getService().signIn(email, password, new SignInCallback(this));
    }

    final void requestForgetPassword(){

        loadingDialog.show();
        // ForgetPasswordCallback shows errorDialog only in onFailure; a reply with any code
        // produces no visible change.
        IotAccountService.Companion.getService().forgetPassword(((AccountLoginActivity)getActivity()).getPassword(), new ForgetPasswordCallback(this));


    }

    final void resendVerifyCode(){
        loadingDialog.show();
        // ResendCodeCallback shows a success toast on code "0" and the server message otherwise.
        IotAccountService.Companion.getService().resendCode(((AccountLoginActivity)getActivity()).getPassword(), new ResendCodeCallback(this));
    }
   
    /**
     * Reached only through SignInCallback, after its check that the activity is not null.
     */
    final void navigateAfterLogin() {
        ((AccountLoginActivity)getActivity()).showBindDeviceFragment();
        }
   
    //endregion
   
    //region Theme & Styling
   
    public void applyTheme() {
        applyNextButtonStyle();
        }
   
    private void applyNextButtonStyle() {
        // The header styling comes from the base class. The button background is set only in
        // updateNextButtonState, after the first edit.
        applyHeaderStyle(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
    }
   
    //endregion
   
    //region Helper Methods
   
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The keyboard is hidden before leaving the page.
        hideKeyboard(codeEdit);

        AccountLoginActivity activity = ((AccountLoginActivity)getActivity());
        // If the activity reports isFromLocalSetting, FragmentNavigator.returnToPage takes over;
        // otherwise the whole activity finishes.
        if(activity.isFromLocalSetting()) {
            FragmentNavigator.returnToPage(activity);
        }else {
            activity.finish();
        }
    }

    @Override
    public void onMoreClicked() {
        super.onMoreClicked();
        hideKeyboard(codeEdit);

    }
    //endregion

    static final class ConfirmCodeCallback extends ResultCallback {
        /**
         * A strong reference to the fragment whose dialogs, gson, handler and methods the callback
         * uses.
         */
        final FragIOTVerificationEDGE this$0;

        ConfirmCodeCallback(FragIOTVerificationEDGE fragment) {
            super();
            this.this$0 = fragment;
        }

        @Override
        public void onSuccess(Object jsonObject) {
            // Dismissed first, so the loading dialog closes on every reply.
            this.this$0.loadingDialog.dismiss();
            if (jsonObject != null) {
                HttpResponse response = (HttpResponse) jsonObject;
                AppLog.logger.info("IOT_SERVICE", " FragIOTVerificationEDGE iotConfirmVerifyCode: " + response.body);
                NormalCallBack model = this.this$0.gson.fromJson(response.body, NormalCallBack.class);
                // A blank code returns quietly, with no dialog or toast.
                if (StringUtils.isBlank(model.getCode())) {
                    return;
                }
                if (model.getCode().equals("0")) {
                    // signIn is posted to the handler instead of being called from inside the
                    // reply callback.
                    this.this$0.handler.post(() -> access$3300(this));
                } else {
                    // The server's message replaces errorDialog's text before the dialog is shown.
                    this.this$0.errorDialog.setMessage(model.getMessage(), ThemeColors.secondaryTextColor);
                    FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
                }
            }
        }

        // After the code is confirmed, signs in.
        static void access$3300(ConfirmCodeCallback callback) {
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

    static final class SignInCallback extends ResultCallback {
        final FragIOTVerificationEDGE this$0;

        SignInCallback(FragIOTVerificationEDGE fragment) {
            super();
            this.this$0 = fragment;
        }

        @Override
        public void onSuccess(Object jsonObject) {
            // A null result does nothing, and no loading dialog needs closing here.
            if (jsonObject != null) {
                HttpResponse response = (HttpResponse) jsonObject;
                AppLog.logger.info("IOT_SERVICE", " FragIOTVerificationEDGE iotSignInAccount response received");
                LoginCallBack model = this.this$0.gson.fromJson(response.body, LoginCallBack.class);
                if (StringUtils.isBlank(model.getCode())) {
                    return;
                }
                if (model.getCode().equals("0")) {
                    // The username and both tokens are stored before navigation is posted, so they
                    // are saved before the bind-device page opens.
                    IOTLocalPreference.Companion.setUsername(this.this$0.signInEmail);
                    IOTLocalPreference.Companion.setAccessToken(model.getResult().getAccessToken());
                    IOTLocalPreference.Companion.setRefreshToken(model.getResult().getRefreshToken());
                    this.this$0.handler.post(() -> access$3300(this));
                    return;
                }
                // Any other non-blank code shows the server message in errorDialog.
                this.this$0.errorDialog.setMessage(model.getMessage(), ThemeColors.secondaryTextColor);
                FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
            }
        }

        // After signing in, moves on to the next page.
        static void access$3300(SignInCallback callback) {
            // Skips navigation if the fragment was detached before the posted task ran.
            if (callback.this$0.getActivity() == null) {
                return;
            }
            callback.this$0.navigateAfterLogin();
        }

        @Override
        public void onFailure(Exception e) {
            AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE Getting result of login is failed:" + e.getMessage());
            this.this$0.errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.secondaryTextColor);
            FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
        }
    }

    static final class ForgetPasswordCallback extends ResultCallback {
        final FragIOTVerificationEDGE this$0;

        ForgetPasswordCallback(FragIOTVerificationEDGE fragment) {
            super();
            this.this$0 = fragment;
        }

        @Override
        public void onSuccess(Object jsonObject) {
            // Dismissed first, so the loading dialog closes on every reply.
            this.this$0.loadingDialog.dismiss();
            if (jsonObject != null) {
                HttpResponse response = (HttpResponse) jsonObject;
                AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE iotForgetPasswordAccount: " + response.body);
                NormalCallBack model = this.this$0.gson.fromJson(response.body, NormalCallBack.class);
                if (!StringUtils.isBlank(model.getCode()) && model.getCode().equals("0")) {
                    this.this$0.handler.post(NoOpRunnable.getInstance());
                }
            }
        }

        static void access$3300() {}

        @Override
        public void onFailure(Exception e) {
            AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE Getting result of sign-up is failed:" + e);
            // The loading dialog closes before errorDialog shows "Failed".
            this.this$0.loadingDialog.dismiss();
            this.this$0.errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.secondaryTextColor);
            FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
        }
    }

    static final class ResendCodeCallback extends ResultCallback {
        final FragIOTVerificationEDGE this$0;

        ResendCodeCallback(FragIOTVerificationEDGE fragment) {
            super();
            this.this$0 = fragment;
        }

        @Override
        public void onSuccess(Object jsonObject) {
            // Dismissed first, so the loading dialog closes on every reply.
            this.this$0.loadingDialog.dismiss();
            if (jsonObject != null) {
                HttpResponse response = (HttpResponse) jsonObject;
                NormalCallBack model = this.this$0.gson.fromJson(response.body, NormalCallBack.class);
                AppLog.logger.info("IOT_SERVICE", " FragIOTVerificationEDGE iotResendVerfifyCode: " + response.body);
                if (StringUtils.isBlank(model.getCode())) {
                    return;
                }
                // A blank code has already returned above, so only "0" takes the success branch;
                // every other code shows the server message.
                if (model.getCode().equals("0")) {
                    // The success toast runs on the handler through ResendSuccessRunnable.
                    this.this$0.handler.post(ResendSuccessRunnable.create(this));
                } else {
                    this.this$0.errorDialog.setMessage(model.getMessage(), ThemeColors.secondaryTextColor);
                    FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
                }
            }
        }

        // Tells the user that a new code was sent.
        static void access$3300(ResendCodeCallback callback) {
            WAApplication.instance.showToast(callback.this$0.getActivity(), true, SkinHelper.lookupString("content_Success"));
        }

        @Override
        public void onFailure(Exception e) {
            // Failure closes the loading dialog and shows "Failed" in errorDialog.
            this.this$0.loadingDialog.dismiss();
            AppLog.logger.error("IOT_SERVICE", " FragIOTVerificationEDGE Getting result of sign-up is failed:" + e.getLocalizedMessage());
            this.this$0.errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.secondaryTextColor);
            FragIOTVerificationEDGE.access$3400(this.this$0, this.this$0.errorDialog);
        }
    }
}
