/*
 * Runs a three-tab search screen against the Ximalaya API. Tab 0 searches albums, tab 1 calls
 * searchRadios and tab 2 calls searchTracks, and all three share one pull-to-refresh list and one
 * AlbumAdapter. A keyword comes from the search-history popup and goes to the current tab's search
 * method, which sends a paged request. That tab's callback then runs on the handler, appends the
 * page to the tab's cached list, and pushes the list into the adapter only if that tab is still
 * current. Two radio groups mirror each other and both route through switchTab: one sits in the
 * list header, the other is a floating bar shown once the search box scrolls away. One loading
 * flag is shared by every tab, so a new search is refused while any request is in flight. A tab's
 * page number advances only after a non-empty page.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.galsaza.action.ximalaya.PagedListCallback;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.ximalaya.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewAlbumListDetails;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabXmlyNewSearchMain extends FragTabXmlyNewBase {
    /**
     * Button inside the inflated search-box header; this class only sets its label.
     */
    Button searchButton;

    private Button backButton, moreButton;
    private TextView titleView;
    /**
     * searchBox is the clickable row that opens the history popup, and searchBar is the row that
     * applySkin paints with the header colour.
     */
    private RelativeLayout searchBox, searchBar;
    private TextView searchMsgView;
    private TextView emptyHint;
    /**
     * Created in onCreate. Its item-selected listener is the only place in this class where a new
     * keyword enters a search.
     */
    private SearchHistoryPopup searchPopup;

    /**
     * tabLayout is the floating tab bar toggled by scrolling; headerTabLayout is the tab row
     * inside the second list header.
     */
    private LinearLayout tabLayout, headerTabLayout;
    private RadioGroup radioGroup;
    /**
     * Buttons of the floating bar. The header layout reuses the same ids, so switchTab compares
     * against these ids for both groups.
     */
    private RadioButton radioOne, radioTwo, radioThree;

    private RadioButton headerRadioOne, headerRadioTwo, headerRadioThree;
    private RadioGroup headerRadioGroup;

    /**
     * Second list header, placed at list position 1 below the search box. It holds the header
     * radio group.
     */
    private View secondHeaderView;
    /**
     * Bound to the looper of the thread that constructs the fragment. Every callback result and
     * adapter update is posted through it, so adapter changes run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * 0 = album, 1 = person, 2 = voice. It is also used as a child index into both radio groups,
     * so the three buttons must stay in that order in both layouts.
     */
    private int currentTab;
    /**
     * The last searched keyword. Each search method compares the incoming query with it to decide
     * whether paging restarts at page 1.
     */
    private String keyword = "";
    /**
     * Shared by all three tabs. It is set just before a request and cleared only by a callback, so
     * while any tab is loading, every search call returns early.
     */
    private boolean loading;

    /**
     * Per-tab result caches. Each is null until its first successful response, which adopts the
     * returned list object itself; later pages are appended to it.
     */
    private List<XmlyNewBaseItem> albumItems, personItems, voiceItems;
    /**
     * Next page number to request for each tab, starting at 1. Load-more increments it only when
     * the tab's last page had items.
     */
    private int albumPage = 1, personPage = 1, voicePage = 1;
    /**
     * True when the tab's latest response held at least one item, whether or not it filled a whole
     * page.
     */
    private boolean albumHasMore, personHasMore, voiceHasMore;

    /**
     * True from onCreate until the first onActivityCreated. After that, recreating the view only
     * shows the list instead of searching again.
     */
    private boolean initialSearchPending;
    /**
     * Page size sent with every request of every tab.
     */
    private final int pageSize = 50;

    private Resources resources;
    /**
     * Toast text shown when a search is attempted with a blank keyword.
     */
    private String hintText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchPopup = new SearchHistoryPopup(getActivity(), "xmly_search");
        // Lets the first onActivityCreated run a search if a keyword is held.
        initialSearchPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. When reused, it is taken off its old
        // parent first, because a View attached to one parent cannot be added to another.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_xmly_new_search_main, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }

        // initView must run before bindSlots and initUtils, because they attach listeners and
        // colours to the views it looks up.
        initView();

        bindSlots();

        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after initView has added both header views, so the ListView wraps this adapter in a
        // HeaderViewListAdapter, which currentAdapter unwraps.
        vptrList.setAdapter(createAdapter());

        if (!initialSearchPending) {
            vptrList.setVisibility(View.VISIBLE);
        } else {
            // Searches only when the held keyword has non-blank text. It is trimmed first so the
            // equality check in searchAlbums sees the same string.
            if (keyword != null && keyword.trim().length() > 0) {
                albumPage = 1;
                keyword = keyword.trim();
                searchAlbums(keyword, false);
            }
            initialSearchPending = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        // Closes the history popup so it does not stay on screen after the fragment pauses.
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void hideKeyboard() {

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        hintText = "";

        moreButton = (Button) cview.findViewById(R.id.vmore);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        emptyHint = (TextView) cview.findViewById(R.id.vemptyHint);

        // The title bar's extra action is hidden on this screen.
        moreButton.setVisibility(View.GONE);

        initPageView(cview);
        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);
        radioOne.setText(SkinHelper.lookupString("ximalaya_Album"));
        radioTwo.setText(SkinHelper.lookupString("ximalaya_Person"));
        radioThree.setText(SkinHelper.lookupString("ximalaya_Voice"));

        searchMsgView = (TextView) cview.findViewById(R.id.vsearch_msg);

        emptyHint.setText(SkinHelper.lookupString("ximalaya_No_Results"));

        initPTRBox(cview);

        // 根据手机wifi状态显示搜索提醒，
        WifiManager wifimanager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        // Tests only whether Wi-Fi is switched on, not whether a connection exists, to pick
        // between the search prompt and the no-network message.
        if (wifimanager.isWifiEnabled()) {
            // The locale separator joins the two localised fragments of each prompt line.
            String spliter = StringUtils.getLocaleSeparator();

            String line1 = SkinHelper.lookupString("ximalaya_Search") + spliter + SkinHelper.lookupString("ximalaya_your_favorite_voice_n");

            String line2 = SkinHelper.lookupString("ximalaya_Search_for") + spliter + SkinHelper.lookupString("ximalaya_albums_people_voice");
            // Builds two lines with an HTML line break; the second line is drawn grey.
            searchMsgView.setText(Html.fromHtml(String.format("%s <br> %s", line1, "<font color=#999999>" + line2 + "</font>")));

            Drawable drawable = getResources().getDrawable(R.drawable.icon_available_search);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size. The same applies in the else branch.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, drawable, null, null);
        } else {
            searchMsgView.setText(SkinHelper.lookupString("search_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));

            Drawable drawable = getResources().getDrawable(R.drawable.icon_not_available_search);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, drawable, null, null);
        }
        // The search box is inflated as list header 0, so it scrolls with the results rather than
        // staying fixed.
        View searchBoxLayout = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        searchBox = (RelativeLayout) searchBoxLayout.findViewById(R.id.vsearch_box);
        searchBar = (RelativeLayout) searchBoxLayout.findViewById(R.id.relayout1);

        searchButton = (Button) searchBoxLayout.findViewById(R.id.vearch_btn);
        searchButton.setText(SkinHelper.lookupString("search_Search"));

        vptrList.addHeaderView(searchBoxLayout);

        secondHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_3_radiobtns, null);
        headerRadioOne = (RadioButton) secondHeaderView.findViewById(R.id.radio_one);
        headerRadioTwo = (RadioButton) secondHeaderView.findViewById(R.id.radio_two);
        headerRadioThree = (RadioButton) secondHeaderView.findViewById(R.id.radio_three);
        headerTabLayout = (LinearLayout) secondHeaderView.findViewById(R.id.tabhost_layout);
        headerRadioGroup = (RadioGroup) secondHeaderView.findViewById(R.id.radiogroup);

        ((RadioButton) headerRadioGroup.getChildAt(0)).setText(SkinHelper.lookupString("ximalaya_Album"));
        ((RadioButton) headerRadioGroup.getChildAt(1)).setText(SkinHelper.lookupString("ximalaya_Person"));
        ((RadioButton) headerRadioGroup.getChildAt(2)).setText(SkinHelper.lookupString("ximalaya_Voice"));

        // The header tab row stays hidden until a history keyword is first chosen.
        headerTabLayout.setVisibility(View.GONE);

        // Added second, so it is list position 1; dispatchScroll relies on the search box being
        // position 0.
        vptrList.addHeaderView(secondHeaderView);

        // The floating bar starts hidden and appears only after the search box scrolls off the
        // top.
        tabLayout.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);

        titleView.setText(SkinHelper.lookupString("ximalaya_XIMALAYA_SEARCH").toUpperCase());
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // A tap here runs switchTab, then checks the matching floating button. That fires the
        // floating group's listener once, which runs switchTab again and checks the header button,
        // already checked. setChecked ignores a call that changes nothing, so the mirroring stops
        // after one bounce. A repeated search from the second switchTab is turned away by the
        // loading flag.
        headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideKeyboard();
                switchTab(checkedId);
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(currentTab);
                if (radioButton != null)
                    radioButton.setChecked(true);
            }
        });

        // Mirror of the header listener for the floating bar. The same one-bounce behaviour
        // applies in the other direction.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchTab(checkedId);
                RadioButton radioButton = (RadioButton) headerRadioGroup.getChildAt(currentTab);
                if (radioButton != null)
                    radioButton.setChecked(true);
            }
        });

        // A chosen history entry reveals the header tabs and resets paging and caches for all
        // three tabs. It then searches only the current tab; the other tabs load when they are
        // selected.
        searchPopup.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener() {
            @Override
            public void onItemSelected(SearchRequest item) {
                hideKeyboard();
                headerTabLayout.setVisibility(View.VISIBLE);
                resetPaging();
                if (currentTab == 0) {
                    searchAlbums(item.keyword, false);
                } else if (1 == currentTab) {
                    searchPeople(item.keyword);
                } else if (2 == currentTab) {
                    searchVoices(item.keyword);
                }
            }
        });

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped search box.
                searchPopup.showAt(v);
                hideKeyboard();
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down ends at once without reloading anything.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentTab == 0) {
                                if (albumHasMore && !loading) {
                                    albumPage++;
                                }
                                searchAlbums(keyword, false);
                            } else if (1 == currentTab) {
                                if (personHasMore && !loading) {
                                    personPage++;
                                }
                                searchPeople(keyword);
                            } else if (2 == currentTab) {
                                if (voiceHasMore && !loading) {
                                    voicePage++;
                                }
                                searchVoices(keyword);
                            }
                        }
                    });
                }
            }
        });

        vptrList.setOnScrollListener(new VisibleItemsScrollListener() {
            @Override
            public void dispatchScrollState(AbsListView view, int scrollState) {
            }

            @Override
            public void onItemIdle(AbsListView view, int scrollState) {
            }

            @Override
            public void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 1 or more once the search-box header (position 0) has
                // scrolled off. The floating bar then stands in for the header tabs.
                if (firstVisibleItem >= 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * checkedId is compared with the floating buttons' ids. The header buttons carry the same ids,
     * so one method serves both groups. Ids that match none of them change nothing.
     */
    private void switchTab(int checkedId) {
        if (checkedId == radioOne.getId()) {
            currentTab = 0;
            if (albumItems != null && albumItems.size() > 0) {
                refreshList(currentTab, albumItems);
            } else {
                refreshList(currentTab, albumItems);
                searchAlbums(keyword, false);
            }
        } else if (checkedId == radioTwo.getId()) {
            currentTab = 1;
            if (personItems != null && personItems.size() > 0) {
                refreshList(currentTab, personItems);
            } else {
                refreshList(currentTab, personItems);
                searchPeople(keyword);
            }
        } else if (checkedId == radioThree.getId()) {
            currentTab = 2;
            if (voiceItems != null && voiceItems.size() > 0) {
                refreshList(currentTab, voiceItems);
            } else {
                refreshList(currentTab, voiceItems);
                searchVoices(keyword);
            }
        }
    }

    @Override
    public void initUtils() {
        applySkin();
    }

    private void applySkin() {
        tabLayout.setBackgroundColor(ThemeColors.tabBarBackgroundColor);
        searchBar.setBackgroundColor(ThemeColors.headerBackgroundColor);

        // One colour list serves every button in both groups: tab text colour when unchecked,
        // checked colour when checked.
        ColorStateList checkedColorStateList = SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabCheckedColor);
        headerRadioOne.setTextColor(checkedColorStateList);
        headerRadioTwo.setTextColor(checkedColorStateList);
        headerRadioThree.setTextColor(checkedColorStateList);
        // One background drawable is tinted three times. Each tinted copy is set on both the
        // header button and the floating button at the same position.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
        Drawable tab1DrawableTint = SkinHelper.tintDrawableWithColor(drawable, ThemeColors.tabCheckedColor);
        Drawable tab2DrawableTint = SkinHelper.tintDrawableWithColor(drawable, ThemeColors.tabCheckedColor);
        Drawable tab3DrawableTint = SkinHelper.tintDrawableWithColor(drawable, ThemeColors.tabCheckedColor);
        headerRadioOne.setBackground(tab1DrawableTint);
        headerRadioTwo.setBackground(tab2DrawableTint);
        headerRadioThree.setBackground(tab3DrawableTint);

        radioOne.setTextColor(checkedColorStateList);
        radioTwo.setTextColor(checkedColorStateList);
        radioThree.setTextColor(checkedColorStateList);

        radioOne.setBackground(tab1DrawableTint);
        radioTwo.setBackground(tab2DrawableTint);
        radioThree.setBackground(tab3DrawableTint);

    }

    /**
     * silent skips clearState and the loading dialog. Every caller in this class passes false, so
     * the dialog is always shown.
     */
    private void searchAlbums(String query, boolean silent) {
        emptyHint.setVisibility(View.GONE);
        // A request from any tab in flight blocks this one. The empty hint has already been
        // hidden.
        if (loading) return;
        if (!silent) clearState();
        radioGroup.setVisibility(View.VISIBLE);
        // A new keyword restarts album paging at 1 and empties the visible list in a posted
        // runnable. The same keyword keeps albumPage, which is how load-more and tab switches
        // continue paging.
        if (!query.equals(keyword)) {
            albumPage = 1;
            keyword = query;
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        AlbumAdapter adapter = currentAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            // Unlike the person and voice paths, the album path also sets the
                            // adapter's items to null after clearing them.
                            adapter.setItems((List<XmlyNewBaseItem>) null);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        // A blank keyword sends no request and leaves loading false. The load-more indicator is
        // stopped after 100 ms and the hint toast is shown.
        if (keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                }
            }, 100);

            WAApplication.instance.showToast(getActivity(), true, hintText);

            return;
        }
        // Set just before the request goes out; only albumCallback clears it.
        loading = true;
        if (!silent) {
            vptrList.setVisibility(View.VISIBLE);
            searchMsgView.setVisibility(View.GONE);
            // This String shadows the boolean field loading only inside this block; the field was
            // already set above.
            String loading = SkinHelper.lookupString("ximalaya_Loading____");
            WAApplication.instance.showLoading(getActivity(), true, loading);
            // Fallback that hides the loading dialog after 15 seconds. The callbacks hide it as
            // soon as they run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 15000);
        }
        // Uses the keyword field, already updated above, with albumPage and 50 per page; the
        // result goes to albumCallback.
        XimalayaApi.searchAlbums(keyword, 0, albumPage, pageSize, albumCallback);
    }

    /**
     * Same steps as searchAlbums, without the silent option, so the loading dialog always shows.
     * It pages with personPage through searchRadios.
     */
    private void searchPeople(String query) {
        emptyHint.setVisibility(View.GONE);
        if (loading) return;
        clearState();
        // A new keyword restarts at page 1 and clears the visible rows, but leaves the adapter's
        // item list in place.
        if (!query.equals(keyword)) {
            personPage = 1;
            keyword = query;
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        AlbumAdapter adapter = currentAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        if (keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                }
            }, 100);

            WAApplication.instance.showToast(getActivity(), true, hintText);

            return;
        }
        loading = true;
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        String loading = SkinHelper.lookupString("ximalaya_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loading);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        XimalayaApi.searchRadios(keyword, personPage, pageSize, personCallback);
    }

    /**
     * Same steps as searchPeople for the voice tab. It pages with voicePage through searchTracks.
     */
    private void searchVoices(String query) {
        emptyHint.setVisibility(View.GONE);
        if (loading) return;
        clearState();
        if (!query.equals(keyword)) {
            voicePage = 1;
            keyword = query;
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        AlbumAdapter adapter = currentAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        if (keyword.trim().length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                }
            }, 100);

            WAApplication.instance.showToast(getActivity(), true, hintText);

            return;
        }
        loading = true;
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        String loading = SkinHelper.lookupString("ximalaya_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loading);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        XimalayaApi.searchTracks(keyword, 0, voicePage, pageSize, voiceCallback);
    }

    /**
     * Builds the adapter for the list with both listeners. Both read currentTab at the moment of
     * the tap, not when the rows were loaded.
     */
    private AlbumAdapter createAdapter() {
        AlbumAdapter adapter = new AlbumAdapter(getActivity());
        adapter.setOnItemMenuListener(new AlbumAdapter.OnItemMenuListener() {
            @Override
            public void onItemMenu(final int position, List<XmlyNewBaseItem> tracks) {
                List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
                for (int i = 0, count = tracks.size(); i < count; i++) {
                    XmlyNewBaseItem items = tracks.get(i);
                    XmlyNewAlbumListDetailItem item = (XmlyNewAlbumListDetailItem) items;
                    if (item != null) {
                        AlbumInfo albumInfo = XmlyNewAlbumListDetailItem.convert2AlbumInfo(item);
                        if (albumInfo != null) {
                            albumInfos.add(albumInfo);
                        }
                    }
                }

                // The converted list and the tapped position are handed to the base class, the
                // menu options are set, and the dialog is shown anchored to the list.
                setAlbumInfos(albumInfos, position);
                setDelOption(false);
                setFavoriteOption();
                setSingerOption(true);
                setCustomListOption(true);
                setAlbumOption(false);
                setSingerOption(false);
                setNextPlayOptionStatus();
                showDlg(vptrList);
            }
        });
        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> tracks) {
                // The item type is assumed from the current tab: tab 0 holds hot items that open a
                // detail page, and tab 1 holds stations that play as radio.
                if (currentTab == 0) {
                    FragTabXmlyNewAlbumListDetails fragment = new FragTabXmlyNewAlbumListDetails();
                    fragment.setHotItem((XmlyNewAlbumListHotItem) tracks.get(position));
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (currentTab == 1) {
                    playRadio((XmlyNewZhiboStationItemInfo) tracks.get(position), position);
                } else if (currentTab == 2) { // voice

                    // The voice queue source is named after the search keyword and marked as not a
                    // radio.
                    SourceItemBase sourceItemBase = new SourceItemBase();
                    sourceItemBase.Name = keyword;
                    sourceItemBase.Source = "Ximalaya";
                    sourceItemBase.SearchUrl = "";
                    sourceItemBase.isRadio = false;

                    List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
                    for (int i = 0, count = tracks.size(); i < count; i++) {
                        XmlyNewBaseItem items = tracks.get(i);
                        XmlyNewAlbumListDetailItem item = (XmlyNewAlbumListDetailItem) items;
                        if (item != null) {
                            AlbumInfo albumInfo = XmlyNewAlbumListDetailItem.convert2AlbumInfo(item);
                            if (albumInfo != null) {
                                infos.add(albumInfo);
                            }
                        }
                    }

                    // Replaces the play queue with all converted voice results, starting at the
                    // tapped position.
                    PlayQueueHelper.replaceQueueFromIndex(sourceItemBase, infos, position);

                    FragTabXmlyNewSearchMain.this.withWaiting3sShowing();
                }
            }
        });
        return adapter;
    }

    /**
     * Plays one station by replacing the queue with it alone. A null item or failed conversion
     * returns without touching the queue.
     */
    private void playRadio(XmlyNewZhiboStationItemInfo item, int position) {
        if (item == null) return;

        AlbumInfo info = XmlyNewZhiboStationItemInfo.covert2AlbumInfo(item);
        if (info == null) return;

        List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
        tracks.add(info);

        SourceItemBase sourceItemBase = new SourceItemBase();
        sourceItemBase.Name = item.radio_name;
        sourceItemBase.Source = "Ximalaya";
        sourceItemBase.SearchUrl = "";
        sourceItemBase.isRadio = true;
        // The queue holds only this station, so playback starts at index 0.
        PlayQueueHelper.replaceQueueFromIndex(sourceItemBase, tracks, 0);
        withWaiting3sShowing();
    }

    /**
     * Returns the AlbumAdapter behind the list. It unwraps the HeaderViewListAdapter the ListView
     * adds because of the header views. It returns null only when vptrList is null.
     */
    private AlbumAdapter currentAdapter() {
        AlbumAdapter adapter;
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (AlbumAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (AlbumAdapter) vptrList.getAdapter();
            }
            return adapter;
        }
        return null;
    }

    /**
     * Posted so the adapter changes on the handler's thread. setSearchType tells the adapter which
     * tab's items it holds, and items may be null.
     */
    private void refreshList(final int tabId, final List<XmlyNewBaseItem> items) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    emptyHint.setVisibility(View.GONE);
                    AlbumAdapter adapter = currentAdapter();
                    if (adapter != null) {
                        adapter.setSearchType(tabId);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void clearState() {

    }

    /**
     * Clears the caches in place, so the list objects survive. The next successful page is
     * appended into the emptied list instead of being adopted.
     */
    private void resetPaging() {
        albumPage = 1;
        personPage = 1;
        voicePage = 1;

        albumHasMore = false;
        personHasMore = false;
        voiceHasMore = false;

        if (albumItems != null) {
            albumItems.clear();
        }
        if (personItems != null) {
            personItems.clear();
        }
        if (voiceItems != null) {
            voiceItems.clear();
        }
    }

    final PagedListCallback albumCallback = new PagedListCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem response, final List<XmlyNewBaseItem> items) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so the next search on any tab can start.
                        loading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        // Example: 50 items gives albumHasMore true, so load-more moves to the
                        // next page. 0 items gives false, so load-more asks for the same page
                        // again.
                        if (items != null && items.size() > 0) {
                            albumHasMore = true;
                        } else {
                            albumHasMore = false;
                        }

                        loadmoreCompleted();

                        // The first response's list becomes the cache itself, and later pages are
                        // appended. Example: page 1 with 50 items makes the cache 50; page 2 with
                        // 50 items makes it 100.
                        List<XmlyNewBaseItem> tracks = albumItems;

                        if (tracks == null) {
                            tracks = items;
                        } else {
                            tracks.addAll(items);
                        }

                        // The empty hint tracks the album cache after this page, whichever tab is
                        // current.
                        if (tracks == null || tracks.size() <= 0) {
                            emptyHint.setVisibility(View.VISIBLE);
                        } else {
                            emptyHint.setVisibility(View.GONE);
                        }

                        // The cache is updated even when another tab is current, so switching back
                        // shows the loaded pages without a new request.
                        albumItems = tracks;

                        AlbumAdapter adapter = currentAdapter();
                        if (adapter != null && currentTab == 0) {
                            // This callback loads the album list into the adapter only while the
                            // album tab is still current.
                            adapter.setSearchType(0);
                            adapter.setItems(albumItems);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        // On failure the cache is kept. The list is redrawn from it, or the empty hint is shown if
        // nothing has loaded yet. The has-more flag is cleared, so the next load-more asks for the
        // same page again.
        @Override
        public void onFailure(Throwable t) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        albumHasMore = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (albumItems != null && albumItems.size() > 0) {
                            emptyHint.setVisibility(View.GONE);
                            AlbumAdapter adapter = currentAdapter();
                            if (adapter != null && currentTab == 0) {
                                adapter.setSearchType(0);
                                adapter.setItems(albumItems);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    };

    /**
     * Same flow as albumCallback for the person tab. It fills personItems and personHasMore and
     * draws only while tab 1 is current.
     */
    final PagedListCallback personCallback = new PagedListCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem response, final List<XmlyNewBaseItem> items) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (items != null && items.size() > 0) {
                            personHasMore = true;
                        } else {
                            personHasMore = false;
                        }

                        loadmoreCompleted();

                        // The first person page becomes the cache; later pages are appended.
                        List<XmlyNewBaseItem> tracks = personItems;

                        if (tracks == null) {
                            tracks = items;
                        } else {
                            tracks.addAll(items);
                        }

                        if (tracks == null || tracks.size() <= 0) {
                            emptyHint.setVisibility(View.VISIBLE);
                        } else {
                            emptyHint.setVisibility(View.GONE);
                        }

                        personItems = tracks;

                        AlbumAdapter adapter = currentAdapter();
                        if (adapter != null && currentTab == 1) {
                            adapter.setSearchType(1);
                            adapter.setItems(personItems);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        // Same recovery as the album failure path: the person cache is kept, and personHasMore is
        // cleared, so the next load-more repeats personPage.
        @Override
        public void onFailure(Throwable t) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        personHasMore = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (personItems != null && personItems.size() > 0) {
                            emptyHint.setVisibility(View.GONE);
                            AlbumAdapter adapter = currentAdapter();
                            if (adapter != null && currentTab == 1) {
                                adapter.setSearchType(1);
                                adapter.setItems(personItems);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    };

    /**
     * Same flow as albumCallback for the voice tab. It fills voiceItems and voiceHasMore and draws
     * only while tab 2 is current.
     */
    final PagedListCallback voiceCallback = new PagedListCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem response, final List<XmlyNewBaseItem> items) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (items != null && items.size() > 0) {
                            voiceHasMore = true;
                        } else {
                            voiceHasMore = false;
                        }

                        loadmoreCompleted();

                        // The first voice page becomes the cache; later pages are appended.
                        List<XmlyNewBaseItem> tracks = voiceItems;

                        if (tracks == null) {
                            tracks = items;
                        } else {
                            tracks.addAll(items);
                        }

                        if (tracks == null || tracks.size() <= 0) {
                            emptyHint.setVisibility(View.VISIBLE);
                        } else {
                            emptyHint.setVisibility(View.GONE);
                        }

                        voiceItems = tracks;

                        AlbumAdapter adapter = currentAdapter();
                        if (adapter != null && currentTab == 2) {
                            adapter.setSearchType(2);
                            adapter.setItems(voiceItems);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        // Same recovery as the album failure path: the voice cache is kept, and voiceHasMore is
        // cleared, so the next load-more repeats voicePage.
        @Override
        public void onFailure(Throwable t) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        voiceHasMore = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (voiceItems != null && voiceItems.size() > 0) {
                            emptyHint.setVisibility(View.GONE);
                            AlbumAdapter adapter = currentAdapter();
                            if (adapter != null && currentTab == 2) {
                                adapter.setSearchType(2);
                                adapter.setItems(voiceItems);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first. Then a fragment-hide message triggers a posted
        // redraw of the list, only while the voice tab is current; the other tabs are left as they
        // are.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (vptrList != null && currentTab == 2) {
                                AlbumAdapter adapter = currentAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
