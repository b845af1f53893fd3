/*
 * Shows the Wi-Fi setup timeout page inside the add-device activity, with numbered tips and
 * buttons to move on. Next switches to direct-connect device selection. The retry button, hidden
 * here, would switch to the WPS step, and cancel leaves through exitToSearchOrFinish. Views are
 * bound first, then listeners, then theme colors and drawables.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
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
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

public class FragEasyLinkNewFailed extends FragEasyLinkBackBase {
    private View rootView = null;
    private TextView titleText = null;
    private TextView nextButton = null;
    private TextView retryButton = null;
    private TextView cancelButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept and reused when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_failed_new, null);
        }
        initViews();
        setupListeners();
        applyTheme();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        TextView tipText = (TextView) rootView.findViewById(R.id.tip1);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);
        titleText = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
        nextButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
        // The base navigation texts are set but hidden below, so the in-layout Next button is the
        // visible way forward.
        setPrevText(rootView, SkinHelper.lookupString("adddevice_Retry"));
        setNextText(rootView, SkinHelper.lookupString("adddevice_Next"));
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
        // Retry is hidden yet still gets text, a listener and a tinted background, so making it
        // visible needs no other change.
        retryButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        // titleText and cancelButton are null-checked, so a layout without them does not crash.
        if (titleText != null) {
            titleText.setText(SkinHelper.lookupString("adddevice_UH_OH_"));
        }
        retryButton.setText(SkinHelper.lookupString("adddevice_Try_Again"));
        nextButton.setText(SkinHelper.lookupString("adddevice_Next"));
        if (cancelButton != null) cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));

        tipText.setText(SkinHelper.lookupString("adddevice_Tap_Next_to_try_an_alternate_way_of_connecting_"));
        setPrevShown(rootView,false);
        setNextShown(rootView,false);
         setTitleShown(rootView, true);
    }

    public void setupListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the activity's static stepStarted flag before switching to direct-connect
                // device selection.
                LinkDeviceAddActivity.stepStarted = true;
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            }
        });
        // The cancel listener is attached only when the layout has this view.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitToSearchOrFinish();

                }
            });
        }
    }

    public void applyTheme() {
        applyThemeColors();
    }


    /**
     * Tip lines tiptvv1 to tiptvv5 get both text and tip color, while tiptv1 to tiptv5 only get
     * the color; each view is skipped when absent.
     */
    private void applyThemeColors() {
        setStepBackgroundView(rootView);

        TextView tipText = (TextView) rootView.findViewById(R.id.tip1);
        if (tipText != null) tipText.setTextColor(ThemeColors.textColor);
        TextView tipTvvText1 = (TextView) rootView.findViewById(R.id.tiptvv1);
        TextView tipTvvText2 = (TextView) rootView.findViewById(R.id.tiptvv2);
        TextView tipTvvText3 = (TextView) rootView.findViewById(R.id.tiptvv3);
        TextView tipTvvText4 = (TextView) rootView.findViewById(R.id.tiptvv4);
        TextView tipTvvText5 = (TextView) rootView.findViewById(R.id.tiptvv5);
        if (tipTvvText1 != null) { tipTvvText1.setTextColor(ThemeColors.tipTextColor); tipTvvText1.setText(SkinHelper.lookupString("adddevice_1_Please_make_sure_the_correct_password_is_entered")); }
        if (tipTvvText2 != null) { tipTvvText2.setText(SkinHelper.lookupString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely")); tipTvvText2.setTextColor(ThemeColors.tipTextColor); }
        if (tipTvvText3 != null) { tipTvvText3.setText(SkinHelper.lookupString("adddevice_3_Please_make_sure_the_device_is_close_to_router")); tipTvvText3.setTextColor(ThemeColors.tipTextColor); }
        if (tipTvvText4 != null) { tipTvvText4.setText(SkinHelper.lookupString("adddevice_4_Please_use_the_alternate_way_to_setup_Wi_Fi")); tipTvvText4.setTextColor(ThemeColors.tipTextColor); }
        if (tipTvvText5 != null) { tipTvvText5.setTextColor(ThemeColors.tipTextColor); tipTvvText5.setText(SkinHelper.lookupString("adddevice_If_failed_again_please_try_direct_connection_mode_")); }

        TextView tiptv1 = (TextView) rootView.findViewById(R.id.tiptv1);
        TextView tiptv2 = (TextView) rootView.findViewById(R.id.tiptv2);
        TextView tiptv3 = (TextView) rootView.findViewById(R.id.tiptv3);
        TextView tiptv4 = (TextView) rootView.findViewById(R.id.tiptv4);
        TextView tiptv5 = (TextView) rootView.findViewById(R.id.tiptv5);
        if (tiptv1 != null) tiptv1.setTextColor(ThemeColors.tipTextColor);
        if (tiptv2 != null) tiptv2.setTextColor(ThemeColors.tipTextColor);
        if (tiptv3 != null) tiptv3.setTextColor(ThemeColors.tipTextColor);
        if (tiptv4 != null) tiptv4.setTextColor(ThemeColors.tipTextColor);
        if (tiptv5 != null) tiptv5.setTextColor(ThemeColors.tipTextColor);

        if (titleText != null) titleText.setTextColor(ThemeColors.textColor);

        // The Next background is btn_background, mutated and then tinted with a normal/pressed
        // color list; if the list is null the drawable stays untinted.
        Drawable nextBtnDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable nextBackDrawable = SkinHelper.mutateDrawable(nextBtnDrawable);
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor);
        if (csl != null) nextBackDrawable = SkinHelper.tintDrawableWithList(nextBackDrawable, csl);
        if (nextBtnDrawable != null && nextButton != null) {
            nextButton.setBackground(nextBackDrawable);
            // Next uses textColor, while retry below uses buttonTextColor.
            nextButton.setTextColor(ThemeColors.textColor);
        }

        if (cancelButton != null) cancelButton.setTextColor(ThemeColors.highlightColor);

        ImageView imgFailed = (ImageView) rootView.findViewById(R.id.img_failed);
        // The failure image is tinted with the highlight color and left unchanged if tinting
        // returns null.
        Drawable failedDrawable = SkinHelper.tintDrawable(WAApplication.instance, WAApplication.instance.getResources().getDrawable(R.drawable.deviceaddflow_addfail_001_an_2), ThemeColors.highlightColor);
        if (failedDrawable != null && imgFailed != null) imgFailed.setImageDrawable(failedDrawable);

        // A separate drawable is built for retry because a Drawable keeps a single callback view,
        // so one instance should not be the background of two views.
        Drawable btnDraw2 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        btnDraw2 = SkinHelper.mutateDrawable(btnDraw2);
        ColorStateList csl2 = SkinHelper.createPressedColorList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor);
        btnDraw2 = SkinHelper.tintDrawableWithList(btnDraw2, csl2);
        if (retryButton != null && btnDraw2 != null) { retryButton.setBackground(btnDraw2); retryButton.setTextColor(ThemeColors.buttonTextColor); }
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void goNext() {
        super.goNext();
    }
}
