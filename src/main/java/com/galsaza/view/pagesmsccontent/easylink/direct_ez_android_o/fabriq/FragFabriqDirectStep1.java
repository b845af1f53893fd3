/*
 * Shows the first "power on" step of the direct link flow with localized texts, a step indicator
 * image and a help image chosen by link mode. Unlike the other pages, views are looked up, wired
 * and filled only when the layout is first inflated, and a reused root view is returned as is.
 * Continue replaces it with the second step; back and cancel both call exitToSearchOrFinish. When
 * the fragment is destroyed, it drops both possible help images from the application bitmap cache.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import config.ThemeColors;

public class FragFabriqDirectStep1 extends FragDirectLinkBase {
    View bottomBar;
    private View rootView = null;
    private ImageView step1Image = null, step2Image = null;
    private TextView powerOnText = null, descText, cancelText, titleText = null;
    private Resources resources = null;

    private Button continueButton = null;
    private Button prevButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup happens inside this check, so a recreated view of the same instance keeps its
        // earlier text, listeners and images.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_step1, null);
            initViews();
            setListeners();
            initContent();
        }
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        bottomBar = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        powerOnText = rootView.findViewById(R.id.vtxt1);
        descText = rootView.findViewById(R.id.vtxt2);
        step1Image = rootView.findViewById(R.id.vimg1);
        step2Image = rootView.findViewById(R.id.vimg2);
        continueButton = rootView.findViewById(R.id.vbtn1);
        prevButton = rootView.findViewById(R.id.veasy_link_prev);
        titleText = rootView.findViewById(R.id.vtxt_title);
        cancelText = rootView.findViewById(R.id.vtxt_cancel);

        powerOnText.setText(SkinHelper.lookupString("POWER ON"));
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());
        cancelText.setText(SkinHelper.lookupString("Cancel Setup"));
        titleText.setText(SkinHelper.lookupString("SETUP"));

        String title_dev_add = SkinHelper.lookupString("title_dev_add");
        // The description joins two looked-up sentences with a single space; the first is filled
        // in by String.format with the looked-up device title.
        descText.setText(String.format(SkinHelper.lookupString("%s comes pre-charged and ready to use."), title_dev_add) + " " + SkinHelper.lookupString("Press and hold the power button for 3 seconds until you see the light begin to flash."));


    }


    public void setListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check avoids running the back logic while the fragment is detached; goBack
                // checks again itself.
                if (getActivity() != null) {
                    goBack();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFabriqDirectStep2 fragment = new FragFabriqDirectStep2();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel takes the same exit path as back, so both leave the flow the same way.
                exitToSearchOrFinish();
            }
        });
    }

    @Override
    public void goBack() {
        if (getActivity() != null) {
            exitToSearchOrFinish();
        }
    }

    public void initContent() {
        applyContent();
    }

    private void applyContent() {
        if (rootView != null) {
            // The bottom bar takes the shared theme color, as on the setup page.
            bottomBar.setBackgroundColor(ThemeColors.bottomBarColor);
            Drawable drawable1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_1of4");
            if (drawable1 != null) {
                step1Image.setImageDrawable(drawable1);
            } else {
                // A missing step image leaves a transparent background in place of the indicator.
                step1Image.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            Bitmap bitmap = null;
            // The link mode picks one of two help images, each looked up in the application cache
            // and decoded and cached on a miss. Any other mode leaves bitmap null, and the
            // transparent fallback is used.
            if (FragEasyLinkBackBase.linkMode == 1) {
                String imageKey = "launchflow_help_fabriq_004";
                bitmap = WAApplication.instance.getBitmap(imageKey);
                if (bitmap == null) {
                    int resId = ResourceHelper.getDrawableId(imageKey);
                    bitmap = com.galsaza.utils.BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), resId);
                    WAApplication.instance.cacheBitmap(imageKey, bitmap);
                }
            } else if (FragEasyLinkBackBase.linkMode == 2) {
                String imageKey = "launchflow_help_fabriq_004_1";
                bitmap = WAApplication.instance.getBitmap(imageKey);
                if (bitmap == null) {
                    int resId = ResourceHelper.getDrawableId(imageKey);
                    bitmap = com.galsaza.utils.BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), resId);
                    WAApplication.instance.cacheBitmap(imageKey, bitmap);
                }
            }

            if (bitmap != null) {
                step2Image.setImageBitmap(bitmap);
            } else {
                // A transparent ColorDrawable replaces any layout image, so nothing stale shows
                // when the bitmap is missing.
                step2Image.setImageDrawable(new ColorDrawable(resources.getColor(R.color.transparent)));
            }

            Drawable customdraw = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            if (customdraw != null) {
                // setCompoundDrawables draws using the drawable's existing bounds, so without this
                // setBounds the back icon would not appear.
                customdraw.setBounds(0, 0, customdraw.getMinimumWidth(), customdraw.getMinimumHeight());
                prevButton.setCompoundDrawables(customdraw, null, null, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both keys are removed whichever mode was used, so the next time this step is created it
        // decodes its image again.
        WAApplication.instance.removeBitmap("launchflow_help_fabriq_004");
        WAApplication.instance.removeBitmap("launchflow_help_fabriq_004_1");
    }
}
