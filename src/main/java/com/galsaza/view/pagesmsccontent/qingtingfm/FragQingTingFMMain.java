/*
 * Shows a radio directory in two tabs, stations and categories, and opens a detail or search
 * fragment from it. onCreateView builds or reuses the cached view and then runs initView,
 * bindSlots and initUtils. onActivityCreated installs the list adapter and requests an access
 * token. A saved token triggers the station load, and the category list is fetched the first time
 * its tab is chosen. Every result goes through showList, which posts the adapter update to
 * handler. currentTab, stationList and classifyList are shared by the tab switch, the item clicks
 * and the Observer callback.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qingting.ChannelActions;
import com.galsaza.action.qingting.QingtingTokenManager;
import com.galsaza.adapter.qingting.ChannelAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qingting.AccessTokenItem;
import com.galsaza.model.qingting.CategoryInfo;
import com.galsaza.model.qingting.ChannelItem;
import com.galsaza.model.qingting.StationItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragQingTingFMMain extends FragTabQingTingBase implements Observer {

    private android.widget.Button backButton = null;
    private android.widget.Button moreButton = null;
    private android.widget.TextView titleView = null;
    private android.widget.LinearLayout tabHostLayout;
    private android.widget.RadioGroup radioGroup = null;
    private android.widget.RadioButton stationRadio = null;
    private android.widget.RadioButton favoriteRadio = null;

    /**
     * Tab index, 0 for stations and 1 for categories; it picks which list an item click reads from
     * and which list update re-shows.
     */
    private int currentTab = 0;

    /**
     * Holds the three fixed entry items followed by the server stations; item clicks cast each
     * element to StationItem.
     */
    public List<ChannelItem> stationList = new ArrayList<ChannelItem>();
    /**
     * classifyCallback replaces this reference with the server result, which can be empty or null;
     * item clicks cast each element to CategoryInfo.
     */
    public List<ChannelItem> classifyList = new ArrayList<ChannelItem>();

    /**
     * Created with the fragment; it carries the posted adapter updates and the delayed 15 s
     * loading dismissals.
     */
    private Handler handler = new Handler();
    private Resources res = null;
    /**
     * Built once by updateTabBackground and then moved between the two radio buttons, so at most
     * one of them shows it.
     */
    Drawable tabBgDrawble = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists, it is detached from its old parent so it can be returned
        // again; the three init methods still run on every call.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_main, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must be set before any list arrives, because showList finds it through
        // currentAdapter and does nothing while it is null.
        vptrList.setAdapter(createAdapter());

        // request the access token, then load the station list
        loadListCategories();
    }

    @Override
    public void initView() {
        res = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        titleView = (TextView) cview.findViewById(R.id.vtitle);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) cview.findViewById(R.id.vradio_group);
        stationRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        favoriteRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        stationRadio.setText(SkinHelper.lookupString("qingtingfm_Station"));
        favoriteRadio.setText(SkinHelper.lookupString("qingtingfm_Favorite"));
        titleView.setText(SkinHelper.lookupString("qingtingfm_QINGTINGFM").toUpperCase());

        initPTRBox(cview);
        setEmptyText(cview, SkinHelper.lookupString("qingtingfm_NO_Result"));
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // switchTab sets currentTab, then the child at that index is checked again. For an id
        // matching neither radio, currentTab keeps its old value and the previous child is
        // checked.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchTab(checkedId);
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(currentTab);
                if (radioButton != null)
                    radioButton.setChecked(true);
            }
        });

        // Both pull gestures complete at once without reloading any data.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into the list for the current tab. Rows
                // flagged isHeader are ignored; the three entry items have isHeader false, so they
                // open details like any other station.
                if (currentTab == 0) {
                    StationItem item = (StationItem) stationList.get(position);
                    if (item.isHeader) {
                        return;
                    }
                    FragQingTingStationDetails frag = new FragQingTingStationDetails();
                    frag.setCategory(item);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);

                } else if (currentTab == 1) {
                    CategoryInfo item = (CategoryInfo) classifyList.get(position);
                    FragQingTingdianBoClassifyInfo infoFrag = new FragQingTingdianBoClassifyInfo();
                    infoFrag.setCategoryItem(item);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, infoFrag, true);

                }
                // Runs for either tab after the new fragment is shown, so this list is hidden
                // while a detail page is open.
                FragmentNavigator.hideFragment(getActivity(), FragQingTingFMMain.this);
            }
        });
    }

    /**
     * A tab with a non-empty cached list is shown again without a request; otherwise it is
     * fetched. For example, the first visit to the second tab with classifyList empty calls
     * loadClassifies, and a later visit shows the cached result.
     */
    private void switchTab(int btnId) {
        if (btnId == stationRadio.getId()) {
            currentTab = 0;
            if (stationList != null && stationList.size() > 0) {
                showList(currentTab, stationList);
            } else {
                loadStations();
            }
        } else if (btnId == favoriteRadio.getId()) {
            currentTab = 1;
            if (classifyList != null && classifyList.size() > 0) {
                showList(currentTab, classifyList);
            } else {
                loadClassifies();
            }
        }

        updateTabBackground(currentTab);
    }

    @Override
    public void initUtils() {
        applyTheme();
    }


    /**
     * The text colours come from a checked-state colour list, so the selected tab's colour follows
     * the radio state. The background starts on tab 0 to match the initial currentTab.
     */
    private void applyTheme() {
        ((RelativeLayout) cview.findViewById(R.id.vcontent)).setBackgroundColor(ThemeColors.backgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.backgroundColor);
        stationRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextSelectedColor));
        favoriteRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextSelectedColor));
        updateTabBackground(0);
    }

    //更新TabBackground
    private void updateTabBackground(int currentTab) {
        if (tabBgDrawble == null) {
            tabBgDrawble = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBgDrawble = SkinHelper.mutateDrawable(tabBgDrawble);
            tabBgDrawble = SkinHelper.tintDrawableWithColor(tabBgDrawble, ThemeColors.accentColor);
        }
        stationRadio.setBackground(null);
        favoriteRadio.setBackground(null);
        if (tabBgDrawble != null) {
            if (currentTab == 0) {
                stationRadio.setBackground(tabBgDrawble);
            } else if (1 == currentTab) {
                favoriteRadio.setBackground(tabBgDrawble);

            }

        }

    }

    /**
     * The station list needs an access token, so the token is requested first and loadStations
     * runs only in onTokenLoaded. On token failure the empty view and a failure message are shown.
     */
    private void loadListCategories() {
        ChannelActions.requestToken(loadListener);
    }

    /**
     * The token is saved to QingtingTokenManager before loadStations runs, because loadStations
     * reads the token back from that manager.
     */
    ChannelActions.LoadListener loadListener = new ChannelActions.LoadListener() {

        @Override
        public void onTokenLoaded(AccessTokenItem item) {
            QingtingTokenManager.getInstance().saveToken(item);
            loadStations();
        }

        @Override
        public void onTokenFailed(Throwable e) {
            // The empty view appears only if nothing has been loaded yet, so a failed retry keeps
            // an existing list on screen. Any exception from the toast is swallowed.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (stationList == null || stationList.size() <= 0) {
                showEmptyView(true);
            }
            try {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Search_failed"));
            } catch (Exception ex) {
            }
        }
    };


    /**
     * Shows the loading indicator and posts a fallback that hides it after 15 * 1000 ms. The
     * fallback is not removed when the response comes back earlier; in that case it simply hides
     * the indicator again later.
     */
    public void loadStations() {
        String title = SkinHelper.lookupString("qingtingfm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, title);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);
        showEmptyView(false);
        ChannelActions.getStationList(QingtingTokenManager.getInstance().loadToken().accessToken, rankingCallback);
    }

    /**
     * For a non-empty result of, say, five stations, the list is cleared and rebuilt with eight
     * rows: the entries with ids 0, 1242 and 1243 at positions 0 to 2, and the server items at
     * positions 3 to 7. For an empty or null result the old rows are kept, the empty view is shown
     * and the same list is displayed again.
     */
    ChannelActions.ListCallback rankingCallback = new ChannelActions.ListCallback() {

        @Override
        public void onListLoaded(List<ChannelItem> result) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Three fixed entry items (ids 0, 1242, 1243) are prepended before the server
            // stations. stationList is cleared first on every successful non-empty load, so
            // reloading replaces the previous entries.
            if (result != null && result.size() > 0) {
                stationList.clear();
                //入口
                StationItem dixiaItem = new StationItem();
                dixiaItem.id = 0L;
                dixiaItem.title = SkinHelper.lookupString("qingtingfm_Ranking_List");
                dixiaItem.isHeader = false;
                stationList.add(dixiaItem);

                StationItem capitaItem = new StationItem();
                capitaItem.id = 1242L;
                capitaItem.title = SkinHelper.lookupString("qingtingfm_States_Station");
                capitaItem.isHeader = false;
                stationList.add(capitaItem);

                StationItem netItem = new StationItem();
                netItem.id = 1243L;
                netItem.title = SkinHelper.lookupString("qingtingfm_Net_Station");
                netItem.isHeader = false;
                stationList.add(netItem);

            } else {
                showEmptyView(true);
            }
            // An empty result adds nothing here, and a null result is skipped.
            if (result != null) {
                stationList.addAll(result);
            }
            // The adapter is always switched to the station layout here, whichever tab is current.
            showList(0, stationList);
        }

        @Override
        public void onListFailed(Throwable error) {
            // The list is shown again with whatever stations were cached before the failure.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (stationList == null || stationList.size() <= 0) {
                showEmptyView(true);
            }
            try {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Search_failed"));
                showList(0, stationList);
            } catch (Exception e) {
            }
        }
    };

    private void loadClassifies() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qingtingfm_Loading____"));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);
        showEmptyView(false);
        ChannelActions.getClassifyList(QingtingTokenManager.getInstance().loadToken().accessToken, classifyCallback);
    }

    ChannelActions.ListCallback classifyCallback = new ChannelActions.ListCallback() {

        @Override
        public void onListLoaded(List<ChannelItem> result) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The empty or null result is still stored, so the next switch to this tab sees no
            // cached items and fetches again.
            if (result == null || result.size() <= 0) {
                showEmptyView(true);
            }
            classifyList = result;
            // A null classifyList makes showList return at once, leaving the adapter unchanged.
            showList(1, classifyList);
        }

        @Override
        public void onListFailed(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (classifyList == null || classifyList.size() <= 0) {
                showEmptyView(true);
            }
            try {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Search_failed"));
                // Re-shows the cached categories; showList ignores a null list.
                showList(1, classifyList);
            } catch (Exception e) {
            }
        }
    };

    private ChannelAdapter createAdapter() {
        return new ChannelAdapter(getActivity());
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are added,
     * so the wrapped ChannelAdapter is unwrapped. The result is null if no adapter is set.
     */
    private ChannelAdapter currentAdapter() {
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            return (ChannelAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
        }
        return (ChannelAdapter) vptrList.getAdapter();
    }

    /**
     * Null items leave the display unchanged. The update is posted to handler, so it runs on that
     * handler's looper. pos sets the adapter's list type, so the station and category lists are
     * drawn with their own row layout.
     */
    private void showList(final int pos, final List<ChannelItem> items) {
        if (items == null) {
            return;
        }
        if (handler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                ChannelAdapter adapter = currentAdapter();
                if (adapter == null)
                    return;
                adapter.setListType(pos);
                adapter.setItems(items);

                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Once a fragment-hide message arrives, for example when this fragment becomes visible again,
     * the current tab's cached list is posted back to the adapter. Nothing is fetched here.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuDate = (MessageMenuObject) data;
            if (menuDate.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (vptrList != null) {
                            if (currentTab == 0) {
                                showList(0, stationList);
                            } else if (currentTab == 1) {
                                showList(1, classifyList);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Back calls goBack. The more button opens the search fragment and hides this one, just as the
     * item clicks do.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                // search
                FragQingTingSearchMain frag = new FragQingTingSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragQingTingFMMain.this);
            }
        }
    };
}
