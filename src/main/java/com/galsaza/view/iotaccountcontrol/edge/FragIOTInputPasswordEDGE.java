/*
 * Collects a new password twice for IoT account sign-up, checks both entries and sends a sign-up
 * request through IotAccountService. onCreateView builds the view only once. It runs initViews,
 * then initListeners, then applyInitialState, because the listeners and the theming use the views
 * that initViews looks up. The sign-up button checks the input, shows loadingDialog and calls
 * signUp. signUpCallback then either hands the entered values to AccountLoginActivity and moves to
 * the VERIFICATION fragment, or shows the server's message in errorDialog. The countryCode,
 * accountName and password fields carry values from the click handler to the callback.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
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
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import com.zalsabex.SkinHelper;

public class FragIOTInputPasswordEDGE extends FragIOTAccountLoginBase {
    private TextView hintText;
    View rootView;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    ToggleButton hidePwdToggle;
    ToggleButton hideConfirmToggle;
    Button signUpButton;
    ImageView logoImage;
    /**
     * loadingDialog covers the request while it is pending. errorDialog is a single dialog reused
     * for every error, and its message is overwritten before each show.
     */
    LoadingDialog4 loadingDialog;
    LoadingDialog4 errorDialog;

    Gson gson = new Gson();
    Handler handler = new Handler();
    /**
     * initViews fills countryCode and accountName from the activity. password is set on each
     * sign-up click, and signUpCallback reads it later when it hands the values to the activity.
     */
    String accountName = "";
    String countryCode = "";
    String password = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated root is kept in a field. If the fragment's view is requested again, the
        // same view is returned with its entered text and listeners, and setup is not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_input_password, null);
            initViews();
            initListeners();
            applyInitialState();
            bindNavigationButtons(rootView);
        }

        return rootView;
    }

    public void initViews() {

        hintText = (TextView) rootView.findViewById(R.id.txt_password_hint);

        // The hint starts with an inline icon image from HtmlTips, tinted dark gray by the image
        // getter. The rule text is appended after the icon.
        hintText.setText(Html.fromHtml(HtmlTips.getIconImageTag(),
                HtmlTips.createTintedImageGetter(
                        WAApplication.instance.getApplicationContext(),
                        getResources().getColor(R.color.dark_gray)), null));

        // The regex removes horizontal whitespace (\h) only at the start and end of the looked-up
        // string, so the text sits directly after the icon. Line breaks inside the text are kept.
        hintText.append(SkinHelper
                .lookupString(
                        "iot_______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_and_one_letter_are_")
                .replaceAll("(^\\h*)|(\\h*$)", ""));

        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_password);
        confirmPasswordEdit = (EditText) rootView.findViewById(R.id.edit_confirm_password);
        hidePwdToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);
        hideConfirmToggle = (ToggleButton) rootView.findViewById(R.id.hide_confirm_pwd);
        signUpButton = (Button) rootView.findViewById(R.id.btn_sign_up);

        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);
        // This dialog uses the closable style and a fixed icon with auto-rotation off. It starts
        // with an empty message that the callbacks replace.
        errorDialog = new LoadingDialog4(getActivity(), false, R.style.CustomDialog_CanClose);
        errorDialog.setAutoRotate(false);
        errorDialog.setIconResource(R.drawable.deviceaddflow_login_004);
        errorDialog.setMessage("", ThemeColors.dialogTextColor);

        setTitle(rootView, SkinHelper.lookupString("Set Password").toUpperCase());

        setBackButtonVisible(this.rootView, true);
        setMoreButtonVisible(this.rootView, false);

        countryCode = ((AccountLoginActivity) getActivity()).getCountryCode();
        accountName = ((AccountLoginActivity) getActivity()).getCountryCode();

        // INVISIBLE hides the logo but still reserves its space in the layout, unlike GONE.
        logoImage.setVisibility(View.INVISIBLE);
    }

    public void initListeners() {
        // sign up button
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(passwordEdit);
                hideKeyboard(confirmPasswordEdit);
                password = passwordEdit.getText().toString();
                String confirmPsw = confirmPasswordEdit.getText().toString();
                // Each entry must be non-blank and at least 8 characters long. For example,
                // "abc12345" (8 characters) passes and "abc1234" (7) gets the length toast. Length
                // is checked before equality, so a short pair that also differs reports the length
                // problem, not the mismatch.
                if (StringUtils.isBlank(password) || password.length() < 8 ||
                        StringUtils.isBlank(confirmPsw) || confirmPsw.length() < 8) {
                    WAApplication.instance.showToast(getActivity(), true,
                            SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_8"));
                } else if (!password.equals(confirmPsw)) {
                    WAApplication.instance.showToast(getActivity(), true,
                            SkinHelper.lookupString("Password doesn't match"));
                } else {
                    // The loading dialog stays up until signUpCallback dismisses it, in either
                    // onSuccess or onFailure.
                    loadingDialog.show();
                    signUp(countryCode, accountName, password);
                }
            }
        });

        // show plain text button
        hidePwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard(passwordEdit);
                // Unchecked means show: the visible-password variation with the text class
                // displays the characters. Checked switches back to masked password input.
                if (!isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Focus goes back to the field and the cursor is moved after the last character,
                // for example to position 8 for an 8-character entry.
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        // Sets the toggle to checked, which is the masked state. The listener runs only if this
        // call actually changes the toggle's state.
        hidePwdToggle.setChecked(true);

        // show plain text button
        hideConfirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard(confirmPasswordEdit);
                if (!isChecked) {
                    confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                confirmPasswordEdit.requestFocus();
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
            }
        });
        // Same as the first toggle: the confirm field starts in the masked state.
        hideConfirmToggle.setChecked(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // getActivity() returns null once the fragment is detached, and in that case the keyboard
        // hiding and navigation are skipped.
        if (getActivity() != null) {
            hideKeyboard(passwordEdit);
            hideKeyboard(confirmPasswordEdit);

            AccountLoginActivity activity = ((AccountLoginActivity)getActivity());
            // When the flow was opened from local settings, only this screen is left through
            // FragmentNavigator. Otherwise the whole login activity is finished.
            if(activity.isFromLocalSetting())
                FragmentNavigator.navigateBack(activity);
            else
                activity.finish();
        }
    }

    public void applyInitialState() {
        applyTheme();
        passwordEdit.requestFocus();
    }

    private void applyTheme() {
        // header style
        applyHeaderStyle(rootView);

        // button style
        signUpButton.setTextColor(ThemeColors.buttonTextColor);
        applyButtonBackground();
    }

    private void applyButtonBackground() {
        int startFill = ThemeColors.loginBgStart;
        int endFill = ThemeColors.loginBgEnd;
        // The pressed-state color list is built from the two theme colors and used to tint the
        // shared login shape. If the drawable cannot be obtained, the button keeps the background
        // from its layout.
        ColorStateList fillColor = SkinHelper.createPressedColorList(startFill, endFill);
        Drawable drawable = SkinHelper.getDrawable("shape_iot_login_bg");
        drawable = SkinHelper.tintDrawableWithList(drawable, fillColor);
        if (signUpButton != null && drawable != null) {
            signUpButton.setBackground(drawable);
        }
    }

    private void signUp(String countryCode, String account, String password) {
        // The request is asynchronous; its result arrives in signUpCallback.
        IotAccountService.Companion.getService().signUp(countryCode, password, account, signUpCallback);
    }

    private HttpClient.ResultCallback signUpCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            loadingDialog.dismiss();
            if (obj != null) {
                HttpResponse response = (HttpResponse) obj;
                AppLog.logger.info("IOT_SERVICE", "FragIOTInputPasswordEDGE iotSignUpAccount: " + response.body);
                // The response body is parsed into NormalCallBack, where code "0" means success. A
                // null response or a blank code does nothing beyond dismissing the loading dialog.
                NormalCallBack callBack = gson.fromJson(response.body, NormalCallBack.class);
                if(!StringUtils.isBlank(callBack.getCode())) {
                    if(callBack.getCode().equals("0")) {
                        // The activity updates and the fragment switch are posted through handler,
                        // which is bound to the looper of the thread that created this fragment.
                        handler.post(() -> {
                            // Only non-blank values are passed to the activity, so a blank value
                            // never replaces one already stored there.
                            if (!StringUtils.isBlank(countryCode)) {
                                ((AccountLoginActivity)getActivity()).setCountryCode(countryCode);
                            }
                            if (!StringUtils.isBlank(password)) {
                                ((AccountLoginActivity)getActivity()).setPassword(password);
                            }
                            if (!StringUtils.isBlank(accountName)) {
                                ((AccountLoginActivity)getActivity()).setAccountName(accountName);
                            }
                            ((AccountLoginActivity)getActivity()).showFragment("VERIFICATION", true);
                        });
                    } else {
                        // Any other code shows the server's message text in the error dialog.
                        errorDialog.setMessage(callBack.getMessage(), ThemeColors.dialogTextColor);
                        showDialog(errorDialog);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error) {
            loadingDialog.dismiss();
            // When error is null, the dialog shows whatever message it last held, which starts out
            // empty.
            if(error != null) {
                AppLog.logger.error("IOT_SERVICE", "FragIOTInputPasswordEDGE Getting result of sign-up is failed:" + error);
                errorDialog.setMessage(error.getLocalizedMessage(), ThemeColors.dialogTextColor);
            }
            showDialog(errorDialog);
        }
    };

    /**
     * The parameter shadows the loadingDialog field. Only the dialog passed in, errorDialog here,
     * is made dismissible by an outside touch and then shown.
     */
    private void showDialog(LoadingDialog4 loadingDialog) {
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }
}
