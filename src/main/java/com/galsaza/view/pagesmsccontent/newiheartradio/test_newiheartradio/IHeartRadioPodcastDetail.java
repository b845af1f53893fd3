/*
 * Shows one podcast's episodes in a pull-to-refresh list, under a header with the podcast image
 * and preset and play buttons. setPodcast must be called before the view is built, because the
 * title, the header and the episode requests all read the podcast. onActivityCreated asks
 * IHeartRadioApi for the first page of episodes, PodcastLoadListener keeps them in stations and
 * hands them to EpisodeAdapter, and pulling past the end asks for the next page. The play button
 * and episode taps queue an episode on the selected device through PlayQueueHelper, or in alarm
 * mode pass it to AlarmMusicSelectActivity. After every load, and after a fragment-hide message,
 * isAnyStationPlaying sets the play button icon again.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.adapter.list.BaseRadioAdapter;
import com.galsaza.adapter.list.EpisodeAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.PodcastDetail;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import config.AppConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioPodcastDetail extends IHeartRadioBase {
    View header;
    public TextView title = null;
    public Button backButton = null;
    public Button moreButton = null;
    private EpisodeAdapter adapter;
    private View headerView = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;
    private PodcastDetail podcast;
    /**
     * Null until the first load succeeds, then grown page by page. It is set back to null when a
     * first load returns nothing, or fails with nothing loaded. The adapter, the paging offset and
     * the playback checks all read this one list.
     */
    private List<Episode> stations = null;
    public void setPodcast(PodcastDetail p) {
        podcast = p;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in cview, so a fragment coming back from the back stack
        // keeps its existing view and listeners instead of building them again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_podcast_detail, null);

            // initView must run before bindSlots, because it creates the adapter and, through
            // configurePullToRefresh, the header buttons that bindSlots attaches listeners to.
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }


    @Override
    public void initView() {
        header = cview.findViewById(R.id.vheader);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDividerHeight(0);
        title = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
        moreButton.setVisibility(View.VISIBLE);
        // Without a podcast the title stays as the layout sets it.
        if (podcast != null) {
            title.setText(podcast.title.toUpperCase());
        }

        // The header is added here, before setAdapter on the next lines; older Android list views
        // accept header views only before an adapter is set.
        configurePullToRefresh();
        adapter = new EpisodeAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IHeartRadioSearch frag = new IHeartRadioSearch();
                frag.setItemInfo(itemInfo);
                replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(),
                        frag, true);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(itemInfo.getFragmentActivity());
            }
        });


        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        presetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPresetDialog();
            }
        });
        if (stationClickListener == null) {
            stationClickListener = new StationClickListener();
        }
        // One StationClickListener is created and reused, so building the view again does not make
        // a new listener.
        adapter.setSelectListener(stationClickListener);


    }

    private void sendStationToAlarm(Episode station) {
        if (station == null) {
            return;
        }
        IHeartRadioAlbumInfo ai = new IHeartRadioAlbumInfo();
        // The create-show-station URL template is filled with the episode's showId and episodeId.
        // The same URL is built when an episode is played.
        ai.presetSearchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), station.showId, station.episodeId);
        ListItem item = new ListItem("iHeartRadio", ai);
        item.setTitle(station.title);


        // The item is delivered only when the host activity is the alarm music picker; with any
        // other host it is dropped.
        if (itemInfo.getFragmentActivity() instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).notifySelection(item);
        }

    }

    @Override
    public void initUtils() {

    }

    private void configurePullToRefresh() {
        if (podcast == null) {
            return;
        }
        headerView = LayoutInflater.from(itemInfo.getFragmentActivity()).inflate(R.layout.iheartradio_header_layout, null);
        // The header width comes from WAApplication.instance.errorCount, and the height is the
        // width_150 dimension in pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(WAApplication.instance.errorCount,
                resources.getDimensionPixelOffset(R.dimen.width_150));
        headerView.setLayoutParams(params);
        headerImage = (ImageView) headerView
                .findViewById(R.id.vcontent_header_img);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (Button) headerView.findViewById(R.id.vplay);
        // Without presets the play button moves to the right edge
        if (AppConfig.hidePreset || bAlarmMode) {
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            // With the preset button gone, the play button is pinned to the parent's right edge
            // with a width_40 margin.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
            playButton.setLayoutParams(lp);
        }


        listView.getRefreshableView().addHeaderView(headerView);
        loadHeaderImage();

    }

    private void loadHeaderImage() {

        // Only called from configurePullToRefresh after its null check, so podcast is set here.
        String uri = podcast.imageUrl;
        loadImage(headerImage, uri);


    }

    private void showPresetDialog() {
        if (podcast == null) {
        	return;
        }
        PresetModeItem pmi = new PresetModeItem();
        pmi.activity = this.itemInfo.getFragmentActivity();
        pmi.parent = this.cview;
        pmi.search_id = 0;
        // The second placeholder gets an empty string, so the preset URL names only the show,
        // unlike the episode URLs, which also carry an episodeId.
        pmi.searchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), podcast.id, "");
        pmi.title = podcast.title;
        pmi.search_page = 0;
        pmi.page_count = 0;
        // The remaining fields are left empty or zero, and PubPresetFuc builds the preset from the
        // URL, title, queue name and source type.
        pmi.strImgUrl = "";
        pmi.albumlist = null;
        pmi.queueName = podcast.title;
        pmi.sourceType = "iHeartRadio";
        pmi.Url = null;
        pmi.Metadata = null;
        pmi.isRadio = false;

        PubPresetFuc obj = new PubPresetFuc();
        obj.doPresetRadios(pmi);
    }


    // Toggles play/pause when an episode of this podcast is playing, otherwise starts the first episode
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt devInfo = deviceItem.devInfoExt;

        // isAnyStationPlaying also updates the play button icon as it checks, so the button is in
        // step before the state is changed.
        if (isAnyStationPlaying(stations)) {
            String curState = devInfo.getDlnaPlayStatus();

            String targetState = curState;
            // Only STOPPED, PLAYING and PAUSED_PLAYBACK change anything. Any other state leaves
            // targetState equal to curState, sends no player command and leaves the icon as it is.
            if (curState.equals("STOPPED")) {
                WAApplication.instance.getPlayer().play();
                targetState = "PLAYING";

            } else if (curState.equals("PLAYING")) {
                WAApplication.instance.getPlayer().pause();
                targetState = "PAUSED_PLAYBACK";

            } else if (curState.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getPlayer().play();
                targetState = "PLAYING";
            }
            // The new state is written locally at once, so the next tap toggles from the expected
            // state even before the device reports its own.
            devInfo.setDlnaPlayStatusByLocal(targetState);
            updatePlayButton(targetState);
        } else {
            // There is nothing to start when no episodes are loaded.
            if (stations == null || stations.size() == 0) {
                return;
            }
            NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getCurrentUserInfo();
            // Playback goes ahead when there is no user info, or when customRadio is anything
            // other than "0"; a "0" value shows the explicit-content dialog instead.
            if (userInfo == null || !userInfo.customRadio.equals("0")) {
                Episode station = stations.get(0);
                SourceItemBase station1 = new SourceItemBase();
                station1.Name = station.showName;
                station1.Source = "iHeartRadio";
                // The queue source points at the first episode's show station URL, paired with a
                // single empty AlbumInfo and replaced from index 0.
                station1.SearchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), station.showId, station.episodeId);
                station1.isRadio = false;
                station1.Quality = "0";
                station1.hasMedia = false;
                AlbumInfo info = new AlbumInfo();
                List<AlbumInfo> album = Arrays.asList(info);
                PlayQueueHelper.replaceQueueFromIndex(station1, album, 0);
                showLoadingTimed(true);
            } else {
                showExplicitContentDialog();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Episodes are fetched only when none are loaded yet, so a fragment coming back with a
        // list keeps it and makes no new request.
        if (podcast != null && (stations == null || stations.size() == 0)) {
            this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"), true,5000);

            if (loadListener == null) {
                loadListener = new PodcastLoadListener();
            }

            // Offset 0, up to 50 items, append false: the result replaces stations rather than
            // extending it.
            IHeartRadioApi.getPodcastEpisodes(podcast.id, 0, 50, false, loadListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.setJustScrolling(false);
        // Only pulling from the end is enabled, and that is what triggers paging. This also resets
        // the BOTH mode and scrolling flag that onError sets.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }


    // Matches the device's current iHeartRadio track against the given episode
    protected boolean isStationPlaying(Episode station) {
        boolean result = false;
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return result;
        }
        DeviceInfoExt devInfo = deviceItem.devInfoExt;

        // Nothing matches unless the device's track source is iHeartRadio.
        if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(devInfo.getDlnaTrackSource())) {

            IHeartRadioAlbumInfo albumInfo = null;
            if (devInfo.albumInfo instanceof IHeartRadioAlbumInfo) {
                albumInfo = (IHeartRadioAlbumInfo) devInfo.albumInfo;
            }
            // All four fields must match. showId is compared with StationID, and song_id is turned
            // into a string by joining it with "" so it can be compared with episodeId; for
            // example, song_id 123 gives "123".
            result = albumInfo != null && station.showId.equals(albumInfo.StationID)
                    && station.episodeId.equals(albumInfo.song_id + "")
                    && station.title.equals(albumInfo.title)
             && station.showName.equals(albumInfo.artist);
        }
        return result;
    }

    private void updatePlayButton(String state) {
        // STOPPED and PAUSED_PLAYBACK show the pause drawable and PLAYING shows the play drawable;
        // any other state leaves the icon unchanged.
        if (state.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (state.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (state.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }


    private boolean isAnyStationPlaying(List<Episode> stations) {
        boolean result = false;
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return result;
        }
        DeviceInfoExt devInfo = deviceItem.devInfoExt;
        // A track source that does not contain "iHeartRadio" returns false before the icon is
        // touched.
        if (!devInfo.getDlnaTrackSource().contains("iHeartRadio")) {
            return result;
        }

        // With no episodes loaded the button is reset to the STOPPED icon.
        if (stations == null || stations.size() == 0) {
            updatePlayButton("STOPPED");
            return result;
        }
        // The loop stops at the first episode that matches the current track, and the icon follows
        // the device's current play status.
        for (int i = 0; i < stations.size(); i++) {
            Episode station = stations.get(i);

            if (isStationPlaying(station)) {
                String curState = devInfo.getDlnaPlayStatus();
                updatePlayButton(curState);
                result = true;
                break;
            }
        }
        return result;
    }


    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(com.pulltorefresh.library.view.PullToRefreshBase refreshView) {

        }

        // Pull from the end loads the next page of episodes
        @Override
        public void onPullUpToRefresh(com.pulltorefresh.library.view.PullToRefreshBase refreshView) {
            // With nothing loaded there is no offset to page from. The refresh indicator is closed
            // through a posted Runnable, so it runs after this callback has returned.
            if (stations == null || stations.size() == 0) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();

                    }
                });
                return;
            }
            IHeartRadioPodcastDetail.this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 5000);
            if (loadListener == null) {
                loadListener = new PodcastLoadListener();
            }

            // The next page starts at the number of episodes already loaded; for example, after
            // one page of 50 the request asks for items 50 to 99 with append true.
            int startIndex = stations != null ? stations.size() : 0;
            IHeartRadioApi.getPodcastEpisodes(podcast.id, startIndex, 50, true, loadListener);

        }
    };
    StationClickListener stationClickListener = null;
    PodcastLoadListener loadListener = null;

    class PodcastLoadListener implements IHeartRadioApi.ItemsCallback<Episode> {
        @Override
        public void onLoaded(List<Episode> items, boolean append) {
            // Append results come only from pulling up, which first checks that stations is
            // non-empty, so addAll has a list to extend. An empty page adds nothing.
            if (append) {
                if (items != null && items.size() != 0) {
                    stations.addAll(items);
                }
            } else {
                // A first load that returns items hides the empty view and uses the returned list
                // as stations itself.
                if (items != null && items.size() != 0) {
                    showEmptyView3(cview, false, null);
                    stations = items;
                } else {
                    stations = null;
                    showEmptyView3(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
                }
            }
            // Whichever path ran, the refresh indicator is closed, the adapter gets the current
            // list, the play icon is set again, and the loading overlay is hidden.
            listView.onRefreshComplete();
            adapter.setEpisodes(stations);
            isAnyStationPlaying(stations);
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onError(Throwable e) {
            // A failed next-page request keeps the episodes already shown; only when nothing is
            // loaded is the list cleared and the "No results" view shown.
            if (stations == null || stations.size() == 0) {
                stations = null;
                adapter.setEpisodes((List<Episode>) (null));

                showEmptyView3(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
            }
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Fail"));
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

            // After an error both pull directions are enabled and the list is marked as just
            // scrolling; onResume sets these back.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
        }
    }


    class StationClickListener implements BaseRadioAdapter.SelectListener<Episode> {
        @Override
        public void onItemSelected(int position, List<Episode> items) {
            // In alarm mode a tap only hands the episode to the alarm picker and never starts
            // playback.
            if (bAlarmMode) {
                sendStationToAlarm(items.get(position));
            } else {
                NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getCurrentUserInfo();
                // The same user-info rule as togglePlayback: no user info, or a customRadio value
                // other than "0", allows playback.
                if (userInfo == null || !userInfo.customRadio.equals("0")) {
                    Episode station = items.get(position);
                    if (station != null) {
                        // Tapping the episode that is already playing does not replace the queue;
                        // it only calls showLoadingTimed(false).
                        if (isStationPlaying(station)) {
                            showLoadingTimed(false);
                        } else {
                            SourceItemBase station1 = new SourceItemBase();
                            station1.Name = station.showName;
                            station1.Source = "iHeartRadio";
                            station1.SearchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), station.showId, station.episodeId);
                            station1.isRadio = false;
                            station1.Quality = "0";
                            station1.hasMedia = false;
                            AlbumInfo info = new AlbumInfo();
                            List<AlbumInfo> album = Arrays.asList(info);
                            // The queue is replaced from index 0 with the tapped episode's station
                            // URL and one empty AlbumInfo, as for the header play button.
                            PlayQueueHelper.replaceQueueFromIndex(station1, album, 0);
                            showLoadingTimed(true);
                        }
                    }
                } else {
                    showExplicitContentDialog();
                }
            }
        }

    }


    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            // Messages other than a fragment hide are ignored.
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // The work is posted to handler, so the adapter refresh and icon update run on
                // that handler's thread rather than in the observer callback.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            isAnyStationPlaying(stations);
                        }
                    }
                });
            }
        }
    }
}
