/*
 * Implements the first sign-up step: it collects a username and an email, checks the username with
 * IotAccountService, and routes on the lookup reply. Code "0" with status UNCONFIRMED resends a
 * verification code and shows "VERIFICATION". Status CONFIRMED only shows a toast telling the user
 * to sign in. Any other non-blank code opens "INPUT PASSWORD". Before routing, the username and
 * email are handed to the host activity through setAccountName and setPassword, so the following
 * pages can read them. The view is inflated once and cached.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.ConfirmUserInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragIOTSignUpEDGE extends FragIOTAccountLoginBase {
    private final String TAG = " FragIOTSignUpEDGE ";
    private View rootView = null;

    RelativeLayout usernameLayout;
    ImageView logoImage;
    private EditText emailInput;
    private EditText usernameInput;
    private Button signUpButton;
    private TextView warningText;
    private LoadingDialog4 loadingDialog;

    /**
     * Captured on each sign-up click and read later by lookupCallback, so the reply uses the
     * values from the last click.
     */
    private String username;
    private String email;

    private Handler handler = new Handler();
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_sign_up, null);
            initViews();
            initListeners();
            setupViews();
            bindNavigationButtons(rootView);
        }

        return rootView;
    }

    public void initViews() {
        usernameLayout = rootView.findViewById(R.id.username_layout);
        logoImage = rootView.findViewById(R.id.image_logo);
        emailInput = rootView.findViewById(R.id.edit_email);
        usernameInput = rootView.findViewById(R.id.edit_username);
        signUpButton = rootView.findViewById(R.id.btn_sign_up);
        warningText = rootView.findViewById(R.id.txt_warning);
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);

        setTitle(rootView, SkinHelper.lookupString("SIGN UP").toUpperCase());
        setMoreButtonVisible(rootView, false);
        logoImage.setVisibility(View.INVISIBLE);
        // Forces the username row visible so this screen always asks for both fields.
        usernameLayout.setVisibility(View.VISIBLE);
    }

    public void initListeners() {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(emailInput);
                hideKeyboard(usernameInput);
                // The email is trimmed but the username is kept exactly as typed.
                email = emailInput.getText().toString().trim();
                username = usernameInput.getText().toString();

                // The username is validated first. For example, an empty username with a valid
                // email produces only the username toast and no request.
                if (StringUtils.isBlank(username)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Please enter username"));
                }
                else if (!StringUtils.isBlank(email) && StringUtils.isEmail(email)) {
                    // Stays up until lookupCallback dismisses it on success or failure.
                    loadingDialog.show();

                    checkUsername();
                }
                else {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Please enter E-mail"));
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Keyboard hiding and navigation are skipped once the fragment is detached. Opened from
        // local settings, it steps back with FragmentNavigator; otherwise it closes the host
        // activity.
        if (getActivity() != null) {
            hideKeyboard(emailInput);
            hideKeyboard(usernameInput);
            AccountLoginActivity activity = (AccountLoginActivity)getActivity();
            if (activity.isFromLocalSetting()) {
                FragmentNavigator.goBack(activity);
            }
            else {
                activity.finish();
            }
        }
    }

    private void checkUsername() {
        IotAccountService.Companion.getService().lookupByUsername(username, lookupCallback);
    }

    HttpClient.ResultCallback lookupCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            // Dismissed first, so the dialog closes whatever the reply contains.
            loadingDialog.dismiss();
            if (response != null) {
                HttpResponse httpResponse = (HttpResponse) response;
                AppLog.d("IOT_SERVICE", " FragIOTSignUpEDGE iotLookUpMemberWithUsername success: " + httpResponse.body);
                ConfirmUserInfo callbackData = gson.fromJson(httpResponse.body, ConfirmUserInfo.class);
                // Skipped when the code is blank or the fragment is no longer attached, since
                // every branch below needs the host activity.
                if (!StringUtils.isBlank(callbackData.getCode()) && getActivity() != null) {
                    ((AccountLoginActivity)getActivity()).setAccountName(username);
                    ((AccountLoginActivity)getActivity()).setPassword(email);
                    if (callbackData.getCode().equals("0")) {
                        // Status is upper-cased before comparing, so case does not matter;
                        // statuses other than these two produce no action.
                        if (callbackData.getResult().getUserStatus().toUpperCase().equals("UNCONFIRMED")) {
                            resendVerificationCode();
                            ((AccountLoginActivity)getActivity()).showFragment("VERIFICATION", true);
                        }
                        else if (callbackData.getResult().getUserStatus().toUpperCase().equals("CONFIRMED")) {
                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("User already exists. Please sign in."));
                        }
                    }
                    else {
                        ((AccountLoginActivity)getActivity()).showFragment("INPUT PASSWORD", true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            AppLog.d("IOT_SERVICE", " FragIOTSignUpEDGE iotLookUpMemberWithUsername failed: " + e.getLocalizedMessage());
            loadingDialog.dismiss();
        }
    };

    private void resendVerificationCode() {
        // Passing no callback means the result of the resend is not observed; the verification
        // page opens regardless.
        IotAccountService.Companion.getService().resendCode(username, null);
    }

    public void setupViews() {
        setupSignUpButton();
    }

    private void setupSignUpButton() {
        applyHeaderStyle(rootView);
        signUpButton.setTextColor(ThemeColors.buttonTextColor);
        applySignUpButtonBackground();
    }

    /**
     * Same tinted skin drawable as the sign-in button, but there is no disabled colour because
     * this button is never disabled.
     */
    private void applySignUpButtonBackground() {
        int color = ThemeColors.buttonNormalColor;
        int pressedColor = ThemeColors.buttonPressedColor;
        Drawable resizeDrawable = SkinHelper.getDrawable("shape_iot_login_bg");
        Drawable drawable = SkinHelper.tintDrawableWithList(resizeDrawable,
                SkinHelper.createPressedColorList(color, pressedColor));
        if (signUpButton != null && drawable != null){
            signUpButton.setBackground(drawable);
        }
    }
}
