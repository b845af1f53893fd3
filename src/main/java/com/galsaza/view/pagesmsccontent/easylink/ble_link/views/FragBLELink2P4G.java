/*
 * Shows an instruction step asking the user to put the phone on 2.4 GHz Wi-Fi, with a guide image
 * loaded by name from SkinHelper. Next moves the host activity to the LINK_BLE_WPS step. Back runs
 * the base handling and then either returns to the device-search step, when
 * LinkDeviceAddActivity.fromLinkLoader is set, or finishes the activity. onCreateView inflates the
 * layout once, then runs initViews, bindListeners and refreshTheme in that order.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import config.ThemeColors;

public class FragBLELink2P4G extends FragBLEBase {

    private View rootView = null;
    /**
     * Taken from the application instance when the fragment is constructed, so it is available
     * before the fragment is attached.
     */
    Resources resources = WAApplication.instance.getResources();
    private Button nextButton = null;
    TextView firstTip, secondTip;
    ImageView guideImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reused if already inflated; initViews still finds and fills its views again on each
        // call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_ble_link_24g, null);
        initViews();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    public void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.vnext);

        firstTip = (TextView) rootView.findViewById(R.id.vtxt1);
        secondTip = (TextView) rootView.findViewById(R.id.vtxt2);
        guideImage = (ImageView) rootView.findViewById(R.id.vimg);

        nextButton.setText(SkinHelper.lookupString("adddevice_Next"));
        firstTip.setText(SkinHelper.lookupString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        secondTip.setText(SkinHelper.lookupString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));

        Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance,
                0, "deviceaddflow_001");
        // The guide image is set only when the named drawable is found; otherwise the layout's own
        // background stays.
        if (drawable != null)
            guideImage.setBackgroundDrawable(drawable);

        // The title is upper-cased with the default locale.
        String title = SkinHelper.lookupString("adddevice_Add_Device").toUpperCase();
        setTitleText(rootView,title);

        setViewShown(rootView, false);
        setPrevVisible(rootView, true);
        setTitleShown(rootView, true);

        setupNavButtons(rootView);
    }

    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
                // The host activity picks the next screen by step constant instead of this
                // fragment replacing itself.
                container.showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS);
            }
        });
    }

    public void refreshTheme() {
        applyTheme();
    }

    public void applyTheme() {
        applyTheme(rootView);
        Drawable drawable = resources.getDrawable(R.drawable.btn_background);
        Drawable erase = SkinHelper.mutateDrawable(drawable);
        ColorStateList whiteList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        // The pressed-state tint is applied only when a color list comes back; otherwise the
        // untinted copy is used.
        if (whiteList != null)
            erase = SkinHelper.tintDrawableWithList(erase, whiteList);

        // The background and text color are set only when both the loaded drawable and the button
        // exist.
        if (drawable != null && nextButton != null) {
            nextButton.setBackground(erase);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if (firstTip != null)
            firstTip.setTextColor(ThemeColors.contentTextColor);
    }

    @Override
    public void goBack() {
        super.goBack();
        // fromLinkLoader is a static flag on the activity, so its value is whatever the earlier
        // flow left there.
        if (LinkDeviceAddActivity.fromLinkLoader) {
            LinkDeviceAddActivity container = (LinkDeviceAddActivity) getActivity();
            container.showStep((LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH));
        } else {
            getActivity().finish();
        }
    }
}
