/*
 * Warns that an important update was found for WAApplication.instance.tempDevice. It lets the user
 * continue to DeviceUpgradeActivity only while the device reports a mains value or a battery flag
 * of 1. After the views are bound and the button listener is set, refresh colors the header and
 * sets the button's enabled state and look. refreshHandler then repeats that check every five
 * seconds until the view is destroyed. The next click repeats the same test, hands the device to
 * FirmwareUpdateHelper, sets WAApplication.multicastSuppressed and starts the upgrade activity. It
 * then finishes the current activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zalsabex.FontManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateHelper;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.ThemeColors;

public class FragSoftwareUpdateTip extends Fragment {
    private View rootView = null;
    private TextView titleText;
    private RelativeLayout headerLayout;
    private TextView line1Text;
    private TextView line2Text;
    private TextView line3Text;
    private Button nextButton;

    protected DataInfo dataInfo = null;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a later onCreateView reuses it and binds the same views
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_software_update_tip, null);
        }

        initViews();

        setListeners();

        refresh();
        return rootView;
    }

    private void initViews() {
        headerLayout = (RelativeLayout)rootView.findViewById(R.id.frag_software_update_header);
        titleText = (TextView) rootView.findViewById(R.id.frag_software_update_title);
        // The title text is set in bold through FontManager, not through the layout.
        FontManager.setTextWithStyle(titleText,SkinHelper.lookupString("adddevice_Software_update"), Typeface.BOLD);
        line1Text = (TextView) rootView.findViewById(R.id.frag_software_update_tv1);
        line2Text = (TextView) rootView.findViewById(R.id.frag_software_update_tv2);
        line3Text = (TextView) rootView.findViewById(R.id.frag_software_update_tv3);
        line1Text.setText(SkinHelper.lookupString("adddevice_An_important_update_has_been_found_for_your_speaker_"));
        line2Text.setText(SkinHelper.lookupString("adddevice_Before_continuing_with_the_update__make_sure_your_speaker_is_plugged_into_USB_power_"));
        line3Text.setText(SkinHelper.lookupString("adddevice_Do_not_leave_the_DiscovR_app_until_the_update_has_completed_"));

        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        // Starts a polling loop. Each message posts the next one, and the messages are removed
        // when the view goes away.
        refreshHandler.removeCallbacksAndMessages(null);
        // Clearing first keeps a repeated initViews from starting a second chain. The first
        // re-check runs 5000 ms after the view is created.
        refreshHandler.sendEmptyMessageDelayed(0,5000);
    }

    @Override
    public void onDestroyView() {
        // The loop is stopped before the base cleanup, so updateNextButton never runs against a
        // destroyed view.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }



    private void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceItem device = WAApplication.instance.tempDevice;
                // Next goes ahead when the mains value or the battery flag equals 1; otherwise the
                // click does nothing. tempDevice must not be null.
                int isMains = device.devInfoExt.getBatteryMains();
                if (isMains==1 || device.devInfoExt.getBatteryFlag()==1){
                    // The device is handed to FirmwareUpdateHelper before the upgrade activity
                    // starts.
                    FirmwareUpdateHelper.setDevice(device);
                // This global flag is set before the upgrade activity is launched.
                WAApplication.multicastSuppressed = true;
                Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                // The extra "FROM" with value "EZLINK" tells DeviceUpgradeActivity where it was
                // started from.
                intent.putExtra("FROM", "EZLINK");
                getActivity().startActivity(intent);
                // The current activity is finished, so back from the upgrade screen does not
                // return here.
                getActivity().finish();
            }
            }
        });
    }


    private void refresh() {
        updateNextButton();
    }

    private void updateNextButton() {
        if (headerLayout != null){
            // The header only gets the page background when the layout provides it.
            headerLayout.setBackground(new ColorDrawable(ThemeColors.pageBackgroundColor));
        }
        DeviceItem device = WAApplication.instance.tempDevice;
        // The button is disabled only when both the mains value and the flag differ from 1. The
        // click handler checks the same values.
        int isMains = device.devInfoExt.getBatteryMains();
        int isUpdating = device.devInfoExt.getBatteryFlag();
        // For example, mains 0 with flag 0 disables the button and greys it out. Mains 1 with flag
        // 0, or mains 0 with flag 1, enables it with the normal button look.
        if (isMains != 1 && isUpdating != 1) {
            nextButton.setEnabled(false);
            nextButton.setBackground(SkinHelper.getStateDrawable("btn_background2", ThemeColors.buttonSecondaryColor, ThemeColors.buttonSecondaryColor));
            nextButton.setTextColor(ThemeColors.disabledTextColor);
        } else {
            nextButton.setEnabled(true);
            nextButton.setBackground(SkinHelper.getButtonBackground());
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    // re-checks the power state every five seconds
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            updateNextButton();
            refreshHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };
}
