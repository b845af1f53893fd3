/*
 * Shows a Spotify login success page with a single Continue button, since both navigation arrows
 * are hidden. It keeps its own dataInfo and fromEzlink, set through setters. On Continue it checks
 * the global tempDevice: when the update flag is 1 and the flow came from ezlink, it shows
 * FragSoftwareUpdateTip. Otherwise it shows FragSpotifyReadyToUse, passing fromEzlink on as its
 * Alexa-launch-pending flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.ThemeColors;

public class FragSpotifyLoginSuccess extends FragEasyLinkBackBase {
    private TextView messageView;
    private Button continueButton;

    private View rootView = null;
    private Resources resources = null;

    /**
     * Supplied only through setDataInfo, never from arguments. It is forwarded unchanged, possibly
     * null, to the next page.
     */
    DataInfo dataInfo = null;

    private boolean fromEzlink = false;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setFromEzlink(boolean fromEzlink) {
        this.fromEzlink = fromEzlink;
    }

    public boolean isFromEzlink() {
        return this.fromEzlink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later onCreateView calls rebuild text, listeners and colors on the cached
        // view.
        if (null == rootView) {
            rootView = inflater.inflate(
                    R.layout.frag_spotify_login_success, null);
        }
        initViews();
        setListeners();
        applyTheme();
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();

        setNextVisible(rootView, false);
        // Continue is the only way off this page.
        setPrevVisible(rootView, false);

        setTitleText(rootView, SkinHelper.lookupString("spotify_Discovery"));

        messageView = (TextView) rootView.findViewById(R.id.vtxt1);
        messageView.setText(SkinHelper.lookupString("spotify_Spotify_login_successful___nDiscovery_is_enabled_"));

        continueButton = (Button) rootView.findViewById(R.id.vbtn_continue);
        FontManager.setTextWithStyle(continueButton, SkinHelper.lookupString("spotify_Continue"), 0);
    }


    public void setListeners() {
        continueButton.setOnClickListener(SpotifyLoginSuccessClickListener.create(this));
    }

    // Handles a click on the continue button: offers a pending software update, else shows the ready-to-use page.
    static void onContinueClick(FragSpotifyLoginSuccess fragment, View view) {
        DeviceItem device = WAApplication.instance.tempDevice;
        // For example, a flag of 1 with fromEzlink true leads to the update tip, while a flag of 0
        // leads to the ready-to-use page. devInfoExt is dereferenced whenever the device is
        // non-null.
        if (device != null && device.devInfoExt.getVerUpdateFlag() == 1 && fragment.isFromEzlink()) {
            FragSoftwareUpdateTip updateTip = new FragSoftwareUpdateTip();
            // Only dataInfo is passed to the update tip; no fromEzlink setter is called on it.
            updateTip.setDataInfo(fragment.dataInfo);
            if (fragment.getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) fragment.getActivity()).replaceFragment(updateTip, false);
            } else {
                FragmentHelper.replaceFragment(fragment.getActivity(), R.id.vcontent, updateTip, false);
            }
        } else {
            FragSpotifyReadyToUse readyToUse = new FragSpotifyReadyToUse();
            readyToUse.setDataInfo(fragment.dataInfo);
            // The same flag that routed the update check becomes the ready page's pending Alexa
            // launch.
            readyToUse.setAlexaLaunchPending(fragment.isFromEzlink());
            // A LinkDeviceAddActivity host swaps the fragment itself. Other hosts have it replaced
            // in R.id.vcontent.
            if (fragment.getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) fragment.getActivity()).replaceFragment(readyToUse, false);
            } else {
                FragmentHelper.replaceFragment(fragment.getActivity(), R.id.vcontent, readyToUse, false);
            }
        }
    }


    public void applyTheme() {
        applyThemeColors();
    }


    private void applyThemeColors() {

        // The skin is applied here because this class does not extend FragSpotifyBase, whose
        // onViewCreated would otherwise do it.
        applySkin(rootView);

        if (messageView != null) {
            messageView.setTextColor(ThemeColors.contentTextColor);
        }

        continueButton.setBackground( SkinHelper.getButtonBackground() );
        continueButton.setTextColor( ThemeColors.buttonTextColor );

    }

}
