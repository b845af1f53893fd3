package com.galsaza.view.pagesdevconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.upgrade.SilenceUpgradeService;
import com.galsaza.utils.upgrade.SilenceUpgradeStore;

import java.util.Locale;

/**
 * Picks the window ("HH:mm-HH:mm", local time) in which the speaker may upgrade its firmware
 * silently, saves it for the speaker and sends it to the speaker.
 */
public class FragSilenceUpgrade extends Fragment {

    private TimePicker startPicker;
    private TimePicker endPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(SkinHelper.lookupString("silence_upgrade"));
        root.addView(title);
        startPicker = new TimePicker(getActivity());
        startPicker.setIs24HourView(true);
        root.addView(startPicker);
        endPicker = new TimePicker(getActivity());
        endPicker.setIs24HourView(true);
        root.addView(endPicker);
        Button saveButton = new Button(getActivity());
        saveButton.setText(SkinHelper.lookupString("devicelist_Done"));
        saveButton.setOnClickListener(v -> save());
        root.addView(saveButton);
        return root;
    }

    private void save() {
        final DeviceItem device = WAApplication.instance.tempDevice;
        if (device == null) {
            return;
        }
        String window = String.format(Locale.US, "%02d:%02d-%02d:%02d",
                startPicker.getHour(), startPicker.getMinute(), endPicker.getHour(), endPicker.getMinute());
        SilenceUpgradeStore.getInstance().saveTime(window, device.uuid);
        SilenceUpgradeService.enable(device, window, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppLog.AppLogger.log("MUZO-UI", "silence upgrade window set");
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Exception error) {
                AppLog.AppLogger.log("MUZO-UI", "silence upgrade window failed");
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("devicelist_Upgrade_failed"));
            }
        });
    }
}
