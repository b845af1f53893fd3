/*
 * Shows a podcast list split into two tabs, most-heard and A–Z, and each tab has its own item list
 * and page counter. listType selects the active tab. Switching tabs points the one shared adapter
 * at that tab's list, and it loads page 1 through RadioNetApi if that list is still empty. Pulling
 * up asks for the next page of the active tab. Paged results arrive through loadCallback, which
 * appends them to the list picked by the request's type (1 or 2) on the handler's thread and then
 * redraws. A row tap opens a podcast detail fragment, while the adapter's own item click listener
 * starts playback. Play-status messages from AlbumInfoObservable redraw the list.
 */
package com.galsaza.view.pagesmsccontent.radionet;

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
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registers as an Observer so it receives both menu messages and album play-status messages
 * through update.
 */
public class FragPodcastsAll extends FragTabRadioNetBase implements Observer {

    FragmentActivity activity;
    PullableListViewWithControl contentListView;
    RadioItemAdapter adapter;
    PullToRefreshLayout refreshLayout;
    /**
     * Upper-cased into the header only once, in initView, so it must be set through setData before
     * the view is first created.
     */
    private String title = "";
    private RadioGroup tabGroup = null;
    private RadioButton mostHeardButton = null;
    private RadioButton azButton = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * This field shadows the base class's handler, so the removeCallbacksAndMessages call in the
     * base onPause does not clear runnables posted here.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    private TextView subtitleView = null;
    private TextView emptyView = null;
    private TextView footerView = null;
    private TextView countView = null;
    private TextView durationView = null;
    private TextView descriptionView = null;
    private ExpendListView expandList = null;
    /**
     * Holds the list reference passed to setData. onResume copies it into mostHeardItems only
     * while that list is empty.
     */
    private List<RadioItem> allItems = new ArrayList<>();
    private List<RadioItem> mostHeardItems = new ArrayList<>();
    private List<RadioItem> azItems = new ArrayList<>();
    RadioNetApi dataLoader;
    private RadioItemAdapter menuAdapter = null;
    /**
     * 1 means the most-heard tab and 2 means the A–Z tab. It drives the tab highlight, which feed
     * load-more requests, and which page counter onError lowers.
     */
    int listType = 1;
    /**
     * Both counters start at 1 to match the "1" sent for each tab's first request, and load-more
     * raises the counter before sending.
     */
    int mostHeardPage = 1;
    int azPage = 1;
    /**
     * 项目点击监听
     */
    RadioItemAdapter.ItemClickListener adapterListener = new RadioItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int index, List<RadioItem> items) {
            // Playback result callbacks are left empty, so a success or failure here changes
            // nothing in this fragment.
            RadioPlaybackController.getInstance(activity).playItemAt(items, index, new ServiceCallback() {
                @Override
                public void onSuccess(Map value) {
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
    };


    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup and observer registration run once per fragment
        // instance even when the view is requested again. onDestroy removes the observer.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_genre_type, null);
            AlbumInfoObservable.getInstance().addObserver(this);
            activity = getActivity();
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        // Uses the title as it is when the view is built. Later setData calls do not change the
        // header text.
        titleView.setText(title.toUpperCase());
        contentListView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadioItemAdapter(activity, 200);
        contentListView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);

        initPTRBox(cview);
        // Pull-down refresh is turned off, and only pull-up load-more is used on this list.
        contentListView.setCanPullDown(false);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        mostHeardButton = (RadioButton) cview.findViewById(R.id.radio_one);
        azButton = (RadioButton) cview.findViewById(R.id.radio_two);
        // One loader instance serves every request from both tabs.
        dataLoader = new RadioNetApi();

        mostHeardButton.setText(SkinHelper.lookupString("radionet_Most_heard"));
        azButton.setText(SkinHelper.lookupString("radionet_A_Z"));

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, cast to int, is used as the index into the adapter's current list.
                openDetail((int) id, adapter.getItems());
            }

        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
                // The request carries the tab type, and the callback uses that type to pick the
                // list it appends to. For example, the first pull-up on the most-heard tab raises
                // mostHeardPage from 1 to 2 and requests page "2" with type 1.
                if (listType == 1) {
                    // The counter is raised before the request and is lowered again by onError.
                    mostHeardPage++;
                    dataLoader.getPodcasts(RadioCategory.PODCASTS_MOST_HEARD, mostHeardPage + "", 1, loadCallback);
                } else if (listType == 2) {
                    // Same flow for the A–Z tab. Its counter is separate, so switching tabs keeps
                    // each tab's paging position.
                    azPage++;
                    dataLoader.getPodcasts(RadioCategory.PODCASTS_A_TO_Z, azPage + "", 2, loadCallback);
                }
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sets listType before updateTabBackground runs at the end, because the highlight
                // is drawn from listType.
                if (checkedId == mostHeardButton.getId()) {
                    // mostHeard
                    listType = 1;
                    adapter.setItems(mostHeardItems);
                    // A tab whose list is empty fetches page 1 and shows the loading indicator. A
                    // tab that already has items is only redrawn.
                    if (mostHeardItems.size() == 0) {
                        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
                        dataLoader.getPodcasts(RadioCategory.PODCASTS_MOST_HEARD, "1", 1, loadCallback);
                    } else
                        adapter.notifyDataSetChanged();
                } else if (checkedId == azButton.getId()) {
                    listType = 2;
                    adapter.setItems(azItems);
                    if (azItems.size() == 0) {
                        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
                        dataLoader.getPodcasts(RadioCategory.PODCASTS_A_TO_Z, "1", 2, loadCallback);
                    } else
                        adapter.notifyDataSetChanged();
                }
                updateTabBackground();
            }
        });
        adapter.setListener(adapterListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Applies the checked and normal text colors and highlights the tab for the starting
        // listType of 1.
        initTabs();
    }

    /**
     * 打開詳細界面
     */
    private void openDetail(int index, List<RadioItem> items) {
        FragPodcastDetail detail = new FragPodcastDetail();
        // The index must be valid for the given list. The item is passed with the "playlists" tag.
        detail.setRadioItem(items.get(index), "playlists");
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detail, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the most-heard tab from the setData items only while it is empty, so resuming
        // after pages have been appended does not add them again.
        if (mostHeardItems != null && allItems != null && mostHeardItems.isEmpty())
            mostHeardItems.addAll(allItems);
        if (adapter != null) {
            // Rebinds the adapter to the active tab's list and redraws it on every resume.
            adapter.setItems(listType == 2 ? azItems : mostHeardItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 設置數據
     */
    public void setData(List<RadioItem> list, String title, String subtitle) {
        // Keeps the caller's list reference. The subtitle argument is not stored.
        this.allItems = list;
        this.title = title;
    }

    /**
     * Paged load callback
     */
    RadioNetApi.RadioNetCallback loadCallback = new RadioNetApi.RadioNetCallback() {

        @Override
        public void onResult(String value, int page, List<RadioItem> items) {

        }

        @Override
        public void onResultPaged(String value, int page, final int type, final List<RadioItem> items) {
            // Applies the result on the thread of the fragment's handler, so list changes and the
            // adapter redraw happen there and not on the caller's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();

                    // Uses the type carried by the request, not the current listType, so a page
                    // that arrives after a tab switch still lands in the list it was requested
                    // for.
                    if (type == 1) {
                        mostHeardItems.addAll(items);
                    } else if (type == 2) {
                        azItems.addAll(items);
                    }
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });

        }

        @Override
        public void onError(Throwable error) {
            // Hides the indicator, completes the pull-up state and lowers the raised page counter.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    // The counter is lowered only while it is above 1, so it never drops below the
                    // first page. It picks the counter from the current listType.
                    if (listType == 1 && mostHeardPage > 1)
                        mostHeardPage--;
                    else if (listType == 2 && azPage > 1)
                        azPage--;
                }
            });
            // This hide call runs directly on the callback's thread and is not posted.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };
    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops the fragment back stack. More opens the search screen on top of this one.
            if (v == backButton) {
                FragmentNavigator.popBackStack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain main = new FragSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, main, true);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenu = (MessageMenuObject) data;
            // On a menu-hide message, menuAdapter is redrawn only if it has been set, and only
            // while the handler exists.
            if (messageMenu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuAdapter != null)
                            menuAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            // A play-status change redraws the list on the UI thread.
            if (msg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void updateTabColors() {
        // Builds color lists so each tab shows the checked color while selected and the normal
        // color otherwise.
        mostHeardButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabCheckedTextColor, ThemeColors.tabNormalTextColor));
        azButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabCheckedTextColor, ThemeColors.tabNormalTextColor));
    }

    Drawable selectedTabDrawable = null;

    private void updateTabBackground() {
        // The tinted drawable is built once and cached. The same drawable object is then set on
        // whichever tab is selected.
        if (selectedTabDrawable == null) {
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            selectedTabDrawable = SkinHelper.tintDrawableWithColor(drawable, ThemeColors.themeColor);
        }

        // Both backgrounds are cleared first so that only the tab matching listType ends up
        // highlighted.
        mostHeardButton.setBackground(null);
        azButton.setBackground(null);
        if (selectedTabDrawable != null) {
            if (listType == 1) {
                mostHeardButton.setBackground(selectedTabDrawable);
            } else if (listType == 2) {
                azButton.setBackground(selectedTabDrawable);
            }
        }

    }

    private void refreshTabs() {
        updateTabColors();
        updateTabBackground();
    }

    private void initTabs() {
        refreshTabs();
    }

    @Override
    protected void goBack() {
        // Inside the pager activity, going back reveals the left page. In any other host, the
        // activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }
}
