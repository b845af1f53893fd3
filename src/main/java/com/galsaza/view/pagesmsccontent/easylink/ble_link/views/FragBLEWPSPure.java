/*
 * Fragment for the power-on step of setup: it inflates its layout once, fills the title, hint text
 * and an animated booting GIF, and binds the continue button. Continue replaces this page with
 * FragBLEWPS through LinkDeviceAddActivity. Back returns to that activity's device-search step
 * when it was reached from the link loader, and otherwise finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class FragBLEWPSPure extends FragBLEBase {
    private View rootView = null;
    private TextView titleText, subtitleText;
    private ImageView tipImage;
    private Button continueButton;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across recreation; only the first call inflates, but the setup steps
        // below rerun on the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_puer_ble_power_on, null);
        }

        initViews();
        bindListeners();
        onSetupComplete();
        initPageView(rootView);
        return rootView;
    }


    public void initViews() {

        showBackButton(rootView, false);
        showNextButton(rootView, true);
        showHelpButton(rootView, true);

        setHeaderTitle(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));


        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);


        tipImage = (ImageView) rootView.findViewById(R.id.ivTip);
        // Loads the booting drawable as an animated GIF, with the memory cache left on and the
        // source cached on disk.
        ImageLoadConfig imageConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).
                setSkipMemoryCache(false).
                setAsGif(true).
                setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
        GlideMgtUtil.loadResId(this.getActivity(), this.tipImage, R.drawable.pure_booting, imageConfig,
                null);


        continueButton = (Button) rootView.findViewById(R.id.vbtn_continue);


        // Each view is null-checked because findViewById returns null when the layout lacks the
        // id.
        if (titleText != null) {
            FontManager.setTextWithStyle(titleText, SkinHelper.lookupString("adddevice_Power_on"), Typeface.BOLD);
            titleText.setTextColor(ThemeColors.textColor);
        }

        if (subtitleText != null) {
            subtitleText.setText(SkinHelper.lookupString("adddevice_Make_sure_your_DiscovR_V5_speaker_is_switched_on_and_has_finished_powering_up_"));
            subtitleText.setTextColor(ThemeColors.textColor);
        }

        if (continueButton != null) {
            continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));
            continueButton.setBackground(SkinHelper.getButtonBackground());
        }

        refreshRootView();
    }

    //绘制元素
    public void refreshRootView() {
        if (rootView != null) {
            refreshHeader(rootView);
        }
    }


    public void bindListeners() {
        // Requires initViews to have set continueButton first, as onCreateView does.
        continueButton.setOnClickListener(WpsPureClickListener.create(this));
    }


    @Override
    public void goBack() {
        super.goBack();
        // The activity is cast to LinkDeviceAddActivity, so this fragment must be hosted by it;
        // the same cast is needed in onNextClicked.
        if (LinkDeviceAddActivity.fromLinkLoader) {
            final LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
            parentActivity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        } else {
            this.getActivity().finish();
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity) getActivity();
        // Passes true to replaceFragment, as FragBLEWPS does when it moves on to FragBLEList.
        parentActivity.replaceFragment(new FragBLEWPS(), true);
    }

    public void onSetupComplete() {

    }

}
