/*
 * Shows the bind-device screen for a signed-in account and offers three actions: bind the device,
 * log out, or change the password. Binding takes the DeviceItem from the hosting
 * AccountLoginActivity and passes it to DeviceRegistrar with a 30-second loading overlay. On
 * success it either closes the activity after 3 seconds or shows the "added device successfully"
 * screen, depending on AppConfig.autoCloseAfterBinding. Logout and password change call
 * IotAccountService and treat only response code "0" as success; a successful logout clears the
 * stored session, and a successful change-password request opens the verification screen. The view
 * is inflated once, and initViews must fill the fields before bindListeners and setupLayout use
 * them.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.util.DeviceRegistrar;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.AppConfig;
import config.ThemeColors;

public class FragIOTBindDevice extends FragIOTAccountLoginBase {

    private final String TAG = " FragIOTBindDeviceEDGE ";

    /**
     * Cached inflated view, so a repeated onCreateView returns the same view with its text,
     * listeners and colors already set instead of inflating again.
     */
    private View rootView = null;
    private RelativeLayout header;
    private Button backButton;
    private TextView title;
    private LinearLayout content;
    private Button bindButton;
    private TextView usernameLabel;
    private TextView accountLabel;
    private TextView username;
    private TextView logoutText;
    private TextView changePasswordText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initViews assigns the view fields, and bindListeners and
        // applyThemeColors dereference bindButton, logoutText, usernameLabel and others without
        // null checks.
        if (rootView == null) {
            // Inflated with a null parent, so the container argument is not used for layout
            // parameters.
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_device_default, null);
            initViews();
            bindListeners();
            setupLayout();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        setTitle(rootView, SkinHelper.lookupString("BIND DEVICE"));
        setBackButtonVisible(rootView, true);
        setMoreButtonVisible(rootView, false);

        header = (RelativeLayout) rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        title = (TextView) rootView.findViewById(R.id.vtitle);
        content = (LinearLayout) rootView.findViewById(R.id.content);
        bindButton = (Button) rootView.findViewById(R.id.btn_bind);
        usernameLabel = (TextView) rootView.findViewById(R.id.txt_username_label0);
        accountLabel = (TextView) rootView.findViewById(R.id.txt_username_label1);
        username = (TextView) rootView.findViewById(R.id.txt_username);
        logoutText = (TextView) rootView.findViewById(R.id.txt_logout);
        changePasswordText = (TextView) rootView.findViewById(R.id.txt_changepassword);

        // The stored account name replaces the layout's default text only when it is not blank; an
        // empty or missing value leaves the layout text as it is.
        String txt = IOTLocalPreference.Companion.getUsername();
        if (!StringUtils.isBlank(txt)) {
            username.setText(txt);
        }

        usernameLabel.setText(SkinHelper.lookupString("iot_Your_device_is_not_binded__nClick_the___Binding_Device___button_to_complete_the_operation__n__n_Afte"));
        accountLabel.setText(SkinHelper.lookupString("iot_Current_device_login_account_"));
        bindButton.setText(SkinHelper.lookupString("iot_Binding_device"));
        logoutText.setText(SkinHelper.lookupString("iot_Log_out"));
        changePasswordText.setText(SkinHelper.lookupString("iot_Change_password"));
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole hosting activity instead of returning to an earlier fragment, and
        // the cast requires the host to be AccountLoginActivity.
        super.onBackPressed();
        ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).closeActivity();
    }

    public void bindListeners() {
        bindButton.setOnClickListener(view -> bindDevice());
        logoutText.setOnClickListener(view -> logout());
        changePasswordText.setOnClickListener(view -> forgetPassword());
    }

    public void setupLayout() {
        applyTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void applyTheme() {
        applyThemeColors();
    }

    final void bindDevice() {
        // Without a hosting AccountLoginActivity, or when the activity has no DeviceItem, nothing
        // happens: no overlay, no toast and no request.
        if (getActivity() == null || !(getActivity() instanceof AccountLoginActivity)) {
            return;
        }
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        DeviceItem deviceItem = activity.getDeviceItem();
        if (deviceItem != null) {
            IOTRegistDeviceParam registDeviceParams = new IOTRegistDeviceParam();
            registDeviceParams.deviceItem = deviceItem;
            registDeviceParams.bShowDlg = false;
            registDeviceParams.cxt = activity;
            // The overlay is given a 30000 ms limit, i.e. 30 seconds; both callbacks hide it
            // explicitly when a result arrives earlier.
            WAApplication.instance.showLoadingTimed(getActivity(), 30000L, null);

            DeviceRegistrar.registerDevice(registDeviceParams, new DeviceRegistrar.RegisterCallback() {
                @Override
                public void onRegistered() {
                    AppLog.info("IOT_SERVICE", "onIOTRegisterDevice bind success");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, "Binding success");
                    // With autoCloseAfterBinding set, the success toast stays visible for 3000 ms
                    // before the activity closes; otherwise the success screen is shown at once.
                    if (AppConfig.autoCloseAfterBinding) {
                        // Close the login screen a moment after the success message
                        handler.postDelayed(() -> {
                            // The activity is checked again because the fragment can be detached
                            // during the 3-second delay.
                            if (getActivity() != null) {
                                ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).closeActivity();
                            }
                        }, 3000L);
                    } else if (getActivity() != null) {
                        ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).showFragment("added device successfully", true);
                    }
                }

                @Override
                public void onRegisterError() {
                    // On failure the user stays on this screen with the bind button still active,
                    // so tapping it again repeats the whole registration.
                    AppLog.info("IOT_SERVICE", "onIOTRegisterDevice bind failed");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, "Binding failed, please try again");
                }
            });
        }
    }

    /**
     * header, title, content and backButton are null-checked, but the three labels are colored
     * unguarded and rely on initViews having found them.
     */
    private void applyThemeColors() {
        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        if (title != null) {
            title.setTextColor(ThemeColors.headerTextColor);
        }
        if (content != null) {
            content.setBackgroundColor(ThemeColors.contentBackgroundColor);
        }

        Drawable backIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable mutatedBackIcon = SkinHelper.mutateDrawable(backIcon);
        // The back icon is tinted with a state list built from the header text color and its
        // pressed variant, and is applied only when both the tinted icon and the button exist.
        ColorStateList backIconStates = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);
        mutatedBackIcon = SkinHelper.tintDrawableWithList(mutatedBackIcon, backIconStates);
        if (mutatedBackIcon != null && backButton != null) {
            backButton.setBackground(mutatedBackIcon);
        }

        applyButtonTheme();

        usernameLabel.setTextColor(ThemeColors.contentTextColor);
        accountLabel.setTextColor(ThemeColors.contentTextColor);
        username.setTextColor(ThemeColors.contentTextColor);
    }

    /**
     * The bind button's background is the "shape_iot_login_bg" drawable tinted with the normal and
     * pressed button colors; if the lookup or the tint yields null, the button keeps its layout
     * background.
     */
    private void applyButtonTheme() {
        int mColor = ThemeColors.buttonNormalColor;
        int nColor = ThemeColors.buttonPressedColor;
        ColorStateList enableStates = SkinHelper.createPressedColorList(mColor, nColor);

        Drawable enableBg = SkinHelper.getDrawable("shape_iot_login_bg");
        enableBg = SkinHelper.tintDrawableWithList(enableBg, enableStates);

        if (bindButton != null && enableBg != null) {
            bindButton.setBackground(enableBg);
        }
    }

    final void logout() {
        // The logout overlay gets a 20000 ms (20-second) limit and is hidden in both callbacks.
        WAApplication.instance.showLoadingTimed(getActivity(), 20000L, null);
        IotAccountService.Companion.getService().logout(new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A null result only hides the overlay, with no navigation and no message.
                if (obj == null) {
                    return;
                }
                HttpResponse response = (HttpResponse) obj;
                NormalCallBack cb = GsonUtil.fromJson(response.body, NormalCallBack.class);
                AppLog.info("IOT_SERVICE", TAG + "iotLogout: " + response.body);
                // A body that does not parse, a blank code, or any code other than "0" leaves the
                // stored session and the screen unchanged.
                if (cb != null && !StringUtils.isBlank(cb.getCode())) {
                    if (cb.getCode().equals("0")) {
                        // The username and both tokens are set to empty and the save time to 0
                        // before the SIGN IN screen is shown, so that screen starts without a
                        // stored session.
                        IOTLocalPreference.Companion.setUsername("");
                        IOTLocalPreference.Companion.setSaveTime(0L);
                        IOTLocalPreference.Companion.setAccessToken("");
                        IOTLocalPreference.Companion.setRefreshToken("");
                        ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).showFragment("SIGN IN", false);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A network failure only hides the overlay and writes a log entry; the user gets
                // no visible message.
                AppLog.error("IOT_SERVICE", TAG + "logout, failed:" + e.getMessage());
            }
        });
    }


    final void forgetPassword() {
        WAApplication.instance.showLoadingTimed(getActivity(), 20000L, null);
        // The stored account name is both the address sent with the request and the value handed
        // to the activity through setPassword before the request starts.
        String email = IOTLocalPreference.Companion.getUsername();
        ((AccountLoginActivity) getActivity()).setPassword(email);
        IotAccountService.Companion.getService().forgetPassword(email, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (obj == null) {
                    return;
                }
                HttpResponse response = (HttpResponse) obj;
                AppLog.info("IOT_SERVICE", TAG + "iotForgetPasswordAccount: " + response.body);
                NormalCallBack cb = GsonUtil.fromJson(response.body, NormalCallBack.class);
                // A response that does not parse or has a blank code returns without navigating,
                // which leaves the user on this screen.
                if (cb == null || StringUtils.isBlank(cb.getCode())) {
                    return;
                }
                // Code "0" opens the verification screen in change-password mode; any other code
                // goes to the FORGET PASSWORD screen instead.
                if (cb.getCode().equals("0")) {
                    handler.post(() -> {
                        FragIOTVerification verification = new FragIOTVerification();
                        verification.setChangePasswordFlow(true);
                        ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).replaceFragment(verification, true);
                    });
                } else {
                    ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).showFragment("FORGET PASSWORD", true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A request failure also falls back to the FORGET PASSWORD screen after hiding the
                // overlay.
                AppLog.error("IOT_SERVICE", TAG + "Getting result of sign-up is failed:" + e.getMessage());
                ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).showFragment("FORGET PASSWORD", true);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * runs both the delayed close after binding and the switch to the verification screen.
     */
    Handler handler = new Handler();
}
