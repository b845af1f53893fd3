/*
 * A setup step screen that tells the user to press the speaker's Pair button. It sends them back
 * by popping the fragment back stack, or forward to the device-config step through
 * LinkDeviceAddActivity. onCreateView reuses one inflated root view, then runs initViews to bind
 * widgets and fill localized text, setListeners to wire the two buttons, and setupStyle to apply
 * theme colors and images. That order matters because the listener and style code use the widgets
 * that initViews assigns. The lower tip image depends on the shared static linkMode of
 * FragEasyLinkBackBase and comes from, or is added to, an application-wide bitmap cache.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragFabriqEasyLinkAddStep3 extends FragEasyLinkBackBase {

    /**
     * Kept across view recreations so later onCreateView calls return the same tree instead of
     * inflating again; it is inflated without a parent.
     */
    private View rootView = null;
    private ImageView topImage = null;
    private ImageView bottomImage = null;
    /**
     * Application resources, assigned in initViews and used by applyStyle for the transparent
     * fallback color, so applyStyle must run after initViews.
     */
    private Resources resources = null;
    TextView initiateText;
    TextView instructionText;
    private TextView titleView = null;
    private Button continueButton = null;
    private Button prevButton = null;
    View bottomBar;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; initViews and the style code still run on every call and
        // rebind the same widgets.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_add_step3, null); // 通过layout文件 找到对应的View
        }


        initViews();
        setListeners();
        setupStyle();
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        bottomBar = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        topImage = rootView.findViewById(R.id.vimg1);
        bottomImage = rootView.findViewById(R.id.vimg2);

        continueButton = rootView.findViewById(R.id.vbtn1);

        prevButton = rootView.findViewById(R.id.veasy_link_prev);
        titleView = rootView.findViewById(R.id.vtxt_title);
        initiateText = rootView.findViewById(R.id.vtxt1);
        instructionText = rootView.findViewById(R.id.vtxt2);
        // Each visible text is resolved through SkinHelper.lookupString with the given key, so the
        // wording shown follows the skin's strings.
        initiateText.setText(SkinHelper.lookupString("INITIATE CONNECTION"));
        instructionText.setText(SkinHelper.lookupString("Press and hold the Pair button on your speaker to connect it to the Wifi network."));
        titleView.setText(SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_setup")));
        // The label is upper-cased after lookup, so it shows in capitals whatever the resolved
        // text is.
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());
    }

    public void setListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached; the check keeps a late click
                // from throwing.
                if(getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        // Asks the host to show LINK_STEP_DEVICE_CONFIG through showStepWithBackStack with true;
        // the cast throws ClassCastException if the host is not LinkDeviceAddActivity.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入下一个fragment
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG, true);
            }
        });
    }

    /**
     * Back-key handler from FragEasyLinkBackBase, doing the same single pop as the on-screen
     * previous button.
     */
    @Override
    public void onBack() {
        if(getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void setupStyle() {
        applyStyle();
    }



    private void applyStyle() {
        // findViewById may return null if the layout has no footer, so the tint is skipped rather
        // than throwing.
        if(bottomBar != null)
            bottomBar.setBackgroundColor(ThemeColors.footerBackgroundColor);


        {
            Drawable d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_004");
            if (d != null)
                topImage.setBackgroundDrawable(d);
            else
                topImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        {
            // the tip image depends on the selected link mode
            Bitmap bm = null;
            // linkMode 1 and 2 pick different tip bitmaps, and any other value leaves bm null, so
            // the image only gets a transparent background. Example: with linkMode 2, the key
            // deviceaddflow_wpstips_001_fabriq_1 is read from the cache; on a miss, the drawable
            // with that name is decoded and cached under the same key.
            if (FragEasyLinkBackBase.linkMode ==1) {
                bm = WAApplication.instance.getBitmap("deviceaddflow_wpstips_001_fabriq");
                if (bm == null) {
                    bm = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("deviceaddflow_wpstips_001_fabriq"));
                    WAApplication.instance.cacheBitmap("deviceaddflow_wpstips_001_fabriq", bm);
                }
            } else if (FragEasyLinkBackBase.linkMode ==2) {
                bm = WAApplication.instance.getBitmap("deviceaddflow_wpstips_001_fabriq_1");
                if (bm == null) {
                    bm = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("deviceaddflow_wpstips_001_fabriq_1"));
                    WAApplication.instance.cacheBitmap("deviceaddflow_wpstips_001_fabriq_1", bm);
                }
            }

            if (bm != null)
                bottomImage.setImageBitmap(bm);
            else
                bottomImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        {
            // 背景
            Drawable bmp = resources.getDrawable(R.drawable.alexa_button8);
            // The button drawable goes through mutateDrawable before tinting. The tint is a
            // normal/pressed color list from the theme button colors and is skipped when
            // createPressedColorList returns null.
            bmp = SkinHelper.mutateDrawable(bmp);
            ColorStateList t_list = SkinHelper.createPressedColorList(config.ThemeColors.buttonNormalColor, config.ThemeColors.buttonPressedColor);
            if (t_list != null)
                bmp = SkinHelper.tintDrawableWithList(bmp, t_list);

            if ((bmp != null) && (continueButton != null))
                continueButton.setBackgroundDrawable(bmp);
        }

        {
            // Shadows the field with the same application resources.
            Resources resources = WAApplication.instance.getResources();
            Drawable image_left = resources.getDrawable(R.drawable.select_icon_menu_back);

            if(image_left != null) {
                // setCompoundDrawables draws a drawable only within its bounds, so they are first
                // set to its minimum size.
                image_left.setBounds(0, 0, image_left.getMinimumWidth(), image_left.getMinimumHeight());
                prevButton.setCompoundDrawables(image_left, null, null, null);
            }
        }
    }
}
