/*
 * Shows two modes in a list whose adapter is given the modes and a selection listener. A selection
 * toggles selectedIndex, refreshes the adapter and sends the matching start or end command over
 * the current device's TCP client. The back button pops the page.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zentalia.uart.net.TcpClient;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.view.pagesdevcenter.iotlightsetting.a.SituationalModeAdapter;
import com.galsaza.view.pagesdevcenter.iotlightsetting.a.a.SituationalMode;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lighting modes of the light: the sleep light dims it off and the wake-up light brightens it,
 * each over MODE_MINUTES. Tapping the selected mode again ends it.
 */
public class FragIOT4NormalSituationalMode extends Fragment {

    private static final String MODE_MINUTES = "30";
    private static final int MODE_SLEEP = 1;
    private static final int MODE_WAKE = 2;

    private View rootView;
    private SituationalModeAdapter adapter;
    private final List<SituationalMode> modes = new ArrayList<>();
    /**
     * Index into modes of the active mode, or -1 when none is active; it decides whether a tap
     * starts or ends a mode.
     */
    private int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters of the layout's root element are
        // not applied.
        rootView = inflater.inflate(R.layout.frag_iot_light_lighting_mode, null);
        TextView titleText = (TextView) rootView.findViewById(R.id.vtitle);
        if (titleText != null) {
            titleText.setText(SkinHelper.lookupString("iot_Lighting_Mode"));
        }
        Button backButton = (Button) rootView.findViewById(R.id.vback);
        if (backButton != null) {
            backButton.setOnClickListener(SituationalModeClickListener.of(this));
        }
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
        adapter = new SituationalModeAdapter();
        adapter.setModes(buildModes());
        adapter.setModeListener(SituationalModeSelectListener.of(this));
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(adapter);
        }
        return rootView;
    }

    /**
     * Clears first, so a rebuilt view does not double the list. The adapter receives this same
     * list, and onModeItemSelected reads it by position, so index 0 is sleep and index 1 is wake.
     */
    private List<SituationalMode> buildModes() {
        modes.clear();
        SituationalMode sleep = new SituationalMode();
        sleep.index = 0;
        sleep.title = SkinHelper.lookupString("Sleep light");
        sleep.modeValue = MODE_SLEEP;
        modes.add(sleep);
        SituationalMode wake = new SituationalMode();
        wake.index = 1;
        wake.title = SkinHelper.lookupString("Wake-up light");
        wake.modeValue = MODE_WAKE;
        modes.add(wake);
        return modes;
    }

    static void onModeViewClick(FragIOT4NormalSituationalMode mode, View view) {
        FragmentNavigator.popBack(mode.getActivity());
    }

    static void onModeItemSelected(FragIOT4NormalSituationalMode mode, int position) {
        // Positions outside the list are ignored, and nothing is sent.
        if (position < 0 || position >= mode.modes.size()) {
            return;
        }
        int modeValue = mode.modes.get(position).modeValue;
        String command;
        // Worked case: with nothing active, tapping position 0 sets selectedIndex to 0 and sends
        // buildSleepCommand("30"), and tapping 0 again sets it to -1 and sends
        // buildSleepEndCommand. Tapping 1 while 0 is active moves the selection and sends only the
        // wake start command.
        if (position == mode.selectedIndex) {
            mode.selectedIndex = -1;
            command = modeValue == MODE_SLEEP ? IOT4NormalCommands.buildSleepEndCommand() : IOT4NormalCommands.buildWakeEndCommand();
        } else {
            mode.selectedIndex = position;
            command = modeValue == MODE_SLEEP ? IOT4NormalCommands.buildSleepCommand(MODE_MINUTES) : IOT4NormalCommands.buildWakeCommand(MODE_MINUTES);
        }
        // The adapter is updated before sending, so the shown selection changes even when send
        // finds no device.
        mode.adapter.setSelectedIndex(mode.selectedIndex);
        mode.adapter.notifyDataSetChanged();
        mode.send(command);
    }

    /**
     * Returns without sending if the current device, its DLNA service or its TCP client is
     * missing.
     */
    private void send(String command) {
        DeviceItem deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem == null) {
            return;
        }
        DlnaService dlna = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
        if (dlna == null) {
            return;
        }
        TcpClient tcpClient = dlna.getTcpClient();
        if (tcpClient != null) {
            tcpClient.send(command);
        }
    }
}
