/*
 * Shows the Spotify presets stored on the current device and lets the user make one the alarm
 * source. initView fetches the presets through the device's DlnaService, and addPresetItems
 * formats their names. Message 1 on the handler then shows the list, checking the preset whose
 * name matches TimeFormatter.sourceItem. A tap saves that preset as the alarm through
 * DlnaService.setAlarmPreset; on success the shared name is updated and message 2 moves the
 * checkmark. setSourceTypeItem must be called before the view is created, and onPause discards
 * queued messages.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.PresetAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.TimeFormatter;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;
import org.teleal.cling.support.playqueue.callback.spotify.SpotifyPresetParser;
import org.teleal.cling.support.playqueue.callback.spotify.SpotifyPresetList;

public class FragAlarmSpotify extends FragAlexaAlarmBase {

    EmptyRecyclerView recyclerView;
    Button backButton, moreButton;
    TextView titleView, emptyView;

    PresetAdapter presetAdapter;
    AlarmSourceTypeItem sourceTypeItem;
    DeviceItem deviceItem;
    /**
     * Holds only PresetItemSpotify entries, because addPresetItems filters on that type, and the
     * casts in updateSelection rely on it. Items are appended and never removed.
     */
    List<SourceItemBase> presets = new ArrayList<>();
    /**
     * Row whose checkmark is shown, or -1 when none is.
     */
    private int checkedPosition = -1;
    /**
     * Row last tapped, or restored from the saved name, or -1. updateSelection moves the checkmark
     * here.
     */
    private int selectedPosition = -1;
    /**
     * Moves list changes out of the network callbacks onto the thread that created the fragment.
     * Message 1 shows the fetched presets and message 2 moves the checkmark after a save. Messages
     * cleared in onPause are lost, so a save that succeeds while paused leaves the checkmark where
     * it was.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://show
                    showPresets();
                    break;
                case 2: // update select state
                    updateSelection();
                    break;
            }
        }
    };

    /**
     * Must be called before onCreateView: initView reads this item's name for the title and its
     * source type for the adapter, and a null item throws there.
     */
    public void setSourceTypeItem(AlarmSourceTypeItem sourceTypeItem) {
        this.sourceTypeItem = sourceTypeItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the presets fetched only once per fragment instance; later calls
        // return the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_spotify, null);
            initView();
            bindSlots();
            initUtils();
        }

        return rootView;
    }

    @Override
    public void initView() {
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        emptyView = (TextView) rootView.findViewById(R.id.tv_alarm_empty);

        titleView.setText(sourceTypeItem.getName().toUpperCase());
        initPageView(rootView);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        presetAdapter = new PresetAdapter(getActivity());
        presetAdapter.setSourceType(sourceTypeItem.getSourceType());
        recyclerView.setAdapter(presetAdapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setEmptyViewVisible(false);

        // Without a current device no fetch is made and the list stays empty.
        deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem != null) {
            selectedUUID = deviceItem.uuid;
            fetchPresets();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void bindSlots() {
        {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null)
                        FragmentNavigator.goBack(getActivity());
                }
            });
        }

        presetAdapter.setOnItemClickListener(new PresetAdapter.OnPresetClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped row is recorded before the save, so updateSelection knows where to
                // put the checkmark once the save succeeds.
                selectedPosition = position;
                PresetItemSpotify spotifyItem = (PresetItemSpotify) presetAdapter.getData().get(position);
                // These fields are set on the item handed to setAlarmPreset. Name is copied from
                // PresetName, which addPresetItems already formatted, and becomes the shared name
                // on success.
                spotifyItem.toneid = 6;
                spotifyItem.Name = spotifyItem.PresetName;
                savePreset(spotifyItem);
            }
        });

    }

    @Override
    public void initUtils() {
        {

        }
    }

    /**
     * On success the preset's Name goes into TimeFormatter.sourceItem, which restoreSelection
     * later matches; message 2 then moves the checkmark and a success toast is shown. On failure
     * only a failure toast is shown and the checkmark stays where it was.
     */
    private void savePreset(final PresetItemSpotify item) {
        DlnaService.setAlarmPreset(WAApplication.instance.tempDevice, "6", item, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                TimeFormatter.sourceItem.Name = item.Name;
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Success"));
                AppLog.logger.log("MUZO-UI", "set spotify alarm success");
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Fail"));
                AppLog.logger.log("MUZO-UI", "set spotify alarm failure " + exception.getMessage());
            }
        });
    }

    /**
     * 获取Presets
     */
    private void fetchPresets() {
        if (deviceItem == null) {
            return;
        }

        // Without a service for the device's UUID nothing happens and no loading indicator
        // appears.
        DlnaService dlnaService = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
        if (dlnaService != null) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));
            dlnaService.browsePresets(new ServiceCallback() {
                @Override
                public void onSuccess(Map map) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // A null reply, or one with no "Result" key, hides the loading indicator and
                    // leaves the list unshown.
                    if (map == null) {
                        return;
                    }
                    AppLog.logger.log("MUZO-UI", map.toString());
                    if (map.containsKey("Result")) {
                        SpotifyPresetList result = SpotifyPresetParser.parse(map.get("Result").toString());

                        addPresetItems(result);
                        // Sent after addPresetItems has filled presets, so showPresets sees the
                        // full list and the adapter is changed only from the handler.
                        handler.sendEmptyMessage(1);

                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    AppLog.logger.log("MUZO-UI", "Browse Spotify List exception : " + throwable.getMessage());
                }
            });
        }
    }

    /**
     * Presets that are not PresetItemSpotify are dropped. Each kept preset gets the formatted name
     * in both Name and PresetName, so restoreSelection compares formatted names on both sides.
     */
    private void addPresetItems(SpotifyPresetList result) {
        if (result == null || result.presets == null || result.presets.size() <= 0)
            return;
        List<SourceItemBase> items = result.presets;
        int size = items.size();
        for (int i = 0; i < size; i++) {

            SourceItemBase item = items.get(i);
            if (item instanceof PresetItemSpotify) {
                String name = PresetDialog.formatPresetName(((PresetItemSpotify) item).PresetName);
                ((PresetItemSpotify) item).Name = name;
                ((PresetItemSpotify) item).PresetName = name;
                presets.add(item);
            }
        }
    }

    private void showPresets() {
        // Runs before setData so the restored isChecked flag and both positions are in place when
        // the rows are bound.
        restoreSelection();
        presetAdapter.setData(presets);
        presetAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until a row has been chosen. A row on screen is updated through its view
     * holder; otherwise the adapter is asked to rebind it.
     */
    private void updateSelection() {
        if (selectedPosition < 0)
            return;
        // With no earlier checkmark this records the position and marks the new item.
        if (checkedPosition < 0) {
            checkedPosition = selectedPosition;
            ((PresetItemSpotify) presets.get(checkedPosition)).isChecked = true;
            presetAdapter.notifyItemChanged(checkedPosition);
        } else {
            // Example: with row 2 checked and row 5 tapped, row 2's check view is hidden and its
            // flag cleared. checkedPosition then becomes 5, and row 5's flag is set and its check
            // view shown. Tapping the row that is already checked clears and then sets the same
            // flag, so it stays checked.
            PresetAdapter.PresetViewHolder viewHolder = (PresetAdapter.PresetViewHolder) recyclerView.findViewHolderForLayoutPosition(checkedPosition);
            if (viewHolder != null)
                viewHolder.checkView.setVisibility(View.GONE);
            else
                presetAdapter.notifyItemChanged(selectedPosition);
            ((PresetItemSpotify) presets.get(checkedPosition)).isChecked = false;
            checkedPosition = selectedPosition;
            ((PresetItemSpotify) presets.get(checkedPosition)).isChecked = true;
            viewHolder = (PresetAdapter.PresetViewHolder) recyclerView.findViewHolderForLayoutPosition(checkedPosition);
            if (viewHolder != null)
                viewHolder.checkView.setVisibility(View.VISIBLE);
            else
                presetAdapter.notifyItemChanged(checkedPosition);
        }
    }

    /**
     * Marks the first preset whose non-blank PresetName occurs inside the formatted shared name,
     * and points both positions at it. The test is containment, not equality, so a saved name
     * "Morning Mix" also matches a preset named "Mix" listed before it. If nothing matches, both
     * positions keep their values; an empty list resets both to -1.
     */
    private void restoreSelection() {

        if (presets != null && presets.size() > 0) {
            int size = presets.size();
            for (int i = 0; i < size; i++) {
                SourceItemBase sourceItemBase = presets.get(i);
                if (sourceItemBase instanceof PresetItemSpotify) {
                    PresetItemSpotify item = (PresetItemSpotify) sourceItemBase;
                    if (!StringUtils.isBlank(item.PresetName) && PresetDialog.formatPresetName(TimeFormatter.sourceItem.Name).contains(item.PresetName)) {
                        item.isChecked = true;
                        checkedPosition = i;
                        selectedPosition = i;
                        break;
                    }
                }
            }
        } else {
            selectedPosition = -1;
            checkedPosition = -1;
        }
    }
}
