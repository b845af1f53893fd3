/*
 * Shows a radio directory list with two tabs, A to Z and by country, each backed by its own list
 * that fills lazily the first time its tab is shown. setFragmentData must be called before the
 * view is created, because initView reads the browse type and load-more reads the category. Tab
 * switches, the initial selection and load-more send RadioNetApi requests that pass a tab code (1
 * or 2); the shared callback sorts the results by letter and adds them to the matching list on the
 * handler's thread. A scroll listener keeps a pinned letter header in step with the list, and a
 * side letter bar jumps to a section.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.BrowseKind;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioTypeAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory2;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTypeSeeall extends FragTabRadioNetBase implements Observer {

    /**
     * Upper-cased into the title bar in initView; stays empty unless setFragmentData supplied a
     * title first.
     */
    private String pageTitle = "";

    FragmentActivity activity;
    RadioNetApi radioNetLoader;
    RadioTypeAdapter adapter;
    private String radioNetType;
    PullableListViewWithControl listView;
    PullToRefreshLayout refreshLayout;
    RadioItem category;
    private LinearLayout titleLayout;
    private TextView catalogTitle;
    private SideBar sideBar;
    private RadioGroup tabGroup = null;
    private RadioButton tabOneButton = null;
    private RadioButton tabTwoButton = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler handler = new Handler();
    private Resources resources = null;
    private TextView subtitleView = null;
    private TextView statusView = null;
    private TextView infoView = null;
    private TextView emptyView = null;
    private TextView countView = null;
    private TextView hintView = null;
    private ExpendListView expandListView = null;
    private RadioItemAdapter menuAdapter = null;
    /**
     * The adapter is given these list objects themselves, so items the callback appends show up
     * after a notifyDataSetChanged without calling setItems again.
     */
    private List<RadioItem> azItems;
    private List<RadioItem> countryItems;
    /**
     * Starts at -1 so the very first onScroll counts as a new position and sets the header text.
     */
    private int lastScrollPosition = -1;
    /**
     * Incremented before each load-more request, so the first load-more on a tab asks for page 2.
     */
    int azPage = 1;
    int countryPage = 1;
    /**
     * 1 selects the A to Z tab and azItems, 2 selects the by-country tab and countryItems; item
     * clicks, load-more and the tab background all branch on it.
     */
    int tabMode = 1;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops this fragment; more opens the search fragment in R.id.vfrag and hides this
            // one rather than removing it.
            if (v == backButton) {
                FragmentNavigator.popFragment(FragTypeSeeall.this.getActivity());
            } else if (v == moreButton) {
                FragSearchMain searchMain = new FragSearchMain();
                FragmentNavigator.showFragment(FragTypeSeeall.this.getActivity(), R.id.vfrag, searchMain, true);
                FragmentNavigator.hideFragment(FragTypeSeeall.this.getActivity(), FragTypeSeeall.this);
            }
        }
    };



    RadioNetApi.RadioNetCallback loadCallback = new RadioNetApi.RadioNetCallback() {
        @Override
        public void onResult(String key, int count, List<RadioItem> items) {

        }

        @Override
        public void onResultPaged(String key, int count, final int page, final List<RadioItem> items) {
            // The list and adapter are touched only inside the posted runnable, so they change on
            // the looper of the thread that created this fragment, whichever thread delivers the
            // callback.
            if (handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragTypeSeeall.this.getActivity(), false, null);
                    vptrBox.loadmoreCompleted();
                    // Sorting covers only the newly received batch, so a later page is appended
                    // after earlier items instead of being merged into their letter order.
                    List<RadioItem> items2 = RadioNetApi.sortByLetter(items);
                    if (page == 1) {
                        azItems.addAll(items2);
                    } else if (page == 2) {
                        countryItems.addAll(items2);
                    }

                    adapter.notifyDataSetChanged();
                }
            })) ;
        }

        @Override
        public void onError(Throwable arg) {
            WAApplication.instance.showLoading(FragTypeSeeall.this.getActivity(), false, null);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The inflated view is kept in cview and reused, so after the first call the lists, loaded
        // pages and listeners survive the view being recreated and nothing is requested again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_type, null);
            activity = getActivity();
            radioNetLoader = new RadioNetApi();
            azItems = new ArrayList<RadioItem>();
            countryItems = new ArrayList<RadioItem>();
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        catalogTitle = (TextView) cview.findViewById(R.id.title_layout_catalog);
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        titleView.setText(pageTitle.toUpperCase());
        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadioTypeAdapter(activity, -1);
        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);
        listView.setCanPullDown(false);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        tabOneButton = (RadioButton) cview.findViewById(R.id.radio_one);
        tabTwoButton = (RadioButton) cview.findViewById(R.id.radio_two);
        titleLayout = (LinearLayout) cview.findViewById(R.id.title_layout);

        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.VISIBLE);


        tabOneButton.setText(SkinHelper.lookupString("radionet_A_Z"));
        tabTwoButton.setText(SkinHelper.lookupString("radionet_By_country"));
        // The tab bar is shown only for the countryTabs browse kind; for other kinds only the A to
        // Z tab is usable.
        if (radioNetType.equals(BrowseKind.countryTabs)) {
            tabGroup.setVisibility(View.VISIBLE);
        } else {
            tabGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        // Pulling in either direction is turned off, so the load-more listener below runs only if
        // pull-up is turned on elsewhere.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks follow the tab that is currently selected, so a position always
                // refers to the list being shown.
                if (tabMode == 1) {
                    openItem(position, azItems);
                } else {
                    openItem(position, countryItems);
                }
            }
        });
        // Keeps the section header pinned and pushes it up as the next section reaches the top.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter.getItems() == null || adapter.getItems().size() == 0)
                    return;


                // Section codes are first characters of sort letters as ints, or -1 past either
                // end; at the last item firstVisibleItem + 1 is out of range, nextSection is -1,
                // no index matches and the push-up branch is skipped.
                int section = getSectionChar(firstVisibleItem);
                int nextSection = getSectionChar(firstVisibleItem + 1);
                int nextSecPosition = getPositionForSection(nextSection);
                // When the top row changes, the margin is reset to 0 and the header shows the sort
                // letters of the first row of the current section.
                if (firstVisibleItem != lastScrollPosition) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    catalogTitle.setText(adapter.getItems().get(getPositionForSection(section)).getSortLetters());
                }
                // Only when the row just below the top one starts a new section is the header
                // pushed up; for example a 40 px header with the top row's bottom at 25 px gets
                // topMargin -15, so the next section's header appears to push it off.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(params);
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                lastScrollPosition = firstVisibleItem;
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs rebinds the adapter to that tab's list and requests the first
                // load only while that list is still empty, so returning to a loaded tab just
                // redraws.
                if (checkedId == tabOneButton.getId()) {
                    tabMode = 1;
                    adapter.setItems(azItems);
                    if (azItems.size() == 0) {
                        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Searching"));
                        radioNetLoader.getCategories(radioNetType, 1, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (checkedId == tabTwoButton.getId()) {
                    tabMode = 2;
                    adapter.setItems(countryItems);
                    if (countryItems.size() == 0) {
                        String radioNetTypeByCountry = radioNetType;
                        // For the countryTabs kind, country data is requested under
                        // BrowseKind.country; any other kind is passed through unchanged.
                        if (radioNetType.equals(BrowseKind.countryTabs)) {
                            radioNetTypeByCountry = BrowseKind.country;
                        }
                        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Searching"));
                        radioNetLoader.getCategories(radioNetTypeByCountry, 2, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs after tabMode is updated so the highlighted background follows the new tab.
                updateTabBackground();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (!StringUtils.isBlank(s)) {
                    // The lookup is the adapter's own getPositionForSection, not this class's; -1
                    // means no row starts with that letter and nothing scrolls.
                    int selectPosition = adapter.getPositionForSection(s.charAt(0));
                    if (selectPosition != -1) {
                        // setSelection jumps at once and smoothScrollToPosition then animates to
                        // the same row.
                        listView.setSelection(selectPosition);
                        listView.smoothScrollToPosition(selectPosition);
                    }
                }
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // A to Z load-more searches by name and country load-more by country, both within
                // the category's api_systemEnglish, and each uses its own page counter so the tabs
                // page independently.
                if (tabMode == 1) {
                    azPage++;
                    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
                    radioNetLoader.searchStations(radioNetType, category.api_systemEnglish, RadioCategory2.byName, azPage + "", 1, loadCallback);

                } else if (tabMode == 2) {
                    String radioNetTypeByCountry = radioNetType;
                    if (radioNetType.equals(BrowseKind.countryTabs)) {
                        radioNetTypeByCountry = BrowseKind.country;
                    }

                    countryPage++;
                    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
                    radioNetLoader.searchStations(radioNetTypeByCountry, category.api_systemEnglish, RadioCategory2.byCountry, countryPage + "", 2, loadCallback);
                }


            }
        });

        // The listeners are registered before the tab is checked so the tab-change listener can
        // react to the initial selection; this block then binds azItems and starts the first A to
        // Z load if that list is still empty.
        if (tabMode == 1) {
            tabGroup.check(tabOneButton.getId());
            adapter.setItems(azItems);
            if (adapter.getItems().size() == 0) {
                WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
                radioNetLoader.getCategories(radioNetType, 1, loadCallback);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Returns the first character of the row's sort letters as an int, or -1 for an empty list or
     * an out-of-range position.
     */
    public int getSectionChar(int position){
        if (adapter.getItems() == null || adapter.getItems().size() ==0)
            return -1;
        if (position < 0 || position >=adapter.getItems().size())
            return -1;
        RadioItem temp = adapter.getItems().get(position);
        String sectionStr = temp.getSortLetters();
        return sectionStr.charAt(0);
    }

    /**
     * Scans from the top and returns the index of the first row whose upper-cased first sort
     * letter equals section, or -1 when the list is empty or no row matches; the cost grows with
     * the list length on every scroll event.
     */
    public int getPositionForSection(int section) {
        if (adapter.getItems() == null || adapter.getItems().size() == 0)
            return -1;

        for (int i = 0; i < adapter.getItems().size(); i++) {
            RadioItem item = adapter.getItems().get(i);
            String sortStr = item.getSortLetters();
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        return -1;
    }
    @Override
    public void initUtils() {
        // Runs after bindSlots, so the tab buttons exist before their colours and background are
        // applied.
        super.initUtils();
        initTabState();
    }

    /**
     * Tab 1 opens a genre fragment for the clicked category; tab 2 opens the cities list for the
     * clicked country with the countryTabs kind, reading the row from the adapter, which holds
     * countryItems while tab 2 is selected.
     */
    private void openItem(int position, List<RadioItem> items) {
        if (tabMode == 1) {
            FragGenreType typeFrag = new FragGenreType();
            RadioItem item = items.get(position);
            typeFrag.setGenre(radioNetType, item, item.title);
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, typeFrag, true);
            FragmentNavigator.hideFragment(getActivity(), this);
        } else if (tabMode == 2) {
            FragCitiesByCountry typeFrag = new FragCitiesByCountry();
            RadioItem item = adapter.getItems().get(position);
            String title = item.title;
            typeFrag.setCategory(BrowseKind.countryTabs, item.api_systemEnglish, title);

            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, typeFrag, true);
            FragmentNavigator.hideFragment(getActivity(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be called before onCreateView, since initView calls radioNetType.equals and load-more
     * reads category.api_systemEnglish.
     */
    public void setFragmentData(String radioNetType, RadioItem category, String title) {
        this.radioNetType = radioNetType;
        this.category = category;
        this.pageTitle = title;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Only a TYPE_FRAGMENT_HIDE menu message causes work here, and it just redraws menuAdapter
        // on the handler's thread when that adapter is set.
        if (data != null && data instanceof MessageMenuObject) {
            MessageMenuObject myObject = (MessageMenuObject) data;

            MessageMenuType messageType = myObject.getType();

            if (messageType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler != null)
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (menuAdapter != null) {
                                menuAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Built once on first use and then shared by both tab buttons; only the selected tab carries
     * it at any time.
     */
    Drawable tabDrawable = null;

    private void applyTabColors() {
        // Both tabs get a checked-state colour list, so the checked tab shows the primary text
        // colour and the other the secondary one.
        tabOneButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextPrimary, ThemeColors.tabTextSecondary));
        tabTwoButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextPrimary, ThemeColors.tabTextSecondary));
    }

    private void updateTabBackground() {
        // The drawable is mutated before tinting so the tint applies to this copy instead of the
        // shared resource state.
        if (tabDrawable == null) {
            tabDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabDrawable = SkinHelper.mutateDrawable(tabDrawable);
            tabDrawable = SkinHelper.tintDrawableWithColor(tabDrawable, ThemeColors.tabBackgroundTint);
        }
        // Both backgrounds are cleared first so the shared drawable is never attached to the two
        // buttons at once.
        tabOneButton.setBackground(null);
        tabTwoButton.setBackground(null);
        if (tabDrawable != null) {
            if (tabMode == 1) {
                tabOneButton.setBackground(tabDrawable);
            } else if (tabMode == 2) {
                tabTwoButton.setBackground(tabDrawable);
            }
        }
    }

    private void refreshTabState() {
        applyTabColors();
        updateTabBackground();
    }

    private void initTabState() {
        refreshTabState();
    }


    @Override
    protected void goBack() {
        // Inside MusicContentPagersActivity going back reveals the left page; any other host
        // activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }
}
