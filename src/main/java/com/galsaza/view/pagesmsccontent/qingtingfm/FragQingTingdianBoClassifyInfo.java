/*
 * Shows the stations of one radio category as a paged list and opens a station's detail page when
 * a row is tapped. The category is set through setCategoryItem before the view is built.
 * onCreateView then runs initView, bindSlots and initUtils, and onActivityCreated starts the first
 * load. loadData requests pages of 50 through ChannelActions, and loadCallback appends each page
 * to the adapter through the handler. pageIndex, hasResults, serverTotal and loadedCount are
 * shared between the request and the callback to pick the next page and decide when to stop.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qingting.ChannelActions;
import com.galsaza.action.qingting.QingtingTokenManager;
import com.galsaza.adapter.qingting.StationListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qingting.CategoryInfo;
import com.galsaza.model.qingting.QingtingItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 电台分类信息页
 *
 */
public class FragQingTingdianBoClassifyInfo extends FragTabQingTingBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Category being shown; initView reads its title and loadData its id, so it must be set before
     * the view is created.
     */
    private CategoryInfo categoryItem = null;

    private StationListAdapter listAdapter = null;

    private Handler handler = new Handler();;
    /**
     * One-based page number sent with each request; it moves forward only after a page that
     * returned items.
     */
    private int pageIndex = 1;
    /**
     * Guards loadData against overlapping requests; both callback paths and onActivityCreated
     * clear it.
     */
    private boolean loading = false;
    private boolean hasResults = false;
    /**
     * Total reported by the server and the number of items received so far; when they match and
     * are non-zero, loadData sends no further request.
     */
    private int serverTotal = 0;
    private int loadedCount = 0;

    private List<QingtingItem> items = null;
    private Resources resources = null;

    /**
     * 记录当前分类item
     * @param item
     */
    public void setCategoryItem(CategoryInfo item) {
        categoryItem = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across recreations; if it is still attached to an old parent
        // it is detached first, because a view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_stations_details, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // 初始化
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared here so that a rebuilt view always starts a load, even if an earlier request
        // left the flag set.
        loading = false;
        loadData();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        // 初始化页码控件
        initPageView(cview);

        // 设置标题
        titleView.setText(categoryItem.title.toUpperCase());

        // 初始化下拉加载/刷新
        initPTRBox(cview);
        setEmptyText(cview, SkinHelper.lookupString("qingtingfm_NO_Result"));
        showEmptyView(false);

        // 给列表赋值
        listAdapter = new StationListAdapter(getActivity());
        // The adapter starts empty; rows appear when loadCallback hands it the accumulated list.
        vptrList.setAdapter(listAdapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // 初始化下拉加载/刷新
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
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
                List<QingtingItem> itemList = listAdapter.getItems();
                QingtingItem qingtingItem = itemList.get(position);

                FragQingTingdianBoCategoriesShowDetails station = new FragQingTingdianBoCategoriesShowDetails();
                station.setCategoryItem(qingtingItem);
                // The detail page is added on top and this page is hidden rather than removed, so
                // its list and paging state are unchanged when the user comes back.
                FragmentNavigator.addFragment(FragQingTingdianBoClassifyInfo.this.getActivity(), R.id.vfrag, station, true);
                FragmentNavigator.hideFragment(FragQingTingdianBoClassifyInfo.this.getActivity(), FragQingTingdianBoClassifyInfo.this);
            }
        });

        // 初始化下拉加载/刷新
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新
                resetList();
                // Refresh only calls resetList and ends the gesture; it sends no new request.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 上拉加载更多
                if (hasResults)
                    pageIndex++;
                // The page number was advanced just above only if the previous page had items;
                // otherwise the same page is requested again. Example: page 1 returns items, so
                // hasResults is true and this pull-up asks for page 2.
                loadData();
            }
        });
    }

    @Override
    public void initUtils() {
        initExtra();
    }

    private void initExtra() {
    }

    private void resetList() {
    }

    private void loadData() {
        // Returns at once while a request is outstanding, so repeated pull-ups send only one
        // request.
        if (loading) return;
        resetList();
        loading = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qingtingfm_Loading____"));
        // Hides the loading indicator after 15 seconds even if no callback arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        // 增加判断，当前total与已经加载的list size相等时，直接调用停止
        showEmptyView(false);

        // Example: with a server total of 120, pages of 50, 50 and 20 bring loadedCount to 120, so
        // the next pull-up stops here without a request. A total of zero, as before any success,
        // never counts as finished.
        if (serverTotal == loadedCount && serverTotal != 0) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                loadmoreCompleted();
            } else {
                // Drops the pending 15-second hide and posts an immediate one that also clears
                // loading and ends the pull-up animation.
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        FragQingTingdianBoClassifyInfo.this.loading = false;
                        FragQingTingdianBoClassifyInfo.this.loadmoreCompleted();
                    }
                });

            }
            return;
        }
        // Asks for page pageIndex with 50 items per page, using the current access token; the
        // result arrives in loadCallback.
        ChannelActions.loadCategoryStations(QingtingTokenManager.getInstance().loadToken().accessToken, categoryItem.id, pageIndex, 50, loadCallback);
    }


    // 加载完成回调
    ChannelActions.LoadCallback loadCallback = new ChannelActions.LoadCallback() {
        @Override
        public void onError(Throwable t) {
            // The flag and indicator are cleared so a later pull-up can retry. The empty view
            // appears only when nothing has been loaded yet, while the failure toast is shown in
            // either case.
            loading = false;
            hasResults = false;
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
            if (handler != null && listAdapter != null) {
                List<QingtingItem> list = listAdapter.getItems();
                if (list == null || list.size() <= 0) {
                    showEmptyView(true);
                }
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Fail"));
            }
        }

        @Override
        public void onSuccess(int total, final List<QingtingItem> list) {
            loading = false;
            loadmoreCompleted();

            // The counters change right away, before the posted runnable runs, so the stop check
            // in loadData sees the new values. Example: a total of 120 and a page of 50 leave
            // loadedCount at 50.
            serverTotal = total;
            loadedCount += list == null ? 0 : list.size();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                // The list and adapter are changed inside a runnable posted to the handler rather
                // than directly in the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.size() > 0) {
                            showEmptyView(false);
                            hasResults = true;
                            // The first page's list becomes the accumulated list and later pages
                            // are appended to it, and the adapter is handed that same list each
                            // time.
                            if (items == null)
                                items = list;
                            else
                                items.addAll(list);
                            listAdapter.setItems(items);
                            listAdapter.notifyDataSetChanged();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        } else {
                            // An empty page shows the empty view and clears hasResults, so the
                            // next pull-up repeats the same page number.
                            showEmptyView(true);
                            hasResults = false;
                        }
                    }
                });

            }


        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back pops this page, while the more button opens search on top and hides this page.
            if (v == backButton) {
                FragmentNavigator.popBack(getActivity());

            } else if (v == moreButton) {
                FragQingTingSearchMain fragment = new FragQingTingSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hideFragment(getActivity(), FragQingTingdianBoClassifyInfo.this);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // Only menu messages of the fragment-hide type are matched, and the matched branch takes
        // no action.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            }
        }
    }
}
