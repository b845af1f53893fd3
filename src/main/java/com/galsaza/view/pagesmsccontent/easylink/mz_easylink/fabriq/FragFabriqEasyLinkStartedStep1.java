/*
 * Shows the first getting-started page of the link flow: a title, a description and a set of
 * images, one of which opens the Alexa step when tapped. onCreateView inflates the layout once,
 * then runs initViews, bindListeners and initSkin, and the later steps rely on the view and
 * resource fields that initViews sets. Images come from the application's bitmap cache, app
 * resources or SkinHelper lookups by name, with a transparent background wherever a lookup returns
 * null.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragFabriqEasyLinkStartedStep1 extends FragEasyLinkBackBase {
    private View rootView = null;
    private ImageView alexaImage = null;
    private ImageView stepImage2 = null;
    private ImageView stepImage3 = null;
    private ImageView stepImage4 = null;
    private ImageView stepImage5 = null;
    private ImageView stepImage6 = null;
    private TextView titleText = null;
    private TextView descriptionText = null;
    private Resources resources = null;
    private Button primaryButton = null;
    private Button secondaryButton = null;
    private RelativeLayout contentLayout = null;

    public FragFabriqEasyLinkStartedStep1() {
        this.rootView = null;
        this.alexaImage = null;
        this.stepImage2 = null;
        this.stepImage3 = null;
        this.stepImage4 = null;
        this.stepImage5 = null;
        this.stepImage6 = null;
        this.primaryButton = null;
        this.secondaryButton = null;
        this.resources = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is reused if onCreateView runs again on the same instance, and the
        // view fields are looked up again from it.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_fabriq_link_started1, null);
        }
        initViews();
        bindListeners();
        initSkin();
        return this.rootView;
    }

    public void initViews() {
        this.resources = WAApplication.instance.getResources();
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        this.alexaImage = (ImageView) this.rootView.findViewById(R.id.vimg1);
        this.stepImage2 = (ImageView) this.rootView.findViewById(R.id.vimg2);
        this.stepImage3 = (ImageView) this.rootView.findViewById(R.id.vimg3);
        this.stepImage4 = (ImageView) this.rootView.findViewById(R.id.vimg4);
        this.stepImage5 = (ImageView) this.rootView.findViewById(R.id.vimg5);
        this.stepImage6 = (ImageView) this.rootView.findViewById(R.id.vimg6);
        this.titleText = (TextView) this.rootView.findViewById(R.id.vtxt1);
        this.descriptionText = (TextView) this.rootView.findViewById(R.id.vtxt2);
        // titleText, descriptionText and stepImage4 are used without null checks, and
        // bindListeners uses alexaImage the same way, so the layout must contain vtxt1, vtxt2,
        // vimg4 and vimg1.
        this.titleText.setText(SkinHelper.lookupString("GETTING STARTED"));
        this.descriptionText.setText(SkinHelper.lookupString("Please take a moment to discover the awesome features of your speaker! Swipe to learn more."));
        this.stepImage4.setVisibility(View.VISIBLE);
    }

    public void bindListeners() {
        // A tap on the Alexa image casts the host to LinkDeviceAddActivity and moves to the
        // LINK_ALEXA_2 step, with true as the second argument. Any other host activity would fail
        // the cast.
        this.alexaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) FragFabriqEasyLinkStartedStep1.this.getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_2, true);
            }
        });
    }

    public void initSkin() {
        applySkinImages();
    }

    @TargetApi(16)
    private void applySkinImages() {
        if (this.rootView != null) {
            // The Alexa bitmap is taken from the application cache, or on a miss decoded from the
            // raw drawable and cached under the same key. scaleImageView is given a factor of 0.5
            // before the bitmap is set on stepImage6, and setting the bitmap is skipped when
            // decoding returns null.
            Bitmap bitImage = WAApplication.instance.getBitmap("sourcemanage_alexa_001r");
            if (bitImage == null) {
                bitImage = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("sourcemanage_alexa_001r"));
                WAApplication.instance.cacheBitmap("sourcemanage_alexa_001r", bitImage);
            }
            BitmapUtils.scaleImageView(this.stepImage6, bitImage, 0.5f);
            if (bitImage != null) {
                stepImage6.setImageBitmap(bitImage);
            }

            Drawable bg = this.resources.getDrawable(R.drawable.alexa_button10);
            if (bg != null) {
                // The bounds are set to the drawable's minimum size before it becomes the Alexa
                // image background.
                bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
                this.alexaImage.setBackgroundDrawable(bg);
            }
            // stepImage2 uses the 002 drawable, while the three views after it all use the same
            // 003_default drawable, each looked up separately. Any lookup that returns null leaves
            // its view with a transparent background.
            bg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_002");
            if (bg != null) {
                this.stepImage2.setBackgroundDrawable(bg);
            } else {
                this.stepImage2.setBackgroundColor(this.resources.getColor(R.color.transparent));
            }
            bg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (bg != null) {
                this.stepImage3.setBackgroundDrawable(bg);
            } else {
                this.stepImage3.setBackgroundColor(this.resources.getColor(R.color.transparent));
            }
            bg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (bg != null) {
                this.stepImage4.setBackgroundDrawable(bg);
            } else {
                this.stepImage4.setBackgroundColor(this.resources.getColor(R.color.transparent));
            }
            bg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (bg != null) {
                this.stepImage5.setBackgroundDrawable(bg);
            } else {
                this.stepImage5.setBackgroundColor(this.resources.getColor(R.color.transparent));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
