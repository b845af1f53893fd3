/*
 * Sets a new password after a reset code, then signs in with it. setVerificationCode has to be
 * called before the next button is used. verifyCode sends that code to resetPassword, together
 * with the activity's getPassword() value and the typed password. When verifyCallback gets code
 * "0" it posts login(). login signs in, saves the username and tokens to IOTLocalPreference and
 * shows the bind-device fragment. Other codes and failures show errorDialog. The fields password
 * and verificationCode carry input from the click handler to both requests.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.ThemeColors;

public class FragIOTResetPasswordEDGE extends FragIOTAccountLoginBase {
    private TextView hintText;
    private ToggleButton hidePwdToggle;
    ImageView logoImage;
    private TextView passwordHintText;
    LoadingDialog4 loadingDialog;
    LoadingDialog4 errorDialog;

    private final String logTag = " FragIOTResetPasswordEDGE ";
    private View rootView = null;
    EditText passwordEdit;
    Gson gson = new Gson();
    Handler handler = new Handler();
    private Button nextButton;
    /**
     * Set on each next click, and read by verifyCode and later by login.
     */
    String password;
    /**
     * Stays null until setVerificationCode is called.
     */
    private String verificationCode;

    public FragIOTResetPasswordEDGE() {
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    /**
     * Signs in with the same account value used for the reset and the newly set password. This
     * callback never touches loadingDialog, because verifyCallback has already dismissed it.
     */
    final void login() {
        IotAccountService.Companion.getService().signIn(
                ((AccountLoginActivity)getActivity()).getPassword(), password,
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (obj != null) {
                            HttpResponse response = (HttpResponse) obj;
                            AppLog.logger.info("IOT_SERVICE", logTag + "iotSignInAccount: response received");
                            LoginCallBack callBack = gson.fromJson(response.body, LoginCallBack.class);
                            // A blank code shows nothing. Code "0" stores the username and both
                            // tokens before navigation is posted. Any other code shows the server
                            // message.
                            if (!StringUtils.isBlank(callBack.getCode())) {
                                if (callBack.getCode().equals("0")) {
                                    IOTLocalPreference.Companion.setUsername(((AccountLoginActivity)getActivity()).getPassword());
                                    IOTLocalPreference.Companion.setAccessToken(callBack.getResult().getAccessToken());
                                    IOTLocalPreference.Companion.setRefreshToken(callBack.getResult().getRefreshToken());
                                    handler.post(() -> {
                                        navigateToBindDevice();
                                    });
                                } else {
                                    errorDialog.setMessage(callBack.getMessage(), ThemeColors.dialogTextColor);
                                    showDialog(errorDialog);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // The error is only logged. The user sees a generic "Failed" message
                        // whatever the cause.
                        AppLog.logger.error("IOT_SERVICE", logTag + "Getting result of login is failed:" + error.getLocalizedMessage());
                        errorDialog.setMessage(SkinHelper.lookupString("Failed"),
                                ThemeColors.dialogTextColor);
                        showDialog(errorDialog);
                    }
                });
    }

    /**
     * Handles the resetPassword response. Code "0" chains into login, while other codes show the
     * server's message.
     */
    private HttpClient.ResultCallback verifyCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            loadingDialog.dismiss();
            if (obj != null) {
                HttpResponse response = (HttpResponse) obj;
                AppLog.logger.info("IOT_SERVICE", logTag + "iotForgetPasswordVerification: " + response.body);
                NormalCallBack callBack = gson.fromJson(response.body, NormalCallBack.class);
                if(!StringUtils.isBlank(callBack.getCode())) {
                    if(callBack.getCode().equals("0")) {
                        // login is posted through handler, which is bound to the looper of the
                        // thread that created this fragment.
                        handler.post(() -> {
                            login();
                        });
                    } else {
                        errorDialog.setMessage(callBack.getMessage(), ThemeColors.dialogTextColor);
                        showDialog(errorDialog);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error) {
            // Like a login failure, this shows the generic "Failed" text instead of the exception
            // text.
            AppLog.logger.error("IOT_SERVICE", logTag + "Getting result of resetting is failed:" + error.getMessage());
            loadingDialog.dismiss();
            errorDialog.setMessage(SkinHelper.lookupString("Failed"), ThemeColors.dialogTextColor);
            showDialog(errorDialog);
        }
    };

    /**
     * The parameter shadows the loadingDialog field. The dialog passed in can be dismissed with
     * back or by an outside touch.
     */
    private void showDialog(LoadingDialog4 loadingDialog) {
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated once and reused, so the setup steps run only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_reset_password, null);
            initViews();
            initListeners();
            applyInitialState();
            bindNavigationButtons(rootView);
        }

        return rootView;
    }

    public void initViews() {
        passwordHintText = (TextView) rootView.findViewById(R.id.txt_password_hint);

        passwordHintText.setText(Html.fromHtml(HtmlTips.getIconImageTag(),
                HtmlTips.createTintedImageGetter(
                        WAApplication.instance.getApplicationContext(),
                        getResources().getColor(R.color.dark_gray)), null));

        // Horizontal whitespace is trimmed from both ends of the rule text so it follows the icon
        // directly.
        passwordHintText.append(SkinHelper
                .lookupString(
                        "iot_______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_and_one_letter_are_")
                .replaceAll("(^\\h*)|(\\h*$)", ""));

        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_pwd);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);
        errorDialog = new LoadingDialog4(getActivity(), false, R.style.CustomDialog_CanClose);
        hidePwdToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);

        errorDialog.setAutoRotate(false);
        errorDialog.setIconResource(R.drawable.deviceaddflow_login_004);
        // The default message is the expired-code text. Server messages replace it in the
        // callbacks.
        errorDialog.setMessage(SkinHelper.lookupString(
                "Your verication code has expired. Please request a new code."), ThemeColors.dialogTextColor);

        // The activity's getPassword() value is placed into the hint's %s as phoneNumber.
        String phoneNumber = ((AccountLoginActivity)getActivity()).getPassword();
        String hint = (String)hintText.getText();
        if (!StringUtils.isBlank(hint)) {
            String content = String.format(hint, phoneNumber);
            hintText.setText(content);

            // The span start is taken from the position of %s in the unformatted hint. For
            // example, with "Code sent to %s" and "12345678", index is 13 and the span covers 13
            // to 21, exactly the inserted number.
            int index = hint.indexOf("%s");
            SpannableString hintSpannable = new SpannableString(content);
            // The span only draws the inserted value in the link color with an underline. Its
            // click does nothing.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.linkColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {

                }
            };
            hintSpannable.setSpan(clickableSpan, index,
                    index + phoneNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setText(hintSpannable);
            // A transparent highlight color stops a tap on the span from painting a background.
            hintText.setHighlightColor(Color.TRANSPARENT);
        }

        setMoreButtonVisible(this.rootView, false);

        setTitle(rootView, SkinHelper.lookupString("Reset password").toUpperCase());

        // INVISIBLE keeps the logo's space in the layout.
        logoImage.setVisibility(View.INVISIBLE);
    }

    public void initListeners() {
        // next button
        nextButton.setOnClickListener((View v) -> {
            hideKeyboard(passwordEdit);
            password = passwordEdit.getText().toString();
            // Only a length of at least 8 non-blank characters is checked, and there is no confirm
            // field here. For example, "pass1234" passes and "pass123" gets the toast.
            if (StringUtils.isBlank(password) || password.length() < 8) {
                WAApplication.instance.showToast(getActivity(), true,
                        SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_8"));
                return;
            }
            // The loading dialog stays up until verifyCallback dismisses it.
            loadingDialog.show();
            verifyCode();
        });

        // show plain text button
        hidePwdToggle.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // The null check skips the handler if the field was not found in the layout.
            if (passwordEdit != null) {
                hideKeyboard(passwordEdit);
                if (!isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        // Sets the masked state. The listener runs only if this call changes the toggle's state.
        hidePwdToggle.setChecked(true);
    }

    final void verifyCode() {
        IotAccountService.Companion.getService().resetPassword(
                ((AccountLoginActivity)getActivity()).getPassword(), password, verificationCode,
                verifyCallback);
    }

    /**
     * Navigation is delegated to the activity, which owns the fragment switching.
     */
    final void navigateToBindDevice() {
        ((AccountLoginActivity)getActivity()).showBindDeviceFragment();
    }

    public void applyInitialState() {
        applyTheme();
    }

    private void applyTheme() {
        // header style
        applyHeaderStyle(rootView);

        // button style
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        applyButtonBackground();
    }

    private void applyButtonBackground() {
        int startFill = ThemeColors.loginBgStart;
        int endFill = ThemeColors.loginBgEnd;
        ColorStateList fillColor = SkinHelper.createPressedColorList(startFill, endFill);
        Drawable drawable = SkinHelper.getDrawable("shape_iot_login_bg");
        drawable = SkinHelper.tintDrawableWithList(drawable, fillColor);
        if (nextButton != null && drawable != null) {
            nextButton.setBackground(drawable);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        hideKeyboard(passwordEdit);
        if (getActivity() != null) {
            // Pops the top entry of the activity's fragment back stack to return to the previous
            // step.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMoreClicked() {
        super.onMoreClicked();

        // Beyond the base behaviour, the more button only closes the keyboard.
        hideKeyboard(passwordEdit);
    }
}
