/*
 * Shows the add-device step that displays the WPS hint and, in the mode used, a looping frame
 * animation. The root view is inflated once and reused. Each onCreateView call refills the back,
 * next and title texts from SkinHelper, finds the content views, reveals one of seven layout
 * variants and applies the skin backgrounds. showMode picks the variant from getMode, which
 * returns modeA. The animation field is shared: whichever mode starts an animation stores it
 * there, and onNextClicked stops and clears it before moving to the device configuration step,
 * while the back button returns to the password step.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.animation.WpsAnimationUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import android.graphics.Color;

public class FragEasyNewLinkWPS extends FragEasyNewLinkBackBase
{
    /**
     * Cached across onCreateView calls; null only until the first inflation.
     */
    private View rootView = null;
    private TextView titleText = null;
    private TextView subtitleText = null;
    private ImageView logoImage = null;
    private ImageView wpsTopImage = null;
    private ImageView wpsBottomImage = null;
    private Resources resources = null;
    private FrameLayout contentBox = null;

    /**
     * Seven distinct layout-mode codes; showMode compares getMode's result against each, so the
     * values must stay unique.
     */
    private int modeA = 0x41;
    private int modeB = 0x42;
    private int modeC = 0x43;
    private int modeD = 0x44;
    private int modeE = 0x45;
    private int modeF = 0x46;
    private int modeG = 0x47;
    /**
     * Holds the animation the current mode started, so onNextClicked can stop it; null when no
     * mode started one or after it was stopped.
     */
    AnimationDrawable animation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the first call inflates; later calls reuse the same view and the fields that point
        // into it.
        if (rootView == null)
        {
            // Inflated with no parent; the fragment framework attaches the returned view to its
            // container.
            rootView = inflater.inflate(R.layout.frag_new_link_wps, null);
        }
        else
        {
            // A reused view may still sit in its previous container, and a View can have only one
            // parent, so returning it without detaching would make the framework's addView throw
            // IllegalStateException.
            if(rootView.getParent() != null)
            {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // These run on every call, including reuse. initViews must come before initBackgrounds
        // because it assigns wpsTopImage and wpsBottomImage; applyBackgrounds null-checks them and
        // would otherwise skip both images on first creation.
        initViews();
        initListeners();
        initBackgrounds();

        setupButtons(rootView);

        setTitleVisible(rootView, true);

        return rootView;
    }

    public void initViews()
    {
        resources = WAApplication.instance.getResources();

        // The back label is passed through SkinHelper.formatTitle, while the next label is used
        // exactly as looked up.
        setPrevText(rootView, SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_BACK")));
        setNextText(rootView, SkinHelper.lookupString("adddevice_NEXT"));

        setTitleText(rootView, SkinHelper.lookupString("content_Searching"));

        contentBox = (FrameLayout) rootView.findViewById(R.id.vcontent_box);
        wpsTopImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_topb);
        wpsBottomImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_btmb);

        // Runs after contentBox is found, since every showModeX looks up its layout inside
        // contentBox.
        showMode();
    }

    public void initListeners()
    {
    }

    public void initBackgrounds()
    {
        applyBackgrounds();
    }

    public void applyBackgrounds()
    {
        if (rootView != null)
        {
            // Each skin drawable is applied only when both it and its target view exist, so a
            // missing skin resource leaves the layout's own image background in place.
            Drawable topImg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_vezlink_wps_topb");
            if (topImg != null && wpsTopImage != null)
            {
                wpsTopImage.setBackgroundDrawable(topImg);
            }

            Drawable botImg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_vezlink_wps_btmb");
            if (botImg != null && wpsBottomImage != null)
            {
                wpsBottomImage.setBackgroundDrawable(botImg);
            }
        }
    }

    @Override
    public void onPrevClicked()
    {
        // The base-class handling runs first. The host activity must be a LinkDeviceAddActivity
        // for the cast to succeed.
        super.onPrevClicked();
        LinkDeviceAddActivity parent = (LinkDeviceAddActivity) getActivity();
        parent.showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD, false);
    }

    @Override
    public void onNextClicked()
    {
        super.onNextClicked();
        // Stops the looping animation and drops the reference before leaving the step; System.gc
        // only requests a collection and guarantees none.
        if(animation !=null){
            animation.stop();
            animation = null;
            System.gc();
        }
        LinkDeviceAddActivity parent = (LinkDeviceAddActivity) getActivity();
        parent.showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_DEVICE_CONFIG);
    }


    // The WPS page always uses layout mode A
    private int getMode()
    {
        return modeA;
    }

    private void showMode()
    {
        // If getMode returned a value outside the seven codes, nothing here would run and every
        // mode layout would keep its inflated visibility.
        int mode = this.getMode();
        if (mode == modeA)
        {
            this.showModeA();
        }
        else if (mode == modeB)
        {
            this.showModeB();
        }
        else if (mode == modeC)
        {
            this.showModeC();
        }
        else if (mode == modeD)
        {
            this.showModeD();
        }
        else if (mode == modeE)
        {
            this.showModeE();
        }
        else if (mode == modeF)
        {
            this.showModeF();
        }
        else if (mode == modeG)
        {
            this.showModeG();
        }
    }

    private void showModeA()
    {
        // Skin background with a white fallback when the skin has no icon_easylink_bg; modes B, D
        // and G repeat this pattern.
        Drawable llBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
        if (llBg == null)
        {
            rootView.setBackgroundColor(Color.WHITE);
        }
        else
        {
            rootView.setBackgroundDrawable(llBg);
        }

        // Only this mode's container is made visible; the other mode containers keep their
        // inflated visibility.
        View v = contentBox.findViewById(R.id.vcontent_layout_modeA);
        v.setVisibility(View.VISIBLE);

        // 文字
        TextView txt_press_wps = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
        // The hint view is searched in the whole root view rather than in v, and its text is set
        // only if that id exists.
        if (txt_press_wps != null) {
            txt_press_wps.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }


        ImageView img_wps = (ImageView) v.findViewById(R.id.vezlink_wps_boxa);

        // If loadWpsFrames returns null, no animation starts and the field stays null, so
        // onNextClicked skips the stop. setOneShot(false) makes the frames loop until stopped.
        animation = WpsAnimationUtil.loadWpsFrames();
        if(animation != null && img_wps != null)
        {
            img_wps.setBackground(animation);
            animation.setOneShot(false);
            animation.start();
        }
    }

    private void showModeB()
    {
        View v = contentBox.findViewById(R.id.vcontent_layout_modeB);
        v.setVisibility(View.VISIBLE);

        // Mode B is static: it sets the hint and the background but starts no animation.
        TextView txt_press_wps = (TextView) contentBox.findViewById(R.id.txt_press_wps);
        if (txt_press_wps != null) {
            txt_press_wps.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        Drawable llBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
        if (llBg == null)
        {
            rootView.setBackgroundColor(Color.WHITE);
        }
        else
        {
            rootView.setBackgroundDrawable(llBg);
        }
    }

    private void showModeC()
    {
        View v = contentBox.findViewById(R.id.vcontent_layout_modeC);
        v.setVisibility(View.VISIBLE);

        TextView txt_press_wps = (TextView) contentBox.findViewById(R.id.vezlink_wps_hintc);
        if (txt_press_wps != null) {
            txt_press_wps.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        // Unlike modes A, B, D and G there is no white fallback here or in mode E: a missing
        // drawable passes null to setBackgroundDrawable, which clears the root background.
        Drawable contentBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(contentBg);

    }

    private void showModeD()
    {
        View v = contentBox.findViewById(R.id.vcontent_layout_modeD);
        v.setVisibility(View.VISIBLE);

        // Two stacked images: deviceaddflow_wpstips_002 goes on the back view and
        // deviceaddflow_wpstips_001 on the front view. Each is set only when both the view and the
        // drawable are found.
        ImageView img_bg = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd);
        Drawable contentBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_wpstips_002");
        if(img_bg != null && contentBg != null)
        {
            img_bg.setBackground(contentBg);
        }

        ImageView img = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd_front);
        Drawable contentBg1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
        if(img != null && contentBg1 != null)
        {
            img.setBackground(contentBg1);
        }

        Drawable llBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
        if (llBg == null)
        {
            rootView.setBackgroundColor(Color.WHITE);
        }
        else
        {
            rootView.setBackgroundDrawable(llBg);
        }
    }

    private void showModeE()
    {
        View v = contentBox.findViewById(R.id.vcontent_layout_modeE);
        v.setVisibility(View.VISIBLE);

        TextView txt_press_wps = (TextView) contentBox.findViewById(R.id.vezlink_wps_hinte);
        if (txt_press_wps != null) {
            txt_press_wps.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        // Mode E has its own next button inside the content layout; only its label is set here,
        // and this class attaches no click listener to it.
        Button btn = (Button) contentBox.findViewById(R.id.vezlink_wps_nexte);
        if (btn != null) {
            btn.setText(SkinHelper.lookupString("adddevice_Next"));
        }

        Drawable contentBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
        rootView.setBackgroundDrawable(contentBg);

    }

    private void showModeF()
    {
        View v = contentBox.findViewById(R.id.vcontent_layout_modeF);
        v.setVisibility(View.VISIBLE);

        // LOGO
        Drawable ldLogo = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_logo");
        ImageView img = (ImageView) v.findViewById(R.id.vezlink_wps_logof);
        img.setImageDrawable(ldLogo);

        // 动画效果
        img = (ImageView) v.findViewById(R.id.vezlink_wps_boxf);
        // The animation is the background that the layout declares on vezlink_wps_boxf. This mode
        // requires the modeF layout to contain these views and that background to be an
        // AnimationDrawable.
        animation = (AnimationDrawable) img.getBackground();
        animation.setOneShot(false);
        animation.start();

        // 分隔线
        Drawable ldLine = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_line");
        img = (ImageView) v.findViewById(R.id.vezlink_wps_linef);
        img.setImageDrawable(ldLine);

        // 内容
        Typeface type=Typeface. createFromAsset(getActivity().getAssets(),"fonts/Gotham-Book.ttf");
        // The Gotham-Book font is loaded from the app assets through getActivity, so the fragment
        // must be attached. The hint is looked up with its English text as the key.
        TextView txt_press_wps = (TextView) v.findViewById(R.id.vezlink_wps_hintf);
        txt_press_wps.setText(SkinHelper.lookupString("Press the CONNECT button\n on the back of speaker to\n connect your network"));
        txt_press_wps.setTypeface(type);
    }

    private void showModeG()
    {
        Drawable llBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
        if (llBg == null)
        {
            rootView.setBackgroundColor(Color.WHITE);
        }
        else
        {
            rootView.setBackgroundDrawable(llBg);
        }

        View v = contentBox.findViewById(R.id.vcontent_layout_modeG);
        v.setVisibility(View.VISIBLE);

        TextView txt_press_wps = (TextView) rootView.findViewById(R.id.vezlink_wps_hintg);
        txt_press_wps.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));


        ImageView img_wps = (ImageView) v.findViewById(R.id.vezlink_wps_boxg);
        // The switch animation starts only when LinkDeviceAddActivity.linkFlag is false and the
        // skin drawable is an AnimationDrawable. Otherwise the image keeps its layout background
        // and the animation field is left unchanged. The drawable is fetched a second time for the
        // cast, and setOneShot is not called, so looping follows the drawable's own setting.
        if(!LinkDeviceAddActivity.linkFlag&&SkinHelper.getDrawableByName(WAApplication.instance, 0, "anim_device_switch") instanceof AnimationDrawable){
            animation = (AnimationDrawable) SkinHelper.getDrawableByName(WAApplication.instance, 0, "anim_device_switch");
            if (animation != null) {
                img_wps.setBackgroundDrawable(animation);
                animation.start();
            }
        }

    }
}
