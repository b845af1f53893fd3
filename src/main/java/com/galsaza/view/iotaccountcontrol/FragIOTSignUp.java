/*
 * Collects an e-mail and a username, keeps the Next button enabled only while the required fields
 * are non-blank, and on a valid tap looks the username up through the IoT account service.
 * onCreateView inflates the layout once and wires the views, listeners and styling. The click
 * handler stores the entered values in fields that lookUpCallback reads later. The lookup reply
 * decides the next page of the hosting AccountLoginActivity: verification after a resent code, a
 * toast for a confirmed user, or the password page. AppConfig flags can hide the username or
 * e-mail row, and a hidden username is replaced by the e-mail.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.ColorStateList;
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
import android.widget.RelativeLayout;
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
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.model.callback.ConfirmUserInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;

public class FragIOTSignUp extends FragIOTAccountLoginBase {

    private Handler handler = new Handler();

    private final String tag = " FragIOTSignUpEDGE ";

    private View rootView = null;

    private Button signUpButton;

    private ImageView logoImage;

    private EditText emailInput;
    private EditText usernameInput;

    private TextView warningText;
    private RelativeLayout usernameLayout;
    private RelativeLayout emailLayout;
    ImageView line1;
    ImageView line2;

    private LoadingDialog4 loadingDialog;

    /**
     * Set by the Next click and read later by lookUpCallback, so they hold the values from the
     * last accepted tap, not the live field text.
     */
    private String username;
    private String email;


    private Gson gson = new Gson();

    /**
     * The result is handled asynchronously in lookUpCallback, and the loading dialog shown by the
     * click handler stays up until that callback dismisses it.
     */
    private void lookUpMember() {
        IotAccountService.Companion.getService().lookupByUsername(this.username, lookUpCallback);
    }

    /**
     * Passes a null callback, so the outcome of the resend is neither logged nor shown, and the
     * caller moves to verification without waiting for it.
     */
    private void resendConfirmationCode() {
        IotAccountService.Companion.getService().resendCode(this.username, null);
    }


    /**
     * Each success path, including the early returns, starts by dismissing the loading dialog, so
     * it closes even for a null reply, a blank code or a detached fragment.
     */
    HttpClient.ResultCallback lookUpCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object object) {
            loadingDialog.dismiss();
            if (object == null) {
                return;
            }
            HttpResponse response = (HttpResponse)object;
            AppLog.logger.info("IOT_SERVICE", tag + "iotLookUpMemberWithUsername success: " + response.body);

            ConfirmUserInfo info = gson.fromJson(response.body, ConfirmUserInfo.class);
            // A blank code or a fragment with no activity ends handling here, because every later
            // step casts getActivity().
            if (StringUtils.isBlank(info.getCode()) || getActivity() == null) {
                return;
            }

            ((AccountLoginActivity)getActivity()).setPassword(username);
            ((AccountLoginActivity)getActivity()).setCountryCode(email);

            // With code "0" the user status picks the step: UNCONFIRMED resends the code and opens
            // VERIFICATION, CONFIRMED shows a toast, and any other status does nothing. Any
            // non-"0" code opens INPUT PASSWORD.
            if (info.getCode().equals("0")) {
                // toUpperCase makes the match case-insensitive, so "unconfirmed" and "Unconfirmed"
                // both take this branch.
                if (info.getResult().getUserStatus().toUpperCase().equals("UNCONFIRMED")) {
                    resendConfirmationCode();
                    ((AccountLoginActivity)getActivity()).showFragment("VERIFICATION", true);
                }else if (info.getResult().getUserStatus().toUpperCase().equals("CONFIRMED")) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("User already exists. Please sign in."));
                }
            }else {
                ((AccountLoginActivity)getActivity()).showFragment("INPUT PASSWORD", true);
            }

        }

        @Override
        public void onFailure(Exception e) {
            AppLog.logger.info("IOT_SERVICE", tag + "iotLookUpMemberWithUsername failed: " + e.getLocalizedMessage());
            loadingDialog.dismiss();
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflation, listener binding and styling happen only on the first call, so listeners
            // are not attached twice. initViews then runs on every call, finding the views again
            // and creating a new loading dialog.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.frag_account_sign_up_default, null);
                initViews();
                bindListeners();
                initStyle();
                bindNavigationButtons(rootView);
            }

            initViews();
            return rootView;
        }

    public void initViews() {
        line1 = (ImageView) rootView.findViewById(R.id.iv_line1);
        line2 = (ImageView) rootView.findViewById(R.id.iv_line2);
        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        emailInput = (EditText) rootView.findViewById(R.id.edit_email);
        usernameInput = (EditText) rootView.findViewById(R.id.edit_username);
        signUpButton = (Button) rootView.findViewById(R.id.btn_sign_up);
        warningText = (TextView) rootView.findViewById(R.id.txt_warning);
        usernameLayout = (RelativeLayout) rootView.findViewById(R.id.username_layout);
        emailLayout = (RelativeLayout) rootView.findViewById(R.id.email_layout);

        // Each run of initViews replaces the previous dialog, and startCountdown is called with
        // 30000 and 1000 before the dialog is ever shown.
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);
        loadingDialog.startCountdown(30000, 1000);

        setTitle(rootView, SkinHelper.lookupString("iot_SIGN_UP_1_3"));
        setMoreButtonVisible(rootView, false);

        logoImage.setVisibility(View.GONE);

        // The hidden flags change only visibility. The click handler and refreshButtonState still
        // read both fields and use the e-mail when the username is hidden.
        usernameLayout.setVisibility(AppConfig.usernameHidden? View.GONE: View.VISIBLE);
        emailLayout.setVisibility(AppConfig.emailHidden? View.GONE: View.VISIBLE);

        signUpButton.setText(SkinHelper.lookupString("iot_Next"));
    }

    public void bindListeners() {
        emailInput.addTextChangedListener(textWatcher);
        usernameInput.addTextChangedListener(textWatcher);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(emailInput);
                hideKeyboard(usernameInput);

                // The e-mail is trimmed but the username is not, so any surrounding spaces in the
                // username are sent to the lookup as typed.
                email = emailInput.getText().toString().trim();
                username = usernameInput.getText().toString();
                if (AppConfig.usernameHidden) {
                    username = email;
                }
                // The checks run in order, and only the first one that fails shows a toast. The
                // dialog and the lookup start only when both pass.
                if (StringUtils.isBlank(email) || !StringUtils.isEmail(email)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Please enter E-mail"));
                } else if (StringUtils.isBlank(username)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Please enter username"));
                } else {
                    loadingDialog.show();
                    lookUpMember();
                }
            }
        });
    }

    public void initStyle() {
        applyStyle();
    }

    private void applyStyle() {
        applyHeaderStyle(rootView);
        signUpButton.setTextColor(ThemeColors.buttonTextColor);
        refreshButtonState();
    }

    private void refreshButtonState() {

        String email = emailInput.getText().toString().trim();
        String username = usernameInput.getText().toString().trim();

        if (StringUtils.isBlank(AppConfig.usernameHidden? email: username) || StringUtils.isBlank(email)) {
            signUpButton.setEnabled(false);
        } else {
            signUpButton.setEnabled(true);
        }

        int color = ThemeColors.buttonColor;
        // Only the normal color changes for the disabled state, and the pressed color stays the
        // theme's.
        int pressedColor = ThemeColors.buttonPressedColor;

        if (!signUpButton.isEnabled()) {
            color = ThemeColors.buttonDisabledColor;
        }

        Drawable normalBg = SkinHelper.getDrawable("shape_iot_login_bg");
        ColorStateList angryStateColor = SkinHelper.createPressedColorList(color, pressedColor);
        Drawable angryBgd = SkinHelper.tintDrawableWithList(normalBg, angryStateColor);

        // The tinted background replaces the button's own only when the skin supplies the
        // drawable.
        if (signUpButton != null && angryBgd != null) {
            signUpButton.setBackground(angryBgd);
        }

        // Both divider lines get the same link-colored image, and a missing drawable leaves them
        // unchanged.
        Drawable d = SkinHelper.getTintedDrawable("deviceaddflow_login_001", ThemeColors.linkColor);
        if (d != null) {
            if (line1 != null) {
                line1.setImageDrawable(d);
            }
            if(line2 != null) {
                line2.setImageDrawable(d);
            }
        }
    }

    /**
     * Only onTextChanged acts, re-evaluating the button state after every edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * After the base handling it hides the keyboard. It then steps back within the app when the
     * activity was opened from local settings, and otherwise closes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getActivity() != null) {
            hideKeyboard(emailInput);
            hideKeyboard(usernameInput);
            AccountLoginActivity accountLoginActivity = (AccountLoginActivity)getActivity();
            if (accountLoginActivity.isFromLocalSetting()) {
                FragmentNavigator.navigateBack(accountLoginActivity);
            }else {
                accountLoginActivity.finish();
            }
        }
    }

}
