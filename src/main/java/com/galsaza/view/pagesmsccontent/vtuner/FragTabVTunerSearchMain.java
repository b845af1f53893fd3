/*
 * Searches a station directory by keyword and lists the results in a pull-to-refresh list whose
 * header is a search box. Picking a keyword from SearchHistoryPopup resets paging and calls
 * search, which asks VTunerApi for one 50-item page. stationCallback appends that page to items,
 * sets hasMore and hands the list to showResults, which posts the adapter update to handler.
 * Pulling up requests the next page only while hasMore holds. Tapping a result opens a link list
 * for "Dir" items or replaces the play queue for "Station" items, and a long press saves the item
 * as a preset.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.vtuner.StationListCallback;
import com.galsaza.action.vtuner.VTunerApi;
import com.galsaza.adapter.vtuner.VTunerResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabVTunerSearchMain extends FragTabBackBase {

    Button backButton = null;
    Button moreButton = null;
    TextView titleText = null;
    TextView emptyHint = null;
    RelativeLayout searchBox;
    TextView searchMsg;
    Button searchButton;
    VTunerResultAdapter resultAdapter;
    SearchHistoryPopup searchDialog;

    /**
     * Results collected across pages. It is set to null when a new keyword is chosen, so the first
     * returned page becomes the list itself instead of being appended.
     */
    private List<VTunerBaseItem> items = new ArrayList<VTunerBaseItem>();
    private Resources resources = null;

    Handler handler = new Handler();

    /**
     * 1-based page counter for the current keyword. onLoadMore raises it before each request, and
     * onError lowers it again after a later page fails, so a retry asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Last keyword sent by search; onLoadMore reuses it for the following pages.
     */
    private String keyword = "";
    /**
     * True only after a page came back non-empty. It starts false and is reset for each new
     * keyword, so load-more does nothing until a first page has arrived.
     */
    private boolean hasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        /** 如果当前cview已经增加到了parent中，应该先移除掉！*/
        if (null == cview) {
            // Inflated only once and reused on later calls, so views and listeners are looked up
            // and bound again against the same view tree.
            cview = inflater.inflate(
                    R.layout.frag_tab_vtuner_search_main, container, false);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vGroup = (ViewGroup) cview.getParent();
                // Android refuses to add a view that still has a parent, so returning it while
                // attached would fail when the new container adds it.
                vGroup.removeView(cview);
            }
        }
        // Order matters: bindSlots uses the widgets and adapter that initView sets up.
        initView();
        bindSlots();
        initUtils();
        return cview;

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        emptyHint = (TextView) cview.findViewById(R.id.vemptyHint);
        // Hidden until a search response arrives, after which showResults decides whether it
        // shows.
        emptyHint.setVisibility(View.GONE);
        emptyHint.setText(SkinHelper.lookupString("vtuner_NO_Result"));
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.GONE);
        searchDialog = new SearchHistoryPopup(getActivity(), "vtuner_search");
        titleText.setText((SkinHelper.lookupString("vtuner_vTuner") + SkinHelper.lookupString("vtuner__search")).toUpperCase());
        initPTRBox(cview);
        // The search box is a list header, so it scrolls with the results, and tapping it opens
        // the history popup anchored to the box.
        View headerView = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        searchBox = (RelativeLayout) headerView.findViewById(R.id.vsearch_box);
        searchButton = (Button) headerView.findViewById(R.id.vearch_btn);
        searchButton.setText(SkinHelper.lookupString("search_Search"));
        // The header is added before setAdapter; older ListView versions accept headers only
        // before an adapter is set.
        vptrList.addHeaderView(headerView);

        searchMsg = (TextView) cview.findViewById(R.id.vsearch_msg);
        searchMsg.setText(SkinHelper.lookupString("vtuner_Find_") + SkinHelper.lookupString("vtuner__your_favorite_station_n"));

        resultAdapter = new VTunerResultAdapter(getActivity());
        vptrList.setAdapter(resultAdapter);
    }

    @Override
    public void bindSlots() {
        searchBox
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchDialog.showAt(v);
                    }
                });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        searchDialog.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener() {

            @Override
            public void onItemSelected(SearchRequest item) {
                // A new keyword starts again from page one, with load-more blocked until its first
                // page returns; items is nulled so that onItems takes that page as the whole list.
                pageIndex = 1;
                hasMore = false;
                if (items != null){
                    items.clear();
                    items = null;
                }
                search(item.keyword);
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh only ends the refresh animation and loads nothing.
                pullToRefreshLayout.refreshCompleted();

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: after page 1 returned results, hasMore is true, so pulling up sets
                // pageIndex to 2 and requests results 51 to 100 for the same keyword.
                if (hasMore) {
                    pageIndex++;
                    search(keyword);
                } else {
                    // With no more pages the load-more indicator is closed at once, so the list
                    // does not stay in the loading state.
                    loadmoreCompleted();
                }

            }
        });

        resultAdapter.setOnItemClickListener(new VTunerResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, VTunerBaseItem item) {
                // ItemType picks the action: "Dir" opens a nested list of links and "Station"
                // starts playback; any other type is ignored.
                if (item.ItemType.equals("Dir")) {
                    FragTabVTunerLinks fragBack = new FragTabVTunerLinks();
                    fragBack.setItem(item);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag,
                            fragBack, true);
                } else if (item.ItemType.equals("Station")) {
                    playStation(item);
                }
            }
        });

        resultAdapter.setOnItemLongClickListener(new VTunerResultAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, VTunerBaseItem item) {
                // saveAsPreset casts the item to VTunerStationItem, so a long press needs a
                // station item.
                saveAsPreset(item);
            }
        });
    }

    @Override
    public void initUtils() {
        onInitUtilsHook();

    }

    private void playStation(VTunerBaseItem item) {
        // The waiting indicator is shown first. The queue is replaced only when the item converts
        // to a non-null AlbumInfo; otherwise nothing more happens here.
        withWaiting3sShowing();
        List<AlbumInfo> queue = new ArrayList<AlbumInfo>();
        AlbumInfo album = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
        if (album != null) {
            queue.add(album);
            // The queue source is marked as radio, has an empty search URL and is named after the
            // station title.
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = album.title;
            sourceItem.Source = "vTuner";
            sourceItem.SearchUrl = "";
            sourceItem.isRadio = true;
            // The queue holds only this station, so index 0 is that station.
            PlayQueueHelper.replaceQueueFromIndex(sourceItem, queue, 0);
        }
    }

    private void saveAsPreset(VTunerBaseItem item) {
        AlbumInfo album = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
        // Metadata built from the converted album is stored with the preset, next to its play URI.
        String metaData = org.teleal.cling.support.playqueue.callback.source.TrackMetadata.createMetadata(album, true);

        PresetModeItem preset = new PresetModeItem();
        preset.activity = getActivity();
        preset.parent = cview;
        // Search and paging fields are left at zero or empty and albumlist is null; the preset is
        // described by its URL, metadata and title instead.
        preset.search_id = 0;
        preset.searchUrl = "";
        preset.title = album.title;
        preset.search_page = 0;
        preset.page_count = 0;
        preset.strImgUrl = album.albumArtURI;
        preset.albumlist = null;
        preset.queueName = org.teleal.cling.support.playqueue.callback.source.QueueNameUtil.fromTitle(album.title);

        preset.sourceType = "vTuner";
        preset.Url = album.playUri;
        preset.Metadata = metaData;
        preset.isRadio = true;

        new PubPresetFuc().doPresetRadios(preset);

    }

    private void onInitUtilsHook() {
    }

    @Override
    public void onPause() {
        if (searchDialog != null) {
            // The history popup is dismissed whenever the fragment pauses, so it is not left
            // showing.
            searchDialog.dismiss();

        }

        super.onPause();
    }

    /**
     * Null or empty keys are ignored. Range example: pageIndex 3 requests items 101 to 150. The
     * keyword is stored before the request so load-more pages reuse it, and results arrive through
     * stationCallback.
     */
    void search(String key) {
        if (!TextUtils.isEmpty(key)) {
            searchDialog.dismiss();
            searchMsg.setVisibility(View.GONE);
            // The loading indicator stays up until stationCallback's onItems or onError hides it.
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("vtuner_Loading____"));
            try {
                keyword = key;
                // pages of 50 results, given as 1-based start and end index
                VTunerApi.search(key, (pageIndex - 1) * 50 + 1, pageIndex * 50, stationCallback);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives each page from VTunerApi.search. List views are changed only inside Runnables
     * posted to handler.
     */
    final StationListCallback stationCallback = new StationListCallback() {

        @Override
        public void onItems(List<VTunerBaseItem> array) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Ends the load-more state for every delivered page, empty or not.
                    vptrBox.loadmoreCompleted();
                }
            });

            // another page is requested only while the last one returned results
            if (array != null && array.size() > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }

            // After a new keyword items is null, so the first page is kept as is and later pages
            // are appended. Example: pages of 50 and 12 give 62 items. The 12-item page still sets
            // hasMore, so one more page is asked for, and it comes back empty and stops load-more.
            if(items == null){
                items = array;
            }else {
                items.addAll(array);
            }
            showResults(items);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onError(Throwable err) {
            // A failed later page gives back its page number, so the next load-more retries it;
            // page 1 never drops below 1. The current list is redrawn unchanged.
            if (pageIndex > 1) {
                pageIndex--;
            }
            showResults(items);
            WAApplication.instance.showLoading(getActivity(), false, null);

        }
    };

    /**
     * The parameter only decides whether the empty hint shows. The adapter always receives the
     * fragment's items field, and both callers pass that same field.
     */
    private void showResults(final List<VTunerBaseItem> items) {

        if (handler != null && resultAdapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    resultAdapter.setItems(FragTabVTunerSearchMain.this.items);
                    resultAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
