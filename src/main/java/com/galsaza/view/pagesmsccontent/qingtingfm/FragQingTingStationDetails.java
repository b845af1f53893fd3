/*
 * Shows the stations of one selected category and lets the user play a station, save it as a
 * preset or pick it for an alarm. loadData asks ChannelActions for the list, using the stored
 * access token. The shared resultCallback merges each response into the items list and hands that
 * list to the adapter. Scroll events advance the page number and call loadData again. The loading,
 * hasMore, page and total fields are shared between these callbacks. As an Observer, the fragment
 * also refreshes the list when a fragment-hide menu message arrives.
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
import com.galsaza.adapter.qingting.StationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.TrackList;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qingting.QingtingItem;
import com.galsaza.model.qingting.QingtingTrack;
import com.galsaza.model.qingting.StationItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;

public class FragQingTingStationDetails extends FragTabQingTingBase implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Must be set before the view is created: initView reads its title, and loadData reads its
     * title and id.
     */
    private StationItem category = null;

    public void setCategory(StationItem category) {
        this.category = category;
    }

    private StationAdapter adapter = null;
    /**
     * Used to dismiss the loading spinner after a delay and to post list updates from the load
     * callback.
     */
    private Handler handler = new Handler();
    /**
     * Keeps loadData from starting a second request while one is outstanding. Both onSuccess and
     * onError clear it.
     */
    private boolean loading = false;
    /**
     * Set from the latest response; onLoadMore only advances page while this is true.
     */
    private boolean hasMore = false;
    /**
     * Page number sent to getChannels together with a page size of 50.
     */
    private int page = 1;
    /**
     * Item count reported by the server; compared with the loaded count to decide whether more
     * pages exist.
     */
    private int total = 0;
    private Resources resources = null;

    /**
     * Stays null until the first successful response. That first result list is then used as it
     * is, and later responses are appended to it.
     */
    private List<QingtingItem> items = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused. A reused view is first detached from its old
        // parent, because a view can have only one parent when the container adds it again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_stations_details, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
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
        // Loading starts only here, because loadData needs getActivity for the spinner.
        this.loadData();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        titleView.setText(category.title.toUpperCase());

        initPTRBox(cview);
        setEmptyText(cview,SkinHelper.lookupString("qingtingfm_NO_Result"));
        showEmptyView(false);
        adapter = new StationAdapter(getActivity());
        // bAlarmMode comes from the base class; the same flag also decides what tapping a row
        // does.
        adapter.setAlarmMode(bAlarmMode);
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                FragQingTingStationDetails.this.resetPaging();
                pullToRefreshLayout.refreshCompleted();
                if (adapter == null) {
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // If hasMore is false, page is not advanced, so the same page is requested again;
                // removeDuplicates then drops the repeated items.
                pullToRefreshLayout.loadmoreCompleted();
                if (hasMore) {
                    page++;
                }

                FragQingTingStationDetails.this.loadData();
            }
        });

        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter's list directly. The item is cast to
                // QingtingTrack before it is converted.
                QingtingItem item = adapter.getItems().get(position);
                AlbumInfo albumItem = QingtingTrack.toAlbumInfo((QingtingTrack)item);
                SourceItemBase test = new SourceItemBase();
                test.Name = albumItem.title;
                test.Source = "Qingtingfm";
                // SearchUrl is the item's play URI with ANDROID_PREFIX appended.
                test.SearchUrl = item.playUri + org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.ANDROID_PREFIX;
                test.isRadio = true;
                if (bAlarmMode) {
                    addToAlarm(test, albumItem);
                } else {
                    // Replaces the queue with this single station, starting at index 0.
                    PlayQueueHelper.replaceQueueFromIndex(test,
                            Arrays.asList(albumItem), 0);
                    showLoadingTemporarily();
                }
            }
        });

        adapter.setOnItemActionListener(new StationAdapter.OnItemActionListener() {

            @Override
            public void onItemAction(int action, QingtingItem item) {
                if (item != null) {
                    playPreset(item);
                }
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compared by identity with the two buttons that bindSlots wired to this listener.
            if (v == backButton) {
                FragmentNavigator.popBack(FragQingTingStationDetails.this.getActivity());
            } else if (v == moreButton) {
                FragQingTingSearchMain frag = new FragQingTingSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                // The search page is added with the flag true, and this fragment is hidden rather
                // than removed, so its list and paging state survive a pop back.
                FragmentNavigator.hideFragment(FragQingTingStationDetails.this.getActivity(), FragQingTingStationDetails.this);
            }
        }
    };

    @Override
    public void initUtils() {
        initData();
    }

    private void initData() {

    }

    /**
     * Wraps the single station in a TrackList. The activity cast is valid only when the fragment
     * runs inside AlarmMusicSelectActivity, which is the alarm-mode path.
     */
    private void addToAlarm(SourceItemBase item, AlbumInfo content) {
        TrackList parent = new TrackList(item, Arrays.asList(content));

        ListItem listItem = new ListItem("Qingtingfm", parent);
        listItem.setTitle(content.title);
        ((AlarmMusicSelectActivity) getActivity()).notifySelection(listItem);
    }

    private void resetPaging() {

    }

    /**
     * Shows the spinner and closes it after 3 seconds, with no check on whether playback has
     * started.
     */
    private void showLoadingTemporarily() {
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);
        WAApplication.instance.showLoading(getActivity(),true,
                SkinHelper.lookupString("qingtingfm_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(FragQingTingStationDetails.this.getActivity(), false, null);
            }
        }, 3000);
    }

    private void loadData() {
        // Drops the call while a request is in flight.
        if (loading)
            return;
        loading = true;

        resetPaging();
        WAApplication.instance.showLoading(getActivity(),true,
                SkinHelper.lookupString("qingtingfm_Loading____"));
        // Fallback that closes the spinner after 15 seconds. Both callbacks close it sooner when a
        // response arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(FragQingTingStationDetails.this.getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        // The ranking list is requested without paging
        if (category.title.equals(SkinHelper.lookupString("qingtingfm_Ranking_List"))) {
            // The ranking category is recognised only by comparing its title with the localised
            // ranking string.
            ChannelActions.getRankingList(QingtingTokenManager.getInstance().loadToken().accessToken, resultCallback);
        } else {
            ChannelActions.getChannels(QingtingTokenManager.getInstance().loadToken().accessToken, page, 50, category.id, resultCallback);
        }
    }

    ChannelActions.LoadCallback resultCallback = new ChannelActions.LoadCallback() {
        @Override
        public void onSuccess(int count, final List<QingtingItem> results) {
            // total and loading are written at once on the callback's thread. The list changes
            // below are posted to the handler.
            total = count;
            loading = false;
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null response marks the end and shows the empty view, even
                        // if earlier pages are already displayed.
                        if (results == null || results.size() <= 0) {
                            hasMore = false;
                            showEmptyView(true);
                        } else {
                            hasMore = true;
                            showEmptyView(false);
                        }

                        if (items == null) {
                            items = results;
                        } else {
                            if (results != null) {
                                items.addAll(removeDuplicates(results));
                            }
                        }
                        int totals = items == null ? 0 : items.size();
                        // Example: total is 120 and pages of 50, 50 and 20 give 120 items, so 120
                        // <= 120 and hasMore becomes false.
                        if (total <= totals) {
                            hasMore = false;
                        }

                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e) {
            loading = false;
            hasMore = false;
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true,
                    SkinHelper.lookupString("qingtingfm_Fail"));
            if (handler != null) {
                // The empty view appears only when nothing has loaded yet, so a failed later page
                // keeps the existing rows visible.
                if (items == null || items.size() <= 0)
                    showEmptyView(true);
            }
        }
    };

    /**
     * Returns the items of addition that do not already appear in items, where a match needs both
     * playUri and title to be equal. Each new item is checked against the items present before
     * this call, so two equal items inside addition are both kept. Example: items holds A and B,
     * and addition holds B and C; the result is C.
     */
    private List<QingtingItem> removeDuplicates(List<QingtingItem> addition) {
        int additionSize = addition.size();
        List<QingtingItem> result = new ArrayList<>();
        boolean isNewItem = true;

        int resultSize = items.size();
        for (int i = 0; i < additionSize; i++) {
            QingtingItem item = addition.get(i);
            isNewItem = true;

            for (int k = 0; k < resultSize; k++) {
                QingtingItem original = items.get(k);
                if (original.playUri.equals(item.playUri) && original.title.equals(item.title)) {
                    isNewItem = false;
                    break;
                }
            }

            if (isNewItem) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Builds a radio preset from the station. The search fields are zeroed, the image comes from
     * the extras key "large_thumb", and the URL is escaped for XML.
     */
    private void playPreset(QingtingItem item) {
        String metaData = org.teleal.cling.support.playqueue.callback.source.TrackMetadata.createMetadata(QingtingTrack.toAlbumInfo((QingtingTrack) item), true);
        PresetModeItem radioItem = new PresetModeItem();
        radioItem.activity = getActivity();
        radioItem.parent = cview;
        radioItem.search_id = 0;
        radioItem.searchUrl = "";
        radioItem.title = item.title;
        radioItem.search_page = 0;
        radioItem.page_count = 0;
        radioItem.strImgUrl = item.extras.get("large_thumb");
        radioItem.albumlist = null;
        // The queue name is built from the title followed by the local formatted time.
        radioItem.queueName = org.teleal.cling.support.playqueue.callback.source.QueueNameUtil.fromTitle(item.title + PresetModeItem.getLocalFormatTime());
        radioItem.sourceType = "Qingtingfm";
        radioItem.Url = QueueContextBuilder.XmlText.escapeMarkup(item.playUri);
        radioItem.Metadata = metaData;
        radioItem.isRadio = true;
        doPresetRadios(radioItem);
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Reacts only to fragment-hide menu messages. The adapter redraw is posted to the handler,
        // not run on the notifying thread.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler != null && adapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
