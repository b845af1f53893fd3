/*
 * Shows the IoT login prompt screen with a hint about binding the device to an IoT account, a
 * 'Later' button and a 'Login' button. 'Later' switches the host AccountLoginActivity to the
 * instruction helper fragment. 'Login' opens sign-in or account switching, depending on whether a
 * username is stored. The view is inflated once and reused, and a back press finishes the whole
 * activity.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import config.ThemeColors;

public class FragIOTBeforeLoginEDGE extends FragIOTAccountLoginBase {
    private final String tag = " FragIOTBeforeLoginEDGE ";
    private View rootView = null;
    private Button cancelButton;
    private Button loginButton;
    private TextView hintTitle;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in rootView, so a later onCreateView returns it without
        // repeating setup. initViews must run first because the listener and text steps read the
        // buttons it looks up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_before_login, null);
            initViews();
            setListeners();
            setButtonTexts();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        cancelButton = rootView.findViewById(R.id.bt_iot_cancel);
        loginButton = rootView.findViewById(R.id.bt_iot_login);
        hintTitle = rootView.findViewById(R.id.tv_hint_title);

        hintTitle.setText(SkinHelper.lookupString("You can bind the device with your IoT account. After successful login you can use alexa voice command to control the light of the speaker"));
        setBackButtonVisible(rootView, true);
        setTitle(rootView, SkinHelper.lookupString("IoT Login").toUpperCase());
    }

    public void setListeners() {
        if (cancelButton != null) {
            // The cast assumes the host is AccountLoginActivity; any other host would throw
            // ClassCastException on click.
            cancelButton.setOnClickListener(view -> ((AccountLoginActivity) getActivity()).showFragment("iot instruction helper", true));
        }
        if (loginButton != null) {
            // The stored username is read at click time, not when the view is built, so a login
            // finished elsewhere changes which screen opens.
            loginButton.setOnClickListener(view -> {
                // Without a stored account the user signs in, otherwise the account can be switched
                if (StringUtils.isBlank(IOTLocalPreference.Companion.getUsername())) {
                    ((AccountLoginActivity) getActivity()).showFragment("SIGN IN", true);
                } else {
                    ((AccountLoginActivity) getActivity()).showFragment("SWITCH ACCOUNT", true);
                }
            });
        }
    }

    public void setButtonTexts() {
        // Unlike setListeners, this step has no null checks, so it relies on both buttons existing
        // in the layout.
        cancelButton.setText(SkinHelper.lookupString("Later"));
        loginButton.setText(SkinHelper.lookupString("Login"));
        applyLoginButtonBackground();
    }

    private void applyLoginButtonBackground() {
        int normal = ThemeColors.normalColor;
        int pressed = ThemeColors.pressedColor;

        Drawable btnImage = SkinHelper.getDrawable("shape_iot_login_bg");
        // The background is tinted with a pressed-state colour list built from the theme's normal
        // and pressed colours, so the button changes colour while held down.
        btnImage = SkinHelper.tintDrawableWithList(btnImage, SkinHelper.createPressedColorList(normal, pressed));

        // If the drawable lookup or tint yields null, the button keeps its background from the
        // layout.
        if (loginButton != null && btnImage != null) {
            loginButton.setBackground(btnImage);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, finishing the activity makes back leave the whole login flow
        // instead of returning to an earlier fragment.
        getActivity().finish();
    }
}
