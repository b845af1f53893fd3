/*
 * First page of the login flow, offering either to log in or to skip. Login opens the sign-in page
 * when no username is stored and the switch-account page otherwise, both on the back stack. Skip
 * opens a hint dialog; confirming it closes the whole activity through onBackPressed. The page's
 * view is built once and reused.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Dialog;
import android.content.res.ColorStateList;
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
import com.galsaza.view.dlg.ConfirmDialog3;

import config.ThemeColors;

public class FragIOTBeforeLogin extends FragIOTAccountLoginBase
{
    private final String tag = " FragIOTBeforeLogin ";

    /**
     * Cached so that onCreateView inflates and wires the views only once; a later call, such as a
     * return from the back stack, gets the same view with its listeners intact.
     */
    private View rootView = null;
    private Button loginButton;
    private Button skipButton;
    private ConfirmDialog3 hintDialog;
    private TextView hintTextView;
    private Handler handler = new Handler();

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (this.rootView == null) {
            // Inflating with a null parent drops the root's layout params from the XML. initViews
            // must run before initListeners and applyTexts, because both use the fields it sets.
            this.rootView = inflater.inflate(R.layout.frag_iot_before_login_default, null);
            initViews();
            initListeners();
            applyTexts();
            bindNavigationButtons(this.rootView);
        }
        return this.rootView;
    }

    public void initViews() {
        hintDialog = new ConfirmDialog3(getActivity());
        hintDialog.setupTitle();
        hintDialog.setupButtons();
        hintDialog.setButtonTexts("", com.zalsabex.SkinHelper.lookupString("I know"));
        hintDialog.setMessage(SkinHelper.lookupString("This feature is needed in the future and you can do the following:\nSelect the device in the device list, click on \"Gears\"->Binding device"));
        hintTextView = (TextView) this.rootView.findViewById(R.id.tv_hint_title);
        skipButton = (Button) this.rootView.findViewById(R.id.bt_iot_cancel);
        loginButton = (Button) this.rootView.findViewById(R.id.bt_iot_login);

        setBackButtonVisible(this.rootView, true);
    }

    public void initListeners() {
        if (hintDialog != null) {
            hintDialog.setListener(new ConfirmDialog3.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dlg) {
                    // Confirming both dismisses the dialog and leaves the flow, because this
                    // page's onBackPressed finishes the activity.
                    dlg.dismiss();
                    onBackPressed();
                }

                @Override
                public void onCancel(Dialog dlg) {
                    dlg.dismiss();
                }
            });
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(BeforeLoginClickListener.create(this));
        }

        if (loginButton != null) {
            loginButton.setOnClickListener(BeforeLoginAltClickListener.create(this));
        }
    }

    /**
     * Skip does not leave at once: it only shows the hint, and the user leaves through the
     * dialog's confirm button.
     */
    static void onSkipClick(FragIOTBeforeLogin login, View view) {
        login.showHintDialog();
    }

    // Without a stored account go to sign-in, otherwise offer to switch account
    static void onLoginClick(FragIOTBeforeLogin login, View view) {
        if (StringUtils.isBlank(IOTLocalPreference.Companion.getUsername())) {
            ((AccountLoginActivity) login.getActivity()).showFragment("SIGN IN", true);
        } else {
            ((AccountLoginActivity) login.getActivity()).showFragment("SWITCH ACCOUNT", true);
        }
    }

    public void applyTexts() {
        skipButton.setText(SkinHelper.lookupString("iot_Skip"));
        hintTextView.setText(SkinHelper.lookupString("Please bind the device, After successful login you can use the voice control to switch light and the light mode"));
        loginButton.setText(SkinHelper.lookupString("iot_LOGIN"));
        // The header title reuses the login button's text, upper-cased.
        setTitle(this.rootView, SkinHelper.lookupString("iot_LOGIN").toUpperCase());
        applyLoginButtonBackground();
    }

    /**
     * Tints the shape_iot_login_bg drawable with a pressed/default color list so the button
     * changes color while held. The background stays unchanged if the drawable or the button is
     * missing.
     */
    private void applyLoginButtonBackground()
    {
        int pressedColor = ThemeColors.buttonPressedColor;
        int defaultColor = ThemeColors.buttonDefaultColor;

        Drawable src = SkinHelper.getDrawable("shape_iot_login_bg");
        ColorStateList colorList = SkinHelper.createPressedColorList(pressedColor, defaultColor);
        Drawable dest = SkinHelper.tintDrawableWithList(src, colorList);
        if ((this.loginButton != null) && (dest != null))
            this.loginButton.setBackground(dest);
    }

    public void onBackPressed()
    {
        // Finishing the activity instead of popping the stack means Back on this page always ends
        // the login flow.
        super.onBackPressed();
        getActivity().finish();
    }

    final void showHintDialog() {
        hintDialog.show();

    }
}
