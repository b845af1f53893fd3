/*
 * Shows the radio stations of one genre in two tabs, "most heard" and A-Z. Each tab has its own
 * list and page counter and fills them lazily from RadioNetApi.searchStations. setGenre must be
 * called before the view is created, because initView and bindSlots read the title, genre id and
 * RadioItem it stores. Results arrive through loadCallback, which appends pages and refreshes the
 * shared adapter on the fragment's handler. Tapping a row opens the station detail page, and the
 * adapter's own click listener fetches station info and plays that station. The fragment observes
 * AlbumInfoObservable so the list redraws when play status changes.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory2;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Genre Type Listing page
 *
 */
public class FragGenreType extends FragTabRadioNetBase implements Observer {

    /**
     * Genre term passed as the first argument of every searchStations call; it is set by setGenre.
     */
    private String genreId;
    /**
     * Shown upper-cased in the header and formatted into the empty-list message; it stays empty if
     * setGenre was not called before the view was built.
     */
    private String title = "";
    private RadioGroup tabGroup = null;
    private RadioButton mostHeardButton = null;
    private RadioButton azButton = null;


    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private TextView emptyTextView;


    private Handler handler = new Handler();
    private Resources resources = null;

    private TextView unusedTextView1 = null;
    private TextView unusedTextView2 = null;
    private TextView unusedTextView3 = null;
    private TextView unusedTextView4 = null;
    private TextView unusedTextView5 = null;
    private TextView unusedTextView6 = null;
    private ExpendListView expandList = null;
    /**
     * Pages for the "most heard" tab are appended here, so the list grows with each load-more
     * call.
     */
    private List<RadioItem> mostHeardItems = new ArrayList<RadioItem>();

    /**
     * Pages for the A-Z tab, kept apart from mostHeardItems so switching tabs does not refetch
     * data already loaded.
     */
    private List<RadioItem> azItems = new ArrayList<RadioItem>();
    private RadioItemAdapter listAdapter = null;

    PullToRefreshLayout refreshLayout;
    PullableListViewWithControl listView;
    /**
     * Last page requested for the "most heard" tab. onLoadMore raises it before each request and
     * onError lowers it again after a failure.
     */
    int mostHeardPage = 1;
    int azPage = 1;
    // 1 = "most heard" tab, 2 = "A-Z" tab
    int selectedTab = 1;
    FragmentActivity activity;
    RadioNetApi stationLoader;
    /**
     * Runs when the adapter reports a row tap. It asks for the station's details and then plays
     * only that one station.
     */
    RadioItemAdapter.ItemClickListener itemListener = new RadioItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(final int position, final List<RadioItem> items) {
            stationLoader.getStationInfo(items, items.get(position), items.get(position).id, new RadioNetApi.RadioNetCallback() {
                @Override
                public void onResult(String tag, int type, List<RadioItem> items) {
                    // play item
                    List<RadioItem> nitems = new ArrayList<RadioItem>();
                    // Wraps the chosen item in a one-element list, so playItemAt starts at index 0
                    // with no queue after it. For example, a tap on row 4 plays just items.get(4)
                    // from the returned list.
                    nitems.add(items.get(position));
                    RadioPlaybackController.getInstance(activity).playItemAt(nitems, 0, new ServiceCallback() {

                        @Override
                        public void onSuccess(Map resultMap) {

                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    });
                }

                @Override
                public void onResultPaged(String tag, int type, int pageNo, List<RadioItem> items) {

                }

                @Override
                public void onError(Throwable teaThrowable) {

                }
            });
        }
    };
    RadioItem radioItem;
    /**
     * Back pops this fragment. "More" pushes the search page and hides this fragment, so its
     * cached view and lists survive the return trip.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popBack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain searchMain = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchMain, true);
                FragmentNavigator.hideFragment(getActivity(), FragGenreType.this);
            }
        }
    };
    RadioItemAdapter adapter;
    /**
     * Shared by the tab-switch, initial-load and load-more requests. Only the paged and error
     * callbacks act.
     */
    RadioNetApi.RadioNetCallback loadCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String keyword, int page, List<RadioItem> items) {
        }

        // The int type is the tab code, 1 for most heard and 2 for A-Z, matching the fifth
        // argument given to searchStations. It decides which list receives the page.
        @Override
        public void onResultPaged(String keyword, int page, final int type, final List<RadioItem> items) {
            // The handler was created with the fragment, so list changes and view updates run on
            // its looper rather than on the thread that delivered the result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    if (type == 1) {
                        mostHeardItems.addAll(items);
                    } else if (type == 2) {
                        azItems.addAll(items);
                    }
                    // The "no stations" text appears only when both tabs are empty. If either tab
                    // holds items, the text stays hidden.
                    if (mostHeardItems.size() == 0 && azItems.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(Throwable throwable) {
            // Undoes the counter increment from onLoadMore so the next pull asks for the same page
            // again. For example, a failed load of page 3 sets the counter back to 2, and the next
            // pull requests 3 again. Page 1 is never lowered.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    if (selectedTab == 1 && mostHeardPage > 1) {
                        mostHeardPage--;
                    } else if (selectedTab == 2 && azPage > 1) {
                        azPage--;
                    }
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once. When the fragment is shown again after being
        // hidden, the cached view is returned and the lists are kept.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_genre_type, null);
            AlbumInfoObservable.getInstance().addObserver(this);
            // activity must be set before initView, which builds the adapter with it.
            activity = getActivity();
            initView();
            bindSlots();
            // Runs after initView because the theme colours and tab background are applied to the
            // radio buttons found there.
            initUtils();

        }
        return cview;
    }


    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        // Uses the title as it stands at this point, so the genre must already have been given
        // through setGenre.
        emptyTextView.setText(String.format(SkinHelper.lookupString("radionet_No_stations_available_for__"), title));
        emptyTextView.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(title.toUpperCase());
        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadioItemAdapter(activity, 200);
        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);
        // Pull-down refresh is turned off, leaving only pull-up load-more through vptrBox.
        listView.setCanPullDown(false);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        mostHeardButton = (RadioButton) cview.findViewById(R.id.radio_one);
        azButton = (RadioButton) cview.findViewById(R.id.radio_two);

        stationLoader = new RadioNetApi();

        mostHeardButton.setText(SkinHelper.lookupString("radionet_Most_heard"));
        azButton.setText(SkinHelper.lookupString("radionet_A_Z"));

    }


    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedTab == 1) {
                    openStationDetail(position, mostHeardItems);
                } else {
                    openStationDetail(position, azItems);
                }
            }
        });
        // Both tabs share one adapter. Switching points it at the tab's list and requests page 1
        // only if that list is still empty. Otherwise it just redraws from the data already held.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == mostHeardButton.getId()) {
                    selectedTab = 1;
                    adapter.setItems(mostHeardItems);
                    if (mostHeardItems.size() == 0) {
                        stationLoader.searchStations(genreId, radioItem.api_systemEnglish, RadioCategory2.mostHeard, "1", 1, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (checkedId == azButton.getId()) {
                    selectedTab = 2;
                    adapter.setItems(azItems);
                    if (azItems.size() == 0) {
                        stationLoader.searchStations(genreId, radioItem.api_systemEnglish, RadioCategory2.alphabetical, "1", 2, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                applyTabBackground();
            }
        });
        // Load-more advances the current tab's page counter, then requests that page. The new
        // items are appended in loadCallback.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                WAApplication.instance.showLoading(activity, true, SkinHelper.lookupString("radionet_Loading____"));
                if (selectedTab == 1) {
                    mostHeardPage++;
                    stationLoader.searchStations(genreId, radioItem.api_systemEnglish, RadioCategory2.mostHeard, mostHeardPage + "", 1, loadCallback);
                } else if (selectedTab == 2) {
                    azPage++;
                    stationLoader.searchStations(genreId, radioItem.api_systemEnglish, RadioCategory2.alphabetical, azPage + "", 2, loadCallback);
                }

            }
        });


        // The tab listener is installed above, so check() also runs it whenever the checked id
        // changes. The block below then makes sure the adapter shows the most-heard list and
        // starts the first search with a loading indicator.
        if (selectedTab == 1) {
            tabGroup.check(mostHeardButton.getId());
            adapter.setItems(mostHeardItems);
            if (mostHeardItems.size() == 0) {
                WAApplication.instance.showLoading(activity, true, SkinHelper.lookupString("radionet_Searching"));
                stationLoader.searchStations(genreId, radioItem.api_systemEnglish, RadioCategory2.mostHeard, "1", 1, loadCallback);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // The adapter's ItemClickListener handles playback, separately from the row click that
        // opens the detail page.
        adapter.setListener(itemListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the addObserver call in onCreateView, so the singleton no longer holds this
        // fragment.
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void initUtils() {
        super.initUtils();

        refreshTheme();
    }

    /**
     * Pushes a FragStationDetail for the chosen row with the "playlists" tag and hides this page
     * instead of removing it. position indexes the list of whichever tab is current.
     */
    private void openStationDetail(int position, List<RadioItem> list) {
        FragStationDetail stationDetail = new FragStationDetail();
        RadioItem item = list.get(position);
        stationDetail.setRadioItem(item, "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, stationDetail, true);
        FragmentNavigator.hideFragment(getActivity(), FragGenreType.this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be called before the fragment's view is created. item supplies api_systemEnglish for
     * every search, so it must not be null.
     */
    public void setGenre(String term, RadioItem item, String englishName) {
        genreId = term;
        radioItem = item;
        title = englishName;
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                });

            }
        }
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage albumInfoMsg = (AlbumInfoMessage) data;
            if (albumInfoMsg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();

                    }
                });
            }


        }
    }

    private void applyTextColors() {
        mostHeardButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabCheckedTextColor,
                ThemeColors.tabNormalTextColor));
        azButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabCheckedTextColor,
                ThemeColors.tabNormalTextColor));
    }


    Drawable tabBackground = null;

    /**
     * The tinted drawable is built once and then reused. Both buttons are cleared first, so only
     * the selected tab ends up with the accent background.
     */
    private void applyTabBackground() {
        if (tabBackground == null) {
            tabBackground = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
        }
        mostHeardButton.setBackground(null);
        azButton.setBackground(null);
        if (tabBackground != null) {
            if (selectedTab == 1) {
                mostHeardButton.setBackground(tabBackground);
            } else if (selectedTab == 2) {
                azButton.setBackground(tabBackground);
            }
        }
    }

    private void applyTheme() {
        applyTextColors();
        applyTabBackground();
    }

    private void refreshTheme() {
        applyTheme();
    }

    @Override
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity)
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        else
            getActivity().finish();
    }

}
