/*
 * Builds a radio browsing screen. It inflates one layout with preview sections for editor's picks,
 * top 100, podcasts and local stations, and grids for genres, topics, countries, languages and
 * cities. Each section is filled by its own asynchronous RadioNetApi callback. Taps open detail,
 * see-all, search or login fragments through FragmentNavigator, and the current fragment is hidden
 * each time. A blocking loading dialog stays up until three of the requests have answered or six
 * seconds have passed. Messages from AlbumInfoObservable refresh the visible adapters when
 * playback status changes.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.tidal.ListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioGridAdapter;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioNetAccount;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragGenreType;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragTypeSeeall;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory2;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioLoginStatus;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetHosts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that update() receives AlbumInfoObservable messages. The observer is
 * registered in onCreateView and removed in onDestroy.
 */
public class FragRadionetMain extends FragTabRadioNetBase implements Observer {
    FragMain parentFragment;

    public void setParentFragment(FragMain v) {
        parentFragment = v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across calls, so inflation, observer registration and every catalogue
        // request run once per fragment instance. Later calls return the cached view.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radionet_main, null);
            AlbumInfoObservable.getInstance().addObserver(this);
            // The activity is cached because the click listener and update() use it later, when
            // getActivity() may already return null.
            activity = getActivity();
            // The order matters: initView creates the views, adapters and radioNetLoader.
            // bindSlots attaches listeners to them and starts the requests, and initUtils sets
            // adapter listeners. Calling either of the last two first would dereference null
            // fields.
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * This Handler takes the looper of the thread that constructs the fragment. The dialog
     * timeout, the top-100 refresh and the menu-message refresh all run there.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    Activity activity;

    private TextView emptyTextView;

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // moreButton is shown on this screen; clickListener opens FragSearchMain when it is
        // tapped.
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText("radio.net".toUpperCase());

        genresHeader = (TextView) cview.findViewById(R.id.grounp_playlists);
        seeAllGenres = (TextView) cview.findViewById(R.id.vmore_playlists);
        genresGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_genres);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);

        countriesGrid = (ExpendGridView) cview.findViewById(R.id.grid_countries);
        localStationsList = (ExpendListView) cview.findViewById(R.id.grid_local_stations);
        languagesGrid = (ExpendGridView) cview.findViewById(R.id.grid_languages);
        citiesGrid = (ExpendGridView) cview.findViewById(R.id.grid_cities);
        emptyLocalView = (TextView) cview.findViewById(R.id.empty_local);

        editorPicksList = (ExpendListView) cview.findViewById(R.id.listview_editor_picks);

        // All five grid adapters get the same constructor arguments and differ only in the list
        // they receive later from their callbacks.
        genresAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        genresGrid.setAdapter(genresAdapter);

        albumsAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        albumsGrid.setAdapter(albumsAdapter);

        countriesAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        languagesAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        citiesAdapter = new RadioGridAdapter(getActivity(), "playlists", 100);
        // Local stations and editor's picks use RadioItemAdapter with 200, while podcasts and top
        // 100 use 20. The adapters only ever receive preview lists of at most three items.
        localStationsAdapter = new RadioItemAdapter(activity, 200);

        countriesGrid.setAdapter(countriesAdapter);
        languagesGrid.setAdapter(languagesAdapter);
        citiesGrid.setAdapter(citiesAdapter);
        localStationsList.setAdapter(localStationsAdapter);

        albumsHeader = (TextView) cview.findViewById(R.id.grounp_albums);
        seeAllTopics = (TextView) cview.findViewById(R.id.vmore_albums);
        seeAllCountries = (TextView) cview.findViewById(R.id.see_all_country);
        seeAllLanguages = (TextView) cview.findViewById(R.id.see_all_languages);
        seeAllCities = (TextView) cview.findViewById(R.id.see_all_cities);
        seeAllLocalStations = (TextView) cview.findViewById(R.id.see_all_localstation);

        albumsHeader2 = (TextView) cview.findViewById(R.id.grounp_albums2);
        albumsHeader3 = (TextView) cview.findViewById(R.id.grounp_albums3);
        albumsHeader4 = (TextView) cview.findViewById(R.id.grounp_albums4);
        albumsHeader5 = (TextView) cview.findViewById(R.id.grounp_albums5);

        tracksHeader = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksHeader2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
        tracksHeader3 = (TextView) cview.findViewById(R.id.grounp_tracks3);
        seeAllTracks = (TextView) cview.findViewById(R.id.vmore_tracks);
        seeAllTop100 = (TextView) cview.findViewById(R.id.see_all_top100);
        seeAllPodcasts = (TextView) cview.findViewById(R.id.see_all_podcast);



        podcastsList = (ExpendListView) cview.findViewById(R.id.grid_podcasts);
        topListView = (ExpendListView) cview.findViewById(R.id.listview_top);

        // albumListAdapter is not attached to any view here. bindSlots registers
        // tracksLoadedListener on it, and update() calls notifyDataSetChanged on it when a
        // fragment-hide menu message arrives.
        albumListAdapter = new ListAdapter2(getActivity(), 10);
        podcastsAdapter = new RadioItemAdapter(activity, 20);
        podcastsList.setAdapter(podcastsAdapter);
        top100Adapter = new RadioItemAdapter(activity, 20);
        topListView.setAdapter(top100Adapter);
        editorPicksAdapter = new RadioItemAdapter(activity, 200);
        editorPicksList.setAdapter(editorPicksAdapter);

        emptyTextView=(TextView)cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinHelper.lookupString("radionet_No_Result"));


        // The loader must exist before bindSlots, which issues every request through it.
        radioNetLoader = new RadioNetApi();

        // Every header and "see all" label comes from SkinHelper.lookupString keys rather than
        // Android string resources, so the text follows the active skin.
        tracksHeader.setText(SkinHelper.lookupString("radionet_Editor_s_Picks"));
        tracksHeader2.setText(SkinHelper.lookupString("radionet_Top_100_on_radio_net"));
        tracksHeader3.setText(SkinHelper.lookupString("radionet_Podcasts"));
        genresHeader.setText(SkinHelper.lookupString("radionet_Genres"));
        albumsHeader.setText(SkinHelper.lookupString("radionet_Topics"));
        albumsHeader2.setText(SkinHelper.lookupString("radionet_Local_Stations"));
        albumsHeader3.setText(SkinHelper.lookupString("radionet_Countries"));
        albumsHeader4.setText(SkinHelper.lookupString("radionet_Languages"));
        albumsHeader5.setText(SkinHelper.lookupString("radionet_Cities"));
        seeAllTracks.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllTop100.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllGenres.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllTopics.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllLocalStations.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllCountries.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllLanguages.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllCities.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllPodcasts.setText(SkinHelper.lookupString("radionet_See_all__"));
        emptyLocalView.setText(SkinHelper.lookupString("radionet_There_are_no_local_stations_available_"));


    }

    private ExpendListView localStationsList;
    private TextView emptyLocalView;
    private TextView albumsHeader;
    private TextView albumsHeader2;
    private TextView albumsHeader3;
    private TextView albumsHeader4;
    private TextView albumsHeader5;
    private TextView seeAllLocalStations;
    private TextView seeAllCountries;
    private TextView seeAllLanguages;
    private TextView seeAllCities;
    private ExpendGridView countriesGrid;
    private ExpendGridView languagesGrid;
    private ExpendGridView citiesGrid;

    private TextView genresHeader = null;
    private TextView seeAllGenres = null;
    private ExpendGridView genresGrid = null;

    private TextView seeAllTopics = null;
    private ExpendGridView albumsGrid = null;

    private TextView seeAllTracks = null;
    private ExpendListView podcastsList = null;

    private ExpendListView editorPicksList;
    private TextView tracksHeader;
    private TextView tracksHeader2;
    private TextView tracksHeader3;
    private TextView seeAllTop100;
    private TextView seeAllPodcasts;
    private ExpendListView topListView;


    /**
     * Each section has a full list and a preview list. A preview is either the full list or the
     * first three items taken with subList, which is a view backed by the full list. The preview
     * goes to the adapter and the item-click handler, so a row position always indexes the list
     * that row was drawn from. The full list is handed to the see-all screens.
     */
    private List<RadioItem> editorPicksPreview = new ArrayList<RadioItem>();
    /**
     * Starts empty and is replaced only when a callback delivers a non-empty result. A see-all tap
     * before that passes this empty list.
     */
    private List<RadioItem> editorPicks = new ArrayList<RadioItem>();
    private List<RadioItem> top100Preview = new ArrayList<RadioItem>();
    private List<RadioItem> top100 = new ArrayList<RadioItem>();
    private List<RadioItem> genres = new ArrayList<RadioItem>();
    private List<RadioItem> albums = new ArrayList<RadioItem>();
    private List<RadioItem> countries = new ArrayList<RadioItem>();
    private List<RadioItem> languages = new ArrayList<RadioItem>();
    private List<RadioItem> cities = new ArrayList<RadioItem>();
    private List<RadioItem> podcastsPreview = new ArrayList<RadioItem>();
    private List<RadioItem> podcasts = new ArrayList<RadioItem>();
    private List<RadioItem> localStationsPreview = new ArrayList<RadioItem>();
    private List<RadioItem> localStations = new ArrayList<RadioItem>();
    RadioNetApi radioNetLoader;

    RadioItemAdapter editorPicksAdapter;
    RadioItemAdapter top100Adapter = null;
    RadioItemAdapter podcastsAdapter;

    RadioGridAdapter genresAdapter = null;
    RadioGridAdapter albumsAdapter = null;
    RadioGridAdapter countriesAdapter;
    RadioGridAdapter languagesAdapter;
    RadioGridAdapter citiesAdapter;
    RadioItemAdapter localStationsAdapter = null;

    private ListAdapter2 albumListAdapter = null;



    @Override
    public void bindSlots() {
        // Every button and "see all" label shares clickListener, which tells the source apart by
        // view identity.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        seeAllGenres.setOnClickListener(clickListener);
        seeAllTopics.setOnClickListener(clickListener);
        seeAllCountries.setOnClickListener(clickListener);
        seeAllTracks.setOnClickListener(clickListener);
        seeAllTop100.setOnClickListener(clickListener);
        seeAllPodcasts.setOnClickListener(clickListener);
        seeAllLanguages.setOnClickListener(clickListener);
        seeAllCities.setOnClickListener(clickListener);
        seeAllLocalStations.setOnClickListener(clickListener);
        // The preview list passed here is the same one set on editorPicksAdapter, so position maps
        // straight to the tapped row.
        editorPicksList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, editorPicksPreview);
            }
        });
        // Indexes into top100Preview, which holds at most three items, matching the rows
        // top100Adapter shows.
        topListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, top100Preview);
            }
        });

        // Podcast rows open FragPodcastDetail through openPodcastDetail rather than the station
        // detail screen.
        podcastsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPodcastDetail(position, podcastsPreview);
            }
        });

        albumListAdapter.setTrackLoadListener(tracksLoadedListener);

        // The grids show whole lists without a preview cut, so these handlers index the full list.
        // The BrowseKind constant tells FragGenreType which kind of item it received.
        genresGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(BrowseKind.GENRES, position, genres);
            }
        });
        albumsGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(BrowseKind.TOPICS, position, albums);
            }
        });
        languagesGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(BrowseKind.LANGUAGES, position, languages);
            }
        });
        countriesGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(BrowseKind.COUNTRIES, position, countries);
            }
        });
        citiesGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenreType(BrowseKind.CITIES, position, cities);
            }
        });
        localStationsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, localStationsPreview);
            }
        });

        // open the login page unless the stored account state is one of the known ones
      String loginState=   RadioNetAccount.loadState(activity);
        // The login fragment is pushed on top but execution continues, so the catalogue requests
        // below are issued whether or not login is shown.
        if(!loginState.equals(RadioLoginStatus.LOGGED_IN)&&!loginState.equals(RadioLoginStatus.GUEST)&&!loginState.equals(RadioLoginStatus.REGISTERED)){
            FragRadiodeLogin fragRadiodeLogin=new FragRadiodeLogin();
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragRadiodeLogin, true);
        }
        // The dialog and counter are set up before the requests go out. showLoadingWithTimeout
        // also resets pendingRequests to 3.
        showLoadingWithTimeout();
        radioNetLoader.getEditPicks(editorPicksCallback);
        // Only the editor's picks, top-100 and podcast callbacks call onRequestDone. The five grid
        // requests that follow do not affect when the dialog closes.
        radioNetLoader.getTop100(top100Callback, 3);
        radioNetLoader.getCustomGenres(genresCallback);
        radioNetLoader.getCustomTopics(albumsCallback);
        radioNetLoader.getCustomCountries(countriesCallback);
        radioNetLoader.getCustomLanguages(languagesCallback);
        radioNetLoader.getCustomCities(citiesCallback);
        // The podcast request answers through onResultPaged; podcastsCallback ignores onResult.
        radioNetLoader.getPodcasts(RadioCategory2.PODCASTS, "1", 1, podcastsCallback);
    }

    /**
     * Holds the dialog while it is showing and is set back to null after dismissal, so the next
     * show builds a fresh one.
     */
    private LoadingDialog3 loadingDialog = null;

    /**
     * The dialog work is posted with runOnUiThread, so any thread may call this. A null activity
     * returns without doing anything, which means a hide call made after the fragment is detached
     * leaves the dialog as it is. Showing while a dialog is already visible only replaces its
     * text. The dialog cannot be cancelled by the user and closes only through a hide call.
     * Exceptions raised while showing or dismissing are printed and swallowed.
     */
    public void showLoading(final Activity activity, final boolean isLoading, final String text) {
        if (activity == null || WAApplication.instance.getApplicationContext() == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isLoading) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setLoadingText(text);
                        } else {
                            loadingDialog = new LoadingDialog3(activity);
                            loadingDialog.setLoadingText(text);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        }

                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Closes the dialog unconditionally after 6000 ms, whatever the requests have done by then.
     * That runnable reads getActivity() when it fires, not when it is posted.
     */
    synchronized void showLoadingWithTimeout() {
        showLoading(activity, true, SkinHelper.lookupString("radionet_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading(getActivity(), false, null);
            }
        }, 6000);
        pendingRequests = 3;
    }

    // the loading dialog closes once editor picks, top 100 and podcasts have answered
    int pendingRequests = 3;

    /**
     * Closes the dialog only when the count reaches exactly zero. For example, starting at 3, an
     * editor's-picks result leaves 2, a podcast error leaves 1, and the top-100 result leaves 0
     * and dismisses it. Further calls push the count below zero without closing anything again.
     */
    void onRequestDone() {
        pendingRequests--;
        if (pendingRequests == 0) {
            showLoading(getActivity(), false, null);
        }
    }

    /**
     * itemSource must be the same list the tapped adapter shows, or get(position) could return the
     * wrong station or throw. The new fragment is shown first, then this one is hidden.
     */
    private void openStationDetail(int position, List<RadioItem> itemSource) {
        FragStationDetail fStationDetial = new FragStationDetail();
        fStationDetial.setRadioItem(itemSource.get(position), "playlists");

        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fStationDetial, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    /**
     * Same flow as openStationDetail, but opens FragPodcastDetail.
     */
    private void openPodcastDetail(int position, List<RadioItem> itemSource) {
        FragPodcastDetail fPodcastDetail = new FragPodcastDetail();
        fPodcastDetail.setRadioItem(itemSource.get(position), "playlists");

        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fPodcastDetail, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    /**
     * type is one of the BrowseKind constants, and the tapped item's title becomes the title of
     * the next screen.
     */
    private void openGenreType(String type, int position, List<RadioItem> genreList) {

        FragGenreType fGenreType = new FragGenreType();

        RadioItem item = genreList.get(position);
        fGenreType.setGenre(type, item, item.title);

        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fGenreType, true);
        FragmentNavigator.hideFragment(getActivity(), this);

    }

    /**
     * The see-all handlers fall into two groups. The five browse kinds open FragTypeSeeall with
     * only a kind and a title and no list. Local stations, editor's picks, top 100 and podcasts
     * pass the full lists held by this fragment, so a tap before the matching callback has
     * answered passes an empty list.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popBack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain fSearchMain = new FragSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fSearchMain, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllGenres) {
                FragTypeSeeall fTypeSeeAll = new FragTypeSeeall();
                String title = SkinHelper.lookupString("radionet_Genres");
                fTypeSeeAll.setFragmentData(BrowseKind.GENRES, null, title);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fTypeSeeAll, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllTopics) {
                FragTypeSeeall fTypeSeeAll = new FragTypeSeeall();
                String title = SkinHelper.lookupString("radionet_Topics");
                fTypeSeeAll.setFragmentData(BrowseKind.TOPICS, null, title);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fTypeSeeAll, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllLocalStations) {
                FragEditorsPicksAll fPlaylistAll = new FragEditorsPicksAll();
                fPlaylistAll.setData(localStations, SkinHelper.lookupString("radionet_Local_Stations"), RadioCategory.STATIONS);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fPlaylistAll, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllCountries) {

                FragTypeSeeall fTypeSeeAll = new FragTypeSeeall();
                String title = SkinHelper.lookupString("radionet_Countries");
                fTypeSeeAll.setFragmentData(BrowseKind.COUNTRIES, null, title);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fTypeSeeAll, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllLanguages) {
                FragTypeSeeall fTypeSeeAll = new FragTypeSeeall();
                String title = SkinHelper.lookupString("radionet_Languages");
                fTypeSeeAll.setFragmentData(BrowseKind.LANGUAGES, null, title);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fTypeSeeAll, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllCities) {
                FragTypeSeeall fTypeSeeAll = new FragTypeSeeall();
                String title = SkinHelper.lookupString("radionet_Cities");
                fTypeSeeAll.setFragmentData(BrowseKind.CITIES, null, title);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fTypeSeeAll, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllTracks) {
                FragEditorsPicksAll fPlaylistAll = new FragEditorsPicksAll();
                fPlaylistAll.setData(editorPicks, SkinHelper.lookupString("radionet_Editor_s_Picks"), RadioCategory.STATIONS);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fPlaylistAll, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllTop100) {
                FragTop100All fTop100All = new FragTop100All();
                fTop100All.setData(top100, SkinHelper.lookupString("radionet_Top_100_on_radio_net"), "tracks");
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fTop100All, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (v == seeAllPodcasts) {
                FragPodcastsAll fPodcastsAll = new FragPodcastsAll();
                fPodcastsAll.setData(podcasts, SkinHelper.lookupString("radionet_Podcasts"), "tracks");
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fPodcastsAll, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            }
        }
    };

    /**
     * A null or empty list does nothing. Otherwise each item is converted with covert2AlbumInfo,
     * and conversions that return null are skipped. The surviving items and index go to
     * setAlbumInfos, the option flags inherited from the base class are set, and the dialog is
     * shown anchored on podcastsList.
     */
    ListAdapter2.TrackLoadListener tracksLoadedListener = new ListAdapter2.TrackLoadListener() {

        @Override
        public void onTracksLoaded(int index, List<TiDalTracksBaseItem> dataList) {
            if (dataList != null && dataList.size() > 0) {
                int total = dataList.size();
                List<AlbumInfo> playItem = new ArrayList<AlbumInfo>();
                for (int i = 0; i < total; i++) {
                    TiDalTracksBaseItem item = dataList.get(i);
                    AlbumInfo aAlbumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    if (aAlbumInfo != null) {
                        playItem.add(aAlbumInfo);
                    }
                }
                setAlbumInfos(playItem, index);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);
                setNextPlayOptionStatus();
                showDlg(podcastsList);
            }
        }

    };

    /**
     * Removing the observer stops AlbumInfoObservable from keeping a reference to this fragment
     * after destruction. The hide call closes a dialog that may still be up if requests were
     * pending. It does nothing if the fragment is already detached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
        showLoading(getActivity(), false, null);
    }

    /**
     * Relies on initView having created the four RadioItemAdapters. They all share
     * radioClickListener, so any of their play actions goes through RadioPlaybackController.
     */
    @Override
    public void initUtils() {
        super.initUtils();

        // The header is hidden after super.initUtils runs.
        hideHeader();

        top100Adapter.setListener(radioClickListener);
        editorPicksAdapter.setListener(radioClickListener);
        podcastsAdapter.setListener(radioClickListener);
        localStationsAdapter.setListener(radioClickListener);
    }

    /**
     * Starts playback of the adapter's own list at the tapped position. Both service callbacks are
     * empty, so success and failure produce no feedback from this fragment.
     */
    RadioItemAdapter.ItemClickListener radioClickListener = new RadioItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, List<RadioItem> items) {
            RadioPlaybackController.getInstance(activity).playItemAt(items, position, new ServiceCallback() {
                @Override
                public void onSuccess(Map map) {
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RadioNetHosts.apiRevision && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void showTransitionLoading(boolean bShow) {
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);
        // This uses the application-wide loading indicator, not this fragment's loadingDialog. It
        // is closed after three seconds, and calling with false only shows the menu without hiding
        // anything.
        if (bShow) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3 * 1000);
        }
    }

    /**
     * Two message types are handled. A fragment-hide menu message refreshes albumListAdapter
     * through the handler. A play-status update refreshes the top-100, editor's-picks and podcast
     * adapters on the UI thread so that rows can redraw their play state.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = ((MessageMenuObject) data);
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (albumListAdapter != null) {
                            albumListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            MessageAlbumType type = msg.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // Uses the activity cached in onCreateView, because this can run after
                // getActivity() has started returning null.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (top100Adapter != null) {
                            top100Adapter.notifyDataSetChanged();
                        }
                        if (editorPicksAdapter != null) {
                            editorPicksAdapter.notifyDataSetChanged();
                        }
                        if (podcastsAdapter != null) {
                            podcastsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    private void hideHeader() {
        // vheader is inside the inflated cview, so this must run after onCreateView has assigned
        // it.
        cview.findViewById(R.id.vheader).setVisibility(View.GONE);
    }

    /**
     * onRequestDone runs before the results are checked, so an error, a null result or an empty
     * result still counts toward closing the dialog. An empty result leaves the previous lists in
     * place. For example, 10 results put items 0 to 2 in the preview, and all 10 go to the see-all
     * screen.
     */
    RadioNetApi.RadioNetCallback editorPicksCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String genre, int position, List<RadioItem> results) {
            onRequestDone();
            if (results != null) {
                if (results.size() > 0) {
                    editorPicks = results;
                    if (results.size() > 3) {
                        editorPicksPreview = results.subList(0, 3);
                    } else {
                        editorPicksPreview = results;
                    }

                    editorPicksAdapter.setItems(editorPicksPreview);
                    editorPicksAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onResultPaged(String genre, int position, int total, List<RadioItem> results) {

        }

        @Override
        public void onError(Throwable throwable) {
            onRequestDone();
        }
    };

    RadioNetApi.RadioNetCallback top100Callback = new RadioNetApi.RadioNetCallback() {
        // The retry count belongs to this callback instance and is never reset, so it is shared by
        // every top-100 request made from this fragment.
        int retries = 0;

        @Override
        public void onResult(String key, int pageSize, List<RadioItem> results) {
            // This counts as done on any result, including null or empty; errors count only after
            // retries run out.
            onRequestDone();

            if (results != null) {
                if (results.size() > 0) {
                    top100 = results;
                    if (results.size() > 3) {
                        top100Preview = results.subList(0, 3);
                    } else {
                        top100Preview = results;
                    }
                    top100Adapter.setItems(top100Preview);
                    // The item list is replaced immediately, but the adapter is notified through
                    // the handler. This callback is the only one of the three preview sections
                    // that defers notification this way.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            top100Adapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        }

        @Override
        public void onResultPaged(String key, int pageSize, int position, List<RadioItem> results) {

        }

        @Override
        public void onError(Throwable throwable) {
            // request the top 100 again a few times before giving up
            if (retries <= 3) {
                // retries values 0 through 3 all pass the check, so up to four extra requests are
                // made. The fifth error counts the request as done. The same callback instance is
                // passed again, so the retry shares this counter.
                retries++;
                radioNetLoader.getTop100(this, 3);
            } else {
                onRequestDone();
            }

        }
    };

    /**
     * onResult is left empty because getPodcasts is handled through onResultPaged here. Results
     * delivered through onResult would be dropped and would not count toward closing the dialog.
     */
    RadioNetApi.RadioNetCallback podcastsCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String key, int pageSize, List<RadioItem> results) {
        }

        @Override
        public void onResultPaged(String key, int pageSize, int position, List<RadioItem> results) {
            // This counts as done even when results are null or empty, which matches the other
            // preview callbacks.
            onRequestDone();
            if (results != null) {
                if (results.size() > 0) {
                    podcasts = results;
                    if (results.size() > 3) {
                        podcastsPreview = results.subList(0, 3);
                    } else {
                        podcastsPreview = results;
                    }
                    podcastsAdapter.setItems(podcastsPreview);
                    podcastsAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            onRequestDone();
        }
    };

    /**
     * Visibility depends on the result size. Zero results show the empty label and hide both the
     * list and "see all". One to three results show the list without "see all". More than three
     * show both, with a three-item preview.
     */
    RadioNetApi.RadioNetCallback localStationsCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String key, int pageSize, List<RadioItem> results) {
            localStations = results;
            if (results.size() > 3) {
                localStationsPreview = results.subList(0, 3);
            } else {
                localStationsPreview = results;
            }
            if (results.size() == 0) {
                emptyLocalView.setVisibility(View.VISIBLE);
                localStationsList.setVisibility(View.GONE);
                seeAllLocalStations.setVisibility(View.GONE);
            } else {
                emptyLocalView.setVisibility(View.GONE);
                localStationsList.setVisibility(View.VISIBLE);
                if (results.size() > 3)
                    seeAllLocalStations.setVisibility(View.VISIBLE);
                else
                    seeAllLocalStations.setVisibility(View.GONE);
            }

            localStationsAdapter.setItems(localStationsPreview);
            localStationsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onResultPaged(String key, int pageSize, int position, List<RadioItem> results) {

        }

        @Override
        public void onError(Throwable throwable) {

            // On error, the empty label is shown and the list hidden, but "see all" keeps whatever
            // visibility it had.
            emptyLocalView.setVisibility(View.VISIBLE);
            localStationsList.setVisibility(View.GONE);
        }
    };

    /**
     * Grid callbacks do not touch pendingRequests, and their errors are ignored. The grid keeps
     * its previous contents, or stays empty, when a request fails.
     */
    RadioNetApi.RadioNetCallback genresCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String key, int pageSize, List<RadioItem> results) {
            // The full result becomes both the click-lookup list and the adapter's items, so grid
            // positions index genres directly.
            genres = results;
            genresAdapter.setItems(genres);

            genresAdapter.notifyDataSetChanged();
        }

        @Override
        public void onResultPaged(String key, int pageSize, int position, List<RadioItem> results) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    };
    RadioNetApi.RadioNetCallback albumsCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String key, int pageSize, List<RadioItem> results) {
            // The topic grid is updated only when handler is non-null. handler is assigned when
            // the fragment is constructed, and the shown code never clears it.
            if (FragRadionetMain.this.handler != null) {
                albums = results;
                albumsAdapter.setItems(albums);
                albumsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onResultPaged(String key, int pageSize, int position, List<RadioItem> results) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    };
    RadioNetApi.RadioNetCallback countriesCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String key, int pageSize, List<RadioItem> results) {
            // Same pattern as genres: the field and adapter share one list, so openGenreType with
            // COUNTRIES finds the tapped item by position.
            countries = results;
            countriesAdapter.setItems(countries);
            countriesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onResultPaged(String key, int pageSize, int position, List<RadioItem> results) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    };
    RadioNetApi.RadioNetCallback languagesCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String key, int pageSize, List<RadioItem> results) {
            // Replaces the languages list that the languages grid click handler reads.
            languages = results;
            languagesAdapter.setItems(languages);
            languagesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onResultPaged(String key, int pageSize, int position, List<RadioItem> results) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    };
    RadioNetApi.RadioNetCallback citiesCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String key, int pageSize, List<RadioItem> results) {
            // Replaces the cities list that the cities grid click handler reads. Errors leave the
            // grid as it was.
            cities = results;
            citiesAdapter.setItems(cities);
            citiesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onResultPaged(String key, int pageSize, int position, List<RadioItem> results) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    };

}
