/*
 * Shows the WPS instructions with a looping key-press animation and, on Back or Next, stops that
 * animation before asking the hosting LinkDeviceAddActivity to switch step. onCreateView builds
 * the screen through initViews, which starts the animation; goBack and goNext call stopAnimation
 * and then change step. The animation field is the state that initViews and stopAnimation share.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.animation.WpsAnimationUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

/**
 * WPS step of the EasyLink flow (new UI): asks the user to press the WPS key on the speaker, then
 * Next starts the configuration step; Back returns to the password step.
 */
public class FragEasyLinkNewWPS extends FragEasyLinkBackBase {

    /**
     * Inflated only once and kept across onCreateView calls, so later calls reuse the same views.
     */
    private View rootView = null;
    /**
     * Set by initViews and cleared by stopAnimation; it is null when WpsAnimationUtil supplies
     * none or after the step has changed.
     */
    private AnimationDrawable wpsAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_wpsgif, null);
        }
        // initViews runs on every onCreateView, also for a reused rootView, so the texts,
        // background and animation are set again each time.
        initViews();
        setupNavButtons(rootView);
        setTitleShown(rootView, true);
        return rootView;
    }

    public void initViews() {
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Setup_Wi_Fi").toUpperCase());
        setPrevVisible(rootView, true);
        setNextVisible(rootView, true);

        Drawable background = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
        // Falls back to plain white when the skin has no easylink background image.
        if (background == null) {
            rootView.setBackgroundColor(Color.WHITE);
        } else {
            rootView.setBackground(background);
        }

        // Only the mode A block is made visible; its hint and image views are filled below.
        rootView.findViewById(R.id.vcontent_layout_modeA).setVisibility(View.VISIBLE);
        TextView wpsHint = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
        wpsHint.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));

        ImageView wpsImage = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxa);
        wpsImage.setVisibility(View.VISIBLE);
        wpsAnimation = WpsAnimationUtil.getWpsAnimation();
        // With no animation supplied, the image view is still shown but keeps its current
        // drawable.
        if (wpsAnimation != null) {
            wpsImage.setImageDrawable(wpsAnimation);
            // Set to loop rather than play once, so the key-press hint repeats until the user
            // leaves the step.
            wpsAnimation.setOneShot(false);
            wpsAnimation.start();
        }
    }

    /**
     * Nulling the field after stop turns a second call into a no-op, so Back and Next can both
     * call this safely in any order.
     */
    private void stopAnimation() {
        if (wpsAnimation != null) {
            wpsAnimation.stop();
            wpsAnimation = null;
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // Without an attached activity, the animation is not stopped and the step does not change.
        if (getActivity() != null) {
            stopAnimation();
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD, false);
        }
    }

    @Override
    public void goNext() {
        super.goNext();
        if (getActivity() != null) {
            stopAnimation();
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
        }
    }
}
