/*
 * Shows the help step of the link flow, which tells the user to charge the speaker and power it
 * on, with a button that goes back to the device search step. onCreateView inflates the layout
 * once and keeps it in rootView, then runs initViews, bindListeners and initSkin in that order;
 * the later two use the views and resources that initViews stores in fields. Images come either
 * from SkinHelper lookups by name or from the application's bitmap cache, and a view gets a
 * transparent background when its image is missing. The device picture depends on the inherited
 * linkMode.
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

public class FragFabriqEasyLinkHelp extends FragEasyLinkBackBase {
    private View rootView;
    private ImageView imageTop;
    private ImageView imageMiddle;
    private ImageView imageBottom;
    private ImageView imageDevice;
    private Button searchAgainButton;
    TextView titleText,subtitleText,powerLabel,instructionLabel;

    private Resources resources;

    public FragFabriqEasyLinkHelp() {
        this.rootView = null;
        this.imageTop = null;
        this.imageMiddle = null;
        this.imageBottom = null;
        this.imageDevice = null;
        this.searchAgainButton = null;
        this.resources = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a second onCreateView on the same instance
        // reuses it and looks up the same views again instead of inflating a new layout.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_fabriq_link_help, null);
        }
        // Order matters: bindListeners and initSkin read the view and resource fields that
        // initViews fills, so running them first would dereference null fields.
        initViews();
        bindListeners();
        initSkin();
        return this.rootView;
    }

    public void initViews() {
        // resources comes from the application object and is later used by applySkinImages for the
        // transparent fallback colors.
        this.resources = WAApplication.instance.getResources();
        this.imageTop = (ImageView) this.rootView.findViewById(R.id.vimg1);
        this.imageMiddle = (ImageView) this.rootView.findViewById(R.id.vimg2);
        this.imageBottom = (ImageView) this.rootView.findViewById(R.id.vimg3);
        this.imageDevice = (ImageView) this.rootView.findViewById(R.id.vimg4);
        this.searchAgainButton = (Button) this.rootView.findViewById(R.id.vbtn1);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);
        powerLabel = (TextView) rootView.findViewById(R.id.vtxt3);
        instructionLabel = (TextView) rootView.findViewById(R.id.vtxt4);
        // The four text views are null-checked, so the layout may leave any of them out. The
        // button below is used without a check, so the layout must contain vbtn1.
        if (titleText != null) {
            titleText.setText(SkinHelper.lookupString("CHARGE YOUR \n SPEAKER"));
        }
        if (subtitleText != null) {
            subtitleText.setText(SkinHelper.lookupString("if necessary plug in your speaker to charge it up."));
        }
        if (powerLabel != null) {
            powerLabel.setText(SkinHelper.lookupString("POWER ON"));
        }
        if (instructionLabel != null) {
            instructionLabel.setText(SkinHelper.lookupString("Press and hold the power button for&#x0A;3 seconds until you see the light&#x0A;begin to flash."));
        }
        this.searchAgainButton.setText(SkinHelper.lookupString("SEARCH AGAIN"));
    }

    public void bindListeners() {
        // A click casts the host activity to LinkDeviceAddActivity and moves to the device search
        // step, passing true as the second argument. If another activity hosts this fragment, the
        // cast throws ClassCastException.
        this.searchAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) FragFabriqEasyLinkHelp.this.getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
            }
        });
    }

    public void initSkin() {
        applySkinImages();
    }

    @Override
    public void onBack() {
        if (getActivity() == null) {
        }
    }

    private void applySkinImages() {
        // Nothing is applied until the layout exists. Each help image is looked up by name, and a
        // null lookup gives the view a transparent background instead of leaving the layout's
        // default. The middle view takes the 003 image and the bottom view the 002 image.
        if (this.rootView != null) {
            Drawable bg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_001");
            if (bg != null) {
                this.imageTop.setBackgroundDrawable(bg);
            } else {
                this.imageTop.setBackgroundColor(this.resources.getColor(R.color.transparent));
            }
            bg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_003");
            if (bg != null) {
                this.imageMiddle.setBackgroundDrawable(bg);
            } else {
                this.imageMiddle.setBackgroundColor(this.resources.getColor(R.color.transparent));
            }
            bg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_002");
            if (bg != null) {
                this.imageBottom.setBackgroundDrawable(bg);
            } else {
                this.imageBottom.setBackgroundColor(this.resources.getColor(R.color.transparent));
            }


            // the device picture depends on the current link mode
            Bitmap img = null;
            // linkMode is inherited. A value of 1 selects the 004 picture and 2 selects 004_1.
            // Each picture is read from the application cache first, and on a miss it is decoded
            // from the raw drawable and cached under the same key. Any other value leaves img
            // null, so the device view falls back to a transparent background.
            if (linkMode == 1) {
                img = WAApplication.instance.getBitmap("launchflow_help_fabriq_004");
                if (img == null) {
                    img = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("launchflow_help_fabriq_004"));
                    WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004", img);
                }
            } else if (linkMode == 2) {
                img = WAApplication.instance.getBitmap("launchflow_help_fabriq_004_1");
                if (img == null) {
                    img = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("launchflow_help_fabriq_004_1"));
                    WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004_1", img);
                }
            }
            if (img != null) {
                this.imageDevice.setImageBitmap(img);
            } else {
                this.imageDevice.setBackgroundColor(this.resources.getColor(R.color.transparent));
            }
            // The button background is tinted with the theme's normal and pressed colors only when
            // the color list could be built; otherwise the untinted drawable is used. The
            // background is set only when both the drawable and the button exist.
            Drawable drawable = SkinHelper.mutateDrawable(this.resources.getDrawable(R.drawable.alexa_button8));
            ColorStateList colorlist = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
            if (colorlist != null) {
                drawable = SkinHelper.tintDrawableWithList(drawable, colorlist);
            }
            if (!(drawable == null || this.searchAgainButton == null)) {
                this.searchAgainButton.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the 004 bitmap from the application cache when the fragment is destroyed, so a
        // later visit decodes it again.
        super.onDestroy();
        WAApplication.instance.removeBitmap("launchflow_help_fabriq_004");
    }
}
