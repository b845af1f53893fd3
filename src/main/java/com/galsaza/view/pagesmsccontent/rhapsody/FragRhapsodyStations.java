/*
 * Lists the radio stations of a genre and starts one playing, or hands it to the alarm picker,
 * when a row is tapped. Stations can be passed in with setStations. If none are, onActivityCreated
 * shows the empty message and fetches them using the genre's first link, re-requesting after
 * failures. A tapped row becomes a NapsterSourceItem pointing at that station's track URL, which
 * either replaces the play queue or, in alarm mode, goes to AlarmMusicSelectActivity. The
 * adapter's per-row more button opens the shared options dialog, and the header's more button
 * opens the search page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.adapter.rhapsody.StationListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.PlayQueueItem;

public class FragRhapsodyStations extends FragRhapsodyBase
{
    View headerView ;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * Stations shown in the list and read by row clicks. They are set by setStations before
     * display or by StationsCallback after a fetch.
     */
    private List<RhapsodyStation> stations = null;

    public void setStations(List<RhapsodyStation> stations)
    {
        this.stations = stations;
    }

    /**
     * Genre whose name titles the page and whose first link id is used to fetch stations. It must
     * be set before onCreateView for the title to appear.
     */
    private RhapsodyGenre genre = null;
    public void setGenre(RhapsodyGenre genre)
    {
        this.genre = genre;
    }

    private StationListAdapter stationAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView()
    {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        listView = (PTRListView)cview.findViewById(R.id.vlist);

        stationAdapter = new StationListAdapter(FragRhapsodyStations.this);
        // Alarm mode is copied into the adapter only here, so bAlarmMode must be set before the
        // view is first created.
        stationAdapter.setAlarmMode(this.bAlarmMode);
        stationAdapter.setItemListener(adapterCallback);
        listView.setAdapter(stationAdapter);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        listView.getRefreshableView().setDividerHeight(2);

        // The title is the genre name as given, a space, then the localized stations word in upper
        // case; only the suffix is upper-cased.
        if(genre != null)
        {
            titleView.setText(genre.name + " " + SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Stations").toUpperCase());
        }
    }

    /**
     * Handles the per-row more button. Every station in the list is converted to an AlbumInfo so
     * the options dialog gets the whole list plus the tapped index. The options are then refreshed
     * for the tapped station and shown over this page's view.
     */
    StationListAdapter.StationItemListener adapterCallback = new StationListAdapter.StationItemListener()
    {
        @Override
        public void onMoreClick(int index, List<RhapsodyStation> trackList)
        {
            if (trackList == null || trackList.size() == 0)
            {
                return;
            }

            List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();
            for (RhapsodyStation station : trackList)
            {
                albumInfoList.add(RhapsodyAlbumInfo.convert(station));
            }


            setAlbumInfos(albumInfoList, index);
            updatePlaylistOptions(trackList.get(index));
            showPlaylistOptions(trackList.get(index));
            showDlg(FragRhapsodyStations.this.cview);

        }
    };

    @Override
    public void bindSlots()
    {
        super.bindSlots();
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When checkSubscription returns true, the tap stops here and nothing is played or
                // selected.
                if(checkSubscription())
                {
                    return;
                }

                // the first row is the pull-to-refresh header
                int index = position - 1;
                // Example: the first station row arrives as position 1 and becomes index 0. The
                // header gives -1, which is ignored, as is any index past the list.
                if (index < 0 || index >= stations.size())
                {
                    return;
                }

                RhapsodyStation station = stations.get(index);

                NapsterSourceItem source = new NapsterSourceItem();
                // Example: a station named Jazz gets the source name "Jazz Station".
                source.Name = station.name + " Station";
                source.Source = getServiceName();
                // The login name comes from the account stored for selectedUUID and this service.
                source.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
                // The station id is filled into the station-tracks URL template, tying the source
                // to that station's tracks.
                source.SearchUrl = String.format(ServiceUrls.getRhapsodyStationTracksUrl(), station.id);
                source.isRadio = false;

                if (bAlarmMode)
                {
                    setAlarmSource(source);
                }
                else
                {
                    // The queue is replaced with this source and a one-element list holding a new,
                    // empty AlbumInfo, starting at index 0. The loading overlay is then shown.
                    PlayQueueHelper.replaceQueueFromIndex(source, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0, new Object[0]);
                    showLoadingOverlay(true);
                }
            }
        });
    }

    /**
     * Wraps the station's URL and name in a ListItem for the alarm picker. The host activity must
     * be an AlarmMusicSelectActivity, or the cast throws ClassCastException; the click handler
     * calls this only in alarm mode.
     */
    private void setAlarmSource(SourceItemBase source)
    {

        PlayQueueItem trackItem = new PlayQueueItem();
        trackItem.searchUrl = source.SearchUrl;
        ListItem item = new ListItem(getServiceName(), trackItem);
        item.setTitle(source.Name);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.notifySelection(item);
    }

    @Override
    public void initUtils()
    {
        super.initUtils();
        initRefreshModes();
    }

    /**
     * Nothing to set up here; the title is already set in initView.
     */
    private void initRefreshModes()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // With no stations preset, the empty message shows at once. It stays if the genre has no
        // links, since no fetch is made then.
        if(stations == null || stations.size() == 0)
        {
            String text = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_No_stations_are_available_for_this_genre_");
            showEmptyView4(cview, true, text);
            if(genre != null && genre.links != null && genre.links.size() > 0)
            {
                if(callback == null)
                {
                    callback = new StationsCallback();
                }
                // Only the first genre link is used to look up stations.
                RhapsodyApi.getStations(genre.links.get(0).id, callback);
            }
        }
        else
        {
            showEmptyView4(cview, false, null);
            stationAdapter.setData(stations);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == backButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
            else if(v == moreButton)
            {
                // Unlike the search results page, the more button here opens the search page
                // instead of going back.
                FragRhapsodySearch pageSearch = new FragRhapsodySearch();
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, pageSearch, true);
            }
        }
    };

    StationsCallback callback = null;
    class StationsCallback implements RhapsodyCallbacks.RhapsodyListCallback
    {
        /**
         * Carries over between retries because each retry reuses this callback instance; a success
         * resets it. Example: failures 1 and 2 re-request, and the third gives up, leaving the
         * empty message from onActivityCreated visible.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(List elements)
        {
            failureCount = 0;
            // A null or empty result shows the empty message. The result is stored and bound to
            // the adapter either way.
            if(elements == null || elements.size() == 0)
            {
                String text = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_No_stations_are_available_for_this_genre_");
                showEmptyView4(cview, true, text);
            }
            else
            {
                showEmptyView4(cview, false, null);
            }
            stations = elements;
            stationAdapter.setData(stations);
        }

        @Override
        public void onFailure(Throwable error)
        {
            failureCount++;
            // retry at most twice
            if(failureCount < 3)
            {
                if(callback == null)
                {
                    callback = new StationsCallback();
                }
                // Re-requests with the same first link id and this same callback, so failureCount
                // keeps counting.
                RhapsodyApi.getStations(genre.links.get(0).id, callback);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject object = (MessageMenuObject) data;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                // On the menu's fragment-hide message, the station rows are redrawn through
                // handler.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        stationAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
