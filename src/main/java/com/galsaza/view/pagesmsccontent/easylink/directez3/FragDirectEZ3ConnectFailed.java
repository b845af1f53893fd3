/*
 * Failure page shown at the end of the DIRECT-EZ3 linking flow: a tinted failed image, a title,
 * two hints and a Try Again button. onCreateView inflates the layout once, sets the header to show
 * only the close button, and then runs loadEntries, bindEvents and refreshTheme in that order.
 * applyTheme dereferences the fields with no null checks, so it needs loadEntries to have run
 * first. Try Again sets the static LinkDeviceAddActivity.retryRequested and asks the hosting
 * activity to show LINK_DIRECT_SELECT_DEVICE.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

/**
 *
 * 加入设备
 * LinkDevice, DIRECT-EZ3, the last failed page
 *
 */
public class FragDirectEZ3ConnectFailed extends FragDirectLinkBase {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// Entries ///////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ImageView failedImage;
    /**
     * The title inside the page body, separate from the uppercased header title.
     */
    private TextView titleLabel;
    View num1View;
    View num2View;
    TextView info1Text;
    TextView info2Text;
    Button retryButton;

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////Initializing ///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    private View rootView;

    // Fragment 中有关生命周期的函数，这里处理 initView，setActions，refreshStatus 等等的逻辑
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only once and reused; the header and entries are still set up on
        // every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_connect_failed, null);
        }

        initHeader(rootView);
        // Only close is shown, so from here the user can leave the flow or retry, but cannot step
        // back or forward.
        setCloseButtonVisible(rootView, true);
        setNextButtonVisible(rootView, false);
        setBackButtonVisible(rootView, false);


        // The header uses the same key as titleLabel, but in upper case.
        setHeaderTitle(rootView, SkinHelper.lookupString("adddevice_connection_failed").toUpperCase());

        loadEntries();
        bindEvents();
        refreshTheme();

        return rootView;
    }



    public void loadEntries() {
        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);

        num1View = (View) rootView.findViewById(R.id.txt_num1);
        num2View = (View) rootView.findViewById(R.id.txt_num2);

        info1Text = (TextView) rootView.findViewById(R.id.tv_info1);
        info2Text = (TextView) rootView.findViewById(R.id.tv_info2);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);

        // capitalizeWords gets the looked-up string, like the header title
        // above.
        titleLabel.setText(SkinHelper.capitalizeWords(SkinHelper.lookupString("adddevice_connection_failed")));

        // The two hints name the usual causes: a wrong Wi-Fi password, and distance between
        // router, phone and device.
        info1Text.setText(SkinHelper.lookupString("adddevice_Please_check_if_the_Wi_Fi_password_you_entered_is_correct"));
        info2Text.setText(SkinHelper.lookupString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        retryButton.setText(SkinHelper.lookupString("adddevice_Try_Again"));
    }

    public void bindEvents() {
        // No null check: the layout must contain btn_retry, or a NullPointerException is thrown
        // here.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set even when the fragment is detached, so a later step can still
                // see that a retry was asked for.
                LinkDeviceAddActivity.retryRequested = true;
                // getActivity is null once detached, in which case only the flag changes. The cast
                // requires the host to be LinkDeviceAddActivity, or it throws ClassCastException.
                if(FragDirectEZ3ConnectFailed.this.getActivity() != null) {
                    ((LinkDeviceAddActivity) FragDirectEZ3ConnectFailed.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                }
            }
        });
    }

    public void refreshTheme() {
        applyTheme();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// Private Methods ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    private void applyTheme() {
        // These calls assume loadEntries has already filled the fields; a missing view id would
        // throw here.
        info1Text.setTextColor(ThemeColors.textColor);
        info2Text.setTextColor(ThemeColors.textColor);
        titleLabel.setTextColor(ThemeColors.titleColor);
        retryButton.setTextColor(ThemeColors.buttonTextColor);

        Drawable d = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        ColorStateList sl = SkinHelper.createPressedColorList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor);
        Drawable clickDrawable = SkinHelper.tintDrawableWithList(d, sl);
        // If tinting yields no drawable, the button keeps its layout background.
        if (clickDrawable != null) {
            retryButton.setBackground(clickDrawable);
        }

        applyFailedImage();
        applyHeaderTheme(rootView);

    }

    /**
     * Left empty on purpose: the phone's Wi-Fi changes have no effect once this failure page is
     * shown.
     */
    @Override
    public void onShow() {
    }

    /**
     * Also empty, so nothing runs for this page when it is hidden.
     */
    @Override
    public void onHide() {
    }

    /** Shows the tinted failed image. */
    private void applyFailedImage() {
        // The image is found by resource name; the null check covers a missing resource or a
        // missing img_failed view, and leaves the image unchanged in either case.
        Drawable d = SkinHelper.getDrawableByName(WAApplication.instance,0,"deviceaddflow_addfail_001_an_2");
        d = SkinHelper.tintDrawable(WAApplication.instance, d, ThemeColors.iconColor);
        if(d != null && failedImage != null) {
            failedImage.setImageDrawable(d);
        }
    }
}
