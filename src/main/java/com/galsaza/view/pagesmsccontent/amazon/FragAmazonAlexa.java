/*
 * Presents example requests for the voice assistant, the device name, a button into the in-app
 * voice page, a settings icon and a learn-more line. The learn-more link checks whether the
 * external app's launch intent exists twice: when the text is built, to choose its wording, and on
 * each click, to either launch that app or open its store listing. onCreateView caches the
 * inflated view but reruns initView, bindSlots and initUtils on every call, and the styling in
 * initUtils depends on the views initView found. Button and icon clicks share one listener that
 * opens FragAmazonVoice in dataInfo.frameId or starts AlexaSettingsActivity.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragAmazonAlexa extends FragAmazonBase {
    private View rootView = null;
    private Resources resources = null;

    private TextView labelText;
    private TextView weatherText;
    private TextView flashBriefingText;
    private TextView restaurantsText;
    private TextView timerText;
    private Button appButton;
    private TextView deviceNameText;
    private ImageView settingsIcon;

    /**
     * Device context that supplies the device name, the container id for the voice page and the
     * device for the settings screen.
     */
    DataInfo dataInfo = null;
    private boolean linkFlowEnabled = false;

    public boolean isLinkFlowEnabled() {
        return linkFlowEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is reused but set up again on each call, so listeners and the learn-more span
        // are rebuilt whenever the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa, null);
        }
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void initView() {
        labelText = (TextView) rootView.findViewById(R.id.vtxt_label);

        weatherText = (TextView) rootView.findViewById(R.id.vtxt1);
        flashBriefingText = (TextView) rootView.findViewById(R.id.vtxt2);
        restaurantsText = (TextView) rootView.findViewById(R.id.vtxt3);
        timerText = (TextView) rootView.findViewById(R.id.vtxt4);
        appButton = (Button) rootView.findViewById(R.id.vbtn2);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);

        String appBtnStr = "alexa_In_APP_Alexa";
        FontManager.setTextWithStyle(appButton, SkinHelper.lookupString(appBtnStr), 0);

        labelText.setText(SkinHelper.lookupString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));

        // Falls back to ssidName when StringUtils.isBlank rejects Name; without a device item the
        // label keeps its layout text.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.Name;

            if (StringUtils.isBlank(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameText != null)
                FontManager.setTextWithStyle(deviceNameText, deviceName, 0);
        }

        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        initPageView(rootView);

        setupLearnMore();
    }

    @Override
    public void bindSlots() {
        if (appButton != null) {
            appButton.setOnClickListener(clickListener);
        }
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    TextView learnMoreText;

    private void setupLearnMore() {
        learnMoreText = (TextView) rootView.findViewById(R.id.tv_learnMore);

        // Accent color as an HTML hex string, used in the font tag around the link text.
        String orangeColor = HtmlTips.toHexColor(ThemeColors.accentColor);
        String link = SkinHelper.lookupString("alexa__Amazon_Alexa_App");
        Spanned s = null;

        if (learnMoreText != null) {

            // Passing false only checks: an installed app gets the "open" wording, otherwise the
            // "download" wording; the linked text is the same in both cases.
            if (launchAlexaIfInstalled(false)) {
                // The looked-up pieces are trimmed and joined with spaces before the colored link
                // is appended.
                String openLabel = SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim();
                openLabel = openLabel + " ";

                openLabel = openLabel + SkinHelper.lookupString("alexa__features__open_the").trim();
                openLabel = openLabel + " ";
                String hrefOpenLabel = "<font color=" + orangeColor + ">" + link + "</font>";

                s = Html.fromHtml(String.format("%s %s", openLabel, hrefOpenLabel));
            } else {
                String openLabel = SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim();
                openLabel = openLabel + " ";

                openLabel = openLabel + SkinHelper.lookupString("alexa__features__download_the").trim();
                openLabel = openLabel + " ";
                String hrefOpenLabel = "<font color=" + orangeColor + ">" + link + "</font>";

                s = Html.fromHtml(String.format("%s %s", openLabel, hrefOpenLabel));
            }

            // s.toString() drops the font span, so the link color comes from updateDrawState
            // instead. The clickable range is the first occurrence of link: for example, plain
            // text "Learn more open the App" with link "App" gives startIndex 20 and a span from
            // 20 to 23.
            int startIndex = s.toString().indexOf(link);
            SpannableString span = new SpannableString(s.toString());
            ClickableSpan clickSpan = new ClickableSpan() {
                // Draws the link in the accent color without an underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }

                // Install state is checked again at click time, since the app may have been
                // installed or removed after the text was built.
                @Override
                public void onClick(View widget) {
                    if (launchAlexaIfInstalled(false)) {
                        launchAlexaIfInstalled(true);
                    } else {
                        openPlayStore();
                    }
                }
            };
            span.setSpan(clickSpan, startIndex, startIndex + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            FontManager.setTextWithStyle(learnMoreText, span, -1);
            // The transparent highlight hides the tap highlight, and LinkMovementMethod is what
            // routes touches to the ClickableSpan.
            learnMoreText.setHighlightColor(Color.TRANSPARENT);
            learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Clicks are ignored while the fragment has no activity; the settings icon also needs
     * dataInfo.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                if (v == appButton) {
                    openVoiceScreen();
                } else if (v == settingsIcon && dataInfo != null) {
                    // The device is handed over through a static setter before the settings
                    // activity starts.
                    AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                    Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * The voice page gets page type 2, the link-flow flag as its setup flag, and a back label made
     * by filling the format string with the app title; it is shown in dataInfo.frameId.
     */
    private void openVoiceScreen() {
        FragAmazonVoice fragAmazeOption = new FragAmazonVoice();
        fragAmazeOption.setDataInfo(dataInfo);
        fragAmazeOption.setFromSetup(isLinkFlowEnabled());
        fragAmazeOption.setPageType(2);
        String backText = String.format(SkinHelper.lookupString("alexa_Continue_to____App"), SkinHelper.lookupString("app_title"));
        fragAmazeOption.setBackText(backText);
        FragmentNavigator.showFragment(getActivity(), dataInfo.frameId,
                fragAmazeOption, true);
    }

    /**
     * Sends ACTION_VIEW for the store URL of the same package that launchAlexaIfInstalled looks
     * up; the system picks the handler, and startActivity throws ActivityNotFoundException if none
     * exists.
     */
    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri ur = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
        intent.setData(ur);
        startActivity(intent);
    }

    /**
     * Reports whether the package manager has a launch intent for the package, which is null when
     * the package is not installed or has no launcher entry. The intent is started only when
     * launchFlag is true, so passing false is a pure check.
     */
    private boolean launchAlexaIfInstalled(boolean launchFlag) {
        boolean retValue = false;
        PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.amazon.dee.app");

        if (intent != null) {
            if (launchFlag) {
                startActivity(intent);
            }
            retValue = true;
        }

        return retValue;
    }

    @Override
    public void initUtils() {
        setupStyles();
    }

    private void setupStyles() {
        applyStyles();
    }

    private void applyStyles() {
        applyThemeAndText();
    }

    /**
     * The button background is tinted on every call, while only the weather and restaurants texts
     * get the accent-tinted circle background, which is skipped when tintDrawable returns null.
     */
    private void applyThemeAndText() {
        if (labelText != null) {
            labelText.setTextColor(ThemeColors.textColor);
        }

        Drawable backBtnOnSelectedDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        Drawable backBtnOnSelectedMutableDrawable = SkinHelper.mutateDrawable(backBtnOnSelectedDrawable);
        int outlineRegularColor = ThemeColors.buttonNormalColor;
        int outlineSelectedColor = ThemeColors.buttonPressedColor;
        ColorStateList colorStateList = SkinHelper.createPressedColorList(outlineRegularColor, outlineSelectedColor);
        Drawable backBtnSelectedStateDrawable = SkinHelper.tintDrawableWithList(backBtnOnSelectedMutableDrawable, colorStateList);
        appButton.setBackground(backBtnSelectedStateDrawable);

        if (weatherText != null) {
            String txt = "alexa_What_s_the_weather_";
            FontManager.setTextWithStyle(weatherText, SkinHelper.lookupString(txt), 0);

            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            Drawable tintCircle = SkinHelper.tintDrawable(WAApplication.instance, drawable, ThemeColors.accentColor);
            if (tintCircle != null) {
                weatherText.setBackground(tintCircle);
            }
        }

        if (flashBriefingText != null) {
            String txt = "alexa_Play_my_Flash_Briefing_";
            FontManager.setTextWithStyle(flashBriefingText, SkinHelper.lookupString(txt), 0);
        }

        if (restaurantsText != null) {
            String txt = "alexa_What_are_some_top_rated_Indian_restaurants_";
            FontManager.setTextWithStyle(restaurantsText, SkinHelper.lookupString(txt), 0);

            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            Drawable tintCircle = SkinHelper.tintDrawable(WAApplication.instance, drawable, ThemeColors.accentColor);
            if (tintCircle != null) {
                restaurantsText.setBackground(tintCircle);
            }
        }

        if (timerText != null) {
            String txt = "alexa_Set_a_timer_for_20_mins_";
            FontManager.setTextWithStyle(timerText, SkinHelper.lookupString(txt), 0);
        }
    }
}
