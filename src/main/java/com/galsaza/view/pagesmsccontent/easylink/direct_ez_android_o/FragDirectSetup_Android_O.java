/*
 * Shows WPS instructions for putting the device into setup mode, with optional animated frames,
 * and a Continue button that leaves this page and opens the phone's Wi-Fi settings. onCreateView
 * reuses one inflated view but reruns loadEntries, setClickListeners and initLayout on every call,
 * so lookups, texts and listeners are refreshed each time. initLayout applies fonts and then the
 * theme. The theme step also picks the instruction texts from the WPS tips flag and, when enabled,
 * from an entry-specific WPS text.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FrameAnimator;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class FragDirectSetup_Android_O extends FragDirectLinkBase {

    private View rootView = null;

    TextView headerText, detailText;
    LinearLayout wpsTipLayout;
    View stepNum1View;

    private ImageView wpsImage;
    private Button continueButton = null;

    private AnimationDrawable wpsAnimation = null;

    private Resources resources;

    String ssidText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logger.write("EZLINK", "FragDirectSetup_Android_O onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflation is cached; the setup below runs on every onCreateView, so a new view
        // hierarchy gets its texts, listeners and animation again.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_direct_setup_android_o, null);
        }
        resources = WAApplication.instance.getResources();
        loadEntries();
        setClickListeners();
        initLayout();
        initBaseViews(rootView);
        return rootView;
    }

    public void loadEntries() {
        headerText = (TextView) rootView.findViewById(R.id.txt_lable1);
        detailText = (TextView) rootView.findViewById(R.id.txt_lable2);

        wpsTipLayout = (LinearLayout) rootView.findViewById(R.id.rl_tip2);
        wpsImage = (ImageView) rootView.findViewById(R.id.vimg_wps);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);

        stepNum1View = rootView.findViewById(R.id.txt_num1);
        if(stepNum1View != null){
            stepNum1View.setVisibility(View.GONE);
        }

        // The page title is the looked-up setup string converted to upper case.
        continueButton.setText(SkinHelper
                .lookupString("adddevice_Continue"));
        setTitleText(
                rootView,
                SkinHelper
                        .lookupString("adddevice_setup")
                        .toUpperCase());
        setNextVisible(rootView, false);
        setBackVisible(rootView, false);
        loadWpsImages();
    }

    /**
     * Reads the shared static frame list, and nothing happens when it is null or empty. One entry
     * is set as a still image. Two or more are cycled by a FrameAnimator, which is stopped when
     * the image view detaches from its window so it does not keep running after the page goes
     * away.
     */
    private void loadWpsImages() {
        List<Integer> itemIds = FragDirectSetup_Android_O.itemIds;
        if(itemIds != null && itemIds.size() > 0) {
            if (wpsImage != null) {
                if(itemIds.size() == 1) {
                    wpsImage.setImageResource(itemIds.get(0));
                } else{
                    final FrameAnimator animator = new FrameAnimator();
                    animator.setFrames(wpsImage, itemIds);
                    animator.start(true, 600);

                    wpsImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {

                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            animator.stop();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wpsAnimation != null) {
            wpsAnimation.stop();
            wpsAnimation = null;
            System.gc();
        }
    }

    public void setClickListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // goBack pops this page first, so coming back from Wi-Fi settings lands on the
                // previous page rather than on these instructions.
                goBack();
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);

            }
        });

    }

    public void initLayout() {
        applyFonts();
        applyTheme();
    }

    /**
     * Fonts change only when custom fonts are enabled: the two text views get the regular font and
     * the button gets the bold one.
     */
    private void applyFonts() {

        if (AppConfig.customFontEnabled) {
            if(headerText!=null) {
                FontManager.getInstance().setFont(headerText,
                        FontConfig.getInstance().getRegularFont());
            }
            if(detailText!=null) {
                FontManager.getInstance().setFont(detailText,
                        FontConfig.getInstance().getRegularFont());
            }
            if(continueButton!=null) {
                FontManager.getInstance().setFont(continueButton,
                        FontConfig.getInstance().getBoldFont());
            }
        }
    }

    private void applyTheme() {

        setPageBackground(rootView,
                new ColorDrawable(ThemeColors.pageBackgroundColor));
        applyHeaderTheme(rootView);
        headerText.setTextColor(ThemeColors.contentTextColor);
        detailText.setTextColor(ThemeColors.contentTextColor);
        continueButton.setTextColor(ThemeColors.buttonTextColor);

        // The Continue button gets a tinted background that switches between the normal and
        // pressed theme colors.
        Drawable drawable_btn = WAApplication.instance.getResources()
                .getDrawable(R.drawable.btn_background);
        drawable_btn = SkinHelper.mutateDrawable(drawable_btn);
        drawable_btn = SkinHelper.tintDrawableWithList(drawable_btn,
                SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        continueButton.setBackground(drawable_btn);

        // With WPS tips enabled, both numbered tips get the device header in place of "Zentalia".
        // Otherwise only the single WPS instruction is shown.
        if (isWpsRequired()) {
            wpsTipLayout.setVisibility(View.VISIBLE);
            if (detailText != null) {
                String detailTips = SkinHelper
                        .lookupString(
                                "adddevice_2__If_you_forget_the_Zentalia_XXXX_password_please_restore_factory_settings_and_try_again_")
                        .replaceAll("Zentalia", deviceNameHeader);
                detailText.setText(detailTips);
            }
            if (headerText != null) {
                String headlineTips = SkinHelper
                        .lookupString(
                                "adddevice_1__If_you_could_not_find_Zentalia_XXXX__please_press_the_WPS_button_on_your_device_as_show_below_to_")
                        .replaceAll("Zentalia", deviceNameHeader);
                headerText.setText(headlineTips);
            }
        } else {
            wpsTipLayout.setVisibility(View.GONE);
            if (headerText != null) {
                String headlineTips = SkinHelper
                        .lookupString(
                                "adddevice_Press_the_WPS_button_on_your_device_as_shown_below_to_enter_into_setup_mode_");
                headerText.setText(headlineTips);
            }
        }

        // This runs after the WPS text choice above, so in device list mode a non-empty wpsText on
        // the current entry replaces the header. That field holds a string key that is looked up,
        // not the text itself.
        if (AppConfig.entryHintSupported) {
            if (AppConfig.directDeviceListEnabled && currentEntry != null
                    && !TextUtils.isEmpty(currentEntry.wpsText)) {
                if (headerText != null) {
                    headerText.setText(SkinHelper
                            .lookupString(currentEntry.wpsText));
                }
            }
        }
    }

    @Override
    public void goBack() {

        super.goBack();
        // After the base handling, the fragment back stack is popped, which removes this page.
        FragmentNavigator.popBackStack(getActivity());
    }

    @Override
    public void goNext() {

        super.goNext();
    }

    protected boolean handlesBackKey() {
        return false;
    }

    /**
     * WPS tips mode comes straight from the app configuration flag.
     */
    private boolean isWpsRequired() {
        return AppConfig.wpsTipsEnabled;
    }

}
