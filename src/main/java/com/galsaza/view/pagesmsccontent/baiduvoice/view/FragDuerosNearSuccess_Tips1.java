/*
 * Second-to-last page of the near-login success flow: it shows the device's name, an animation or
 * a set of static device images, and a Next button. onCreateView inflates the layout and then runs
 * initView, bindSlots and initUtils in that order. Each step needs the views found by the step
 * before it. Next passes this page's dataInfo, loginInfo and alexaConfig on to
 * FragDuerosNearSuccess_Tips2, shown in the frame named by dataInfo.frameId. The settings icon
 * calls the base class's openExtension and is shown only when AppConfig.enableDeviceSettings is
 * set.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.galsaza.view.pagesmsccontent.amazon.AlexaDeviceUtils;
import config.AppConfig;
import config.ThemeColors;

public class FragDuerosNearSuccess_Tips1 extends FragDuerosBase {
    private TextView deviceNameView;
    private ImageView settingImage;

    Button nextButton;
    private ImageView image1 = null;
    private ImageView image2 = null;
    private ImageView image3 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned first because initView reads every view from it, and bindSlots
        // would hit null views if it ran before initView.
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_near, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }


    /**
     * One listener serves both clickable views and tells them apart by reference, so it only
     * reacts to the exact view objects stored by initView.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == nextButton) {
                // The next page gets the same three state objects, so it works on the same device
                // and login context without fetching anything again.
                FragDuerosNearSuccess_Tips2 frag = new FragDuerosNearSuccess_Tips2();
                frag.setDataInfo(dataInfo);
                frag.setLoginInfo(loginInfo);
                frag.setAlexaConfig(alexaConfig);
                FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, frag, false);
            } else if(v == settingImage) {
                openExtension();
            }
        }
    };

    @Override
    public void initView() {
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingImage = (ImageView) rootView.findViewById(R.id.dueros_setting);
        image1 = (ImageView) rootView.findViewById(R.id.vimg1);
        image2 = (ImageView) rootView.findViewById(R.id.vimg2);
        image3 = (ImageView) rootView.findViewById(R.id.vimg3);
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);

        initPageView(rootView);
        nextButton.setText(SkinHelper.lookupString("dueros_Next"));

        // dataInfo itself is dereferenced without a check, so setDataInfo must be called before
        // the view is created. A blank Name falls back to the SSID: for example, Name "" with
        // ssidName "Speaker_1" shows "Speaker_1".
        if(dataInfo.deviceItem != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            if(StringUtils.isBlank(name)) {
                name = dataInfo.deviceItem.ssidName;
            }
            if(deviceNameView != null) {
                FontManager.setTextWithStyle(deviceNameView, name, 0);
            }
        }

        showAnimation();
    }

    // Prefers an animated resource, falling back to the static device images
    private void showAnimation() {
        // getIdentifier returns 0 when the package has no drawable with that name, so each lookup
        // is tested against 0. The first name found wins, and the static images are used only when
        // neither is present.
        Resources resources = WAApplication.instance.getResources();
        int fileId = resources.getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());
        if (fileId != 0) {
            showGif(fileId);
            return;
        }

        fileId = resources.getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
        if (fileId != 0) {
            showGif(fileId);
            return;
        }

        showDeviceImages();
    }

    /**
     * AlexaDeviceUtils picks which images to show in the three image views, based on the device
     * item.
     */
    private void showDeviceImages() {
        AlexaDeviceUtils.showSuccessImages(dataInfo.deviceItem, image1, image2, image3);
    }

    /**
     * The three static images are hidden so that only the GIF view remains visible. The GIF view
     * is looked up here rather than in initView because only this path uses it.
     */
    private void showGif(int moveId) {
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);

        GifView gif1 = (GifView) rootView.findViewById(R.id.gif);
        gif1.setVisibility(View.VISIBLE);
        gif1.setMovieResource(moveId);
    }


    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(clickListener);
        settingImage.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        applyButtonStyle();
    }


    /**
     * The Next background is tinted with a normal/pressed colour list built from the theme
     * colours. It is applied only when both the button and the drawable are non-null. The settings
     * icon is made INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void applyButtonStyle() {
        Resources devResources = WAApplication.instance.getResources();

        Drawable bgDrawable = devResources.getDrawable(R.drawable.alexa_button1);
        bgDrawable = SkinHelper.mutateDrawable(bgDrawable);
        ColorStateList colors = SkinHelper.createPressedColorList(ThemeColors.themeColor, ThemeColors.themePressedColor);
        bgDrawable = SkinHelper.tintDrawableWithList(bgDrawable, colors);
        if(nextButton != null && bgDrawable != null) {
            nextButton.setBackground(bgDrawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        if(AppConfig.enableDeviceSettings) {
            settingImage.setVisibility(View.VISIBLE);
        } else {
            settingImage.setVisibility(View.INVISIBLE);
        }
    }
}
