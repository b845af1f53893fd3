/*
 * Shows one library list of a member's music-service account: favourite tracks, listening history,
 * own tracks, artists, albums, one artist's albums, or stations, picked by contentType.
 * contentType must be set before the view is built. onFragmentAnimationEnd waits 150 ms, then
 * installs the adapter for that type and starts the matching RhapsodyApi request. The inner
 * callback classes store the result in the list fields, feed the adapters and switch the empty
 * view. Favourite and own tracks load 100 at a time through pull-up refresh, and pageNumber and
 * pageCounts track the loaded pages so playTrack and presetTracks can describe the last page as a
 * queue URL.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.adapter.rhapsody.AlbumAdapter2;
import com.galsaza.adapter.rhapsody.ArtistAdapter;
import com.galsaza.adapter.rhapsody.StationListAdapter;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.QueueItem;

/**
 * cview, listView, handler, resources, selectedUUID, bAlarmMode and the option-dialog helpers are
 * not declared here, so they come from FragRhapsodyBase.
 */
public class FragRhapsodyMemberData extends FragRhapsodyBase {
  private Button backButton = null;

  private TextView titleView = null;

  private Button moreButton = null;

  /**
   * albumHeader is the title bar from the layout. headerLayout is the list header with art, preset
   * and play buttons, and it is only built by initRefreshModes for the three track types.
   */
  private View albumHeader, headerLayout;

  private Button optionButton = null;

  private Button presetButton = null;

  private Button playButton = null;

  private ImageView headerImage = null;

  private LayoutInflater layoutInflater = null;

  // 0 favorite tracks, 1 listening history, 2 my tracks, 3 artists,
  // 4 albums, 5 albums of one artist, 6 stations
  private int contentType = -1;

  private TrackListAdapter trackAdapter = null;

  private List<RhapsodyTrack> trackList = null;

  private ArtistAdapter artistAdapter = null;

  private List<RhapsodyArtist> artistList = null;

  private AlbumAdapter2 albumAdapter = null;

  private List<RhapsodyAlbum> albumList = null;

  /**
   * Set through setParentAndItem and read only by loadAlbumTracks, so it matters only for type 5.
   */
  public RhapsodyArtist selectedItem = null;

  /**
   * The fragment that opened this one from its artist list, so album changes made here can be
   * passed back to it in onStationOptionChanged.
   */
  private FragRhapsodyMemberData parentFragment = null;

  private StationListAdapter stationAdapter = null;

  private List<RhapsodyStation> stationList = null;

  /**
   * Positions count header rows added ahead of the data, so each list type subtracts its own
   * offset before indexing its list.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
        final int position, long id) {
      if (position >= 0) {
        if (contentType == 0
            || contentType == 2
            || contentType == 1) {
          // Track lists have two rows before the first track. For example, position 2 plays
          // trackList index 0, and positions 0 and 1 fall outside the range and do nothing.
          int pos = position - 2;
          if (pos >= 0 && pos < trackList.size()) {
            playTrack(pos);
          }
        } else if (contentType == 3) {
          int pos = position - 1;
          if (pos >= 0 && pos < artistList.size()) {
            RhapsodyArtist artist = artistList.get(pos);
            // Drills into a new instance of this fragment, typed 5 for one artist's albums, with
            // this fragment as parent so album edits can flow back.
            FragRhapsodyMemberData frag = new FragRhapsodyMemberData();
            frag.setContentType(5);
            frag.setParentAndItem(FragRhapsodyMemberData.this, artist);
            FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag,
                frag, true);
          }
        } else if (contentType == 4
            || contentType == 5) {
          int pos = position - 1;
          // Position 0, the list header, gives pos -1 and is skipped.
          if (pos >= 0 && pos < albumList.size()) {
            RhapsodyAlbum album = albumList.get(pos);
            FragRhapsodyAlbumDetail detail = new FragRhapsodyAlbumDetail();
            detail.setAlbum(album);
            detail.setFromLibrary(true, FragRhapsodyMemberData.this);
            FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag,
                detail, true);
          }
        } else if (contentType == 6 && !checkSubscription()) {
          // stationList is null until StationCallback has loaded a non-empty list, and position 0
          // is the list header.
          if (stationList == null || position - 1 < 0 || position - 1 >= stationList.size()) {
            return;
          }
          RhapsodyStation station = stationList
                  .get(position - 1);
          NapsterSourceItem sourceItem = new NapsterSourceItem();
          // The queue name is the station name followed by " Station"; SearchUrl is the
          // station-tracks URL template with station.id put in.
          sourceItem.Name =  station.name + " Station";
          sourceItem.Source = getServiceName();
          sourceItem.loginUserName = AccountProvider.getInstance()
                  .getAccount(selectedUUID, getServiceName()).username;
          sourceItem.SearchUrl = String.format(
                  ServiceUrls.getRhapsodyStationTracksUrl(), station.id);
          sourceItem.isRadio = false;
          // In alarm mode the choice goes to the alarm picker with position -1, so no trackIndex
          // is set on the queue item.
          if (bAlarmMode) {
            openAlarmSelect(sourceItem, -1);
          } else {
            // The queue gets one empty AlbumInfo and start index 0, with the tracks described by
            // SearchUrl.
            PlayQueueHelper.replaceQueueFromIndex(sourceItem, Arrays.asList(new AlbumInfo()), 0);
            showLoadingOverlay(true);
          }
        }
      }
    }
  };

  /**
   * Compares the clicked view against the stored buttons. presetButton and playButton are still
   * null until initRefreshModes has run, so they can only match for track types.
   */
  private View.OnClickListener buttonClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (v == backButton) {
        FragmentNavigator.goBack(getActivity());
      } else if (v == moreButton) {
        FragRhapsodySearch searchFrag = new FragRhapsodySearch();
        FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag,
            searchFrag, true);
      } else if (v == playButton) {
        togglePlayback();
      } else if (v == presetButton) {
        presetTracks();
      }
    }
  };

  /**
   * True while a pull-up page request is pending; TrackPageCallback then appends the result
   * instead of replacing trackList.
   */
  private boolean loadingMore = false;

  /**
   * Number of track pages held in trackList. A fresh load sets it to 1 and each appended page adds
   * 1.
   */
  private int pageNumber = 0;

  /**
   * Maps a page number to the running total of tracks after that page, for example {1:100, 2:200}.
   */
  private Map<Integer, Integer> pageCounts = new HashMap<Integer, Integer>();

  /**
   * Registered in onResume for types 0 and 2 only, so only those lists page on pull-up.
   */
  PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    // Pulling from the end loads the next page of tracks.
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
      // With nothing loaded there is no page to follow, so the refresh indicator is ended at once.
      if (trackList == null || trackList.size() == 0) {
        listView.onRefreshComplete();
        return;
      }
      if (contentType == 0) {
        loadingMore = true;
        // The offset is the count of full pages already loaded. After one page, pageNumber 1 gives
        // offset 100, the start of the second page.
        int offset = pageNumber * 100;
        loadFavoriteTracks(100, offset, false);
      } else if (contentType == 2) {
        loadingMore = true;
        int offset = pageNumber * 100;
        loadTracksPage(100, offset, false);
      }
    }
  };

  /**
   * One instance, held in trackCallback, serves favourites, own tracks and listening history.
   * Paging state lives in the fragment fields, not here.
   */
  class TrackPageCallback implements
      RhapsodyCallbacks.RhapsodyListCallback<RhapsodyTrack> {

    /**
     * Counts failures in a row; any success resets it to 0.
     */
    private int errorCount = 0;

    @Override
    public void onSuccess(List<RhapsodyTrack> list) {
      WAApplication.instance.showLoading(getActivity(), false, null);

      errorCount = 0;

      // An empty page ends a pending load-more and keeps trackList as it was, so a first load that
      // returns nothing leaves it null and refreshHeader shows the empty view.
      if (list == null || list.size() == 0) {
        if (loadingMore) {
          // Always leaves loadingMore false, since this branch only runs when it was true.
          loadingMore = loadingMore ? false : true;
        }
        refreshHeader();
        listView.onRefreshComplete();
        return;
      }

      // Appending example: 100 tracks held and a page of 100 arrives, so trackList grows to 200,
      // pageNumber becomes 2 and pageCounts gains 2:200.
      if (loadingMore) {
        trackList.addAll(list);
        pageNumber++;
        pageCounts.put(pageNumber, trackList.size());

        loadingMore = loadingMore ? false : true;
        listView.onRefreshComplete();
      } else {
        // A fresh load replaces the list and resets paging to one page, dropping older totals.
        trackList = list;
        pageNumber = 1;
        pageCounts.clear();
        pageCounts.put(pageNumber, trackList.size());
      }

      if (contentType == 0) {
      }

      trackAdapter.setData(trackList);
      // Called for its side effect of redrawing the play button when this list is the one playing.
      isPlayingList(trackList);
      refreshHeader();
    }

    @Override
    public void onFailure(Throwable error) {
      WAApplication.instance.showLoading(getActivity(), false, null);

      errorCount++;
      // Only the first two failures in a row end a pending load-more and its refresh indicator.
      // From the third on, loadingMore and the indicator are left unchanged.
      if (errorCount < 3) {
        if (loadingMore) {
          loadingMore = !loadingMore ? true : false;
          listView.onRefreshComplete();
        }
      }
    }

  }

  /**
   * Needed before showing a type 5 fragment; without selectedItem, loadAlbumTracks returns without
   * loading.
   */
  public void setParentAndItem(FragRhapsodyMemberData frag,
      RhapsodyArtist item) {
    selectedItem = item;
    parentFragment = frag;
  }

  /**
   * Must be called before the view is created, because initUtils sets the title from it and
   * onFragmentAnimationEnd picks the adapter from it.
   */
  public void setContentType(int type) {
    contentType = type;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The inflated view is kept in cview and reused when the fragment's view is recreated, so
    // views and listeners are set up once per instance.
    if (cview == null) {
      cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
      layoutInflater = LayoutInflater.from(getActivity());
      initView();
      bindSlots();
      initUtils();
    }
    return cview;
  }

  @Override
  public void initView() {
    cview.setBackgroundColor(resources.getColor(R.color.content_bg));
    albumHeader = cview.findViewById(R.id.vheader);
    albumHeader.setVisibility(View.VISIBLE);
    backButton = (Button) cview.findViewById(R.id.vback);
    titleView = (TextView) cview.findViewById(R.id.vtitle);
    moreButton = (Button) cview.findViewById(R.id.vmore);
    moreButton.setVisibility(View.VISIBLE);

    initPageView(cview);

    listView = (PTRListView) cview.findViewById(R.id.vlist);
    listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
    listView.getRefreshableView().setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
  }

  /**
   * Used only for the three track types; it builds the art header, the track adapter and its
   * option callback.
   */
  private void initRefreshModes() {

    headerLayout = layoutInflater.inflate(R.layout.rhapsody_header_layout,
        null);

    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(WAApplication.instance.errorCount,
        resources.getDimensionPixelOffset(R.dimen.width_150));
    headerLayout.setLayoutParams(lp);
    headerImage = (ImageView) headerLayout
        .findViewById(R.id.vcontent_header_img);
    optionButton = (Button) headerLayout.findViewById(R.id.voption);
    optionButton.setVisibility(View.GONE);
    presetButton = (Button) headerLayout.findViewById(R.id.vpreset);
    presetButton.setOnClickListener(buttonClickListener);
    playButton = (Button) headerLayout.findViewById(R.id.vplay);
    playButton.setOnClickListener(buttonClickListener);

    // With presets off or in alarm mode the preset button is hidden and the play button moves to
    // the right edge, 40-unit margin from the dimension resource.
    if (AppConfig.presetDisabled || bAlarmMode) {
      presetButton.setVisibility(View.GONE);
      RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) playButton
          .getLayoutParams();
      lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lParams.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
      playButton.setLayoutParams(lParams);
    }

    // The header is added before setAdapter, because older Android ListView versions reject
    // headers added after an adapter is set.
    listView.getRefreshableView().addHeaderView(headerLayout);

    trackAdapter = new TrackListAdapter(FragRhapsodyMemberData.this);
    trackAdapter.setAlarmMode(bAlarmMode);

    if (albumClickCallback == null) {
      albumClickCallback = new AlbumClickCallback();
    }
    trackAdapter.setItemListener(albumClickCallback);

    listView.setAdapter(trackAdapter);
  }

  @Override
  protected void onTrackOptionChanged(final RhapsodyTrack track,
      final int position) {
    if (contentType == position) {
      removeTrack(track);
    }
  }

  /**
   * Walks backwards so that removing an entry does not shift the indices still to be checked, and
   * every entry with the track's id is dropped.
   */
  private void removeTrack(RhapsodyTrack track) {
    if (trackList == null || trackList.size() == 0) {
      return;
    }

    for (int i = trackList.size() - 1; i >= 0; i--) {
      if (trackList.get(i).id.equals(track.id)) {
        trackList.remove(i);
      }
    }

    trackAdapter.setData(trackList);

    refreshHeader();

    // Reloading with offset 0 while loadingMore is false makes TrackPageCallback replace the list
    // and reset paging to one page. Favourites reload after a 2000 ms delay.
    if (contentType == 2)
      loadTracksPage(100, 0, false);
    else if (contentType == 0) {
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {
          loadFavoriteTracks(100, 0, false);
        }
      }, 2000);
    }
  }

  @Override
  public void bindSlots() {
    backButton.setOnClickListener(buttonClickListener);
    moreButton.setOnClickListener(buttonClickListener);

    listView.setOnItemClickListener(itemClickListener);
  }

  /**
   * Builds a queue for the last loaded page and starts it at the tapped track, or hands it to the
   * alarm picker. Listening history has no paging in its URL.
   */
  private void playTrack(int position) {
    if (checkSubscription()) {
      return;
    }

    // trackList must already be loaded here, since size() is read without a null check.
    if (position < 0 || position >= trackList.size()) {
      return;
    }

    NapsterSourceItem sourceItem = new NapsterSourceItem();
    sourceItem.Source = getServiceName();
    sourceItem.loginUserName = AccountProvider.getInstance()
        .getAccount(selectedUUID, getServiceName()).username;

    if (contentType == 0) {
      // Offset of the last loaded page: with pageNumber 3 it is (3 - 1) * 100 = 200, matching the
      // pages fetched by onPullUpToRefresh.
      int offset = (pageNumber - 1) * 100;
      sourceItem.SearchUrl = String.format(
          ServiceUrls.getRhapsodyFavoritesUrl(), 100, offset);
      sourceItem.Name = "Napster favorite tracks";
    } else if (contentType == 2) {
      int offset = (pageNumber - 1) * 100;
      sourceItem.SearchUrl = String.format(
          ServiceUrls.getRhapsodyLibraryTracksUrl(), 100, offset);
      sourceItem.Name = "Napster my tracks";
    } else if (contentType == 1) {
      sourceItem.SearchUrl = String.format(ServiceUrls
          .getRhapsodyListensUrl());
      sourceItem.Name = "Napster listening history";
    }

    // The queue holds only the current page, so the index is turned into a page-relative one by
    // taking away the size of the earlier pages. pageCounts keeps the running total rather than
    // each page's size, so only the total of the previous page is taken away. For example, after
    // three pages of 100, pageCounts is {1:100, 2:200, 3:300}, and position 250 becomes
    // 250 - 200 = 50.
    int pos = position;
    int earlierCount = pageNumber > 1 ? pageCounts.get(pageNumber - 1) : 0;
    pos -= earlierCount;
    // In alarm mode the page-relative index is passed on, and openAlarmSelect turns it into a
    // 1-based trackIndex.
    if (bAlarmMode) {
      openAlarmSelect(sourceItem, pos);
    } else {
      final List<AlbumInfo> list = new ArrayList<AlbumInfo>();
      // Placeholders are sized by the last page only, matching SearchUrl. After two pages of 100
      // that means 100 placeholders for the 100 tracks starting at offset 100.
      for (int i = 0; i < pageCounts.get(pageNumber) - earlierCount; i++) {
        list.add(new AlbumInfo());
      }
      PlayQueueHelper.replaceQueueFromIndex(sourceItem, list, pos);
      showLoadingOverlay(true);
    }
  }

  /**
   * Casts the host activity to AlarmMusicSelectActivity, so it must only run in alarm mode. For
   * example, position 0 gives trackIndex 1, and -1 leaves trackIndex unset.
   */
  private void openAlarmSelect(final SourceItemBase sourceItem, int position) {
    final QueueItem queueItem = new QueueItem();
    // trackIndex is 1-based
    queueItem.searchUrl = sourceItem.SearchUrl;
    if (position >= 0) {
      queueItem.trackIndex = position + 1;
    }
    final ListItem item = new ListItem(getServiceName(), queueItem);
    item.setTitle(sourceItem.Name);
    ((AlarmMusicSelectActivity) getActivity())
        .notifySelection(item);
  }

  @Override
  public void initUtils() {
    updateTitle();
  }

  /**
   * Uses the same localized keys that onFragmentAnimationEnd sets again once the delayed load
   * starts.
   */
  private void updateTitle() {
    if (contentType == 0) {
      titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Favorite_Tracks").toUpperCase());
    } else if (contentType == 1) {
      titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Listening_History").toUpperCase());
    } else if (contentType == 2) {
      titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
    } else if (contentType == 3) {
      titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Artists").toUpperCase());
    } else if (contentType == 4) {
      titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
    } else if (contentType == 6) {
      titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Stations").toUpperCase());
    } else if (contentType == 5) {
      titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
    }
  }

  /**
   * Saves the visible track list as a preset. It only acts for the three track types and needs at
   * least one loaded track for the artwork.
   */
  private void presetTracks() {
    if (contentType == 2
        || contentType == 0
        || contentType == 1) {

    } else {
      return;
    }

    if (trackList == null || trackList.size() == 0) {
      return;
    }

    PresetModeItem aPresetItem = new PresetModeItem();

    aPresetItem.activity = getActivity();
    aPresetItem.parent = cview;
    // search_page and page_count are 0 and albumlist, Url and Metadata are null, so the preset is
    // described only by searchUrl and the source fields.
    aPresetItem.search_id = 0L;

    if (contentType == 0) {
      int offset = (pageNumber - 1) * 100;
      aPresetItem.searchUrl = String.format(
          ServiceUrls.getRhapsodyFavoritesUrl(), 100, offset);
      aPresetItem.title = "Napster favorite tracks";
      aPresetItem.queueName = "Napster favorite tracks";
    } else if (contentType == 2) {
      // This branch uses a page size of 100, like loadTracksPage and playTrack.
      int offset = (pageNumber - 1) * 100;
      aPresetItem.searchUrl = String.format(
          ServiceUrls.getRhapsodyLibraryTracksUrl(), 100, offset);
      aPresetItem.title = "Napster my tracks";
      aPresetItem.queueName = "Napster my tracks";
    } else if (contentType == 1) {
      aPresetItem.searchUrl = String.format(ServiceUrls
          .getRhapsodyListensUrl());
      aPresetItem.title = "Napster listening history";
      aPresetItem.queueName = "Napster listening history";
    }
    aPresetItem.search_page = 0;
    aPresetItem.page_count = 0;

    // Artwork comes from the first track's album id, the same image refreshHeader shows.
    aPresetItem.strImgUrl = String.format(
        "http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
        trackList.get(0).album.id);
    aPresetItem.albumlist = null;
    aPresetItem.sourceType = getServiceName();
    aPresetItem.Url = null;
    aPresetItem.Metadata = null;
    aPresetItem.isRadio = false;
    aPresetItem.loginUserName = AccountProvider.getInstance()
        .getAccount(selectedUUID, getServiceName()).username;

    new PubPresetFuc().doPresetRadios(aPresetItem);
  }

  /**
   * Alarm mode always starts from the first track. Otherwise, when the device is playing a track
   * from this list, the DLNA status is cycled: STOPPED and PAUSED_PLAYBACK play, PLAYING pauses,
   * and other states are left alone. If the list is not playing, the first track is started.
   */
  private void togglePlayback() {
    if (bAlarmMode) {
      playTrack(0);
    } else {
      DeviceItem deviceItem = WAApplication.instance.selectedDevice;
      if (deviceItem == null) {
        return;
      }
      DeviceInfoExt extItem = deviceItem.devInfoExt;
      boolean isPlaylist = isPlayingList(trackList);
      if (isPlaylist) {
        String status = extItem.getDlnaPlayStatus();
        if (status.equals("STOPPED")) {
          WAApplication.instance.getPlayer().play();
          status = "PLAYING";
        } else if (status.equals("PLAYING")) {
          WAApplication.instance.getPlayer().pause();
          status = "PAUSED_PLAYBACK";
        } else if (status.equals("PAUSED_PLAYBACK")) {
          WAApplication.instance.getPlayer().play();
          status = "PLAYING";
        }

        // Stores the expected status on the device info and redraws the button from it.
        extItem.setDlnaPlayStatusByLocal(status);
        updatePlayButton(status);
      } else if (trackList != null && trackList.size() != 0) {
        playTrack(0);
      }
    }
  }

  /**
   * True when the device's track source contains this service's name and some track id in the list
   * passes isCurrentTrack. In that case it also redraws the play button from the device status; an
   * empty list draws the STOPPED state.
   */
  private boolean isPlayingList(List<RhapsodyTrack> list) {
    DeviceItem deviceItem = WAApplication.instance.selectedDevice;
    if (deviceItem == null) {
      return false;
    }

    DeviceInfoExt extItem = deviceItem.devInfoExt;
    if (extItem.getDlnaTrackSource().contains(getServiceName())) {
    } else {
      return false;
    }

    if (list == null || list.size() == 0) {
      updatePlayButton("STOPPED");
      return false;
    }

    for (int i = 0; i < list.size(); i++) {
      if (isCurrentTrack(list.get(i).id)) {
        updatePlayButton(extItem.getDlnaPlayStatus());
        return true;
      }
    }
    return false;
  }

  /**
   * Skips redraws when the fragment is detached, the header was never built, or alarm mode is on.
   */
  private void updatePlayButton(String status) {
    if (getActivity() == null || playButton == null || bAlarmMode) {
      return;
    }

    if (status.equals("STOPPED")) {
      playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
    } else if (status.equals("PLAYING")) {
      playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
    } else if (status.equals("PAUSED_PLAYBACK")) {
      playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
    }
  }

  /**
   * Pull-up paging is enabled on every resume for types 0 and 2; the other types keep the list's
   * default mode.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (contentType == 0
        || contentType == 2) {
      listView.setJustScrolling(false);
      listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
      listView.setOnRefreshListener(refreshListener);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Shows a loading overlay with a 5000 ms limit, then after 150 ms sets the title, installs the
   * adapter for contentType and starts its request.
   */
  @Override
  protected void onFragmentAnimationEnd() {
    super.onFragmentAnimationEnd();
    showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);

    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        if (contentType == 0) {
          titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Favorite_Tracks").toUpperCase());
          initRefreshModes();
          loadFavoriteTracks(100, 0, true);
        } else if (contentType == 1) {
          titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Listening_History").toUpperCase());
          initRefreshModes();
          loadListeningHistory();
        } else if (contentType == 2) {
          titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
          initRefreshModes();
          loadTracksPage(100, 0, true);
        } else if (contentType == 3) {
          titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Artists").toUpperCase());
          artistAdapter = new ArtistAdapter(FragRhapsodyMemberData.this);
          listView.setAdapter(artistAdapter);
          loadArtists();
        } else if (contentType == 4) {
          titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
          albumAdapter = new AlbumAdapter2(FragRhapsodyMemberData.this);
          albumAdapter.setLibraryMode(true);
          listView.setAdapter(albumAdapter);
          loadAlbums();
        } else if (contentType == 6) {
          titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Stations").toUpperCase());
          stationAdapter = new StationListAdapter(FragRhapsodyMemberData.this);
          stationAdapter.setAlarmMode(bAlarmMode);
          stationAdapter.setLibraryMode(false);

          if (stationClickCallback == null) {
            stationClickCallback = new StationClickCallback();
          }
          stationAdapter.setItemListener(stationClickCallback);
          listView.setAdapter(stationAdapter);
          loadStations();
        } else if (contentType == 5) {
          titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
          albumAdapter = new AlbumAdapter2(FragRhapsodyMemberData.this);
          albumAdapter.setLibraryMode(true);
          listView.setAdapter(albumAdapter);
          // Type 5 reuses the album adapter but loads only the selected artist's albums.
          loadAlbumTracks();
        }
      }
    }, 150L);
  }

  /**
   * Created on first use and reused for every station reload.
   */
  private StationCallback stationsCallback = null;

  private void loadStations() {
    showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
    if (stationsCallback == null)
      stationsCallback = new StationCallback();
    RhapsodyApi.getAllProgrammedStationsInLibrary(selectedUUID,
            stationsCallback);
  }

  @Override
  protected void onPlaylistOptionChanged(RhapsodyStation station) {
    if (contentType == 6) {
      removeStation(station);
    }
  }

  /**
   * Removes every station with the given id and updates the empty view, then reloads the station
   * list from the server.
   */
  private void removeStation(RhapsodyStation station) {
    if (stationList == null || stationList.size() == 0) {
      return;
    }

    for (int i = stationList.size() - 1; i >= 0; i--) {
      if (stationList.get(i).id.equals(station.id)) {
        stationList.remove(i);
      }
    }

    if (stationList.size() == 0) {
      stationAdapter.setData((List<RhapsodyStation>) null);
      showEmptyView4(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Save_radio_stations_for_quick_access_"));
    } else {
      showEmptyView4(cview, false, null);
    }

    stationAdapter.setData(stationList);

    loadStations();
  }

  /**
   * Shared by types 4 and 5, both of which fill albumList and albumAdapter.
   */
  AlbumCallback albumCallback;

  /**
   * Fetches the first 100 albums of the selected artist in the library. It returns before showing
   * the loading overlay when no artist was set.
   */
  private void loadAlbumTracks() {
    if (selectedItem == null) {
      return;
    }

    showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);

    if (albumCallback == null) {
      albumCallback = new AlbumCallback();
    }

    RhapsodyApi.getAllArtistAlbumsInLibrary(selectedUUID, selectedItem.id,
        100, 0, albumCallback);
  }

  private void loadAlbums() {
    showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);

    if (albumCallback == null) {
      albumCallback = new AlbumCallback();
    }

    RhapsodyApi.getAllAlbumsInLibrary(selectedUUID, albumCallback, true);
  }

  /**
   * For one artist's albums this fragment closes and the parent list reloads, so an artist or
   * album change is seen one level up.
   */
  @Override
  protected void onStationOptionChanged(RhapsodyAlbum album) {
    if (contentType == 4) {
      loadAlbums();
    } else if (contentType == 5) {
      FragmentNavigator.goBack(getActivity());
      if (parentFragment != null) {
        parentFragment.onStationOptionChanged(album);
      }
    } else if (contentType == 3) {
      loadArtists();
    }
  }

  private void loadArtists() {
    showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);

    if (artistsCallback == null) {
      artistsCallback = new ArtistCallback();
    }

    RhapsodyApi.getAllArtistsInLibrary(selectedUUID, artistsCallback);
  }

  /**
   * Created on first use and shared by all three track loaders.
   */
  TrackPageCallback trackCallback = null;

  private void loadTracksPage(int pageSize, int offset,
      boolean checkCache) {
    showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);

    if (trackCallback == null) {
      trackCallback = new TrackPageCallback();
    }

    RhapsodyApi.getAllTracksInLibrary(selectedUUID, pageSize,
        offset, trackCallback, checkCache);
  }

  /**
   * checkCache is true only for the first load from onFragmentAnimationEnd; later page loads and
   * reloads pass false.
   */
  private void loadFavoriteTracks(int pageSize, int offset,
      boolean checkCache) {
    showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);

    if (trackCallback == null) {
      trackCallback = new TrackPageCallback();
    }

    RhapsodyApi.getMemberFavoriteTracks(selectedUUID, pageSize,
        offset, trackCallback, checkCache);
  }

  private void loadListeningHistory() {
    showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);

    if (trackCallback == null) {
      trackCallback = new TrackPageCallback();
    }

    RhapsodyApi.getMemberTracks(selectedUUID, trackCallback);
  }

  /**
   * Depends on headerLayout and headerImage, so it only runs for the track types. With no tracks
   * it hides the header and shows the empty message; otherwise it shows the first track's album
   * art.
   */
  private void refreshHeader() {
    if (trackList == null || trackList.size() == 0) {
      AlbumImageFallback.showDefault(headerImage,
              getActivity(), R.drawable.defaultrahpsodyartwork_002);
      headerLayout.setVisibility(View.INVISIBLE);

      showEmptyView4(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
    } else {
      headerLayout.setVisibility(View.VISIBLE);

      showEmptyView4(cview, false, null);
      String artUrl = String.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
          trackList.get(0).album.id);
      loadImage(headerImage, artUrl);
    }
  }

  /**
   * On a fragment-hide message, refreshes the adapter and play button for the current type. The
   * work is posted through handler instead of running inside update.
   */
  @Override
  public void update(Observable observable, Object data) {
    super.update(observable, data);
    if (data instanceof MessageMenuObject
        && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
      handler.post(new Runnable() {

        @Override
        public void run() {

          if (contentType == 2
              || contentType == 1
              || contentType == 0) {
            if (trackAdapter != null) {
              trackAdapter.notifyDataSetChanged();
            }
            isPlayingList(trackList);
          } else if (contentType == 6) {
            if (stationAdapter != null) {
              stationAdapter.notifyDataSetChanged();
            }
          }
        }
      });
    }
  }

  /**
   * On an empty result the adapter is cleared and the empty message shown, while stationList keeps
   * its previous value.
   */
  class StationCallback implements RhapsodyCallbacks.RhapsodyListCallback<RhapsodyStation> {
    @Override
    public void onSuccess(List<RhapsodyStation> list) {
      WAApplication.instance.showLoading(getActivity(), false, null);
      if (list == null || list.size() == 0) {
        stationAdapter.setData((List<RhapsodyStation>) null);
        showEmptyView4(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Save_radio_stations_for_quick_access_"));
        return;
      }

      showEmptyView4(cview, false, null);

      stationList = list;
      stationAdapter.setData(stationList);
    }

    @Override
    public void onFailure(Throwable error) {
      WAApplication.instance.showLoading(getActivity(), false, null);
    }
  }

  StationClickCallback stationClickCallback;
  /**
   * Opens the station option dialog with the whole list converted to RhapsodyAlbumInfo, plus the
   * tapped index.
   */
  class StationClickCallback implements StationListAdapter.StationItemListener {

    @Override
    public void onMoreClick(int position, List<RhapsodyStation> list) {
      if (list == null || list.size() == 0) {
        return;
      }

      List albumlist = new ArrayList();
      for (RhapsodyStation station : list) {
        albumlist.add(RhapsodyAlbumInfo.convert(station));
      }

      setAlbumInfos(albumlist, position);
      updatePlaylistOptions(list.get(position));
      showPlaylistOptions(list.get(position));
      showDlg(cview);

    }
  }

  AlbumClickCallback albumClickCallback;
  /**
   * Opens the track option dialog for the tapped track with the whole list converted to
   * RhapsodyAlbumInfo, and makes option entries 2, 9 and 10 visible.
   */
  class AlbumClickCallback implements TrackListAdapter.TrackItemListener {

    @Override
    public void onMoreClick(int position, List<RhapsodyTrack> list) {
      if (list == null || list.size() == 0) {
        return;
      }

      List albumlist = new ArrayList();
      for (RhapsodyTrack track : list) {
        albumlist.add(RhapsodyAlbumInfo.convert(track, getServiceName()));
      }

      setAlbumInfos(albumlist, position);
      setSongOptinoVisibilityRhapsody(2, true);
      updateTrackOptions(list.get(position));
      showTrackOptions(list.get(position));
      updateTrackFavoriteOptions(list.get(position));
      updateTrackCheckState(list.get(position));
      updateNextToPlayOption();
      setSongOptinoVisibilityRhapsody(9, true);
      setSongOptinoVisibilityRhapsody(10, true);
      showDlg(cview);
    }
  }

  ArtistCallback artistsCallback;

  /**
   * On an empty result the adapter is cleared but artistList keeps its previous value.
   */
  class ArtistCallback implements RhapsodyCallbacks.RhapsodyListCallback<RhapsodyArtist> {

    @Override
    public void onSuccess(List<RhapsodyArtist> list) {
      WAApplication.instance.showLoading(getActivity(), false, null);
      if (list == null || list.size() == 0) {
        showEmptyView4(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
        artistAdapter.setData((List<RhapsodyArtist>) null);
        return;
      }

      showEmptyView4(cview, false, null);

      artistList = list;
      artistAdapter.setData(artistList);
    }

    @Override
    public void onFailure(Throwable error) {
      WAApplication.instance.showLoading(getActivity(), false, null);
    }

  }

  /**
   * On an empty result the adapter is cleared but albumList keeps its previous value.
   */
  class AlbumCallback implements RhapsodyCallbacks.RhapsodyListCallback<RhapsodyAlbum> {
    @Override
    public void onSuccess(List<RhapsodyAlbum> list) {
      WAApplication.instance.showLoading(getActivity(), false, null);
      if (list == null || list.size() == 0) {
        showEmptyView4(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
        albumAdapter.setData((List<RhapsodyAlbum>) null);
        return;
      }

      showEmptyView4(cview, false, null);

      albumList = list;
      albumAdapter.setData(albumList);
    }

    @Override
    public void onFailure(Throwable error) {
      WAApplication.instance.showLoading(getActivity(), false, null);
    }

  }
}
