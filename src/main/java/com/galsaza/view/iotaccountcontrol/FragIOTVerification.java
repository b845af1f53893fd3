/*
 * Shows a verification-code screen for three flows chosen before the view is built: login, change
 * password, and, when neither flag is set, sign-up. onCreateView runs setupViews, setupListeners,
 * initTheme and bindNavigationButtons in that order, because the later steps use the views that
 * setupViews looks up. Each edit of the code field re-runs updateButtonState. A Next tap either
 * opens a reset-password screen or, in sign-up, calls verifyCode. verifyCode and resendCode share
 * loadingDialog, errorDialog, gson and handler, and treat a NormalCallBack code of "0" as success.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.ConfirmDialog3;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragIOTVerification extends FragIOTAccountLoginBase {
    /**
     * Prefix placed before every message this class logs under the "IOT_SERVICE" tag.
     */
    private final String logTag = " FragIOTVerificationEDGE ";

    /**
     * Inflated once and reused, so when the fragment is shown again it keeps the same views and
     * skips setup.
     */
    private View rootView = null;

    private ImageView logoImage;

    private TextView hintText, hintText2;

    private Button nextButton;

    private TextView resendText;

    /**
     * Package-visible so that VerificationNextClickListener can read the typed code and hide the
     * keyboard for this field.
     */
    EditText codeInput;

    /**
     * loadingDialog is shown while a request runs and is dismissed in each callback; errorDialog
     * shows a server message or failure text.
     */
    LoadingDialog4 loadingDialog;
    LoadingDialog4 errorDialog;

    /**
     * Both false means sign-up. The flags must be set before onCreateView, because setupViews
     * reads them only once; if both are true, the login flow wins in every branch.
     */
    boolean isLoginFlow;
    boolean isChangePasswordFlow;
    /**
     * Written by the Next click from the raw field text, then sent by verifyCode or handed to the
     * reset screen.
     */
    String confirmCode;
    ImageView lineImage;

    Gson gson = new Gson();
    /**
     * Bound to the looper of the thread that constructs the fragment; the network callbacks post
     * follow-up work through it.
     */
    Handler handler = new Handler();
    private ConfirmDialog3 timeoutDialog;

    public void setChangePasswordFlow(boolean isChangePasswordFlow) {
        this.isChangePasswordFlow = isChangePasswordFlow;
    }

    public void setLoginFlow(boolean isLoginFlow) {
        this.isLoginFlow = isLoginFlow;
    }

    private void showDialog(LoadingDialog4 dialog) {
        // Lets the user close the dialog by tapping outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only for a fresh inflate; a cached rootView is returned as it is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_verification_default, null);
            setupViews();
            setupListeners();
            initTheme();
            bindNavigationButtons(rootView);
        }

        return rootView;
    }

    public void setupViews() {
        setMoreButtonVisible(rootView, false);
        setBackButtonVisible(rootView, true);
        // Picks the title by flow, testing login first.
        if (isLoginFlow) {
            setTitle(rootView, SkinHelper.lookupString("iot_LOGIN"));
        } else if (isChangePasswordFlow) {
            setTitle(rootView, SkinHelper.lookupString("iot_CHANGE_PASSWORD"));
        } else {
            setTitle(rootView, SkinHelper.lookupString("iot_SIGN_UP_3_3"));
        }

        // The Try Again handler, set in setupListeners, sends the user back to the SIGN IN screen.
        timeoutDialog = new ConfirmDialog3(getActivity());
        timeoutDialog.applyDefaultStyle();
        timeoutDialog.setMessage("Request timed out\nPlease try again");
        timeoutDialog.setButtonTexts("Try Again", "Cancel");

        lineImage = (ImageView) rootView.findViewById(R.id.iv_line1);
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        codeInput = (EditText) rootView.findViewById(R.id.edit_code);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        hintText2 = (TextView) rootView.findViewById(R.id.txt_hint2);
        resendText = (TextView) rootView.findViewById(R.id.txt_resend);
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);
        errorDialog = new LoadingDialog4(getActivity(), false, R.style.CustomDialog_CanClose);
        // A 30000 ms countdown ticking every 1000 ms, which gives 30 ticks; onStop cancels it.
        loadingDialog.startCountdown(30000, 1000);
        loadingDialog.setMessage(SkinHelper.lookupString("iot_Sending_request"), ThemeColors.secondaryColor);
        errorDialog.setAutoRotate(false);
        errorDialog.setIconResource(R.drawable.deviceaddflow_login_004);
        // Default text only; verifyCode replaces it with the server's message on a non-zero code.
        errorDialog.setMessage(SkinHelper.lookupString("Your verication code has expired. Please request a new code."), ThemeColors.secondaryColor);

        hintText.setText(SkinHelper.lookupString("The verification code has been sent to your mailbox.\n Please check and enter the verification code."));
        codeInput.setHint(SkinHelper.lookupString("Verification code"));
        resendText.setText(SkinHelper.lookupString("iot_Resend_the_verification_code"));
        nextButton.setText(SkinHelper.lookupString("iot_Next"));
        hintText2.setText(SkinHelper.lookupString("iot_Please_check_your_spam_folder_if_you_don_t_see_the_message_in_your_inbox_"));

        // The cast requires the host to be AccountLoginActivity. This value fills the XXXXXXXX
        // placeholder in both branches below.
        String countryCode = ((AccountLoginActivity) getActivity()).getCountryCode();
        // In sign-up both hints are hidden, so the Next button gets a top margin of width_50 to
        // keep it away from the resend text.
        if (!isLoginFlow && !isChangePasswordFlow) {
            hintText.setVisibility(View.GONE);
            codeInput.setHint(SkinHelper.lookupString("Please enter verification code"));
            String tipText = SkinHelper.lookupString("iot_A_verification_code_has_been_sent_to__nXXXXXXXX_").replace("XXXXXXXX", countryCode);
            resendText.setText(tipText);
            LinearLayout.LayoutParams btnLay = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
            // getDimension returns pixels as a float; the cast drops the fraction.
            btnLay.setMargins(0, (int) getResources().getDimension(R.dimen.width_50), 0, 0);
            nextButton.setLayoutParams(btnLay);
            hintText2.setVisibility(View.GONE);
        } else {
            final String tipText = SkinHelper.lookupString("iot_The_verification_code_has_been_sent_to_your_mailbox_XXXXXXXX__Please_check_and_enter_the_verificatio");
            if (!StringUtils.isBlank(tipText)) {
                String content = tipText.replace("XXXXXXXX", countryCode);
                hintText.setText(content);
                // The index is found in the template, not in content. The replacement begins at
                // that same position, so the span covers exactly the inserted text: a template
                // "sent to XXXXXXXX." gives index 8, and a countryCode of length 3 gives the span
                // 8 to 11.
                int index = tipText.indexOf("XXXXXXXX");
                SpannableString spannableString = new SpannableString(content);
                // The span exists only to draw the inserted text in accentColor with an underline;
                // its onClick does nothing.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ThemeColors.accentColor);
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, index, index + countryCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintText.setText(spannableString);
                // Keeps a tap on the span from painting a highlight behind it.
                hintText.setHighlightColor(Color.TRANSPARENT);
            }


            hintText2.setVisibility(View.VISIBLE);
        }
        // The logo is hidden in every flow.
        logoImage.setVisibility(View.GONE);

    }

    public void setupListeners() {
        timeoutDialog.setListener(new ConfirmDialog3.ConfirmListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                // Try Again sends the user to the SIGN IN fragment rather than retrying the
                // request.
                dialog.dismiss();
                ((AccountLoginActivity) getActivity()).showFragment("SIGN IN", true);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });

        // The resend listener acts only in the login and change-password flows.
        resendText.setOnClickListener(VerificationResendClickListener.create(this));

        nextButton.setOnClickListener(VerificationNextClickListener.create(this));

        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so Next stays enabled only while the field holds non-blank
                // text.
                updateButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Updates button state based on confirm code input
     * Enables button if code is not blank, disables otherwise
     * Updates button background with color based on state
     * Updates line image with its theme color
     */
    private void updateButtonState() {
        // a. Check if confirm code is blank
        String confirmCode = codeInput.getText().toString().trim();
        boolean isCodeBlank = StringUtils.isBlank(confirmCode);

        // b. Enable/disable button based on code
        nextButton.setEnabled(!isCodeBlank);

        // c. Determine background color based on button state
        int buttonColorEnabled = ThemeColors.buttonColor;
        int buttonColorPressed = ThemeColors.buttonPressedColor;
        int buttonColorDisabled = ThemeColors.secondaryColor;
        boolean isButtonEnabled = nextButton.isEnabled();
        // The enabled state is read back from the button just set, so "  " trims to "", which
        // disables Next and gives it secondaryColor.
        int bgColor = isButtonEnabled ? buttonColorEnabled : buttonColorDisabled;

        // d. Create and tint drawable with color list
        Drawable buttonBg = SkinHelper.getDrawable("shape_iot_cancel_bg");
        ColorStateList colorStateList = SkinHelper.createPressedColorList(bgColor, buttonColorPressed);
        buttonBg = SkinHelper.tintDrawableWithList(buttonBg, colorStateList);

        // e. Set button background
        if (nextButton != null && buttonBg != null) {
            nextButton.setBackground(buttonBg);
        }

        // f. Update line image with theme color
        Drawable lineDrawable = SkinHelper.getTintedDrawable("deviceaddflow_login_001", ThemeColors.accentColor);
        if (lineDrawable != null && lineImage != null) {
            lineImage.setImageDrawable(lineDrawable);
        }
    }

    /**
     * Sends the activity's password and confirmCode, so the Next click must set confirmCode first.
     * A reply with code "0" leads through VerificationSignUpRunnable to onSignUpSuccess; any other
     * non-blank code shows the server message.
     */
    final void verifyCode() {
        loadingDialog.show();

        IotAccountService.Companion.getService().verify(((AccountLoginActivity) getActivity()).getPassword(), this.confirmCode, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                // Dismissed before parsing, so the spinner closes on every reply, even one whose
                // body fromJson rejects.
                loadingDialog.dismiss();
                if (obj != null) {
                    HttpResponse iotTestResponse = (HttpResponse) obj;
                    AppLog.info("IOT_SERVICE", logTag + "iotConfirmVerifyCode: " + iotTestResponse.body);
                    NormalCallBack confirmVerifyCode = gson.fromJson(iotTestResponse.body, NormalCallBack.class);
                    // A blank or missing code leaves the screen silent, with no dialog shown. A
                    // null or empty body makes fromJson return null, which is also left silent.
                    if (confirmVerifyCode != null && !StringUtils.isBlank(confirmVerifyCode.getCode())) {
                        if (confirmVerifyCode.getCode().equals("0")) {
                            // Posting through handler runs the toast and navigation on the
                            // handler's looper thread.
                            handler.post(VerificationSignUpRunnable.create(FragIOTVerification.this));
                        } else {
                            errorDialog.setMessage(confirmVerifyCode.getMessage(), ThemeColors.secondaryColor);
                            showDialog(errorDialog);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                AppLog.error("IOT_SERVICE", logTag + "Getting result of sign-up verification is failed:" + error.getMessage());
                loadingDialog.dismiss();
                // The same toast text is shown whatever the exception was.
                WAApplication.instance.showToast(getActivity(), true, "your email or password is incorrect.");
            }
        });
    }

    /**
     * Reached only through VerificationSignUpRunnable after a code of "0"; it returns the user to
     * the SIGN IN screen.
     */
    final void onSignUpSuccess() {
        WAApplication.instance.showToast(getActivity(), true, "Sign Up Successful");
        ((AccountLoginActivity) getActivity()).showFragment("SIGN IN", true);

    }

    /**
     * Calls the service's forgetPassword with the activity's password value. A reply with code "0"
     * posts VerificationDoneRunnable, which changes nothing on screen; other codes only close the
     * spinner, and a failure shows "Failed" in errorDialog.
     */
    final void resendCode() {
        loadingDialog.show();
        IotAccountService.Companion.getService().forgetPassword(((AccountLoginActivity) getActivity()).getPassword(),
                new HttpClient.ResultCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        loadingDialog.dismiss();
                        if (obj != null) {
                            HttpResponse iotTestResponse = (HttpResponse) obj;
                            AppLog.error("IOT_SERVICE", logTag + "iotForgetPasswordAccount: " + iotTestResponse.body);
                            NormalCallBack confirmVerifyCode = gson.fromJson(iotTestResponse.body, NormalCallBack.class);
                            if (confirmVerifyCode != null && !StringUtils.isBlank(confirmVerifyCode.getCode()) && confirmVerifyCode.getCode().equals("0")) {
                                handler.post(VerificationDoneRunnable.get());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        AppLog.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + error);
                        loadingDialog.dismiss();
                        errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.secondaryColor);
                        showDialog(errorDialog);
                    }
                });
    }

    public void initTheme() {
        applyButtonTheme();
    }

    /**
     * applyHeaderStyle needs rootView, so this must run after inflation.
     */
    private void applyButtonTheme() {
        applyHeaderStyle(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the base handling, then the user either goes back through
        // FragmentNavigator when the screen was opened from local setting, or the activity
        // finishes.
        super.onBackPressed();
        hideKeyboard(codeInput);
        AccountLoginActivity dm = (AccountLoginActivity) getActivity();
        if (dm.isFromLocalSetting()) {
            FragmentNavigator.navigateBack(dm);
        } else {
            dm.finish();
        }
    }

    @Override
    public void onMoreClicked() {
        super.onMoreClicked();
        hideKeyboard(codeInput);
    }

    /**
     * Cancels the countdown and closes the spinner so neither outlives the visible fragment. The
     * null check covers a stop that comes before setupViews created the dialog.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.cancelTimer();
            loadingDialog.dismiss();
        }
    }

}
