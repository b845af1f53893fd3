/*
 * Shows the setup instructions screen of the direct link flow: a hint text with the device name
 * header, and an image taken from the inherited static itemIds. A single id is shown as a still
 * image, while several ids are played by a FrameAnimator that is stopped when the image view
 * detaches. The previous and next buttons are hidden. The continue button navigates back and then
 * opens the system Wi-Fi settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FrameAnimator;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;

public class FragFabriqDirectSetup extends FragDirectLinkBase {

    private View rootView = null;
    private Resources resources;
    private ImageView wpsImage;
    View bottomBar;
    TextView label1;
    TextView label2;

    private Button continueButton =null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only once, but view lookup, listener setup and content binding run on
        // every onCreateView against the same root view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_setup, null);
        }
        resources = WAApplication.instance.getResources();
        initViews();
        setListeners();
        initContent();
        this.setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        bottomBar = rootView.findViewById(R.id.easy_link_step_btm);
        label1 = rootView.findViewById(R.id.txt_lable1);
        label2 = rootView.findViewById(R.id.txt_lable2);
        wpsImage = rootView.findViewById(R.id.vimg_wps);
        continueButton = rootView.findViewById(R.id.btn_continue);
        continueButton.setText(SkinHelper.lookupString("CONTINUE"));
        setTitleText(rootView, SkinHelper.lookupString("SETUP"));
        setNextVisible(rootView, false);
        setPrevVisible(rootView,false);
        loadImages();
    }

    private void loadImages() {
        // itemIds is read statically, so every instance shows the same images. A null or empty
        // list leaves the layout's own image in place.
        List<Integer> imageIds = FragFabriqDirectSetup.itemIds;
        if (imageIds != null && imageIds.size() > 0) {
            if (wpsImage != null) {
                if (imageIds.size() == 1) {
                    wpsImage.setImageResource(imageIds.get(0));
                } else {
                    // With two or more ids the frames cycle, started here with true and 600.
                    FrameAnimator animator = new FrameAnimator();
                    animator.setFrames(wpsImage, imageIds);
                    animator.start(true, 600);
                    // The detach listener owns the animator's lifetime: once the image view leaves
                    // the window, the animation is stopped and this screen keeps no reference to
                    // it.
                    wpsImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            AppLogger.log("MUZO-UI", "onViewAttachedToWindow");
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            AppLogger.log("MUZO-UI", "onViewDetachedFromWindow");
                            animator.stop();
                        }
                    });
                }
            }
        }
    }

    public void setListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is popped first and the settings screen is launched afterwards, so
                // this step is no longer shown when the user returns.
                goBack();
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

    }

    public void initContent() {
        updateHint();
    }

    private void updateHint() {
        // The bottom bar color comes from the shared theme color, not from the layout.
        bottomBar.setBackgroundColor(ThemeColors.bottomBarColor);
        if (label1 != null) {
            // Any "Zentalia" in the looked-up hint text is replaced with the device name header.
            String hint = SkinHelper.lookupString("Press and hold the PAIR button on your device as show below to enter into setup mode.").replaceAll("Zentalia", deviceNameHeader);
            label1.setText(hint);
        }
        if (label2 != null) {
            // Only the first label is used on this screen; the second is removed from the layout.
            label2.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    @Override
    public void goBack() {
        super.goBack();
        // The base goBack runs first, then the navigator pops back on the host activity.
        FragmentNavigator.navigateBack(getActivity());
    }

    @Override
    public void goNext() {
        super.goNext();

    }

}
