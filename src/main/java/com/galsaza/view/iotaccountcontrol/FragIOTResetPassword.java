/*
 * Collects a new password, checks it locally and submits it, with the verification code given
 * through setVerifyCode, to the account service. The submit button checks the text and shows the
 * loading dialog before resetPassword runs. If the account value held by AccountLoginActivity is
 * an e-mail address, lookupByEmail first turns it into a username, and resetCallback handles the
 * final reply. On success that reply is posted through handler to showSignIn, which shows the
 * success dialog and moves the activity to the sign-in screen. setLoginMode and
 * setChangePasswordMode must be called before the view is first created, because initViews reads
 * them only once, to pick the title.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.model.callback.LookEmailCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.AppConfig;
import config.ThemeColors;
import android.text.InputType;

public class FragIOTResetPassword extends FragIOTAccountLoginBase {

    /**
     * Prefix added to each log line this fragment writes, so its entries can be picked out of the
     * shared IOT_SERVICE log.
     */
    private final String logTag = " FragIOTResetPasswordEDGE ";

    /**
     * Read from the edit box on submit and kept in a field because the lookup callback in
     * resetPassword sends it later, after the asynchronous e-mail lookup returns.
     */
    String password;

    /**
     * Code from the verification step; both reset paths send it unchanged, and it stays null if
     * setVerifyCode was never called.
     */
    private String verifyCode;

    /**
     * Together with loginMode this picks the title in initViews: loginMode wins when both are set,
     * and with neither set the header keeps the title it already has.
     */
    private boolean changePasswordMode;

    private boolean loginMode;

    /**
     * Inflated once and reused, so coming back to this fragment keeps the typed text and skips the
     * setup in onCreateView.
     */
    private View rootView = null;

    LoadingDialog4 loadingDialog;

    Gson gson = new Gson();

    EditText passwordEdit;

    ImageView firstLineImage;

    ImageView logoImage;

    private ToggleButton hidePwdToggle;

    private TextView passwordHintText;

    private TextView hintText;

    private Button nextButton;

    /**
     * Success notice shown by showSignIn; unlike loadingDialog it can be cancelled and closed by a
     * tap outside.
     */
    private LoadingDialog4 messageDialog;

    public FragIOTResetPassword() {
    }

    public void setChangePasswordMode(boolean mode) {
        this.changePasswordMode = mode;
    }

    public void setLoginMode(boolean mode) {
        this.loginMode = mode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Called on the handler after a reset reply with code "0"; it shows the success message and
     * then asks the activity to show the sign-in screen.
     */
    final void showSignIn() {
        messageDialog.show();
        ((AccountLoginActivity) getActivity()).showFragment("SIGN IN", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs only on the first call, and initViews must come first because bindListeners
        // and setupTheme use the views it looks up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_reset_password_default, null);
            initViews();
            bindListeners();
            setupTheme();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        firstLineImage = (ImageView) rootView.findViewById(R.id.iv_line1);
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_pwd);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);
        messageDialog = new LoadingDialog4(getActivity(), false, R.style.CustomDialog_CanClose);
        hidePwdToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);
        messageDialog.setAutoRotate(false);
        messageDialog.setIconVisible(false);
        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.setMessage(SkinHelper.lookupString("The password has been modified successfully. Please log in again."), ThemeColors.secondaryColor);
        // The activity's country code value is the text inserted into the hint template at its %s
        // placeholder.
        String countryCode = ((AccountLoginActivity) this.getActivity()).getCountryCode();
        // This local hintText holds the template string and shadows the field, which the block
        // below reaches as this.hintText.
        String hintText = (SkinHelper.lookupString("iot__Please_set_a_new_password_for_this_account__n____"));
        if (!StringUtils.isBlank(hintText)) {
            String formattedHint = String.format(hintText, countryCode);
            this.hintText.setText(formattedHint);
            // the placeholder position in the template marks where the inserted account starts
            int start = hintText.indexOf("%s");
            SpannableString ss = new SpannableString(formattedHint);
            // The span only recolors the text with the accent color; its onClick does nothing.
            ClickableSpan more = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                public void updateDrawState(TextPaint ds) {// 改变颜色
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                }
            };

            // The span ends at start plus the inserted length, which holds because the template
            // text before %s is copied unchanged into formattedHint, as long as no other format
            // specifier comes before it.
            ss.setSpan(more, start, start + countryCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.hintText.setText(ss);
            // A transparent highlight stops a tap on the span from drawing a colored highlight
            // box.
            this.hintText.setHighlightColor(Color.TRANSPARENT);
        } else {
            this.hintText.setText(hintText.replace("%s", ""));
        }
        setMoreButtonVisible(rootView, false);
        // loginMode is checked first, so it wins over changePasswordMode when both are true.
        if (loginMode) {
            setTitle(rootView, SkinHelper.lookupString("iot_LOGIN"));
        } else if (changePasswordMode) {
            setTitle(rootView, SkinHelper.lookupString("iot_CHANGE_PASSWORD"));
        }
        loadingDialog.setMessage(SkinHelper.lookupString("Verifying"), ThemeColors.secondaryColor);
        logoImage.setVisibility(View.GONE);
        passwordHintText = (TextView) rootView.findViewById(R.id.txt_password_hint);
        // Builds the requirements hint from an icon image tag, drawn through a getter that tints
        // it dark gray, followed by the localized rule text with leading and trailing horizontal
        // whitespace (\h) removed.
        passwordHintText.setText(Html.fromHtml(HtmlTips.getIconImageTag(), HtmlTips.createTintedImageGetter(WAApplication.instance.getApplicationContext(), getResources().getColor(R.color.dark_gray)), null));
        passwordHintText.append(SkinHelper.lookupString("iot______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_or_one_symbol_is_inc").replaceAll("(^\\h*)|(\\h*$)", ""));
        nextButton.setText(SkinHelper.lookupString("iot_Submit"));
    }

    public void bindListeners() {
        nextButton.setOnClickListener(view -> {
            hideKeyboard(passwordEdit);
            password = passwordEdit.getText().toString();
            // The password must pass isValidPassword: for example "abcdefg1" opens the dialog and
            // starts the reset, while "abcdefgh" has no digit and only shows the strength toast.
            if (!StringUtils.isBlank(password) && isValidPassword(password)) {
                loadingDialog.show();
                resetPassword();
            } else {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Password strength failure"));
            }
        });
        // Checked means hidden: unchecked switches to a visible-password type and checked goes
        // back to a masked one.
        hidePwdToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (passwordEdit != null) {
                hideKeyboard(passwordEdit);
                if (!isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After the type change, focus returns to the field and the cursor moves to the
                // end, so typing continues after the existing text.
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        // Starts checked, so the password is hidden; setting it here also fires the listener
        // once at start-up.
        hidePwdToggle.setChecked(true);
    }

    /**
     * Needs at least 8 characters with one letter and one digit; the .* around each class lets it
     * match anywhere, and symbols are allowed but not required.
     */
    private boolean isValidPassword(final String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 8 && password.matches(".*[a-zA-Z].*") && password.matches(".*[0-9].*");
    }

    final void resetPassword() {
        // The account name comes from the activity's getPassword value, which the sign-in screen
        // fills through setPassword. An e-mail address takes the lookup path; any other value goes
        // straight to the reset call.
        String username = ((AccountLoginActivity) this.getActivity()).getPassword();
        if (StringUtils.isEmail(username)) {
            IotAccountService.Companion.getService().lookupByEmail(username, new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(Object r) {
                    if (r != null) {
                        HttpResponse result = (HttpResponse) r;
                        AppLog.logger.info("IOT_SERVICE", logTag + "iotForgetPasswordAccount: " + result.body);
                        LookEmailCallBack lookEmailCallBack = gson.fromJson(result.body, LookEmailCallBack.class);
                        // A reply without a code only closes the dialog and shows no message.
                        if (StringUtils.isBlank(lookEmailCallBack.getCode())) {
                            loadingDialog.dismiss();
                        } else if (lookEmailCallBack.getCode().equals("0")) {
                            if (lookEmailCallBack.getResult() != null && !StringUtils.isBlank(lookEmailCallBack.getResult().getUsername())) {
                                String name = lookEmailCallBack.getResult().getUsername();

                                // With e-mail-only login the reset is sent for the e-mail itself
                                // rather than the looked-up username. Either way the activity
                                // stores the name that is sent, and its country code is set to the
                                // e-mail.
                                if (AppConfig.emailOnlyLogin) {
                                    name = username;
                                    ((AccountLoginActivity) getActivity()).setPassword(username);
                                } else {
                                    ((AccountLoginActivity) getActivity()).setPassword(name);
                                }
                                ((AccountLoginActivity) getActivity()).setCountryCode(username);

                                // Second request; its reply goes to resetCallback, which closes
                                // the dialog that has stayed open since the submit click.
                                IotAccountService.Companion.getService().resetPassword(name, password, verifyCode, resetCallback);
                            } else {
                                // The loading dialog is closed on this path too.
                                loadingDialog.dismiss();
                                WAApplication.instance.showToast(getActivity(), true, "Username is empty");
                            }
                        } else {
                            loadingDialog.dismiss();
                            WAApplication.instance.showToast(getActivity(), true, lookEmailCallBack.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    // On a failure the dialog always closes; the log line and toast use the
                    // exception message and are skipped when no exception is passed.
                    loadingDialog.dismiss();
                    if (error != null) {
                        AppLog.logger.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + error.getLocalizedMessage());
                        WAApplication.instance.showToast(getActivity(), true, error.getMessage());
                    }
                }
            });
        } else {
            IotAccountService.Companion.getService().resetPassword(username, password, verifyCode, resetCallback);
        }
    }

    /**
     * Used by both reset paths. Any reply first closes the loading dialog. Code "0" moves on to
     * sign-in, any other code shows the server's message, and a blank code or null reply shows
     * nothing.
     */
    private HttpClient.ResultCallback resetCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            loadingDialog.dismiss();
            if (o != null) {
                HttpResponse result = (HttpResponse) o;
                AppLog.logger.info("IOT_SERVICE", logTag + "iotForgetPasswordVerification: " + result.body);
                NormalCallBack normalCallBack = gson.fromJson(result.body, NormalCallBack.class);
                if (!StringUtils.isBlank(normalCallBack.getCode())) {
                    if (normalCallBack.getCode().equals("0")) {
                        // Posted so that the dialog and the fragment switch run on the handler's
                        // thread.
                        handler.post(() -> showSignIn());
                    } else {
                        AppLog.logger.error("IOT_SERVICE", logTag + "Getting result of resetting is failed:" + normalCallBack.getMessage());
                        WAApplication.instance.showToast(getActivity(), true, normalCallBack.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error) {
            AppLog.logger.error("IOT_SERVICE", logTag + "Getting result of resetting is failed:" +error.getMessage());
            loadingDialog.dismiss();
            WAApplication.instance.showToast(getActivity(), true, "Password modification failed, please try again.");
        }
    };

    /**
     * Created along with the fragment, so it uses the Looper of the thread that constructed the
     * fragment.
     */
    Handler handler = new Handler();

    public void setupTheme() {
        applyButtonStyle();
    }

    private void applyButtonStyle() {
        applyHeaderStyle(rootView);

        nextButton.setTextColor(ThemeColors.buttonTextColor);

        applyBackgrounds();
    }

    /**
     * The login background shape is tinted with a state list, buttonNormalColor at rest and
     * buttonPressedColor while pressed. The button keeps its layout background when the skin
     * returns no drawable.
     */
    private void applyBackgrounds() {
        int gradientColor1 = ThemeColors.buttonNormalColor;
        int gradientColor2 = ThemeColors.buttonPressedColor;


        Drawable backgroundDrawable1 = SkinHelper.getDrawable("shape_iot_login_bg");
        ColorStateList listColor = SkinHelper.createPressedColorList(gradientColor1, gradientColor2);
        Drawable backgroundDrawable2 = SkinHelper.tintDrawableWithList(backgroundDrawable1, listColor);
        if (nextButton != null && backgroundDrawable2 != null) {
            nextButton.setBackground(backgroundDrawable2);
        }

        // The divider under the field uses the same skin image, tinted with the accent color, and
        // is left unchanged if the image is missing.
        String line1ImageName = "deviceaddflow_login_001";
        Drawable lineDrawable1 = SkinHelper.getTintedDrawable(line1ImageName, ThemeColors.accentColor);

        if (lineDrawable1 != null) {
            if (firstLineImage != null) {
                firstLineImage.setImageDrawable(lineDrawable1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops this screen off the fragment back stack, while the sign-in screen finishes the
        // whole activity.
        super.onBackPressed();
        hideKeyboard(passwordEdit);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMoreClicked() {
        super.onMoreClicked();
        hideKeyboard(passwordEdit);
    }
}
