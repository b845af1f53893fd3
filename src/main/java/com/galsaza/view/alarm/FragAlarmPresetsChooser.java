/*
 * Lets the user pick one of the current device's presets as the alarm's content. initView installs
 * an AlbumAdapter and calls loadPresets, which shows a loading indicator, arms a ten-second
 * timeout on handler and asks PlayQueueHelper for the device's queue context. When the tracks
 * arrive, the timeout is cancelled and, on the handler's thread, the items are capped to the
 * device's preset count, turned into AlbumInfo rows in presets and handed to the adapter. A row
 * tap records selectedPreset, and the Done button passes it to AlarmSettingMainActivity and the
 * observers before going back.
 */
package com.galsaza.view.alarm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.adapter.localmusic.AlbumAdapter;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmPresetsChooser extends FragTabAlarmBase {
    View rootView;

    View headerView;
    View contentView;
    Button backButton;
    TextView titleView;
    Button moreButton;
    ListView listView;

    RelativeLayout emptyLayout;

    AlbumAdapter presetAdapter;
    List<AlbumInfo> presets;

    View placeholderView = null;
    ImageView iconView1 = null;
    ImageView iconView2 = null;
    ImageView iconView3 = null;

    Context context;
    Activity activity;
    String titleText = "";

    AlbumInfo selectedPreset;
    /**
     * new Handler() binds to the looper of the thread that creates the fragment; loadPresets uses
     * it both for the timeout and to apply fetched results on that thread.
     */
    Handler handler = new Handler();

    /**
     * Holds the capped items most recently applied to the list, in the same order as presets.
     */
    List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> queueItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();

    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The tree is inflated once and reused; a reused tree is first removed from its previous
        // parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_favorite, null);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(R.id.vlist1);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        headerView = rootView.findViewById(R.id.vheader);
        contentView = rootView.findViewById(R.id.vcontent1);
        titleText = SkinHelper.lookupString("devicelist_Preset_Content");
        titleView.setText(titleText.toUpperCase());
        // The more button is shown and relabelled as Done, which confirms the choice.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(SkinHelper
                .lookupString("alarm_Done"));

        // Only the content view is themed here; initPageView also puts a search icon on the more
        // button, which the next line removes.
        initPageView(contentView);
        // clear the search icon from the more button.
        moreButton.setBackground(null);
        setEmptyText(rootView, SkinHelper.lookupString("favorite_Favorites_is_empty_"));

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);


        presetAdapter = new AlbumAdapter(getActivity());
        listView.setAdapter(presetAdapter);

        loadPresets();

        // The empty layout starts hidden while the presets are still being fetched.
        emptyLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindSlots() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preset is stored as a PresetSongs ListItem with its title and 1-based index;
                // with no selection, Done just goes back and leaves the alarm content unchanged.
                if (selectedPreset != null) {
                    ListItem listItem = new ListItem("PresetSongs", "");
                    listItem.setTitle(selectedPreset.title);
                    listItem.setIndex(selectedPreset.presetIndex);
                    ((AlarmSettingMainActivity) activity).setAlarmContext(listItem);
                    AlbumInfoObservable.getInstance().alarmContextChanged(listItem);
                    FragmentNavigator.goBack(getActivity());
                } else {
                    FragmentNavigator.goBack(getActivity());
                }


            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clears the mark on every row first so at most one preset is marked at a time.
                int len = presets.size();
                for (int i = 0; i < len; i++) {
                    AlbumInfo mAlbumInfo = presets.get(i);
                    mAlbumInfo.iMoreStatus = 0;
                }

                AlbumInfo mAlbumInfo = presets.get(position);
                // Because every flag was just cleared, the title decides the branch: a row with a
                // title becomes the selection, so tapping the marked row again keeps it selected.
                if (mAlbumInfo.iMoreStatus == 0 && !TextUtils.isEmpty(mAlbumInfo.title)) {
                    mAlbumInfo.iMoreStatus = 1;
                    selectedPreset = mAlbumInfo;
                    // Stored 1-based: the third row, position 2, gets preset index 3.
                    selectedPreset.presetIndex = position + 1;
                } else {
                    // A row without a title cannot be chosen; the selection is dropped and a toast
                    // asks for valid music.
                    mAlbumInfo.iMoreStatus = 0;
                    selectedPreset = null;
                    String content = SkinHelper.lookupString("alarm_Content_is_empty__please_choose_a_valid_music");
                    WAApplication.instance.showToast(getActivity(), true, content);
                }

                // Redraws the rows so the mark held in iMoreStatus appears.
                presetAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initUtils() {
        initEmptyState();
    }

    private void initEmptyState() {
    }

    public void loadPresets() {
        String loading = SkinHelper.lookupString("alarm_Loading____");
        // The indicator is shown before the request and hidden by whichever comes first: the
        // response, an error, or the ten-second timer.
        WAApplication.instance.showLoading(activity, true, loading);
        // hide the loading indicator after 10 seconds if no answer arrives
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(activity, false, null);
            }
        }, 10000);
        // The same tempDevice also supplies the preset_key read when the answer arrives.
        PlayQueueHelper.fetchQueueContextForDevice(WAApplication.instance.tempDevice, new PlayQueueHelper.TrackListCallback() {
            @Override
            public void onTracksLoaded(final List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> queueItems) {
                WAApplication.instance.showLoading(activity, false, null);
                if (handler != null) {
                    // Removing every pending callback cancels the ten-second timeout before the
                    // list update is posted.
                    handler.removeCallbacksAndMessages(null);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (presetAdapter != null) {
                                // The device's preset key count is capped at
                                // AppConfig.maxPresetCount, and the capped count goes with the
                                // fetched items to PresetDialog.limitPresets.
                                int presetKey = WAApplication.instance.tempDevice.devStatus.preset_key;
                                if (presetKey > AppConfig.maxPresetCount) {
                                    presetKey = AppConfig.maxPresetCount;
                                }
                                List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> presetItems = PresetDialog.limitPresets(queueItems, presetKey);
                                FragAlarmPresetsChooser.this.queueItems = presetItems;
                                presets = new ArrayList<>();
                                // Each item becomes an AlbumInfo with its name as title, its url
                                // as playUri and its source in both source and sourceType; the new
                                // list replaces presets and the adapter's data.
                                for (org.teleal.cling.support.playqueue.callback.b.KeyMappingItem item : presetItems) {
                                    AlbumInfo albumInfo = new AlbumInfo();
                                    albumInfo.setTitle(item.name);
                                    albumInfo.playUri = item.url;
                                    albumInfo.source = item.source;
                                    albumInfo.sourceType = item.source;
                                    presets.add(albumInfo);
                                }
                                presetAdapter.setAlbumList(presets);

                            }

                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex) {

                // On error the indicator is hidden and the pending timeout is cancelled.
                WAApplication.instance.showLoading(activity, false, null);
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

}
