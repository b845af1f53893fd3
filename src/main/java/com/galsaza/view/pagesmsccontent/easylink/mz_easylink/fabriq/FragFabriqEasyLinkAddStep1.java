/*
 * Builds the power-on step of the add-device flow inside LinkDeviceAddActivity, which every
 * navigation call here reaches by casting getActivity(). onCreateView inflates the layout once,
 * then initViews sets the title, label, button and body texts, and setListeners wires the buttons.
 * The previous button goes through onBack, which only moves to the added-devices step when the
 * host's static fromLinkLoader flag is set. The next button places a
 * FragFabriqEasyLinkAddWiFiNotice through the host. refresh and applyTheme choose the power-on
 * picture from the shared linkMode and skin the bottom bar, next button and back arrow.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragFabriqEasyLinkAddStep1 extends FragEasyLinkBackBase {

    ImageView icon1;
    ImageView icon2;
    RelativeLayout layout2;
    RelativeLayout layout3;

    TextView label1;
    TextView label2;

    View bottomBar;

    private View rootView = null;
    private ImageView image1 = null;
    private ImageView image2 = null;
    ImageView image;
    private TextView titleText = null;
    private TextView text2 = null;

    private TextView title = null;
    private Resources resources = null;
    private Button nextButton = null;
    private Button prevButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        if ( rootView == null )
        {
            // Inflated only on the first call and then reused, so later view rebuilds return the
            // same tree with texts and listeners set again.
            rootView = inflater.inflate( R.layout.frag_fabriq_link_add_step, null );
        }

        initViews();
        setListeners();

        refresh();
        return rootView;
    }

    /** Initialize views */
    public void initViews()
    {
        resources = WAApplication.instance.getResources();

        // 新增device通用底部
        bottomBar = rootView.findViewById(R.id.easy_link_fabriq_step_btm);

        // 图片部分
        layout2 = (RelativeLayout)rootView.findViewById(R.id.vrelayout2);
        layout3 = (RelativeLayout)rootView.findViewById(R.id.vrelayout3);
        label1 = (TextView)rootView.findViewById(R.id.tv_label1);
        label2 = (TextView)rootView.findViewById(R.id.tv_label2);
        icon1 = (ImageView)rootView.findViewById(R.id.img_icon1);
        icon2 = (ImageView)rootView.findViewById(R.id.img_icon2);

        // title
        image = (ImageView)rootView.findViewById(R.id.vimg);
        titleText = (TextView)rootView.findViewById(R.id.vtxt1);

        // text
        text2 = (TextView)rootView.findViewById(R.id.vtxt2);
        image1 = (ImageView)rootView.findViewById(R.id.vimg1);
        image2 = (ImageView)rootView.findViewById(R.id.vimg2);

        // buttons
        nextButton = (Button)rootView.findViewById(R.id.vbtn1);
        prevButton = (Button)rootView.findViewById(R.id.veasy_link_prev);
        title = (TextView)rootView.findViewById(R.id.vtxt_title);

        // common content
        titleText.setText(SkinHelper.lookupString("POWER ON"));
        label1.setText(SkinHelper.lookupString("POWER ON"));
        // toUpperCase without a locale uses the device's default locale.
        nextButton.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());
        title.setText(SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_setup")));
        // The body is two looked-up strings joined by one space. The first has its %s filled with
        // the title_dev_add string.
        text2.setText(String.format(SkinHelper.lookupString("%s comes pre-charged and ready to use."), SkinHelper.lookupString("title_dev_add")) + " " +SkinHelper.lookupString("Press and hold the power button for 3 seconds until you see the light begin to flash."));
    }

    /** Set listeners for components */
    public void setListeners()
    {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when the fragment is no longer attached, since onBack's navigation needs
                // the activity.
                if ( getActivity() != null )
                {
                    onBack();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new notice fragment is built on every click and handed to the host's
                // replaceFragment with true.
                FragFabriqEasyLinkAddWiFiNotice f = new FragFabriqEasyLinkAddWiFiNotice();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(f, true);
            }
        });
    }

    @Override
    public void onBack()
    {
        // When the fromLinkLoader flag is false, back does nothing and this step stays shown.
        // Otherwise the host shows the added-devices step with false as the second argument.
        if ( getActivity() != null  && LinkDeviceAddActivity.fromLinkLoader)
        {
            ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack( LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADDED, false );
        }
    }

    public void refresh()
    {
        applyTheme();
    }

    // Apply the internal theme.
    private void applyTheme()
    {
        // just for safe
        if ( rootView != null )
        {
            // Every call re-applies the theme's bottom bar color, so a later refresh picks up
            // changed ThemeColors.
            bottomBar.setBackgroundColor(ThemeColors.bottomBarColor);
            // The header picture is set as a background and falls back to transparent when the
            // named drawable is missing.
            Drawable icon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_001");
            if (icon != null) {
                image1.setBackgroundDrawable(icon);
            } else {
                image1.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // The power-on picture uses the same cache-then-decode lookup for both modes. linkMode
            // 1 uses deviceaddflow_setup_fabriq_003, linkMode 2 uses launchflow_poweron_001_1, and
            // any other value leaves image null.
            Bitmap image = null;
            //power on image
            if(FragEasyLinkBackBase.linkMode == 1)
            {
                image = WAApplication.instance.getBitmap("deviceaddflow_setup_fabriq_003");
                if (image == null) {
                    Resources resources = WAApplication.instance.getResources();
                    image = BitmapUtils.decodeRawBitmap(
                            resources, ResourceHelper.getDrawableId("deviceaddflow_setup_fabriq_003"));
                    WAApplication.instance.cacheBitmap("deviceaddflow_setup_fabriq_003", image);
                }
            }
            else if(FragEasyLinkBackBase.linkMode == 2)
            {
                image = WAApplication.instance.getBitmap("launchflow_poweron_001_1");
                if (image == null) {
                    Resources resources = WAApplication.instance.getResources();
                    image = BitmapUtils.decodeRawBitmap(
                            resources, ResourceHelper.getDrawableId("launchflow_poweron_001_1"));
                    WAApplication.instance.cacheBitmap("launchflow_poweron_001_1", image);
                }
            }

            if (image != null) {
                image2.setImageBitmap(image);
            }
            else
            {
                // The fallback is set as the image drawable rather than the background, so a
                // picture from an earlier refresh is replaced by a transparent one.
                image2.setImageDrawable(new ColorDrawable(resources.getColor(R.color.transparent)));
            }

            // Next button
            Drawable nextDrawable = resources.getDrawable( R.drawable.alexa_button8 );
            nextDrawable = SkinHelper.mutateDrawable( nextDrawable );
            ColorStateList list = SkinHelper.createPressedColorList( ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor );
            if ( list != null )
            {
                nextDrawable = SkinHelper.tintDrawableWithList( nextDrawable, list );
            }
            if ( nextDrawable != null && nextButton != null )
            {
                nextButton.setBackgroundDrawable( nextDrawable );
            }

            // Prev button
            Drawable icon_back = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            if(icon_back!=null)
            {
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are first set to the drawable's minimum size.
                icon_back.setBounds(0, 0, icon_back.getMinimumWidth(), icon_back.getMinimumHeight());
                prevButton.setCompoundDrawables(icon_back, null, null, null);
            }

        }
    }
}
