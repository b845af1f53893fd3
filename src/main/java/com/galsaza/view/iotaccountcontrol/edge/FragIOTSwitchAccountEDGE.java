/*
 * Shows the signed-in IoT account and offers two actions: logging out, or starting a password
 * reset for that same account. onCreateView inflates the layout once and caches it, then runs
 * initViews, bindClickListeners and applyTheme in that order. Button and text clicks go through
 * the static access$3600 and access$3700 methods to logout and sendForgetPasswordRequest, which
 * call IotAccountService and react in callbacks. A successful logout clears the stored username,
 * save time and tokens, then shows the sign-in page. A successful reset request opens
 * FragIOTVerificationEDGE in reset-password mode.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;

import com.google.gson.Gson;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient.ResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

public class FragIOTSwitchAccountEDGE extends FragIOTAccountLoginBase {
   
    //region Fields
    Handler handler = new Handler();
    ImageView logoImage;
    /**
     * Created in initViews. sendForgetPasswordRequest shows it, and ForgetPasswordCallback
     * dismisses it on either outcome; logout uses the application-wide loading indicator instead.
     */
    LoadingDialog4 loadingDialog;
    private final String logTag = " FragIOTSwitchAccountEDGE ";
    /**
     * Reassigned on every onCreateView call, even when the cached view is reused, so logout and
     * the reset request always use the current host.
     */
    private AccountLoginActivity activity;

    private TextView accountText;
    private Button switchAccountButton;
    private TextView changePasswordText;


    /**
     * Once set, later onCreateView calls return this same view without inflating or binding
     * listeners again.
     */
    private View rootView = null;
   
    //endregion
   
    //region Lifecycle
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity is not an AccountLoginActivity.
        activity = (AccountLoginActivity) getActivity();

        if (rootView == null) {
            // Inflated with no parent, so the view is not attached here; the returned view is
            // attached by the fragment machinery.
            rootView = inflater.inflate(R.layout.frag_iot_switch_account, null);

            // The order matters: bindClickListeners and applyTheme read the widgets that initViews
            // looks up.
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
        setBackButtonVisible(rootView,true);

        logoImage = rootView.findViewById(R.id.vsplash_logo);


        accountText =rootView.findViewById(R.id.txt_account);
        changePasswordText = rootView.findViewById(R.id.txt_change_password);
        switchAccountButton = rootView.findViewById(R.id.btn_switch_account);


        // The stored username is both the account shown in the message and the email later sent
        // with the reset request.
        String account = IOTLocalPreference.Companion.getUsername();
        String text = SkinHelper.lookupString("Your current login account is: %s. If you want to switch accounts, please log out first.");
        int linkIndex = text.indexOf("%s");
        String target = String.format(text, account);
        SpannableString spannableString = new SpannableString(target);
        // If %s is missing (-1) or sits at index 0, the text is left plain; only a positive index
        // gets the span.
        if (linkIndex > 0) {
            // The span is used for its look: the account name is drawn underlined in
            // ThemeColors.linkColor.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(ThemeColors.linkColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {

                }
            }, linkIndex, linkIndex + account.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Color 0 is fully transparent, so tapping the span shows no highlight behind it.
        accountText.setHighlightColor(0);
        accountText.setText(spannableString);

        loadingDialog = new LoadingDialog4(getActivity(),R.style.CustomDialog);
        setTitle(rootView, SkinHelper.lookupString("IoT Account"));


        // INVISIBLE hides the logo but keeps its space in the layout.
        logoImage.setVisibility(View.INVISIBLE);

        
    }
   
    //endregion
   
    //region Event Binding
   
    public void bindClickListeners() {
        // findViewById returns null when the layout lacks a view, so each listener is set only if
        // its widget exists.
        if (switchAccountButton != null) {
            switchAccountButton.setOnClickListener(view -> access$3600(this, view));
        }
        if (changePasswordText != null) {
            changePasswordText.setOnClickListener(view -> access$3700(this, view));
        }
    }

    // Called by the switch-account button listener.
    static void access$3600(FragIOTSwitchAccountEDGE edge, View view) {
        edge.logout();
    }

    // Called by the change-password text listener.
    static void access$3700(FragIOTSwitchAccountEDGE edge, View view) {
        edge.sendForgetPasswordRequest();
    }

    /**
     * The stored username is also saved through activity.setPassword. FragIOTVerificationEDGE
     * reads it back with getPassword as the account for its verify, resend and forget-password
     * calls.
     */
    final void sendForgetPasswordRequest(){
        loadingDialog.show();
        String email = IOTLocalPreference.Companion.getUsername();
        activity.setPassword(email);
        IotAccountService.Companion.getService().forgetPassword(email, new ForgetPasswordCallback(this));

    }
   
    //endregion
   
    //region Theme & Styling
   
    public void applyTheme() {
        applyThemeToButton();
    }

    private void applyThemeToButton(){
        setButtonStyle();
    }

    /**
     * Tints the background shape with a pressed-state color list built from normalColor and
     * pressedColor. If either the lookup or the tint yields null, the button keeps its layout
     * background.
     */
    private void setButtonStyle() {
        switchAccountButton.setTextColor(ThemeColors.buttonTextColor);
        int mBorder = ThemeColors.normalColor;
        int mFill = ThemeColors.pressedColor;

        final Drawable drawable = SkinHelper.tintDrawableWithList(SkinHelper.getDrawable("shape_iot_login_bg"), SkinHelper.createPressedColorList(mBorder, mFill));
        if (switchAccountButton != null && drawable != null) {
            switchAccountButton.setBackground(drawable);
        }
    }
   
    //endregion

   
    //region Business Logic
   
    final void logout(){
        // The application-wide loading indicator is shown with a 20000L limit and hidden in both
        // callbacks.
        WAApplication.instance.showLoadingTimed(activity, 20000L,null);
        IotAccountService.Companion.getService().logout(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                WAApplication.instance.showLoading(activity, false, null);
                // A null result just hides the indicator; otherwise the body is logged and parsed
                // as NormalCallBack.
                if (result != null) {
                    HttpResponse response = (HttpResponse) result;
                    NormalCallBack model = new Gson().fromJson(response.body, NormalCallBack.class);
                    AppLog.logger.info("IOT_SERVICE", logTag + "iotLogout: " + response.body);
                    // isBlank is checked first, so equals is never reached for a blank code. Only
                    // code "0" clears the session; any other code leaves everything as it was.
                    if (!StringUtils.isBlank(model.getCode()) && model.getCode().equals("0")) {
                        // All four stored values are reset together (empty username and tokens,
                        // save time 0) before the activity shows the page registered as "SIGN IN".
                        IOTLocalPreference.Companion.setUsername("");
                        IOTLocalPreference.Companion.setSaveTime(0L);
                        IOTLocalPreference.Companion.setAccessToken("");
                        IOTLocalPreference.Companion.setRefreshToken("");
                        activity.showFragment("SIGN IN", false);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the error is logged and the stored account and tokens are left
                // untouched.
                WAApplication.instance.showLoading(activity, false, null);
                AppLog.logger.error("IOT_SERVICE", "logout, failed:" + e.getMessage());
            }
        });
    }
   
    //endregion
   
    //region Helper Methods
   
    @Override
    public void onBackPressed() {
        // After the base handling, back leaves this page by finishing the whole host activity.
        super.onBackPressed();
        activity.finish();
    }
   
    //endregion

    static final class ForgetPasswordCallback extends ResultCallback {
        /**
         * A strong reference to the fragment whose loadingDialog, handler and host activity this
         * callback uses.
         */
        final FragIOTSwitchAccountEDGE this$0;

        ForgetPasswordCallback(FragIOTSwitchAccountEDGE fragment) {
            super();
            this.this$0 = fragment;
        }

        @Override
        public void onSuccess(Object jsonObject) {
            // Dismissed first, so the dialog closes on every reply, even a null one.
            this.this$0.loadingDialog.dismiss();
            if (jsonObject != null) {
                HttpResponse response = (HttpResponse) jsonObject;
                AppLog.logger.info("IOT_SERVICE", " FragIOTSwitchAccountEDGE iotForgetPasswordAccount: " + response.body);
                // A null model or blank code ends here and nothing is shown.
                NormalCallBack model = GsonUtil.fromJson(response.body, NormalCallBack.class);
                if (model != null && !StringUtils.isBlank(model.getCode())) {
                    if (model.getCode().equals("0")) {
                        // Code "0" posts the move to the verification page through the fragment's
                        // handler. Any other non-blank code opens the "FORGET PASSWORD" page
                        // instead.
                        this.this$0.handler.post(() -> access$3300(this));
                    } else if (this.this$0.getActivity() != null) {
                        ((AccountLoginActivity) this.this$0.getActivity()).showFragment("FORGET PASSWORD", true);
                    }
                }
            }
        }

        // Opens the verification page in reset-password mode.
        static void access$3300(ForgetPasswordCallback callback) {
            // The fragment may be detached by the time the posted task runs, so a null activity
            // skips the navigation.
            if (callback.this$0.getActivity() == null) {
                return;
            }
            FragIOTVerificationEDGE verification = new FragIOTVerificationEDGE();
            // Reset mode makes the verification page resend through forget-password and hand the
            // code to FragIOTResetPasswordEDGE instead of verifying it.
            verification.setResetPasswordMode(true);
            ((AccountLoginActivity) callback.this$0.getActivity()).replaceFragment(verification, true);
        }

        @Override
        public void onFailure(Exception e) {
            // A failure, like a non-zero code, falls back to the "FORGET PASSWORD" page if the
            // fragment is still attached.
            this.this$0.loadingDialog.dismiss();
            AppLog.logger.error("IOT_SERVICE", " FragIOTSwitchAccountEDGE Getting result of sign-up is failed:" + e.getMessage());
            if (this.this$0.getActivity() != null) {
                ((AccountLoginActivity) this.this$0.getActivity()).showFragment("FORGET PASSWORD", true);
            }
        }
    }
}
