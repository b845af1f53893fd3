/*
 * Lists the speaker names from the skin's compatible_speaker_name array and hands navigation to
 * the hosting LinkDeviceAddActivity through goBack and goNext. onCreateView builds the views,
 * wires the in-page Next button to goNext, themes them and sets up the nav buttons; the list rows
 * take no clicks. goBack depends on LinkDeviceAddActivity.fromLinkLoader, and goNext depends on
 * AppConfig.link2p4gEnabled.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

/**
 * First step of the EasyLink flow when the app lists the speakers it can set up this way: shows
 * the compatible models, and Next goes on to the 2.4 GHz hint (when enabled) or the password step.
 */
public class FragEasyLinkSpeakerCompatible extends FragEasyLinkBackBase {

    /**
     * Inflated only once; later onCreateView calls rebuild the texts and the adapter on the same
     * views.
     */
    private View rootView = null;
    private ListView speakerList;
    private TextView hintText;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_select_speaker, null);
        }
        initViews();
        bindListeners();
        applyTheme();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Add_Device").toUpperCase());
        setTitleShown(rootView, true);
        setPrevVisible(rootView, true);
        // The title-bar Next stays hidden, and the page's own button calls goNext instead.
        setNextVisible(rootView, false);

        hintText = (TextView) rootView.findViewById(R.id.select_txt);
        speakerList = (ListView) rootView.findViewById(R.id.vlist);
        nextButton = (Button) rootView.findViewById(R.id.btn_connect_speaker);

        hintText.setText(SkinHelper.lookupString("adddevice_Please_select_your_device"));
        nextButton.setText(SkinHelper.lookupString("adddevice_Next"));

        String[] speakerNames = SkinHelper.getStringArray("compatible_speaker_name");
        // A missing array gives an empty list instead of passing null to ArrayAdapter.
        if (speakerNames == null) {
            speakerNames = new String[0];
        }
        // Plain text rows with no item listener, so a row is only shown and cannot be chosen.
        speakerList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, speakerNames));
    }

    public void bindListeners() {
        nextButton.setOnClickListener(v -> goNext());
    }

    public void applyTheme() {
        applyTheme(rootView);
        hintText.setTextColor(ThemeColors.textColor);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        nextButton.setBackground(SkinHelper.getButtonBackground());
    }

    @Override
    public void goBack() {
        super.goBack();
        // A detached fragment has no activity to navigate with.
        if (getActivity() == null) {
            return;
        }
        // When opened from the device search, Back returns there; otherwise Back finishes the
        // whole activity.
        if (LinkDeviceAddActivity.fromLinkLoader) {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void goNext() {
        super.goNext();
        if (getActivity() == null) {
            return;
        }
        // With the 2.4 GHz hint enabled, the user sees it before entering the Wi-Fi password.
        if (AppConfig.link2p4gEnabled) {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
        } else {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
        }
    }
}
