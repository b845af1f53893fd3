/*
 * Shows the failure page after a Bluetooth Wi-Fi setup attempt, with a bold title, a tip whose
 * Retry and Alternative setup words get spans, and two buttons for those choices. Retry pops the
 * fragment back stack to return to the previous entry. Alternative setup asks
 * LinkDeviceAddActivity to show its LINK_DIRECT_SELECT_DEVICE step. Navigation arrows are hidden
 * and the title is shown.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragBLEConnFailed extends FragBLEBase {

    private ImageView failedImage;
    private View rootView = null;
    private TextView retryView;
    TextView tipView;
    TextView titleView;
    private TextView textView = null;
    private TextView altSetupView = null;

    public void setErrorMessage(String errorMessage) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_ble_conn_failed, null);
        // initViews must run before initListeners, because the listeners attach to views it looks
        // up.
        initViews();
        initListeners();
        initData();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {

        setPrevShown(rootView, false);
        setNextShown(rootView, false);
        setTitleShown(rootView, true);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        applyTheme(rootView);

        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        tipView = (TextView) rootView.findViewById(R.id.tip1);
        titleView = (TextView) rootView.findViewById(R.id.vtxt1);
        retryView = (TextView) rootView.findViewById(R.id.vtxt_retry);
        altSetupView = (TextView) rootView.findViewById(R.id.vtxt_connect);
        // The same two strings label the buttons and are passed to setTextWithSpans, so the tip
        // and the buttons match.
        String retry = SkinHelper.lookupString("adddevice_Retry");
        String connect = SkinHelper.lookupString("adddevice_Alternative_setup");
        FontManager.setTextWithStyle(titleView, SkinHelper.lookupString("adddevice_Connection_failed"), Typeface.BOLD);
        String tipStr = SkinHelper.lookupString("adddevice_Tap_Retry_to_try_again__or_Alternative_setup_to_try_a_different_way_of_connecting_");
        FontManager.setTextWithSpans(tipView, tipStr, retry, connect);
        retryView.setText(retry);
        retryView.setBackground(SkinHelper.getButtonBackground());
        altSetupView.setText(connect);
        altSetupView.setBackground(SkinHelper.getStateDrawable("btn_background2", config.ThemeColors.buttonColor, config.ThemeColors.buttonColor));
    }

    public void initData() {

    }

    public void initListeners() {

        // Requires the host to be LinkDeviceAddActivity.
        altSetupView.setOnClickListener(view -> ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE));

        retryView.setOnClickListener(view -> goBack());

    }

    /**
     * Runs the base goBack first, then pops the back stack only while the fragment is still
     * attached to an activity.
     */
    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
