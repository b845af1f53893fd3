/*
 * Shows a list of radio items under three tabs (all, stations, podcasts) and opens a station or
 * podcast detail page when a row is tapped. setData supplies the list and the title before the
 * view is built. initView, bindSlots and initUtils then run once to find the views, wire the
 * listeners and apply the theme. Switching tabs swaps the full list or a type-filtered copy into
 * one shared adapter, and currentTab records which button gets the accent background. The fragment
 * observes a shared observable so play-status and menu-hide messages redraw rows on the UI thread,
 * and it unregisters in onDestroy.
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
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragRecentlyPlayed extends FragTabRadioNetBase implements Observer {
    FragmentActivity activity;
	private String title = "";
    private RadioGroup tabGroup=null;
    private RadioButton allRadio=null,stationsRadio=null,podcastsRadio=null;
    private Button backButton=null,moreButton=null;
    private TextView titleView=null;
    PullableListViewWithControl listView;
    private TextView emptyTextView;
    PullToRefreshLayout refreshLayout;
    private Handler handler33=new Handler();
    private Resources resources33=null;
    private TextView unusedTextView1 = null;
    private TextView unusedTextView2 = null;
    private TextView unusedTextView3 = null;
    private TextView unusedTextView4 = null;
    private TextView unusedTextView5 = null;
    private TextView unusedTextView6 = null;
    private ExpendListView expandListView = null;
    RadioItemAdapter adapter;

    /**
     * Backs the All tab and is the source every filter reads. setData replaces this reference with
     * the caller's list instead of copying into it.
     */
    private List<RadioItem> allItems = new ArrayList<RadioItem>();
    private List<RadioItem> podcastItems = new ArrayList<RadioItem>();

    /**
     * Builds a new list and leaves the input untouched. Matching is substring containment on
     * dataType, so every item must have a non-null dataType. For example, with two station items
     * and one podcast item, filtering by STATION returns the two station items in their original
     * order.
     */
    List<RadioItem> filterByType(List<RadioItem> items, String type) {
        ArrayList<RadioItem> out = new ArrayList<RadioItem>();
        for (RadioItem item : items) {
            if (item.dataType.contains(type)) {
                out.add(item);
            }
        }
        return out;
    }
    private RadioItemAdapter menuAdapter = null;
    RadioNetApi radioLoader;

    /**
     * Asks the loader for station info on the tapped item, then plays a one-item queue built from
     * the list the callback returns. The same position indexes both the adapter's list and the
     * returned list, so the returned list must be at least that long. Success, failure and loader
     * errors all fall into empty handlers.
     */
    RadioItemAdapter.ItemClickListener adapterListener = new RadioItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(final int position, List<RadioItem> items) {
            radioLoader.getStationInfo(items, items.get(position), items.get(position).id, new RadioNetApi.RadioNetCallback() {
                @Override
                public void onResult(String id, final int offset, final List<RadioItem> items) {
                    List<RadioItem> toPlay = new ArrayList<RadioItem>();
                    toPlay.add(items.get(position));
                    RadioPlaybackController.getInstance(activity).playItemAt(toPlay, 0, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map result) {

                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }
                    });
                }

                @Override
                public void onResultPaged(String id, int offset, int page, List<RadioItem> items) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }
    };
    /**
     * The more button shows a search fragment in the vfrag container and then hides this fragment,
     * the same two-step pattern the detail pages use.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == backButton) {
                FragmentNavigator.popBack(getActivity());
            } else if(view == moreButton) {
                FragSearchMain searchFrag = new FragSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, searchFrag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRecentlyPlayed.this);
            }
        }
    };
    /**
     * 1 is All, 2 is Stations, 3 is Podcasts. The tab listener writes it and updateTabBackground
     * reads it to pick the highlighted button.
     */
    int currentTab = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once, so later calls return the same view. Observer
        // registration and listener binding therefore happen once per instance, matching the
        // single deleteObserver in onDestroy.
        if(cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_recently_played, null);
            AlbumInfoObservable.getInstance().addObserver(this);

            // Must be set before initView, because the adapter is constructed with it.
            activity = getActivity();

            initView();
            bindSlots();
            initUtils();

        }
        return cview;
    }

    /**
     * Built lazily by updateTabBackground and then reused, so one drawable instance moves between
     * the three buttons.
     */
    Drawable tabBackground = null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }
    @Override
    public void initView() {
        resources33=WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        this.emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        // The title is read here and in the header below, so setData must be called before the
        // view is created or both show the default title.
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
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        allRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        stationsRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        podcastsRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        radioLoader = new RadioNetApi();
        allRadio.setText(SkinHelper.lookupString("radionet_All"));
        stationsRadio.setText(SkinHelper.lookupString("radionet_Stations"));
        podcastsRadio.setText(SkinHelper.lookupString("radionet_Podcasts"));

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up with the id argument rather than position. It points at the
                // right entry only when the adapter's ids equal positions. Items whose type
                // matches neither category do nothing.
                RadioItem sel = adapter.getItems().get(((int) id));
                if (sel.dataType.contains(RadioCategory.STATION)) {
                    openStationDetail((int) id, adapter.getItems());
                } else if (sel.dataType.contains(RadioCategory.PODCAST)) {
                    openPodcastDetail((int) id, adapter.getItems());
                }
            }
        });

        // The All tab hands the adapter the live allItems reference. The other two get a filtered
        // copy made at the moment of switching, so items added later appear there only after the
        // tab is selected again.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == allRadio.getId()) {
                    currentTab = 1;
                    adapter.setItems(allItems);
                    adapter.notifyDataSetChanged();
                } else if (checkedId == stationsRadio.getId()) {
                    currentTab = 2;
                    adapter.setItems(filterByType(allItems, RadioCategory.STATION));
                    adapter.notifyDataSetChanged();
                } else if (checkedId == podcastsRadio.getId()) {
                    currentTab = 3;
                    adapter.setItems(filterByType(allItems, RadioCategory.PODCAST));
                    adapter.notifyDataSetChanged();
                }
                // Runs after currentTab is updated so the highlight matches the new tab. A
                // checkedId matching no button leaves currentTab as it was and repaints the old
                // tab.
                updateTabBackground();
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Ends the load-more state at once so the indicator stops. None of the tab
                // branches loads anything.
                pullToRefreshLayout.loadmoreCompleted();

                if (currentTab == 1) {
                } else if(currentTab == 2) {

                } else if(currentTab == 3) {
                }
            }
        });

        // On first binding, checking the All button fires the checked-change listener above when
        // it was not already checked. The items are then set again directly. The adapter is
        // notified only when the list has entries.
        if (currentTab == 1) {
            tabGroup.check(allRadio.getId());
            adapter.setItems(allItems);
            if (allItems.size() != 0) adapter.notifyDataSetChanged();
        }

        // Attached last, after the adapter's items are in place.
        adapter.setListener(adapterListener);
    }


    @Override
    public void initUtils() {
        super.initUtils();
        // Needs the radio buttons found by initView, because the text colors and tab background
        // are applied to them.
        initTheme();
    }
    /**
     * Shows the detail page for the item at the given index and then hides this fragment.
     * openPodcastDetail does the same for podcast items.
     */
    private void openStationDetail(int position, List<RadioItem> items) {
        FragStationDetail detailFrag = new FragStationDetail();
        detailFrag.setRadioItem(items.get(position), "playlists");
        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, detailFrag, true);
        FragmentNavigator.hideFragment(getActivity(), FragRecentlyPlayed.this);
    }

    private void openPodcastDetail(int position, List<RadioItem> items) {
        FragPodcastDetail detailFrag = new FragPodcastDetail();

        detailFrag.setRadioItem(items.get(position), "playlists");
        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, detailFrag, true);
        FragmentNavigator.hideFragment(getActivity(), FragRecentlyPlayed.this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Results are posted to handler33, which runs them on the looper of the thread that created
     * the fragment. Page 1 appends to allItems and page 2 to podcastItems. Any other page adds
     * nothing but still updates the empty message and refreshes the adapter. The empty message
     * shows only when both lists are empty. The loading indicator is closed on both the result and
     * the error path.
     */
    RadioNetApi.RadioNetCallback loadCallback = new RadioNetApi.RadioNetCallback() {

        @Override
        public void onResult(String id, int offset, List<RadioItem> items) {

        }

        @Override
        public void onResultPaged(String id, final int offset, final int page, final List<RadioItem> items) {
            handler33.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    if (page == 1) {
                        allItems.addAll(items);
                    } else if (page == 2) {
                        podcastItems.addAll(items);
                    }

                    if (0 == allItems.size() && 0 == podcastItems.size()) {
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
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };
    /**
     * Stores the reference and the title exactly as given. Neither takes effect on the screen
     * unless this is called before onCreateView.
     */
    public void setData(List<RadioItem> items, String title) {
        this.allItems = items;
        this.title = title;
    }
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable,data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if(handler33 == null) return;
                handler33.post(new Runnable()
                {

                    @Override
                    public void run() {

                        if(menuAdapter != null)
                            menuAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        if (data instanceof AlbumInfoMessage) {
            if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    protected void goBack() {
        // When hosted in the pager activity the left page is shown. Any other host activity is
        // finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

    // Theme
    private void applyTextColors() {
        // Each button gets its own color state list: the checked color for the selected tab and
        // the normal color for the others.
        allRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextNormalColor));
        stationsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextNormalColor));
        podcastsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextNormalColor));
    }
    private void updateTabBackground() {
        // Created and tinted with the accent color only once, then cached. The null check below
        // covers the case where the skin helpers return nothing.
        if(tabBackground == null) {
            tabBackground = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
        }
        // All three backgrounds are cleared first, so only the button for currentTab ends up
        // holding the shared drawable.
        allRadio.setBackground(null);
        stationsRadio.setBackground(null);
        podcastsRadio.setBackground(null);

        if(tabBackground != null) {
            if (currentTab == 1) {
                allRadio.setBackground(tabBackground);
            } else if (currentTab == 2) {
                stationsRadio.setBackground(tabBackground);
            } else if (currentTab == 3) {
                podcastsRadio.setBackground(tabBackground);
            }
        }
    }

    /**
     * Colors first, then backgrounds. initTheme simply delegates here, so both run at
     * initialization.
     */
    private void refreshTheme() {
        applyTextColors();
        updateTabBackground();
    }
    private void initTheme() {
        refreshTheme();
    }
}
