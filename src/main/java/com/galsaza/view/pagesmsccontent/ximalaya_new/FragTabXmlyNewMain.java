/*
 * Shows a three-tab browser whose tabs each list items from XimalayaApi through one shared
 * XmlyNewAdapter. On first activity creation loadCategories requests an access token, and
 * tagCallback then fetches the categories for tab 1. Switching tabs shows that tab's cached list
 * or, when the cache is empty, loads it through loadTabData. Each response goes through
 * listCallbackFor, which draws it when its tab is still current and otherwise only caches it, and
 * showList posts the adapter update to handler. A tap opens a fragment for the current tab's item,
 * and the more button opens the search page.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.ximalaya.DataCallback;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.adapter.ximalaya.XmlyNewAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.utils.InputMethodUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewTagList;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.zhibo.FragTabXmlyNewZhiboStation;
import com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo.FragTabXmlyNewZhuboDetail;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewMain extends FragTabXmlyNewBase {

    private TextView titleText = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView emptyLabel = null;
    private Resources resources = null;

    private XmlyNewAdapter xmlyAdapter = null;
    Handler handler = new Handler();
    /**
     * Set once the access-token request succeeds; while it is true, onActivityCreated skips the
     * token request and the first category load.
     */
    private boolean loaded = false;


    private RadioGroup tabGroup = null;
    private RadioButton tabOne = null;
    private RadioButton tabTwo = null;
    private RadioButton tabThree = null;

    /**
     * Per-tab caches filled by the list callbacks. A non-empty cache is shown on a tab switch
     * without a new request, and a response replaces the whole list.
     */
    private List<XmlyNewBaseItem> categories = new ArrayList<XmlyNewBaseItem>();
    private List<XmlyNewBaseItem> zhiboStations = new ArrayList<XmlyNewBaseItem>();
    private List<XmlyNewBaseItem> zhuboItems = new ArrayList<XmlyNewBaseItem>();
    /**
     * Selected tab as 1, 2 or 3. It picks the cache, the request, the adapter's tab type and which
     * fragment a tap opens.
     */
    private int currentTab = 1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodUtils.clearInputMethodLeak(getActivity());
    }

    @Override
    protected int getLayoutId() {

        return R.layout.frag_xmly_new_main;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset to 1 so that the first category response counts as the current tab and is drawn.
        currentTab = 1;
        if (!loaded) {
            loadCategories();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        tabGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        tabOne = (RadioButton) cview.findViewById(R.id.radio_one);
        tabTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        tabThree = (RadioButton) cview.findViewById(R.id.radio_three);
        tabOne.setText(SkinHelper.lookupString("fenlei"));
        tabTwo.setText(SkinHelper.lookupString("zhibo"));
        tabThree.setText(SkinHelper.lookupString("zhubo"));
        emptyLabel.setText(SkinHelper.lookupString("search_No_search_result"));
        titleText.setText(SkinHelper.lookupString("ximalaya_XIMALAYA").toUpperCase());
        emptyLabel.setVisibility(View.GONE);
        initPTRBox(cview);
        final com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl ptrListView = (com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl) vptrList;
        // Both pull directions are disabled because each tab holds a complete list with no refresh
        // or paging; the listener below still ends any started pull at once.
        ptrListView.setCanPullDown(false);
        ptrListView.setCanPullUp(false);
        xmlyAdapter = new XmlyNewAdapter(getActivity());

        vptrList.setAdapter(xmlyAdapter);

    }

    @Override
    public void bindSlots() {
        bindSlotsForBackView(backButton);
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
                // The click position indexes the current tab's cache directly, and openItem uses
                // currentTab to choose that cache.
                FragTabXmlyNewMain.this.openItem(position);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain _frag = new FragTabXmlyNewSearchMain();
                FragmentNavigator.showFragment(FragTabXmlyNewMain.this.getActivity(), R.id.vfrag, _frag, true);
            }
        });

        tabGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        onTabChecked(checkedId);

                    }
                });

    }

    /**
     * Each tab opens its own fragment with the item at pos cast to that tab's item type, for
     * example XmlyNewCategoriesListItem for tab 1.
     */
    private void openItem(int pos) {
        if (currentTab == 1) {
            FragTabXmlyNewTagList _frag = new FragTabXmlyNewTagList();
            _frag.setCategoryName(((XmlyNewCategoriesListItem) categories.get(pos)).category_name);
            _frag.setCategoryItem(categories.get(pos));
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, _frag, true);
        } else if (currentTab == 2) {
            FragTabXmlyNewZhiboStation _frag = new FragTabXmlyNewZhiboStation();
            _frag.setProvinceInfo((XmlyNewZhiboItemInfo) zhiboStations.get(pos));
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, _frag, true);
        } else if (currentTab == 3) {
            FragTabXmlyNewZhuboDetail _frag = new FragTabXmlyNewZhuboDetail();
            _frag.setZhuboItem((XmlyNewZhuboItemInfo) zhuboItems.get(pos));
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, _frag, true);
        }
    }

    /**
     * Example: choosing the second button while zhiboStations is empty sets currentTab to 2 and
     * calls loadTabData, which calls fetchLiveProvinces. Once that cache is filled, later switches
     * back show it without a request. A checkedId matching none of the three buttons is ignored.
     */
    private void onTabChecked(int checkedId) {
        if (checkedId == tabOne.getId()) {

            currentTab = 1;
            if (categories != null && categories.size() > 0) {
                showList(categories);
            } else {
                loadTabData();
            }
        } else if (checkedId == tabTwo.getId()) {

            currentTab = 2;

            if (zhiboStations != null && zhiboStations.size() > 0) {
                showList(zhiboStations);
            } else {
                loadTabData();
            }
        } else if (checkedId == tabThree.getId()) {

            currentTab = 3;

            if (zhuboItems != null && zhuboItems.size() > 0) {
                showList(zhuboItems);
            } else {
                loadTabData();
            }
        }
    }

    @Override
    public void initUtils() {
        showContentView(true);
        applyTabStyle();
    }

    private void applyTabStyle() {
        // Each tab's text switches between the normal and accent colour by checked state.
        tabOne.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.accentColor));
        tabTwo.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.accentColor));
        tabThree.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.accentColor));

        Drawable bgSkinOne = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
        // Each button gets its own tinted result built from the same base drawable.
        Drawable bgOne = SkinHelper.tintDrawableWithColor(bgSkinOne, ThemeColors.accentColor);

        Drawable bgTwo = SkinHelper.tintDrawableWithColor(bgSkinOne, ThemeColors.accentColor);

        Drawable bgThree = SkinHelper.tintDrawableWithColor(bgSkinOne, ThemeColors.accentColor);


        tabOne.setBackground(bgOne);
        tabTwo.setBackground(bgTwo);
        tabThree.setBackground(bgThree);

    }

    /**
     * The token request comes first, and only its success in tagCallback starts the category fetch
     * for tab 1; the loading indicator stays up across both requests.
     */
    private void loadCategories() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ximalaya_Loading____"));
        XimalayaApi.requestAccessToken(tagCallback);
    }

    /**
     * Fetches data only for the current tab. The callback returned by listCallbackFor hides the
     * loading indicator on success or failure.
     */
    private void loadTabData() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ximalaya_Loading____"));

        if (currentTab == 1) {
            XimalayaApi.fetchCategories(listCallbackFor(1));
        } else if (currentTab == 2) {
            XimalayaApi.fetchLiveProvinces(listCallbackFor(2));
        } else if (currentTab == 3) {
            XimalayaApi.fetchAnnouncerCategories(listCallbackFor(3));
        }

    }

    /**
     * Its list argument is ignored: success only marks the token as loaded and chains to the
     * categories request. On failure loaded stays false, so a later onActivityCreated tries again,
     * and the empty label is shown.
     */
    DataCallback tagCallback = new DataCallback() {
        @Override
        public void onSuccess(List<XmlyNewBaseItem> list) {
            loaded = true;
            XimalayaApi.fetchCategories(listCallbackFor(1));
        }

        @Override
        public void onFailure(final Throwable error) {
            loaded = false;
            WAApplication.instance.showLoading(getActivity(), false, null);
            emptyLabel.setVisibility(View.VISIBLE);
        }
    };

    /**
     * One callback serves all tabs and stores results by currentTab when the response arrives.
     * listCallbackFor passes a response on only while its tab is still selected, and otherwise
     * stores it in the cache of the tab that requested it.
     */
    DataCallback listCallback = new DataCallback() {
        @Override
        public void onSuccess(List<XmlyNewBaseItem> list) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (currentTab == 1) {
                categories = list;
                showList(categories);
            } else if (currentTab == 2) {
                zhiboStations = list;
                showList(zhiboStations);
            } else if (currentTab == 3) {
                zhuboItems = list;
                showList(zhuboItems);
            }
        }

        @Override
        public void onFailure(final Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // On failure the cache stays as it was and is redrawn, so the empty label appears when
            // the cache holds nothing.
            if (currentTab == 1) {
                showList(categories);
            } else if (currentTab == 2) {
                showList(zhiboStations);
            } else if (currentTab == 3) {
                showList(zhuboItems);
            }
        }
    };

    /**
     * Example: tab 2 is requested and the user switches to tab 3 before the response returns. Then
     * tab 2 differs from currentTab 3, so the response only fills zhiboStations and hides the
     * loading indicator, and tab 3's list stays on screen.
     */
    private DataCallback listCallbackFor(final int tab) {
        return new DataCallback() {
            @Override
            public void onSuccess(List<XmlyNewBaseItem> list) {
                if (tab == currentTab) {
                    listCallback.onSuccess(list);
                    return;
                }
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (tab == 1) {
                    categories = list;
                } else if (tab == 2) {
                    zhiboStations = list;
                } else if (tab == 3) {
                    zhuboItems = list;
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                if (tab == currentTab) {
                    listCallback.onFailure(error);
                } else {
                    // A failure for a tab that is no longer shown only hides the loading indicator
                    // and leaves its cache unchanged.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }
        };
    }

    /**
     * currentTab is read when the Runnable runs, not when it is posted, so the adapter lays out
     * rows for the tab selected at that moment.
     */
    private void showList(final List<XmlyNewBaseItem> list) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (xmlyAdapter != null) {
                        if (list != null && list.size() > 0) {
                            emptyLabel.setVisibility(View.GONE);
                        } else {
                            emptyLabel.setVisibility(View.VISIBLE);
                        }
                        xmlyAdapter.setTabType(currentTab);
                        xmlyAdapter.setItems(list);
                        xmlyAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

}
