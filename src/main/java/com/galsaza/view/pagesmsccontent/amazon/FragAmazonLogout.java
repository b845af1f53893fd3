/*
 * Alexa page for a signed-in speaker, showing the device name, example voice requests, a
 * learn-more link to the Alexa phone app, and buttons for in-app Alexa and sign out. onCreateView
 * inflates once, then initView finds the views and fills in the name, and bindSlots attaches the
 * shared clickListener. initUtils then runs configureByDeviceType, which picks tips and button
 * layout from AlexaDeviceUtils.getAlexaMode. Sign out goes through a confirm dialog to
 * AlexaManager.logOut, whose callback replaces this page in dataInfo.frameId. setDataInfo must be
 * called before the view is created for the name and mode setup, and navigation clicks dereference
 * dataInfo.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.alexa.AlexaCallback;
import com.galsaza.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.LinkedText;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;

public class FragAmazonLogout extends FragAmazonBase {

    private View rootView = null;
    /**
     * Created with the fragment, so posted work runs on the looper of the thread that constructed
     * it. The sign-out callbacks use it to run their fragment transactions there.
     */
    private Handler handler = new Handler();
    private TextView deviceNameText = null;
    private ImageView settingsIcon;
    private ImageView backIcon = null;
    private Button inAppAlexaButton;
    private Button signOutButton;

    private TextView exampleText1;
    private TextView exampleText2;
    private TextView exampleText3;
    private TextView exampleText4;
    private TextView learnMoreText;
    private TextView introText = null;
    private ImageView logoImage;

    /**
     * Holds the device and the container id frameId used for every fragment swap, and stays null
     * until setDataInfo is called.
     */
    DataInfo dataInfo = null;
    private boolean isFromSetup = false;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public boolean isFromSetup() {
        return isFromSetup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and reused if the view is created again, so the lookups in
        // initView always read the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_logout, null);
        }

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {

        inAppAlexaButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        signOutButton = (Button) rootView.findViewById(R.id.vbtn_next);

        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        backIcon = (ImageView) rootView.findViewById(R.id.alexa_back);
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        logoImage = (ImageView) rootView.findViewById(R.id.vimg1);
        introText = (TextView) rootView.findViewById(R.id.vtxt);
        exampleText1 = (TextView) rootView.findViewById(R.id.vtxt1);
        exampleText2 = (TextView) rootView.findViewById(R.id.vtxt2);
        exampleText3 = (TextView) rootView.findViewById(R.id.vtxt3);
        exampleText4 = (TextView) rootView.findViewById(R.id.vtxt4);
        learnMoreText = (TextView) rootView.findViewById(R.id.tv_learnMore);

        initPageView(rootView);
        // The device name falls back to ssidName when Name is blank. With no dataInfo or device,
        // the name view is left as inflated.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(deviceName))
                deviceName = dataInfo.deviceItem.ssidName;
            if (deviceNameText != null)
                FontManager.setTextWithStyle(deviceNameText, deviceName, Typeface.NORMAL);
        }

        settingsIcon.setVisibility(View.VISIBLE);

        inAppAlexaButton.setText(SkinHelper.lookupString("alexa_In_APP_Alexa"));
        signOutButton.setText(SkinHelper.lookupString("alexa_Sign_Out"));

        backIcon.setVisibility(View.VISIBLE);

        // Centering relies on the name container's params being RelativeLayout ones. The rule is
        // added to the existing params, which are set back so the layout is requested again.
        LinearLayout devLayout = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if (devLayout != null) {
            RelativeLayout.LayoutParams devNameLayoutParams = (RelativeLayout.LayoutParams) devLayout.getLayoutParams();
            devNameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            devLayout.setLayoutParams(devNameLayoutParams);
        }
    }

    @Override
    public void bindSlots() {
        // One listener serves all controls and tells them apart by identity in onClick.
        inAppAlexaButton.setOnClickListener(clickListener);
        signOutButton.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        if (settingsIcon != null)
            settingsIcon.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {

        configureByDeviceType();
    }

    /**
     * The three tip sets differ only in wording. Set 1 uses the spoken "Alexa, ..." phrasing and
     * tells the user to say her name, while sets 2 and 3 drop that and point to the Alexa button
     * or the In-App Alexa button. Each set null-checks its views, so layouts without them still
     * work.
     */
    private void applyTipsSet1() {

        if (exampleText1 != null)
            FontManager.setTextWithStyle(exampleText1, SkinHelper.lookupString("alexa_Alexa__what_s_the_weather_"), Typeface.NORMAL);
        if (exampleText2 != null)
            FontManager.setTextWithStyle(exampleText2, SkinHelper.lookupString("alexa_Alexa__play_my_Flash_Briefing_"), Typeface.NORMAL);
        if (exampleText3 != null)
            FontManager.setTextWithStyle(exampleText3, SkinHelper.lookupString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"), Typeface.NORMAL);
        if (exampleText4 != null)
            FontManager.setTextWithStyle(exampleText4, SkinHelper.lookupString("alexa_Alexa__set_a_timer_for_20_mins_"), Typeface.NORMAL);
        if (introText != null)
            FontManager.setTextWithStyle(introText, SkinHelper.lookupString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa_just_say_her_name_followed_by_your_reques"), Typeface.NORMAL);
    }

    private void applyTipsSet2() {

        if (exampleText1 != null)
            FontManager.setTextWithStyle(exampleText1, SkinHelper.lookupString("alexa_What_s_the_weather_"), Typeface.NORMAL);
        if (exampleText2 != null)
            FontManager.setTextWithStyle(exampleText2, SkinHelper.lookupString("alexa_Play_my_Flash_Briefing_"), Typeface.NORMAL);
        if (exampleText3 != null)
            FontManager.setTextWithStyle(exampleText3, SkinHelper.lookupString("alexa_What_are_some_top_rated_Indian_restaurants_"), Typeface.NORMAL);
        if (exampleText4 != null)
            FontManager.setTextWithStyle(exampleText4, SkinHelper.lookupString("alexa_Set_a_timer_for_20_mins_"), Typeface.NORMAL);
        if (introText != null)
            FontManager.setTextWithStyle(introText, SkinHelper.lookupString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_Alexa_button_"), Typeface.NORMAL);
    }

    private void applyTipsSet3() {

        if (exampleText1 != null)
            FontManager.setTextWithStyle(exampleText1, SkinHelper.lookupString("alexa_What_s_the_weather_"), Typeface.NORMAL);
        if (exampleText2 != null)
            FontManager.setTextWithStyle(exampleText2, SkinHelper.lookupString("alexa_Play_my_Flash_Briefing_"), Typeface.NORMAL);
        if (exampleText3 != null)
            FontManager.setTextWithStyle(exampleText3, SkinHelper.lookupString("alexa_What_are_some_top_rated_Indian_restaurants_"), Typeface.NORMAL);
        if (exampleText4 != null)
            FontManager.setTextWithStyle(exampleText4, SkinHelper.lookupString("alexa_Set_a_timer_for_20_mins_"), Typeface.NORMAL);
        if (introText != null)
            FontManager.setTextWithStyle(introText, SkinHelper.lookupString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_In_APP_Alexa_"), Typeface.NORMAL);
    }

    /**
     * Builds "<learn more text> <open|download text> <app name>." and makes the app name a
     * clickable, theme-colored span. The middle phrase is chosen by calling
     * openAlexaAppIfInstalled(false), which checks without launching.
     */
    private void setupLearnMoreText() {
        if (learnMoreText != null) {
            int highlightColor = config.ThemeColors.themeColor;
            String highlightHex = HtmlTips.toHexColor(highlightColor);

            String alexaApp = SkinHelper.lookupString("alexa__Amazon_Alexa_App");
            String append1 = SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim() + " ";
            String append2;
            if (openAlexaAppIfInstalled(false)) {
                append2 = SkinHelper.lookupString("alexa__features__open_the").trim() + " ";
            } else {
                append2 = SkinHelper.lookupString("alexa__features__download_the").trim() + " ";
            }

            // fromHtml resolves the font tag and toString keeps only the plain text, so the color
            // is reapplied below through LinkedText.setHighlight on the app name.
            Spanned learnMore = Html.fromHtml(String.format("%s %s.", append1 + append2, "<font color=" + highlightHex + ">" + alexaApp + "</font>"));

            LinkedText linkableText = new LinkedText();
            linkableText.setText(learnMore.toString());
            linkableText.setHighlight(alexaApp, highlightColor);
            linkableText.setUnderlined(false);

            linkableText.applyClickableSpan(new LinkedText.ClickCallback() {
                @Override
                public void onClick2() {
                    // The install check is repeated at click time, so installing or removing the
                    // app after the text was built is still handled.
                    if (openAlexaAppIfInstalled(false)) {
                        openAlexaAppIfInstalled(true);

                    } else {
                        openAppStoreListing();
                    }
                }
            });

            FontManager.setTextWithStyle(learnMoreText, linkableText.getSpannable(), -1);
            // The bottom margin is set to width_35 only when failureCount is above the constant
            // and the params are RelativeLayout ones. The instanceof check keeps the cast from
            // throwing under other parents.
            if (WAApplication.instance.failureCount > '\u0780'
                    && learnMoreText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams thisViewLayoutParams = (RelativeLayout.LayoutParams) learnMoreText.getLayoutParams();
                thisViewLayoutParams.bottomMargin = (int) WAApplication.appResources
                        .getDimension(R.dimen.width_35);
                learnMoreText.setLayoutParams(thisViewLayoutParams);
            }
            // A transparent highlight hides the tap background, and LinkMovementMethod is what
            // lets the clickable span receive taps at all.
            learnMoreText.setHighlightColor(Color.TRANSPARENT);
            learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launcher
     * activity, so a null intent counts as not installed. With openFromCallerButton true, the app
     * is also started.
     */
    private boolean openAlexaAppIfInstalled(boolean openFromCallerButton) {
        boolean appIsInstalled = false;
        Intent intent = WAApplication.instance.getApplicationContext()
                .getPackageManager()
                .getLaunchIntentForPackage("com.amazon.dee.app");

        if (intent != null) {
            appIsInstalled = true;
            if (openFromCallerButton) {
                startActivity(intent);
            }
        }
        return appIsInstalled;
    }

    /**
     * Opens the Play Store web page for the same package through ACTION_VIEW, letting the system
     * choose the handler.
     */
    private void openAppStoreListing() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.amazon.dee.app");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Adds the voice page on top of this one in dataInfo.frameId with page type 0. dataInfo must
     * be set here, as it is read without a check.
     */
    private void openVoiceFragment() {
        FragAmazonVoice fragVoice = new FragAmazonVoice();
        fragVoice.setDataInfo(dataInfo);
        fragVoice.setFromSetup(isFromSetup());
        fragVoice.setPageType(0);
        FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, fragVoice, true);
    }

    /**
     * The title is empty and only the option button signs out; both buttons dismiss the shared
     * dialog through DialogHelper.
     */
    private void showSignOutDialog() {
        final String title = "";
        final String msg = SkinHelper.lookupString("alexa_Would_you_like_to_Sign_Out_");

        DialogHelper.showOptionDialog(getActivity(), title, msg, SkinHelper.lookupString("alexa_Cancel"), SkinHelper.lookupString("alexa_Sign_Out"), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickOption() {
                signOut();
                DialogHelper.dismissDialog();
            }

            @Override
            public void clickCancel() {
                DialogHelper.dismissDialog();
            }
        });
    }

    /**
     * Shows a loading message, then asks AlexaManager to log out dataInfo.deviceItem.
     * onProfileLoaded, onError and onLoginRequired each hide the loading view; onLoggedIn has no
     * body.
     */
    private void signOut() {
        String msg = SkinHelper.lookupString("alexa_Logging_out___");
        WAApplication.instance.showLoading(getActivity(), true, msg);

        if (handler != null) {
            AlexaCallback logoutCallback = new AlexaCallback() {

                @Override
                public void onProfileLoaded(AlexaProfileInfo profileInfo) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // The fragment swap is posted to handler and skipped if the fragment has lost
                    // its activity by then. The splash page gets the profile, and the back stack
                    // is cleared so back does not return to this signed-in page.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            FragAlexaSplash fragHome = new FragAlexaSplash();
                            fragHome.setDataInfo(dataInfo);
                            fragHome.setProfileInfo(profileInfo);
                            // Assumes the fragment is hosted by MusicContentPagersActivity. If it
                            // was detached before the callback arrives, nothing is replaced.
                            FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragHome, false);
                            ((MusicContentPagersActivity) getActivity()).clearBackStack();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    // On failure the user sees the localized message with a fixed code suffix, and
                    // the page stays as it was.
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("alexa_Log_out_failed") + " Code = -1003");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }

                @Override
                public void onLoginRequired() {
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    // When a login is needed, the ready-info page replaces this one and the back
                    // stack is cleared, again only while an activity is attached.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            FragAmazonAlexaReadyInfo fragHome = new FragAmazonAlexaReadyInfo();
                            fragHome.setDataInfo(dataInfo);
                            FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragHome, false);
                            ((MusicContentPagersActivity) getActivity()).clearBackStack();
                        }
                    });
                }

                @Override
                public void onLoggedIn() {

                }
            };

            // dataInfo is dereferenced here without a check, so sign out must only be offered
            // after setDataInfo.
            AlexaManager.logOut(dataInfo.deviceItem, logoutCallback);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive after detach are ignored, since every branch needs the activity.
            if (getActivity() == null) {
                return;
            }

            if (v == inAppAlexaButton) {
                openVoiceFragment();
            } else if (v == signOutButton) {
                showSignOutDialog();
            } else if(v == settingsIcon && dataInfo != null){
                // The device is handed to the settings screen through a static setter before the
                // activity starts, so setDevice must run first.
                AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
            }
            else if (v == backIcon)// go back
            {
                // Back acts only when the page is hosted by MusicContentPagersActivity, where it
                // shows the left page; otherwise the click does nothing.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            }
        }
    };

    /**
     * Order matters: the learn-more text and theme run first, even without a device, and then the
     * tip texts overwrite the example strings that applyThemeColors set. Modes 3 and 4 use tip set
     * 1, modes 1 and 2 use set 2, and mode 0 uses set 3. Modes 4 and 2 also hide in-app Alexa and
     * center sign out. For example, farField on with inApp off gives mode 4.
     */
    private void configureByDeviceType() {

        setupLearnMoreText();
        refreshTheme();

        if (dataInfo == null || dataInfo.deviceItem == null) {

            return;
        }

        int mode = AlexaDeviceUtils.getAlexaMode(dataInfo.deviceItem);
        if (mode == 3) {
            applyTipsSet1();
            applyDefaultLayout();

        } else if (mode == 4) {

            applyTipsSet1();
            centerSignOutButton();
        } else if (mode == 1) {
            applyTipsSet2();
            applyDefaultLayout();

        } else if (mode == 2) {

            applyTipsSet2();
            centerSignOutButton();
        } else if (mode == 0) {
            applyTipsSet3();
            applyDefaultLayout();
        }
    }

    private void applyDefaultLayout() {
        // Keeps the layout as inflated.
    }


    /**
     * Used for modes without in-app Alexa. The in-app button is removed with GONE, and sign out is
     * widened to width_300 and centered instead of right-aligned. Its params must be
     * RelativeLayout ones.
     */
    private void centerSignOutButton() {
        inAppAlexaButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams nextLayout = (RelativeLayout.LayoutParams) signOutButton.getLayoutParams();
        nextLayout.width = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_300);
        nextLayout.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        signOutButton.setLayoutParams(nextLayout);
    }

    /**
     * Both buttons get the normal/pressed tint list as their background; sign out uses
     * buttonTextColor and in-app Alexa uses the theme color. The example texts get set-2 strings,
     * and only texts 1 and 3 get theme-tinted backgrounds. configureByDeviceType may overwrite the
     * strings afterward.
     */
    private void applyThemeColors() {
        introText.setTextColor(config.ThemeColors.contentTextColor);

        Drawable btnNext = WAApplication.appResources.getDrawable(R.drawable.alexa_button1);
        btnNext = SkinHelper.mutateDrawable(btnNext);
        ColorStateList btnNextTint = SkinHelper.createPressedColorList(config.ThemeColors.buttonNormalColor, config.ThemeColors.buttonPressedColor);
        btnNext = SkinHelper.tintDrawableWithList(btnNext, btnNextTint);
        if (btnNext != null && signOutButton != null) {

            signOutButton.setBackground(btnNext);
            signOutButton.setTextColor(config.ThemeColors.buttonTextColor);

        }

        Drawable btnPrev = WAApplication.appResources.getDrawable(R.drawable.alexa_button2);
        btnPrev = SkinHelper.mutateDrawable(btnPrev);
        ColorStateList btnPrevTint = SkinHelper.createPressedColorList(config.ThemeColors.buttonNormalColor, config.ThemeColors.buttonPressedColor);
        btnPrev = SkinHelper.tintDrawableWithList(btnPrev, btnPrevTint);
        if (btnPrev != null && inAppAlexaButton != null) {

            inAppAlexaButton.setBackground(btnPrev);
            inAppAlexaButton.setTextColor(config.ThemeColors.themeColor);

        }

        int themeAColor = config.ThemeColors.themeColor;

        if (exampleText1 != null) {
            FontManager.setTextWithStyle(exampleText1, SkinHelper.lookupString("alexa_What_s_the_weather_"), Typeface.NORMAL);

            Drawable vot1Image = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            vot1Image = SkinHelper.tintDrawable(WAApplication.instance, vot1Image, themeAColor);
            if (vot1Image != null)
                exampleText1.setBackground(vot1Image);
        }
        if (exampleText2 != null) {
            FontManager.setTextWithStyle(exampleText2, SkinHelper.lookupString("alexa_Play_my_Flash_Briefing_"), Typeface.NORMAL);
        }
        if (exampleText3 != null) {
            FontManager.setTextWithStyle(exampleText3, SkinHelper.lookupString("alexa_What_are_some_top_rated_Indian_restaurants_"), Typeface.NORMAL);

            Drawable vot3Image = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            vot3Image = SkinHelper.tintDrawable(WAApplication.instance, vot3Image, themeAColor);
            if (vot3Image != null)
                exampleText3.setBackground(vot3Image);
        }
        if (exampleText4 != null)
            FontManager.setTextWithStyle(exampleText4, SkinHelper.lookupString("alexa_Set_a_timer_for_20_mins_"), Typeface.NORMAL);
    }

    /**
     * Single entry point for theming, called from configureByDeviceType.
     */
    private void refreshTheme() {
        applyThemeColors();
    }

}
