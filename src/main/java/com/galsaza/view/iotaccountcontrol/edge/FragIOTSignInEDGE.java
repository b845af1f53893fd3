/*
 * Implements the sign-in screen of the account flow: the user enters a username and password, and
 * the sign-in button is enabled only while both fields are non-blank after trimming. Credentials
 * go to IotAccountService, and the reply comes back through signInCallback. On code "0", the
 * username and both tokens are saved in IOTLocalPreference, then the host activity shows the
 * bind-device page. The forgot-password link either requests a reset for the typed username and
 * opens a verification fragment in reset mode, or opens the "FORGET PASSWORD" page. The view is
 * inflated once and cached; initViews must run before initListeners and setupViews, because they
 * read the fields it fills.
 */
package com.galsaza.view.iotaccountcontrol.edge;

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
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;
import android.text.InputType;

public class FragIOTSignInEDGE extends FragIOTAccountLoginBase {
    private final String TAG = " FragIOTSignInEDGE ";
    /**
     * Cached hierarchy, so onCreateView inflates and wires listeners only on its first call and
     * returns the same views afterwards.
     */
    private View rootView = null;

    ImageView logoImage;
    EditText usernameInput;
    EditText passwordInput;
    private Button signInButton;
    private TextView forgotPasswordText;
    TextView warningText;
    LoadingDialog4 loadingDialog;
    private ToggleButton hidePwdToggle;
    private TextView signUpText;

    Gson gson = new Gson();
    /**
     * Bound to the thread that constructs the fragment; the callbacks post their navigation
     * through it.
     */
    Handler handler = new Handler();

    /**
     * Set by the sign-in and forgot-password clicks; signInCallback saves whatever value is here
     * when the reply arrives.
     */
    String username;
    String password;



    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Each init step reads the views found by initViews, so this order must be kept.
            rootView = inflater.inflate(R.layout.frag_account_sign_in, null);
            initViews();
            initListeners();
            setupViews();
            bindNavigationButtons(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputes the enabled state and tint so the button matches the field contents whenever
        // the screen returns.
        updateSignInButton();
    }

    public void initViews() {
        logoImage = rootView.findViewById(R.id.image_logo);
        usernameInput = rootView.findViewById(R.id.edit_name);
        passwordInput = rootView.findViewById(R.id.edit_pwd);
        signInButton = rootView.findViewById(R.id.btn_sign_in);
        forgotPasswordText = rootView.findViewById(R.id.txt_forgot_password);
        warningText = rootView.findViewById(R.id.txt_warning);
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);
        hidePwdToggle = rootView.findViewById(R.id.hide_pwd);
        signUpText = rootView.findViewById(R.id.txt_sign_up);

        setMoreButtonVisible(rootView, false);
        setTitle(rootView, SkinHelper.lookupString("Sign In").toUpperCase());
        logoImage.setVisibility(View.INVISIBLE);
        usernameInput.setHint(SkinHelper.lookupString("Username"));
    }

    public void initListeners() {
        // Unchecked shows the password as plain text and checked masks it; changing the input type
        // moves the cursor, so focus and selection are restored to the end of the text.
        hidePwdToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (passwordInput != null) {
                hideKeyboard(passwordInput);
                if (!isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

        // Set after the listener is attached so that any change of state runs it and the password
        // starts masked.
        hidePwdToggle.setChecked(true);

        // Both fields share one watcher, so typing in either re-evaluates the button.
        usernameInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);

        signInButton.setOnClickListener(view -> {
            hideKeyboard(usernameInput);
            hideKeyboard(passwordInput);
            // The raw, untrimmed text is what gets sent; signIn repeats the blank check.
            username = usernameInput.getText().toString();
            password = passwordInput.getText().toString();
            if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
                signIn(username, password);
            }
        });
        forgotPasswordText.setOnClickListener(view -> {
            // A non-blank username records the account name on the activity and starts a reset
            // request behind the loading dialog; a blank one opens the "FORGET PASSWORD" page
            // without a request; a null Editable does nothing.
            Editable text = usernameInput.getText();
            if (text != null) {
                username = text.toString();
                if (!StringUtils.isBlank(username)) {
                    loadingDialog.show();
                    ((AccountLoginActivity) getActivity()).setAccountName(username);
                    requestPasswordReset(username);
                } else {
                    ((AccountLoginActivity) getActivity()).showFragment("FORGET PASSWORD", true);
                }
            }
        });
        if (signUpText != null) {
            signUpText.setOnClickListener(view ->
                    ((AccountLoginActivity) getActivity()).showFragment("SIGN UP", true));
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, the keyboard is hidden and the whole host activity is closed
        // rather than popping a page.
        hideKeyboard(usernameInput);
        hideKeyboard(passwordInput);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onMoreClicked() {
        super.onMoreClicked();
    }

    private void signIn(String email, String password) {
        if (!StringUtils.isBlank(email) && !StringUtils.isBlank(password)) {

            // Shown before the request; only the callbacks dismiss it.
            loadingDialog.show();

            IotAccountService.Companion.getService().signIn(email, password, signInCallback);
        }
    }

    private void requestPasswordReset(String username) {
        // forgetCallback dismisses the loading dialog that the click handler showed.
        IotAccountService.Companion.getService().forgetPassword(username, forgetCallback);
    }

    public void setupViews() {
        setupSignUpLink();
        usernameInput.requestFocus();
    }

    private void setupSignUpLink() {
        applyHeaderStyle(rootView);

        signInButton.setTextColor(ThemeColors.buttonTextColor);

        // The cast needs the layout text to be a plain String; the span below covers that whole
        // string.
        String signUpString = (String) signUpText.getText();
        SpannableString ss = new SpannableString(signUpString);

        // The span only restyles the text with the link colour and an underline; the actual
        // navigation is the click listener set in initListeners.
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View widget) {}
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.linkColor);    //设置文件颜色
                ds.setUnderlineText(true);      //设置下划线
            }
        };
        ss.setSpan(clickableSpan, 0, signUpString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps the view from flashing a background colour when pressed.
        signUpText.setHighlightColor(android.graphics.Color.TRANSPARENT);
        signUpText.setText(ss);
    }

    private void updateSignInButton() {
        // Trimmed values, so a field holding only spaces, e.g. "  ", counts as blank and disables
        // the button.
        String email = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        if (StringUtils.isBlank(email) || StringUtils.isBlank(password)) {
            signInButton.setEnabled(false);
        } else {
            signInButton.setEnabled(true);
        }

        int color = ThemeColors.buttonNormalColor;
        int pressedColor = ThemeColors.buttonPressedColor;
        // A disabled button uses the disabled colour in place of the normal one; the pressed
        // colour is kept either way.
        if (!signInButton.isEnabled()) {
            color = ThemeColors.buttonDisabledColor;
        }
        Drawable resizeDrawable = SkinHelper.getDrawable("shape_iot_login_bg");
        Drawable drawable = SkinHelper.tintDrawableWithList(resizeDrawable,
                SkinHelper.createPressedColorList(color, pressedColor));
        // If the skin has no such drawable, the button keeps its previous background.
        if (signInButton != null && drawable != null){
            signInButton.setBackground(drawable);
        }
    }

    final void goToMainPage() {
        ((AccountLoginActivity)getActivity()).showBindDeviceFragment();

    }

    /**
     * Parses the body as LoginCallBack. Code "0" stores the tokens and posts dismiss plus
     * navigation; any other non-blank code dismisses and shows the server message. A null response
     * or a blank code leaves the dialog open.
     */
    private HttpClient.ResultCallback signInCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            if (response != null) {
                HttpResponse httpResponse = (HttpResponse) response;
                AppLog.d("IOT_SERVICE", " FragIOTSignInEDGE iotSignInAccount");
                LoginCallBack callbackData = gson.fromJson(httpResponse.body, LoginCallBack.class);

                if (!StringUtils.isBlank(callbackData.getCode())) {
                    if (callbackData.getCode().equals("0")) {
                        IOTLocalPreference.Companion.setUsername(username);
                        // The access and refresh tokens from the result are what later account
                        // calls read from IOTLocalPreference.
                        IOTLocalPreference.Companion.setAccessToken(callbackData.getResult().getAccessToken());
                        IOTLocalPreference.Companion.setRefreshToken(callbackData.getResult().getRefreshToken());
                        handler.post(() -> {
                            loadingDialog.dismiss();
                            goToMainPage();
                        });
                    } else {
                        loadingDialog.dismiss();
                        warningText.setText(callbackData.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception ex) {
            // Only logs and dismisses; the warning text is left as it was.
            AppLog.e("IOT_SERVICE", " FragIOTSignInEDGE Getting result of sign-up is failed:" + ex.getMessage());
            loadingDialog.dismiss();
        }
    };

    private HttpClient.ResultCallback forgetCallback = new HttpClient.ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            if (response != null) {
                HttpResponse httpResponse = (HttpResponse) response;
                AppLog.d("IOT_SERVICE", " FragIOTSignInEDGE iotForgetPasswordAccount: " + httpResponse.body);
                NormalCallBack callbackData = gson.fromJson(httpResponse.body, NormalCallBack.class);
                // The dialog is dismissed for every non-blank code. Code "0" posts a switch to a
                // verification fragment in reset-password mode; any other code opens the "FORGET
                // PASSWORD" page.
                if (!StringUtils.isBlank(callbackData.getCode())) {
                    loadingDialog.dismiss();
                    if (callbackData.getCode().equals("0")) {
                        handler.post(() -> {
                            FragIOTVerificationEDGE verificationFragment = new FragIOTVerificationEDGE();
                            verificationFragment.setResetPasswordMode(true);
                            ((AccountLoginActivity)getActivity()).replaceFragment(verificationFragment, true);
                        });
                    } else {
                        ((AccountLoginActivity)getActivity()).showFragment("FORGET PASSWORD", true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception ex) {
            // A failed reset request falls back to the "FORGET PASSWORD" page so the user can
            // enter details there.
            AppLog.e("IOT_SERVICE", " FragIOTSignInEDGE Getting result of sign-up is failed:" + ex.getMessage());
            ((AccountLoginActivity)getActivity()).showFragment("FORGET PASSWORD", true);
            loadingDialog.dismiss();
        }
    };

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSignInButton();
        }
    };
}
