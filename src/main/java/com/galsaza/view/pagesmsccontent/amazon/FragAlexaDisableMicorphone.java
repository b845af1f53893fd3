/*
 * Shows a privacy step telling the user they can disable the device microphone, with the device
 * name, an animation or three static images, a themed Next button and a settings icon.
 * onCreateView inflates the layout into rootView, then runs initView (find views, set text),
 * bindSlots (attach the shared clickListener) and initUtils (animation and theme) in that order,
 * because the later steps use the views found first. Next hands dataInfo and the link-flow flag to
 * a FragAmazonAlexaOption_FraField page and places it either through LinkDeviceAddActivity or
 * through FragmentNavigator in dataInfo.frameId.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class FragAlexaDisableMicorphone extends FragAmazonBase {
    private View rootView = null;
    private Resources resources = null;
    private TextView messageText = null;
    private Button nextButton;
    private Handler handler = new Handler();

    /**
     * Device context for this page; it stays null unless assigned from elsewhere in the package,
     * and while null the device name is not set and the settings icon click does nothing.
     */
    DataInfo dataInfo = null;
    /**
     * Selects how Next places the following page: true swaps it inside LinkDeviceAddActivity,
     * false shows it through FragmentNavigator.
     */
    private boolean linkFlowEnabled = false;

    private TextView deviceNameText;

    ImageView firstImage = null;
    ImageView thirdImage = null;
    ImageView secondImage = null;

    public boolean isLinkFlowEnabled() {
        return linkFlowEnabled;
    }

    public void setLinkFlowEnabled(boolean linkFlowEnabled) {
        this.linkFlowEnabled = linkFlowEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached across view recreations, but the three setup calls below
        // still run every time, so views are found again and text, listeners and theme are applied
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_disable_microphone, null);
        }
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private ImageView settingsIcon;


    @Override
    public void initView() {
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        messageText = (TextView) rootView.findViewById(R.id.vtxt1);

        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        firstImage = (ImageView) rootView.findViewById(R.id.vimg1);
        thirdImage = (ImageView) rootView.findViewById(R.id.vimg3);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);

        String messageTextLabel = "We value your privacy, so you can disable your microphone as shown in the image above.";
        messageText.setText(SkinHelper.lookupString(messageTextLabel));

        String nextText = "alexa_Next";
        FontManager.setTextWithStyle(nextButton, SkinHelper.lookupString(nextText), 0);

        // Falls back to ssidName when StringUtils.isBlank rejects Name; without dataInfo or its
        // deviceItem the label keeps whatever text the layout gives it.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.Name;

            if (StringUtils.isBlank(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameText != null)
                FontManager.setTextWithStyle(deviceNameText, deviceName, 0);
        }

        initPageView(rootView);
    }

    @Override
    public void bindSlots() {
        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    /**
     * Shared by the Next button and the settings icon; the clicked view is told apart by comparing
     * references.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                if (getActivity() != null) {
                    // The link-flow branch casts the host to LinkDeviceAddActivity, so it relies
                    // on that activity hosting this page.
                    if (isLinkFlowEnabled()) {
                        FragAmazonAlexaOption_FraField fragAmazeOption = new FragAmazonAlexaOption_FraField();
                        fragAmazeOption.setDataInfo(dataInfo);
                        fragAmazeOption.setFromEasylink(isLinkFlowEnabled());
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragAmazeOption, false);
                    } else {
                        FragAmazonAlexaOption_FraField fragAmazeOption = new FragAmazonAlexaOption_FraField();
                        fragAmazeOption.setDataInfo(dataInfo);
                        fragAmazeOption.setFromEasylink(isLinkFlowEnabled());
                        // Outside the link flow the page is placed in the container named by
                        // dataInfo.frameId, so dataInfo has to be set for this path.
                        FragmentNavigator.showFragment(getActivity(), dataInfo.frameId,
                                fragAmazeOption, false);
                    }
                }
            } else if (v == settingsIcon && dataInfo != null) {
                // The device is handed over through a static setter rather than Intent extras, and
                // it is set before the activity is started.
                AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void initUtils() {
        // Runs after initView because both steps use the image, text and button views it found.
        showAnimation();
        applyTheme();
    }

    /**
     * getIdentifier returns 0 for a missing resource, so the first named drawable is tried, then
     * the second; if neither exists, the three static images stay as the layout shows them.
     */
    private void showAnimation() {
        int id = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable",
                WAApplication.instance.getPackageName());
        if (id != 0) {
            showGif(id);
        } else {
            id = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable",
                    WAApplication.instance.getPackageName());
            if (id != 0) {
                showGif(id);
            }
        }
    }

    private void showGif(int id) {
        // The static images are hidden only once a drawable has been found, so the GifView takes
        // their place.
        firstImage.setVisibility(View.GONE);
        secondImage.setVisibility(View.GONE);
        thirdImage.setVisibility(View.GONE);

        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(id);
    }

    private void applyTheme() {
        messageText.setTextColor(ThemeColors.textColor);

        // Next button theme
        {
            // The Next background goes through SkinHelper.mutateDrawable before tinting, then gets
            // a color list built from the theme's normal and pressed button colors.
            Drawable backBtnOnSelectedDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
            Drawable backBtnOnSelectedMutableDrawable = SkinHelper.mutateDrawable(backBtnOnSelectedDrawable);
            int outlineRegularColor = ThemeColors.buttonNormalColor;
            int outlineSelectedColor = ThemeColors.buttonPressedColor;

            ColorStateList colorStateList = SkinHelper.createPressedColorList(outlineRegularColor, outlineSelectedColor);
            Drawable backBtnSelectedStateDrawable = SkinHelper.tintDrawableWithList(backBtnOnSelectedMutableDrawable, colorStateList);

            nextButton.setBackground(backBtnSelectedStateDrawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }
}
