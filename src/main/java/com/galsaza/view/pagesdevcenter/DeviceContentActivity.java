/*
 * Shows the preset list of the device held in WAApplication.instance.tempDevice. Each onResume
 * first fetches the device status. On success it loads key-mapping items through PlayQueueHelper,
 * trims them to the device's preset count capped at AppConfig.maxPresets, and fills the list.
 * Tapping a preset sends its 1-based index to the device and reloads the list shortly after. One
 * Handler carries the loading timeout, the delayed reload and the retries. retryIndex counts load
 * attempts across the status-then-load chain until a load succeeds or eight attempts have failed.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.PresetAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.PresetDialog;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.b.KeyMappingItem;

public class DeviceContentActivity extends Activity implements Observer {

    View headerView;
    RelativeLayout contentLayout;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton;
    private ListView listView = null;
    private PresetAdapter adapter;
    private final String currentQueueKey = "CurrentQueue";
    Handler handler = new Handler();
    DeviceItem deviceItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation and may be null, which fetchDeviceStatus checks before any
        // request.
        deviceItem = WAApplication.instance.tempDevice;

        setContentView(R.layout.act_dev_content);
        // Registered here and removed in onDestroy, so the singleton does not keep holding a
        // finished activity.
        MenuSlideManager.getInstance().addObserver(this);

        initViews();
        bindListeners();
        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts a fresh attempt count before the chain begins.
        retryIndex = 0;
        fetchDeviceStatus();
    }

    private int retryIndex = 0;

    private void fetchDeviceStatus() {
        // Without a device or address no request is made; only a failure toast appears.
        if (deviceItem == null || StringUtils.isBlank(deviceItem.IP)) {
            WAApplication.instance.showToast(this, true, SkinHelper.lookupString("content_Fail"));
            return;
        }

        WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("devicelist_Please_wait"));
        // Fallback that hides the loading indicator after 10 seconds if no callback has done so;
        // loadPresets clears it from the handler once a load finishes or fails.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(DeviceContentActivity.this, false, null);
            }
        }, 10000);

        DeviceCommands.fetchDeviceStatus(deviceItem, null, new DeviceCommands.PropertyCallback() {
            @Override
            public void onSuccess(String data, DeviceProperty devStatus) {
                AppLog.logger.log("DEVICE-OPRATION", "get device status = " + data);
                // Stored on the shared item so showPresets can read its preset_key limit.
                deviceItem.devStatus = devStatus;
                loadPresets(false);
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.instance.showLoading(DeviceContentActivity.this, false, null);
                WAApplication.instance.showToast(DeviceContentActivity.this, true, SkinHelper.lookupString("content_Fail"));
            }
        });
    }

    public void initViews() {
        contentLayout = (RelativeLayout)findViewById(R.id.vcontent);
        headerView = (View)findViewById(R.id.vheader);
        backButton = (Button)findViewById(R.id.vback);
        moreButton = (Button)findViewById(R.id.vmore);
        titleView = (TextView)findViewById(R.id.vtitle);
        listView = (ListView)findViewById(R.id.vlist);
        moreButton.setVisibility(View.INVISIBLE);

        titleView.setText(SkinHelper.lookupString(
                "devicelist_Preset_Content").toUpperCase());
        // The adapter is attached to the list only in showPresets, once items arrive.
        adapter = new PresetAdapter(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MenuSlideManager.getInstance().deleteObserver(this);
        if (handler != null) {
            // Drops the pending timeout, reload and retry runnables so none of them touches the
            // activity after it is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    List<KeyMappingItem> dlist = adapter.getItems();

                    // The position indexes straight into the adapter's current items; an empty or
                    // null list ignores the tap.
                    if (dlist != null && dlist.size() > 0) {
                        KeyMappingItem item = dlist.get(position);
                        String key = item.source;

                        // An item whose source is blank sends no command and changes no selection.
                        if (StringUtils.isBlank(key)) {
                            return;
                        }

                        // The index sent is 1-based: row 0 sends 1, row 3 sends 4.
                        DeviceCommands.sendQuietIndexed(deviceItem, position + 1);
                        // Static, so the selection survives a new adapter; showPresets scrolls
                        // back to it.
                        PresetAdapter.selectedIndex = position;
                        // Waits 200 ms before reloading so the list is fetched again after the
                        // command; this load also raises retryIndex.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadPresets(true);
                            }
                        }, 200);
                    }
                }
            }
        });


    }

    public void setup() {
        refreshTheme();
    }

    private void applyTheme() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackground);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBackground);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }

        {
            Drawable selectbtn_back = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            // The back icon is tinted with titleColor normally and pressedColor while pressed, and
            // is set only if tinting produced a drawable.
            ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.titleColor, ThemeColors.pressedColor);
            selectbtn_back = SkinHelper.tintDrawableWithList(selectbtn_back, csl);

            if (selectbtn_back != null && backButton != null) {
                backButton.setBackground(selectbtn_back);
            }
        }
    }

    private void refreshTheme() {
        applyTheme();
    }

    /**
     * Each call counts one attempt; reload is passed on to showPresets.
     */
    public void loadPresets(final boolean reload) {
        retryIndex++;

        PlayQueueHelper.TrackListCallback callback = new PlayQueueHelper.TrackListCallback() {
            @Override
            public void onTracksLoaded(final List<KeyMappingItem> list) {
                retryIndex = 0;
                WAApplication.instance.showLoading(DeviceContentActivity.this, false, null);

                if (handler != null) {
                    // Clearing the handler here also cancels the 10-second loading timeout and any
                    // queued retry, since loading is already hidden.
                    handler.removeCallbacksAndMessages(null);
                    // The list is updated from a runnable on this handler, which was created with
                    // the activity on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPresets(reload, list);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.instance.showLoading(DeviceContentActivity.this, false, null);
                handler.removeCallbacksAndMessages(null);
                AppLog.logger.log("DEVICE-OPRATION", "Device Content getKeyMapping error: " + e.getMessage() + "& retry index = " + retryIndex);

                // Trace: the first load makes retryIndex 1, and each failure below 8 re-runs
                // fetchDeviceStatus after 800 ms, whose success calls loadPresets again. The
                // eighth failure sees 8, stops retrying and resets the count, so at most eight
                // loads run per chain. A failed status fetch ends the chain without a retry.
                if (retryIndex < 8) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchDeviceStatus();
                        }
                    }, 800);
                } else {
                    retryIndex = 0;
                }
            }
        };

        PlayQueueHelper.fetchQueueContextForDevice(deviceItem, callback);
        return;
    }

    private void showPresets(boolean reload, List<KeyMappingItem> plist) {
        // devStatus was stored by the status fetch that led to this load.
        DeviceProperty deviceProperty = deviceItem.devStatus;
        // Example: preset_key 10 with AppConfig.maxPresets 6 gives 6, while preset_key 4 gives 4.
        int maxPresets = deviceProperty.preset_key;
        maxPresets = (maxPresets > AppConfig.maxPresets) ? AppConfig.maxPresets : maxPresets;
        List<KeyMappingItem> presets = PresetDialog.filterPresets(plist, maxPresets);

        if (adapter != null) {
            adapter.setItems(presets);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Taking focus from touch lets setSelection move the list to the saved row.
            listView.requestFocusFromTouch();
            listView.setSelection(PresetAdapter.selectedIndex);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menu = (MessageMenuObject)data;
            if (menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && adapter != null) {
            }
        }
    }
}
