/*
 * Shows the far-field "Alexa is ready" screen: sample voice requests drawn as tinted bubbles, and
 * a learn-more line whose highlighted app name opens the Alexa app or its store page. onCreateView
 * inflates once and runs initView, bindSlots and initUtils in order; styleTips relies on resources
 * and views that initView assigns. launchAlexaAppIfInstalled(false) works as an installed check,
 * and passing true also launches the app. Continue reads the enabled flag at click time: when it
 * is true, FragSpotifyReadyInfo replaces this screen with dataInfo; otherwise the host activity
 * finishes.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import com.galsaza.app.WAApplication;
import com.galsaza.utils.DisplayUtils;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.LinkedText;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpotifyReadyInfo;
import config.ThemeColors;

public class FragAmazonAlexaLoginSuccess_FarField extends FragAmazonBase {
    private View rootView = null;
    private Resources resources = null;
    private Button continueButton = null;
    private TextView deviceNameView = null;
    /**
     * Despite their names, titleView, subtitleView, tipOneView and tipTwoView each get one sample
     * request in styleTips, tipThreeView is hidden, and examplesIntroView holds the lead-in line.
     */
    private TextView titleView, subtitleView, tipOneView, tipTwoView,tipThreeView, learnMoreView, examplesIntroView;
    private ImageView settingsIcon, decorImage;

    DataInfo dataInfo = null;
    private boolean enabled = false;

    public void setDataInfo(DataInfo info) {
        dataInfo = info;
    }
    /**
     * Read when Continue is tapped, so it can be set any time before that tap.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return this.enabled; }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls re-bind the same views.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success_far_filed, null);

        // Order matters: bindSlots and styleTips dereference continueButton, examplesIntroView and
        // resources, which initView assigns.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        continueButton = (Button)rootView.findViewById(R.id.vbtn1);
        settingsIcon = (ImageView)rootView.findViewById(R.id.alexa_setting);
        deviceNameView = (TextView)rootView.findViewById(R.id.device_name);
        decorImage = (ImageView)rootView.findViewById(R.id.vimg2);
        learnMoreView = (TextView)rootView.findViewById(R.id.tv_learnMore);
        titleView = (TextView)rootView.findViewById(R.id.vtxt1);
        subtitleView = (TextView)rootView.findViewById(R.id.vtxt2);
        tipOneView = (TextView)rootView.findViewById(R.id.vtxt3);
        tipTwoView = (TextView)rootView.findViewById(R.id.vtxt4);
        tipThreeView = (TextView)rootView.findViewById(R.id.vtxt5);
        examplesIntroView = (TextView)rootView.findViewById(R.id.vtxt6);

        initPageView(rootView);

        if (deviceNameView != null)
            FontManager.setTextWithStyle(deviceNameView, SkinHelper.lookupString("alexa_Alexa_is_ready"), 1);

        if (settingsIcon != null) settingsIcon.setVisibility(View.GONE);

        // The cast assumes ll_devname sits in a RelativeLayout; the rule centers the name row, and
        // setLayoutParams re-applies the changed params.
        LinearLayout devName= (LinearLayout)rootView.findViewById(R.id.ll_devname);
        if (devName != null) {
            RelativeLayout.LayoutParams devNameParams = (RelativeLayout.LayoutParams)devName.getLayoutParams();
            devNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            devName.setLayoutParams(devNameParams);
        }
        // Text for ", to learn more and access additional features, please open the ".
        setupLearnMoreText();
    }

    private void setupLearnMoreText() {
        if (learnMoreView != null) {
            int color = ThemeColors.linkColor;
            String smallTag;
            smallTag = SkinHelper.lookupString("alexa__Amazon_Alexa_App");

            String hexStr = HtmlTips.toHexColor(color);

            CharSequence text;
            // The installed check only chooses the wording ("open the" or "download the"). Each
            // phrase is trimmed and joined with single spaces, then the app name is wrapped in a
            // font tag colored with the link color's hex string.
            if (launchAlexaAppIfInstalled(false)) {
                text = Html.fromHtml(String.format("%s %s", SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinHelper.lookupString("alexa__features__open_the").trim() + " ", "<font color=" + hexStr + ">" + smallTag + "</font>"));
            } else {
                text = Html.fromHtml(String.format("%s %s", SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinHelper.lookupString("alexa__features__download_the").trim() + " ", "<font color=" + hexStr + ">" + smallTag + "</font>"));
            }

            LinkedText linkedTxt = new LinkedText();
            // toString() drops the spans Html.fromHtml built, so the color and click area come
            // from LinkedText highlighting smallTag in the plain text.
            linkedTxt.setText(text.toString());
            linkedTxt.setHighlight(smallTag, color);
            linkedTxt.setUnderlined(false);
            // Open the Alexa app if installed, else its store page
            linkedTxt.applyClickableSpan(() -> {
                // The app is looked up again at tap time, so an app installed while this screen
                // was open is launched instead of the store.
                if (launchAlexaAppIfInstalled(false)) {
                    launchAlexaAppIfInstalled(true);
                } else {
                    openStorePage();
                }
            });

            learnMoreView.setText(linkedTxt.getSpannable());
            // Appended after the spannable, so the period is not part of the link.
            learnMoreView.append(".");
            // A transparent highlight hides the press flash, and LinkMovementMethod is needed for
            // the clickable span to receive taps.
            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void bindSlots() {
        continueButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip Spotify setup unless enabled
                if (enabled)
                {
                    FragSpotifyReadyInfo agdef = new FragSpotifyReadyInfo();
                    agdef.setDataInfo(dataInfo);
                    agdef.setFromEzlink(isEnabled());

                    LinkDeviceAddActivity act = (LinkDeviceAddActivity)getActivity();
                    act.replaceFragment(agdef, true);
                } else
                {
                    getActivity().finish();
                }
            }
        });
        if (settingsIcon != null)
        {
            // The device is handed over through the static setter before the activity starts, so
            // the call order must stay.
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs dataInfo and its deviceItem to be set; a null dataInfo is ignored.
                    if (dataInfo == null) return;
                    AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                    Intent sett = new Intent(getActivity(), AlexaSettingsActivity.class);
                    startActivity (sett);
                }
            });
        }
    }

    @Override
    public void initUtils() {
        styleTips();
    }

    private void styleTips() {
        // Hide the unused image and fifth tip
        if (this.decorImage != null) {
            this.decorImage.setVisibility(View.GONE);
        }
        if (this.tipThreeView != null) {
            this.tipThreeView.setVisibility(View.GONE);
        }

        // button style
        continueButton.setBackground(SkinHelper.getStateDrawable("alexa_button1", ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        continueButton.setTextColor(ThemeColors.buttonTextColor);
        String str = SkinHelper.lookupString("alexa_Continue");
        continueButton.setText(str);

        // Converts 10 dp to pixels once and applies it on all four sides of each bubble.
        int padding = DisplayUtils.dipToPixels(10);
        int alexaBlue = ThemeColors.accentColor;
        // resources was assigned in initView, so this needs initView to have run first.
        int darkBlue = resources.getColor(R.color.color_008698);

        // tip text style
        if (null != this.titleView) {
            str = SkinHelper.lookupString("alexa_Alexa__play_some_jazz_music_");
            FontManager.setTextWithStyle(this.titleView, str, 0);
            // Bubbles alternate: the "_004" shape tinted with the accent color for the first and
            // third requests, and "_003" in the darker color for the second and fourth. A null
            // drawable leaves the layout's background as it was.
            Drawable image = SkinHelper.getTintedDrawable("sourcemanage_alexa_a_004", alexaBlue);
            if (image != null) {
                this.titleView.setBackground(image);
            }
            this.titleView.setPadding(padding, padding, padding, padding);

        }
        if (null != this.subtitleView) {
            str = SkinHelper.lookupString("alexa_Alexa__set_a_timer_for_20_minutes_");
            FontManager.setTextWithStyle(this.subtitleView, str, 0);
            Drawable image = SkinHelper.getTintedDrawable("sourcemanage_alexa_a_003", darkBlue);
            if (image != null) {
                this.subtitleView.setBackground(image);
            }
            this.subtitleView.setPadding(padding, padding, padding, padding);

        }
        if (null != this.tipOneView) {
            str = SkinHelper.lookupString("alexa_Alexa__set_an_alarm_for_6_a_m_");
            FontManager.setTextWithStyle(this.tipOneView, str, 0);
            Drawable image = SkinHelper.getTintedDrawable("sourcemanage_alexa_a_004", alexaBlue);
            if (image != null) {
                this.tipOneView.setBackground(image);
            }

            // Only this bubble gets new wrap-content LinearLayout params, which replace its params
            // from the layout and assume a LinearLayout parent.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.tipOneView.setLayoutParams(params);
            this.tipOneView.setPadding(padding, padding, padding, padding);

        }

        if (null != this.tipTwoView) {
            str = SkinHelper.lookupString("alexa_Alexa__what_s_the_weather_");
            FontManager.setTextWithStyle(this.tipTwoView, str, 0);
            Drawable image = SkinHelper.getTintedDrawable("sourcemanage_alexa_a_003", darkBlue);
            if (image != null) {
                this.tipTwoView.setBackground(image);
            }
            this.tipTwoView.setPadding(padding, padding, padding, padding);
        }
        // Used without a null check, so the layout must contain vtxt6.
        this.examplesIntroView.setText(SkinHelper.lookupString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));
        this.examplesIntroView.setTextColor(ThemeColors.buttonTextColor);

        // The 20 dp bottom margin is written into the view's existing params object.
        final RelativeLayout.LayoutParams exampleIntroParams =  (RelativeLayout.LayoutParams)this.examplesIntroView.getLayoutParams();
        exampleIntroParams.setMargins(0, 0, 0, DisplayUtils.dipToPixels(20));
    }

    /**
     * Sends a VIEW intent for the Alexa app's store listing to whatever activity handles that URL.
     */
    final void openStorePage() {
        Intent storeIntent = new Intent();
        storeIntent.setAction("android.intent.action.VIEW");

        Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
        storeIntent.setData(storeUri);
        startActivity(storeIntent);
    }

    /**
     * Returns true only when the package manager has a launch intent for the Alexa package; with
     * bDoRun true it also starts that intent.
     */
    final boolean launchAlexaAppIfInstalled(boolean bDoRun) {
        boolean retVal = false;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent appIntent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
        if (appIntent != null) {
            // launch the app when asked
            if (bDoRun) {
                startActivity(appIntent);
            }

            // app is installed
            retVal = true;
        }
        else {
            retVal = false;
        }

        return retVal;
    }
}
