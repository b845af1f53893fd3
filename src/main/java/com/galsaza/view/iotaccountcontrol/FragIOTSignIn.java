/*
 * Runs the account sign-in screen: it reads a name and password, sends them to the account service
 * and, on success, stores the username and tokens before moving on to device binding. A shared
 * text watcher and onResume keep the sign-in button enabled, with a matching tint, only while both
 * fields hold non-blank text. The forgot-password link either sends a reset request for the typed
 * name, which leads to the verification screen, or opens the forget-password screen. Replies
 * arrive through callback fields that close the shared loading dialog and post screen changes
 * through handler.
 */
package com.galsaza.view.iotaccountcontrol;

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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.AppConfig;
import config.ThemeColors;
import android.text.InputType;

public class FragIOTSignIn extends FragIOTAccountLoginBase {

    ImageView secondLineImage;
    private final String logTag = " FragIOTSignInEDGE ";
    /**
     * Set by both the sign-in click and the forgot-password click. signInCallback saves this field
     * when the reply arrives, so it holds whatever the last click stored.
     */
    String username;
    String password;
    /**
     * Inflated once and reused, so the setup in onCreateView runs only on the first call, with
     * initViews before the steps that use its views.
     */
    private View rootView = null;

    Handler handler = new Handler();
    LoadingDialog4 loadingDialog;
    Gson gson = new Gson();
    EditText nameEdit;
    EditText passwordEdit;
    ImageView firstLineImage;
    private TextView signUpText;
    private Button signInButton;
    private ToggleButton hidePwdToggle;
    private TextView forgotPasswordText;
    private TextView warningText;
    ImageView logoImage;

    public FragIOTSignIn() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_sign_in_default, null);
            initViews();
            bindListeners();
            setupTheme();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSignInButton();
    }

    public void initViews() {
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        nameEdit = (EditText) rootView.findViewById(R.id.edit_name);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_pwd);
        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.txt_forgot_password);
        warningText = (TextView) rootView.findViewById(R.id.txt_warning);
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);
        hidePwdToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);
        signUpText = (TextView) rootView.findViewById(R.id.txt_sign_up);
        firstLineImage = (ImageView) rootView.findViewById(R.id.iv_line1);
        secondLineImage = (ImageView) rootView.findViewById(R.id.iv_line2);

        setMoreButtonVisible(rootView, false);
        setTitle(rootView, SkinHelper.lookupString("iot_LOGIN"));

        // The loading dialog gets a countdown of 30000 ms in 1000 ms ticks; ticks are ignored, and
        // only the finish reacts, with a timeout toast.
        loadingDialog.startCountdownWithListener(30000, 1000, new LoadingDialog4.CountdownListener() {
            @Override
            public void onTick(long milliseconds) {
            }

            @Override
            public void onFinish() {
                WAApplication.instance.showToast(getActivity(), true, "Request timed out, please try again");
            }
        });

        loadingDialog.setMessage(SkinHelper.lookupString("Logging in"), ThemeColors.secondaryColor);
        logoImage.setVisibility(View.GONE);
        // The hint follows the login config: usernameOnlyLogin wins over emailOnlyLogin, and with
        // neither set the hint asks for a username or an e-mail.
        if (AppConfig.usernameOnlyLogin) {
            this.nameEdit.setHint(SkinHelper.lookupString("Username"));
        } else if (AppConfig.emailOnlyLogin)
            this.nameEdit.setHint(SkinHelper.lookupString("E-mail"));
        else
            this.nameEdit.setHint(SkinHelper.lookupString("Username or E-mail"));

        signInButton.setText(SkinHelper.lookupString("iot_Sign_In"));
        forgotPasswordText.setText(SkinHelper.lookupString("iot_Forgot_your_password_"));
        signUpText.setText(SkinHelper.lookupString("iot_Don_t_have_an_account__Sign_up"));


    }

    public void bindListeners() {
        // Checked means masked; it is checked at once below, so the password starts hidden.
        hidePwdToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (passwordEdit != null) {
                hideKeyboard(passwordEdit);
                if (!isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        hidePwdToggle.setChecked(true);
        // The same watcher is on both fields, so editing either one checks the button again.
        nameEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);


        signInButton.setOnClickListener(view -> {
            hideKeyboard(nameEdit);
            hideKeyboard(passwordEdit);
            username = nameEdit.getText().toString();
            password = passwordEdit.getText().toString();
            // A blank name does nothing. A password shorter than 8 characters, for example 7,
            // shows the length toast. Here only the length is checked, not letters or digits.
            if (!StringUtils.isBlank(username)) {
                if (!StringUtils.isBlank(password) && password.length() >= 8) {
                    signIn(username, password);
                } else {
                    WAApplication.instance.showToast(getActivity(), true,
                            SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_8"));
                }
            }
        });
        // A typed name is stored in the activity through setPassword, which the reset screen later
        // reads as the account, and a reset request is sent. An empty name opens the
        // forget-password screen instead.
        forgotPasswordText.setOnClickListener(view -> {
            Editable text = nameEdit.getText();
            if (text != null) {
                username = text.toString();
                if (!StringUtils.isBlank(username)) {
                    loadingDialog.show();
                    ((AccountLoginActivity) getActivity()).setPassword(username);
                    requestPasswordReset(username);
                } else {
                    ((AccountLoginActivity) getActivity()).showFragment("FORGET PASSWORD", true);
                }
            }
        });

        if (signUpText != null) {
            signUpText.setOnClickListener(view -> ((AccountLoginActivity) getActivity()).showFragment("SIGN UP", true));
        }

    }

    private void signIn(final String username, final String password) {

        // The dialog is shown only when both values are non-blank and a request actually goes out.
        if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
            loadingDialog.show();
            IotAccountService.Companion.getService().signIn(username, password, signInCallback);
        }
    }

    private void requestPasswordReset(String username) {
        IotAccountService.Companion.getService().forgetPassword(username, forgetPasswordCallback);
    }

    /**
     * Reply to the reset request. Code "0" posts a switch to a new FragIOTVerification in login
     * flow, which is skipped if the fragment is no longer attached. Any other code, or a failure,
     * opens the forget-password screen.
     */
    private HttpClient.ResultCallback forgetPasswordCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            if (o != null) {
                HttpResponse result = (HttpResponse) o;
                AppLog.logger.info("IOT_SERVICE", logTag + "iotForgetPasswordAccount: " + result.body);
                NormalCallBack normalCallBack = gson.fromJson(result.body, NormalCallBack.class);
                if (!StringUtils.isBlank(normalCallBack.getCode())) {
                    loadingDialog.dismiss();
                    if (normalCallBack.getCode().equals("0")) {
                        handler.post(() -> {
                            if (getActivity() == null) {
                                return;
                            }
                            FragIOTVerification verification = new FragIOTVerification();
                            verification.setLoginFlow(true);
                            ((AccountLoginActivity) getActivity()).replaceFragment(verification, true);
                        });
                    } else if (getActivity() != null) {
                        ((AccountLoginActivity) getActivity()).showFragment("FORGET PASSWORD", true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error) {
            AppLog.logger.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + error.getMessage());
            if (getActivity() != null) {
                ((AccountLoginActivity) getActivity()).showFragment("FORGET PASSWORD", true);
            }
            loadingDialog.dismiss();
        }
    };

    /**
     * Code "0" stores the username field and both tokens, then posts the dialog close and
     * finishLogin. The tokens come from getResult, so a success reply must carry a result object.
     */
    private HttpClient.ResultCallback signInCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            if (o != null) {
                HttpResponse result = (HttpResponse) o;
                AppLog.logger.info("IOT_SERVICE", logTag + "iotSignInAccount: response received");
                LoginCallBack loginCallBack = gson.fromJson(result.body, LoginCallBack.class);
                if (!StringUtils.isBlank(loginCallBack.getCode())) {
                    if (loginCallBack.getCode().equals("0")) {
                        IOTLocalPreference.Companion.setUsername(username);
                        IOTLocalPreference.Companion.setAccessToken(loginCallBack.getResult().getAccessToken());
                        IOTLocalPreference.Companion.setRefreshToken(loginCallBack.getResult().getRefreshToken());
                        handler.post(() -> {
                            loadingDialog.dismiss();
                            finishLogin();
                        });
                    } else {
                        loadingDialog.dismiss();
                        if (!StringUtils.isBlank(loginCallBack.getMessage())) {
                            // The server text "Incorrect username or password" is replaced with a
                            // fixed message, other messages are shown as given, and a blank
                            // message shows nothing.
                            if (loginCallBack.getMessage().equals("Incorrect username or password")) {
                                WAApplication.instance.showToast(getActivity(), true, "your email or password is incorrect");
                            } else {
                                WAApplication.instance.showToast(getActivity(), true, loginCallBack.getMessage());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error) {
            // Any transport failure is reported to the user as wrong credentials, while the log
            // keeps the real exception message.
            AppLog.logger.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + error.getMessage());
            loadingDialog.dismiss();
            WAApplication.instance.showToast(getActivity(), true, "your email or password is incorrect");
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSignInButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void setupTheme() {
        applyStyle();
    }


    private void applyStyle() {
        applyHeaderStyle(rootView);
        signInButton.setTextColor(ThemeColors.buttonTextColor);


        String key = SkinHelper.lookupString("iot_Sign_up");
        String source = (String) signUpText.getText();
        // The span runs from the first place the localized sign-up key appears to the end of the
        // text, and is underlined in the accent color. For example, in "No account? Sign up" with
        // the key "Sign up", it covers characters 12 to 19.
        int start = source.indexOf(key);

        SpannableString ss = new SpannableString(source);
        ClickableSpan more = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            public void updateDrawState(TextPaint ds) {// 改变颜色
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.accentColor);
                ds.setUnderlineText(true);
            }
        };

        ss.setSpan(more, start, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.signUpText.setHighlightColor(Color.TRANSPARENT);
        this.signUpText.setText(ss);


        String line1 = "deviceaddflow_login_001";

        // Both divider lines share one tinted drawable, and both keep their layout image if the
        // skin returns none.
        Drawable lineDrawable = SkinHelper.getTintedDrawable(line1, ThemeColors.accentColor);
        if (lineDrawable != null) {
            if (firstLineImage != null) {
                firstLineImage.setImageDrawable(lineDrawable);
            }

            if (secondLineImage != null) {
                secondLineImage.setImageDrawable(lineDrawable);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard(nameEdit);
        hideKeyboard(passwordEdit);

        // Back from sign-in finishes the whole activity rather than popping a fragment.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onMoreClicked() {
        super.onMoreClicked();
    }

    /**
     * Called from the posted success handler after the tokens are stored; hands over to the
     * activity's device-binding screen.
     */
    final void finishLogin() {
        ((AccountLoginActivity) getActivity()).showBindDeviceFragment();
    }

    /**
     * Runs on each text change and on resume. A field that is blank after trimming, such as a name
     * of only spaces, disables the button.
     */
    private void updateSignInButton() {
        String name = nameEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();

        if (StringUtils.isBlank(name) || StringUtils.isBlank(pwd)) {
            this.signInButton.setEnabled(false);
        } else {
            this.signInButton.setEnabled(true);
        }

        int gradientColor1 = ThemeColors.buttonNormalColor;
        int gradientColor2 = ThemeColors.buttonPressedColor;
        int pressedColor = ThemeColors.secondaryColor;

        // The background is rebuilt on every call. Its resting tint is buttonNormalColor when the
        // button is enabled and secondaryColor when it is disabled, with buttonPressedColor while
        // pressed.
        int finalColor = this.signInButton.isEnabled() ? gradientColor1 : pressedColor;

        Drawable backgroundDrawable1 = SkinHelper.getDrawable("shape_iot_login_bg");
        ColorStateList listColor = SkinHelper.createPressedColorList(finalColor, gradientColor2);
        Drawable backgroundDrawable2 = SkinHelper.tintDrawableWithList(backgroundDrawable1, listColor);
        if (signInButton != null && backgroundDrawable2 != null) {
            signInButton.setBackground(backgroundDrawable2);
        }

    }
}
