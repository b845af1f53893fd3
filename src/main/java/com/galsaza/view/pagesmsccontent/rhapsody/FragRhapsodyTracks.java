/*
 * Lists up to 100 tracks: the editorial top tracks when no tag is set, or else the top tracks of
 * the tag's first genre. The user can play a track, pick it for an alarm, or open the track
 * options dialog. onActivityCreated chooses the request and reuses tracks that are already loaded.
 * Both callback classes store the result in tracks and pass it to TrackListAdapter. A tap on a
 * track builds a NapsterSourceItem whose search URL matches the list's source, then either hands
 * it to the alarm picker or replaces the play queue from the tapped index.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyTracks extends FragRhapsodyBase {
    private List<RhapsodyTrack> tracks = null;
    /**
     * A tag whose first genre selects the genre request; null selects the editorial top tracks.
     */
    private RhapsodyGenre playlist = null;

    public void setPlaylist(RhapsodyGenre p) {
        this.playlist = p;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once, and the cached cview is reused after back
        // navigation.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    TrackListAdapter listAdapter;
    /**
     * Converts every track to an AlbumInfo with the service name and gives the base class the
     * whole list with the tapped position, so the options dialog can work on that track within its
     * list.
     */
    TrackListAdapter.TrackItemListener albumListCallback = new TrackListAdapter.TrackItemListener() {
        @Override
        public void onMoreClick(int position, List<RhapsodyTrack> tracks) {
            if (tracks == null || tracks.size() == 0) {
                return;
            }

            List<AlbumInfo> list = new ArrayList<>();
            for (RhapsodyTrack track : tracks) {
                list.add(RhapsodyAlbumInfo.convert(track, getServiceName()));
            }
            setAlbumInfos(list, position);

            setSongOptinoVisibilityRhapsody(2, true);

            // These four calls prepare the dialog's state for the tapped track before showDlg
            // displays it.
            updateTrackOptions(tracks.get(position));
            showTrackOptions(tracks.get(position));
            updateTrackFavoriteOptions(tracks.get(position));
            updateTrackCheckState(tracks.get(position));
            
            updateNextToPlayOption();
            
            // These calls switch individual song options on or off by index through the base
            // class.
            setSongOptinoVisibilityRhapsody(9, true);
            setSongOptinoVisibilityRhapsody(10, true);
            setSongOptinoVisibilityRhapsody(13, false);
            setSongOptinoVisibilityRhapsody(14, false);

            showDlg(cview);
        }
    };

    @Override
    public void initView() {
        listView = (PTRListView) cview.findViewById(R.id.vlist);

        initPageView(cview);

        listAdapter = new TrackListAdapter(this);
        // The alarm flag is passed to the adapter before the adapter is attached to the list.
        listAdapter.setAlarmMode(bAlarmMode);
        listAdapter.setAlbumItemListener(albumListCallback);
        listView.setAdapter(listAdapter);

        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        // A height of 0 means no divider is drawn between rows, even though a colour is set.
        listView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    public void bindSlots() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	// In alarm mode the tap always proceeds; otherwise it proceeds only when
            	// checkSubscription() returns false.
            	if(bAlarmMode || !checkSubscription()){
            		if (tracks != null && tracks.size() != 0) {
                        // The list has one header row before the tracks
                        int i = position - 1;
                        if (i >= 0 && i < tracks.size()) {
                            NapsterSourceItem item = new NapsterSourceItem();
                            item.Source = getServiceName();
                            // The username comes from the account stored for selectedUUID and this
                            // service; the result of getAccount is used directly, without a null
                            // check.
                            item.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;

                            if (playlist == null) {
                            	// The URL is filled with limit 100 and offset 0, the same values
                            	// getEditorialTracks is called with, so the queue's source matches
                            	// the list on screen.
                            	item.SearchUrl = String.format(ServiceUrls.getRhapsodyTopTracksUrl(),
                                		"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
                                item.Name = "rhapsody top tracks";
                            } else {
                            	// In this branch tracks is only filled by the genre request, which
                            	// runs only when genres is non-empty, so get(0) has an element
                            	// here.
                            	item.SearchUrl = String.format(ServiceUrls.getRhapsodyGenreTopTracksUrl(),
                                		playlist.genres.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
                                item.Name = playlist.name + " rhapsody top tracks";
                            }

                            if (bAlarmMode) {
                                addItemToAlarm(item, i);
                            } else {
                            	// The list holds one default AlbumInfo per track, so its size
                            	// equals tracks.size() and index i is always within it.
                            	List<AlbumInfo> list = new ArrayList<>();
                                for (int idx = 0; idx < tracks.size(); idx++) {
                                	AlbumInfo ai = new AlbumInfo();
                                    list.add(ai);
                                }

                                // The queue is rebuilt from item and starts playing at i; the base
                                // class is then switched into its rhapsody mode.
                                PlayQueueHelper.replaceQueueFromIndex(item, list, i);
                                setRhapsodyMode(true);
                            }
                        }
                    }
            	}                
            }
        });
    }

    /**
     * Turns the source into a QueueItem with a one-based trackIndex (position 0 becomes 1) and the
     * source's name as title. The host activity must be an AlarmMusicSelectActivity, or the cast
     * throws a ClassCastException.
     */
    private void addItemToAlarm(SourceItemBase _item, int ItemPosition) {
        org.teleal.cling.support.playqueue.callback.model.QueueItem item = new org.teleal.cling.support.playqueue.callback.model.QueueItem();
        item.searchUrl = _item.SearchUrl;
        item.trackIndex = ItemPosition + 1;

        ListItem listItem = new ListItem(getServiceName(), item);
        listItem.setTitle(_item.Name);

        ((AlarmMusicSelectActivity) getActivity()).notifySelection(listItem);
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    /**
     * The callbacks are created lazily and reused when onActivityCreated runs again.
     */
    PlaylistTracksCallback playlistTracksCallback;
    TopTracksCallback topTracksCallback = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (playlist == null) {
            if (tracks == null || tracks.size() == 0) {
                showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
               
                if(topTracksCallback == null){
                	topTracksCallback = new TopTracksCallback();
                }
                
                RhapsodyApi.getEditorialTracks(100, 0, topTracksCallback);
            } else {
                // Tracks that are already loaded are shown again without sending a new request.
                listAdapter.setTracks(tracks);
            }
        } else if (playlist.genres != null && playlist.genres.size() > 0){
            if (tracks == null || tracks.size() == 0) {
                showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
                
                if(playlistTracksCallback == null){
                	playlistTracksCallback = new PlaylistTracksCallback();
                }
                 
                RhapsodyApi.getTracksByGenre(playlist.genres.get(0).id, 100, 0, playlistTracksCallback);
            } else {
                listAdapter.setTracks(tracks);
            }
        }
    }
    
    /**
     * Uses the raw callback type, so any List is accepted and assigned to tracks unchecked. The
     * loading indicator is hidden on both outcomes, so it never stays on after a failure.
     */
    class TopTracksCallback implements RhapsodyCallbacks.RhapsodyListCallback {
        private int errorCount = 0;

        @Override
        public void onSuccess(List items) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            errorCount = 0;
            tracks = items;
            listAdapter.setTracks(tracks);
        }

        @Override
        public void onFailure(Throwable excp) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            errorCount++;
            if (errorCount >= 3) {
            }
        }
    };
    
    /**
     * Handles the genre request in the same way that TopTracksCallback handles the editorial one.
     */
    class PlaylistTracksCallback implements RhapsodyCallbacks.RhapsodyListCallback {
        private int errorCount = 0;

        @Override
        public void onSuccess(List items) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            errorCount = 0;
            tracks = items;
            listAdapter.setTracks(tracks);
        }

        @Override
        public void onFailure(Throwable excp) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            errorCount++;
            if (errorCount >= 3) {
            }
        }
    }

    int scrollPosition = 0;
    int scrollOffset = 0;

    @Override
    public void onResume() {
        super.onResume();

        listView.getRefreshableView().setSelectionFromTop(scrollPosition, scrollOffset);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the first visible row and its top offset so that onResume can restore the scroll
        // position; with no child views, the offset is 0.
        scrollPosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        scrollOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a TYPE_FRAGMENT_HIDE message, the rows are redrawn later from the handler's queue.
        if (data instanceof MessageMenuObject
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
