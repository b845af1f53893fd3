/*
 * Shows the account stored in IOTLocalPreference, with the name styled as an underlined link, and
 * offers two actions. The switch button logs out through the IoT account service. On a "0" reply
 * it clears the stored username, save time and tokens, then shows SIGN IN. The change-password
 * text requests a forget-password code for the stored username and opens a FragIOTVerification in
 * change-password mode, or opens FORGET PASSWORD on any other reply or on failure. onCreateView
 * caches the hosting AccountLoginActivity in a field that both actions and back handling use.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.ColorStateList;
import android.graphics.Color;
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

import com.google.gson.Gson;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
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
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

public class FragIOTSwitchAccount extends FragIOTAccountLoginBase {

    Handler handler = new Handler();

    private final String tag = " FragIOTSwitchAccount ";
    private View rootView = null;

    private Button switchButton;

    ImageView logoImage;
    private TextView changePasswordText;
    private TextView accountText;

    /**
     * Set on each onCreateView and used by logout, switchAccount and onBackPressed, which expect
     * the view to have been created first.
     */
    private AccountLoginActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (AccountLoginActivity)getActivity();
        // Inflation and wiring run only once, and later calls return the cached view but still
        // refresh the activity field.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_switch_account_default, null);
            initViews();
            bindListeners();
            initStyle();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        setBackButtonVisible(rootView, true);

        logoImage = (ImageView) rootView.findViewById(R.id.vsplash_logo);
        accountText = (TextView) rootView.findViewById(R.id.txt_account);
        changePasswordText = (TextView) rootView.findViewById(R.id.txt_change_password);
        switchButton = (Button) rootView.findViewById(R.id.btn_switch_account);

        // An empty stored username falls back to the literal "E-mail", so the sentence never shows
        // a blank account.
        String account = IOTLocalPreference.Companion.getUsername();
        if (StringUtils.isBlank(account)) {
            account = "E-mail";
        }
        String content = String.format(SkinHelper.lookupString("iot_Your_current_login_account_is__n_n____If_you_want_to_switch_accounts__n_nplease_log_out_first_"), account);

        // Example: if the account is 10 characters long and first appears at index 40 of the
        // formatted text, the span covers 40 to 50. indexOf finds only the first occurrence.
        int start = content.indexOf(account);
        int end = start + account.length();
        SpannableString ss = new SpannableString(content);

        // No span is added when the account is not found (-1) or when it starts at index 0.
        if (start > 0) {
            // The span only restyles the text as an underlined link, and its onClick does nothing.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.linkColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A transparent highlight color keeps the span from showing a highlight when tapped.
        accountText.setHighlightColor(Color.TRANSPARENT);
        accountText.setText(ss);

        // Created here because switchAccount shows it, and no countdown is started on this dialog.
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);

        setTitle(rootView, SkinHelper.lookupString("iot_LOGIN"));
        logoImage.setVisibility(View.GONE);
        switchButton.setText(SkinHelper.lookupString("iot_Switch_Account"));
        changePasswordText.setText(SkinHelper.lookupString("iot_Change_your_password_"));
    }

    public void bindListeners() {
        if (switchButton != null) {
            // The switch button logs out, and the change-password text runs switchAccount.
            switchButton.setOnClickListener(v -> logout());
        }
        if (changePasswordText != null) {
            changePasswordText.setOnClickListener(v -> switchAccount());
        }
    }

    LoadingDialog4 loadingDialog;

    /**
     * Passes the stored username to the activity through setPassword before the request. Both
     * callbacks dismiss the dialog first, so it closes even on the early returns.
     */
    final void switchAccount() {
        loadingDialog.show();
        String account = IOTLocalPreference.Companion.getUsername();
        activity.setPassword(account);
        IotAccountService.Companion.getService().forgetPassword(account, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                loadingDialog.dismiss();
                if (object == null) {
                  return;
                }

                HttpResponse response = (HttpResponse)object;
                AppLog.logger.info("IOT_SERVICE", tag + "iotForgetPasswordAccount: " + response.body);

                NormalCallBack normalCallBack = GsonUtil.fromJson(response.body, NormalCallBack.class);
                // A null parse result or a blank code ends handling and leaves this screen in
                // place.
                if (normalCallBack == null || StringUtils.isBlank(normalCallBack.getCode())) {
                  return;
                }

                if (normalCallBack.getCode().equals("0")) {
                    // Code sent: continue on the verification page
                    handler.post(() -> {
                        // The check is made inside the posted task because the fragment may have
                        // been detached between the reply and the moment the task runs.
                        if (getActivity() == null) {
                            return;
                        }
                        FragIOTVerification verification = new FragIOTVerification();
                        // The flag is set before replaceFragment, so it is already in place when
                        // the verification page is added.
                        verification.setChangePasswordFlow(true);
                        ((AccountLoginActivity) getActivity()).replaceFragment(verification, true);
                    });
                }else if (getActivity() != null) {
                    ((AccountLoginActivity) getActivity()).showFragment("FORGET PASSWORD", true);
                }
            }

            // A failed request leads to FORGET PASSWORD, the same page as a non-"0" code.
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                AppLog.logger.error("IOT_SERVICE", tag + "Getting result of sign-up is failed:" + e.getMessage());
                if (getActivity() != null) {
                    ((AccountLoginActivity)getActivity()).showFragment("FORGET PASSWORD", true);
                }
            }
        });
    }

    public void initStyle() {
        applyStyle();
    }

    private void applyStyle() {
        applyButtonStyle();
    }

    /**
     * Uses the same tint scheme as the sign-up button but has no disabled color, because this
     * button is never disabled.
     */
    private void applyButtonStyle() {
        switchButton.setTextColor(ThemeColors.buttonTextColor);
        int color = ThemeColors.buttonColor;
        int pressedColor = ThemeColors.buttonPressedColor;

        Drawable normalBg = SkinHelper.getDrawable("shape_iot_login_bg");
        ColorStateList angryStateColor = SkinHelper.createPressedColorList(color, pressedColor);
        Drawable angryBgd = SkinHelper.tintDrawableWithList(normalBg, angryStateColor);

        if (switchButton != null && angryBgd != null) {
            switchButton.setBackground(angryBgd);
        }
    }

    final void logout() {
        // Shows a loading overlay with a 20000 ms limit, and both callbacks turn it off
        // explicitly.
        WAApplication.instance.showLoadingTimed(activity, 20000L, null);
        IotAccountService.Companion.getService().logout(new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                WAApplication.instance.showLoading(activity, false, null);
                if (object == null) {
                    return;
                }
                HttpResponse response = (HttpResponse)object;
                NormalCallBack normalCallBack = (new Gson()).fromJson(response.body, NormalCallBack.class);

                AppLog.logger.info("IOT_SERVICE", tag + "iotLogout: " + response.body);

                // Any reply other than a parsed code "0" leaves the stored session untouched and
                // keeps this screen.
                if (normalCallBack == null || StringUtils.isBlank(normalCallBack.getCode()) || !normalCallBack.getCode().equals("0")) {
                    return;
                }
                // Clears every stored session field before showing sign-in, so no stale token or
                // user name remains.
                IOTLocalPreference.Companion.setUsername("");
                IOTLocalPreference.Companion.setSaveTime(0L);
                IOTLocalPreference.Companion.setAccessToken("");
                IOTLocalPreference.Companion.setRefreshToken("");
                activity.showFragment("SIGN IN", false);
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showLoading(activity, false, null);
                // On failure the stored session is kept and this screen stays shown.
                AppLog.logger.error("IOT_SERVICE", "logout, failed:" + e.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, back always closes the whole activity, wherever it was opened
        // from.
        activity.finish();
    }


}
