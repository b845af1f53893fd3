/*
 * Account status page for the device's voice service. It offers login, account switch or logout,
 * and a way to close or skip. Each onResume posts message 0 or 1 to the handler based on loggedIn,
 * and the handler applies one of three UI states: login prompt, logged in, or signed in with usage
 * tips. Each state method writes string tags onto the primary and secondary buttons, and the click
 * handlers branch on those tags, so the state applied last decides what a click does. Login
 * fetches a profile through DuerosAccountApi and opens FragDuerosLogin. Logout asks for
 * confirmation, sends an HTTP request to the device, and returns to the login prompt on success.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.alexa.AlexaRequests;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosAccountApi;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosCommands;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;
import config.AppConfig;
import config.ThemeColors;

public class FragDuerosReadyInfo extends FragDuerosBase {

    View header;
    ImageView logo;
    Button backButton;
    Button moreButton;
    TextView titleView;

    Button primaryButton;
    Button secondaryButton;

    TextView primaryLabel;
    TextView secondaryLabel;

    private LinearLayout dialogueLayout;
    TextView tipText1;
    TextView tipText2;
    TextView tipText3;
    TextView tipText4;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * state changes posted here run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // With message 0, a null dataInfo or any fromAddr other than 0 gives the
                    // logged-in state (switch account / skip); only fromAddr 0 gives the signed-in
                    // state with logout and tips.
                    if (dataInfo == null || dataInfo.fromAddr != 0) {
                        showLoggedInState();
                    } else {
                        showSignedInState();
                    }
                    break;

                case 1:
                    showLoginPrompt();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The caller sets this through setLoggedIn before the page is shown. It is read on every
     * onResume and cleared after a successful logout, so a later resume shows the login prompt
     * again.
     */
    boolean loggedIn = false;

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_ready_info, container, false);

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The state is reapplied on every resume, so coming back to the page redraws it. Sending
        // through the handler delays the redraw until after onResume returns.
        Message msg = Message.obtain();
        if (loggedIn) {
            msg.what = 0;
        } else {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }


    @Override
    public void initView() {
        header = rootView.findViewById(R.id.vheader);
        logo = (ImageView) rootView.findViewById(R.id.iv_logo);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        primaryButton = (Button) rootView.findViewById(R.id.vbtn1);
        secondaryButton = (Button) rootView.findViewById(R.id.vbtn2);

        primaryLabel = (TextView) rootView.findViewById(R.id.tv_label0);
        secondaryLabel = (TextView) rootView.findViewById(R.id.tv_label1);

        dialogueLayout = (LinearLayout) rootView.findViewById(R.id.dialogue);
        tipText1 = (TextView) rootView.findViewById(R.id.vtxt1);
        tipText2 = (TextView) rootView.findViewById(R.id.vtxt2);
        tipText3 = (TextView) rootView.findViewById(R.id.vtxt3);
        tipText4 = (TextView) rootView.findViewById(R.id.vtxt4);
        // The tips block stays hidden until showSignedInState makes it visible.
        if (dialogueLayout != null) {
            dialogueLayout.setVisibility(View.GONE);
        }
        initPageView(rootView);

        moreButton = (Button) rootView.findViewById(R.id.vmore);

        // Unlike the success pages, this one checks dataInfo for null. The title shows the device
        // name, or the SSID when the name is blank.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(name)) {
                name = dataInfo.deviceItem.ssidName;
            }

            if (titleView != null) {
                FontManager.setTextWithStyle(titleView, name, 0);
            }
        }
    }


    @Override
    public void bindSlots() {
        // Each of these four ids must exist in frag_dueros_ready_info, because findViewById
        // returns null for a missing id and the calls here would then fail.
        primaryButton.setOnClickListener(clickListener);
        secondaryButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack3();
            } else if (v == primaryButton) {
                onPrimaryAction();

            } else if (v == secondaryButton) {
                onSecondaryAction();
            } else if (v == moreButton) {
                openExtension();
            }
        }
    };

    /**
     * Does nothing when detached or when dataInfo is null. fromAddr 0 inside a
     * MusicContentPagersActivity slides to the left page; every other case finishes the activity.
     */
    private void goBack3() {
        FragmentActivity activity = getActivity();
        if (activity == null) {

            return;
        }

        if (dataInfo != null) {
            if (dataInfo.fromAddr == 0 && activity instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) activity).showLeftPage(true);
            } else {
                activity.finish();
            }
        }
    }


    private void startLogin() {
        // The profile is accepted only if accessToken, region, language and alexaUrl are all
        // non-empty; if any is empty, a retry toast appears and the page stays. An accepted
        // profile becomes the login page's config. With fromAddr 1 the host is cast to
        // LinkDeviceAddActivity and its fragment is replaced; otherwise the login page opens in
        // dataInfo.frameId.
        DuerosAccountApi.getProfile(dataInfo.deviceItem, new DuerosAccountApi.DuerosProfileCallback() {
            @Override
            public void onProfile(AlexaConfig profile) {
                if (TextUtils.isEmpty(profile.accessToken)
                        || TextUtils.isEmpty(profile.region)
                        || TextUtils.isEmpty(profile.language)
                        || TextUtils.isEmpty(profile.alexaUrl)) {
                    //have error, check and retry
                    Toast.makeText(getActivity(), SkinHelper.lookupString("time_out_please_retry"), Toast.LENGTH_SHORT).show();

                } else {
                    if (dataInfo.fromAddr == 1) {
                        FragDuerosLogin frag = new FragDuerosLogin();
                        frag.setAlexaConfig(profile);
                        frag.setDataInfo(dataInfo);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
                    } else {
                        FragDuerosLogin frag = new FragDuerosLogin();
                        frag.setAlexaConfig(profile);
                        frag.setDataInfo(dataInfo);
                        FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, frag, false);

                    }
                }
            }

            @Override
            public void onError(int errorCode, Exception cause) {
                // The error toast is shown only while the fragment is still attached to an
                // activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), SkinHelper.lookupString("time_out_please_retry"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onPrimaryAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) {

            return;
        }

        // "login" and "switch_account" both start the profile fetch, "logout" asks for
        // confirmation first, and any other tag is ignored.
        String tag = (String) primaryButton.getTag();
        if (tag.equals("login")) {
            startLogin();
        } else if (tag.equals("logout")) {
            confirmLogout();
        } else if (tag.equals("switch_account")) {
            startLogin();
        }
    }

    private void onSecondaryAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) {

            return;
        }

        // "close" and "skip" lead to the same navigation. fromAddr 0 shows the host's right page.
        // fromAddr 1 goes to the network-switch page when it is enabled, connected and hosted by
        // LinkDeviceAddActivity, and otherwise finishes. Other fromAddr values do nothing here.
        String tag = (String) secondaryButton.getTag();
        if (tag.equals("close")) {

            if (dataInfo.fromAddr == 0) {
                if (activity instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) activity).showRightPage(true);
                }
            } else if (dataInfo.fromAddr == 1) {
                if (AppConfig.enableDirectSwitchNetwork && WifiHelper.isConnectedToDevice() && activity instanceof LinkDeviceAddActivity) {
                    FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) activity).replaceFragment(frag, false);
                } else {
                    activity.finish();
                }
            }

        } else if (tag.equals("skip")) {
            if (dataInfo.fromAddr == 0) {
                if (activity instanceof MusicContentPagersActivity) {

                    ((MusicContentPagersActivity) activity).showRightPage(true);
                }
            } else if (dataInfo.fromAddr == 1) {
                if (AppConfig.enableDirectSwitchNetwork && WifiHelper.isConnectedToDevice() && activity instanceof LinkDeviceAddActivity) {
                    FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) activity).replaceFragment(frag, false);
                } else {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void initUtils() {
        applyButtonStyles();
    }

    private void applyButtonStyles() {
        // The primary button gets the filled alexa_button1 look with button-text colour, and the
        // secondary gets the alexa_button2 look with theme-coloured text. Both use the theme's
        // normal/pressed tint. The more button uses the icon colours instead.
        primaryLabel.setTextColor(ThemeColors.titleTextColor);
        secondaryLabel.setTextColor(ThemeColors.subtitleTextColor);

        Resources devResources = WAApplication.instance.getResources();
        Drawable bgDrawable = devResources.getDrawable(R.drawable.alexa_button1);
        bgDrawable = SkinHelper.mutateDrawable(bgDrawable);
        ColorStateList colors = SkinHelper.createPressedColorList(ThemeColors.themeColor, ThemeColors.themePressedColor);
        bgDrawable = SkinHelper.tintDrawableWithList(bgDrawable, colors);
        if (primaryButton != null && bgDrawable != null) {
            primaryButton.setBackground(bgDrawable);
            primaryButton.setTextColor(ThemeColors.buttonTextColor);
        }

        bgDrawable = devResources.getDrawable(R.drawable.alexa_button2);
        bgDrawable = SkinHelper.mutateDrawable(bgDrawable);
        colors = SkinHelper.createPressedColorList(ThemeColors.themeColor, ThemeColors.themePressedColor);
        bgDrawable = SkinHelper.tintDrawableWithList(bgDrawable, colors);
        if (secondaryButton != null && bgDrawable != null) {
            secondaryButton.setBackground(bgDrawable);
            secondaryButton.setTextColor(ThemeColors.themeColor);
        }

        bgDrawable = devResources.getDrawable(R.drawable.select_icon_dev_setting);
        bgDrawable = SkinHelper.mutateDrawable(bgDrawable);
        colors = SkinHelper.createPressedColorList(ThemeColors.iconColor, ThemeColors.iconPressedColor);
        bgDrawable = SkinHelper.tintDrawableWithList(bgDrawable, colors);
        if (moreButton != null && bgDrawable != null) {
            moreButton.setBackground(bgDrawable);
            moreButton.setTextColor(ThemeColors.themeColor);
        }
    }

    final void showLoginPrompt() {
        // Each label string is used as a format pattern, with the dueros_voice string as its
        // single argument.
        primaryLabel.setText(String.format(SkinHelper.lookupString("dueros_your_device_support"), SkinHelper.lookupString("dueros_voice")));
        secondaryLabel.setText(String.format(SkinHelper.lookupString("dueros_get_information"), SkinHelper.lookupString("dueros_voice")));
        primaryButton.setText(SkinHelper.lookupString("dueros_login"));
        secondaryButton.setText(SkinHelper.lookupString("dueros_close"));

        // These tags route the next clicks: primary to startLogin, secondary to the close
        // navigation.
        primaryButton.setTag("login");
        secondaryButton.setTag("close");

        backButton.setVisibility(View.GONE);
        secondaryLabel.setVisibility(View.VISIBLE);
        dialogueLayout.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.VISIBLE);
        // In this state the more button is always INVISIBLE, whatever the settings flag says.
        moreButton.setVisibility(View.INVISIBLE);

    }

    private void showLoggedInState() {
        primaryLabel.setText(String.format(SkinHelper.lookupString("dueros_you_have_login"), SkinHelper.lookupString("dueros_voice")));
        primaryButton.setText(SkinHelper.lookupString("dueros_check_account"));
        secondaryButton.setText(SkinHelper.lookupString("dueros_skip"));
        // "switch_account" reruns the same login flow as "login"; "skip" navigates like "close".
        primaryButton.setTag("switch_account");
        secondaryButton.setTag("skip");

        backButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the empty label's space, so the buttons do not move
        // between states.
        secondaryLabel.setVisibility(View.INVISIBLE);
        dialogueLayout.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(AppConfig.enableDeviceSettings ? View.VISIBLE : View.INVISIBLE);
    }

    private void showSignedInState() {
        primaryLabel.setText(SkinHelper.lookupString("dueros_login_title"));
        primaryButton.setText(SkinHelper.lookupString("dueros_logout"));
        primaryButton.setTag("logout");
        // The secondary button is hidden in this state but still tagged, so it holds a valid tag
        // if a later state shows it again.
        secondaryButton.setTag("close");

        backButton.setVisibility(View.VISIBLE);
        secondaryLabel.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        moreButton.setVisibility(AppConfig.enableDeviceSettings ? View.VISIBLE : View.INVISIBLE);

        // The tips are filled in only when the layout, dataInfo and deviceItem all exist;
        // otherwise the block stays hidden from the earlier states.
        if (dialogueLayout == null || dataInfo == null || dataInfo.deviceItem == null) {
            return;
        }
        dialogueLayout.setVisibility(View.VISIBLE);
        int mode = DuerosCommands.getLoginMode(dataInfo.deviceItem);
        // Login mode 4 selects the dueros_far_* tip strings; any other mode value selects the
        // dueros_near_* set.
        if (mode == 4) {
            tipText1.setText(SkinHelper.lookupString("dueros_far_tips1_tips1"));
            tipText2.setText(SkinHelper.lookupString("dueros_far_tips1_tips2"));
            tipText3.setText(SkinHelper.lookupString("dueros_far_tips1_tips3"));
            tipText4.setText(SkinHelper.lookupString("dueros_far_tips1_tips4"));
        } else {
            tipText1.setText(SkinHelper.lookupString("dueros_near_tips1"));
            tipText2.setText(SkinHelper.lookupString("dueros_near_tips2"));
            tipText3.setText(SkinHelper.lookupString("dueros_near_tips3"));
            tipText4.setText(SkinHelper.lookupString("dueros_near_tips4"));
        }
    }

    private void confirmLogout() {
        String title = "";
        String desc = SkinHelper.lookupString("dueros_Would_you_like_to_Sign_Out_");
        String ok = SkinHelper.lookupString("dueros_Cancel");
        String cancel = SkinHelper.lookupString("dueros_Sign_Out");

        // clickOption starts the logout and then closes the dialog; clickCancel only closes it.
        DialogHelper.showOptionDialog(getActivity(), title, desc, ok, cancel, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickOption() {
                logOut();
                DialogHelper.dismissDialog();

            }

            @Override
            public void clickCancel() {
                DialogHelper.dismissDialog();
            }
        });
    }


    private void logOut() {
        String message = SkinHelper.lookupString("dueros_Logging_out___");
        // The loading indicator is shown before the request, and every outcome path below hides it
        // again.
        WAApplication.instance.showLoading(getActivity(), true, message);

        if (handler != null) {
            // Hide the loading indicator if no response arrives in time
            handler.postDelayed(() -> WAApplication.instance.showLoading(getActivity(), false, null), 20000L);

            // The client and the request are both built for the current device item. The response
            // is handled in callbacks, so this method returns straight away.
            HttpClient.getClient(dataInfo.deviceItem).get(AlexaRequests.logOutRequest(dataInfo.deviceItem), new EmptyResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    AppLog.logger.log("MUZO-UI", "DuerosLogOut success");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // The flag is cleared so that the next onResume also picks the login prompt.
                    // The UI change goes through the handler so it runs on the handler's thread.
                    loggedIn = false;
                    if (handler != null) {
                        handler.post(() -> showLoginPrompt());
                    }
                }

                @Override
                public void onFailure(Exception cause) {
                    // On failure, loggedIn and the shown state stay unchanged, so the user can try
                    // again from the same screen.
                    AppLog.logger.log("MUZO-UI", "alexaLogOut onFailure ");
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("alexa_Log_out_failed") + " Code = -1003");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }


}
