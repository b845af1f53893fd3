/*
 * Shows a two-row list of setup methods and routes the tap. The Bluetooth row replaces the page
 * with the BLE configuration fragment, and the Wi-Fi row goes to either the device-list step or
 * the ready step, depending on AppConfig.useBaiduDeviceList. Back returns to the login-ready step.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.ble.FragBaiduBLEConfiguration;

import config.AppConfig;
import config.ThemeColors;

/**
 * 百度直连-选择配网方式: lets the user pair the speaker over Bluetooth or through the speaker's
 * own hotspot.
 */
public class FragBaiduDirectSelectMode extends FragBaiduLinkBase {

    /**
     * Each value is both a row index in modes and the position tested in onItemClick, so the array
     * order and these values must agree.
     */
    private static final int MODE_BLE = 0;
    private static final int MODE_HOTSPOT = 1;

    private View rootView = null;
    private TextView titleText;
    private ListView modeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_device_mode, null);
        }
        initViews();
        setListeners();
        applyTheme(rootView);
        titleText.setTextColor(ThemeColors.textColor);
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        setTitleText(rootView, SkinHelper.lookupString("adddevice_setup").toUpperCase());
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        modeList = (ListView) rootView.findViewById(R.id.vlist);
        titleText.setText(SkinHelper.lookupString("adddevice_Please_select_your_device"));
        // Filled by index with the MODE_ constants, so each label lands at the position its click
        // handler expects.
        String[] modes = new String[2];
        modes[MODE_BLE] = SkinHelper.lookupString("adddevice_Bluetooth_setup");
        modes[MODE_HOTSPOT] = SkinHelper.lookupString("adddevice_Wi_Fi_setup");
        modeList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, modes));
    }

    public void setListeners() {
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap can arrive after the fragment is detached; without an activity nothing
                // happens.
                if (getActivity() == null) {
                    return;
                }
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                // Any position other than MODE_BLE takes the hotspot path.
                if (position == MODE_BLE) {
                    // BLE setup is shown by replacing the fragment, not through a STEPLINK step.
                    activity.replaceFragment(new FragBaiduBLEConfiguration(), true);
                } else if (AppConfig.useBaiduDeviceList) {
                    activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_DEVICE_LIST);
                } else {
                    activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY);
                }
            }
        });
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_READY, false);
        }
    }
}
