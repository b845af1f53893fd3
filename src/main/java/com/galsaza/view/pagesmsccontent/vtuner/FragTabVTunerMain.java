/*
 * Entry page of the radio browser. loadData shows the loading indicator and requests a token. On
 * success, errorCallback logs in with dataCallback, which filters the returned top-level entries
 * and shows them through showItems on the handler. Clicking a directory opens FragTabVTunerLinks
 * set up to fetch that directory, clicking a station replaces the play queue, a long click saves a
 * preset, and the visible more button opens the search page.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.vtuner.RemoteApiCallback;
import com.galsaza.action.vtuner.StationListCallback;
import com.galsaza.action.vtuner.VTunerApi;
import com.galsaza.adapter.vtuner.VTunerItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.InputMethodUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabVTunerMain extends FragTabBackBase {

    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;

    private Resources resources = null;

    private VTunerItemAdapter adapter = null;

    Handler handler = new Handler();

    /**
     * Holds the list last shown; dataCallback.onError shows it again, so a failed login after a
     * successful one keeps the earlier entries.
     */
    private List<VTunerBaseItem> items = new ArrayList<>();


    public FragTabVTunerMain() {}

    public void onDestroy() {
        super.onDestroy();

        InputMethodUtils.clearInputMethodLeak(this.getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tab_vtuner_main;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The token and login sequence runs each time the activity is created for this fragment.
        loadData();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylabel);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // Visible here, unlike the directory pages; its listener in bindSlots opens the search
        // page.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        titleView.setText(SkinHelper.lookupString("vtuner_vTuner").toUpperCase());

        emptyLabel.setText(SkinHelper.lookupString("vtuner_NO_Result"));
        emptyLabel.setVisibility(View.GONE);

        initPTRBox(cview);

        adapter = new VTunerItemAdapter(this.getActivity());
        vptrList.setAdapter(adapter);

    }

    @Override
    public void bindSlots() {
        // Back navigation is handled by the base-class helper, whereas FragTabVTunerLinks calls
        // FragmentNavigator.goBack itself.
        bindSlotsForBackView(backButton);

        // Both gestures finish at once; they never call loadData again.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作

                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        adapter.setOnItemLongClickListener(new VTunerItemAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, VTunerBaseItem item) {
                saveAsPreset(item);
            }
        });

        adapter.setOnItemClickListener(new VTunerItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, VTunerBaseItem item) {
                // The child gets isClassify true but also isSubDir true, so it fetches its own URL
                // instead of reading the null classify list. The directory title is passed along
                // as dirTitle.
                if (item.ItemType.equals("Dir")) {
                    FragTabVTunerLinks frag = new FragTabVTunerLinks();
                    frag.setItem(item);
                    frag.setParams(true, true, ((VTunerDirItem)item).Title, null);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
                }
                else if (item.ItemType.equals("Station")) {
                    playStation(item);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragTabVTunerSearchMain frag = new FragTabVTunerSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });

    }

    @Override
    public void initUtils() {
        showContentView(true);
        initData();
    }

    private void initData() {
    }

    /**
     * Queues the single converted station as a radio source from index 0. If the conversion
     * returns null, the queue is left alone, although the waiting indicator is already showing.
     */
    private void playStation(VTunerBaseItem _item) {
        withWaiting3sShowing();

        List<AlbumInfo> aList = new ArrayList<>();

        AlbumInfo aItem = VTunerStationItem.covert2AlbumInfo((VTunerStationItem)_item);
        if (aItem != null) {
            aList.add(aItem);

            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = aItem.title;
            sourceItem.Source = "vTuner";
            sourceItem.SearchUrl = "";
            sourceItem.isRadio = true;

            PlayQueueHelper.replaceQueueFromIndex(sourceItem, aList, 0);
        }
    }


    /**
     * Same preset request as on the directory pages, except the queue name is derived with
     * QueueNameUtil.fromTitle instead of the raw title.
     */
    private void saveAsPreset(VTunerBaseItem _item) {
        AlbumInfo aItem = VTunerStationItem.covert2AlbumInfo((VTunerStationItem)_item);

        String str = org.teleal.cling.support.playqueue.callback.source.TrackMetadata.createMetadata(aItem, true);
        PresetModeItem item = new PresetModeItem();
        item.activity = this.getActivity();
        item.parent = cview;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = aItem.title;

        item.search_page = 0;
        item.page_count = 0;

        item.strImgUrl = aItem.albumArtURI;
        item.albumlist = null;
        item.queueName = org.teleal.cling.support.playqueue.callback.source.QueueNameUtil.fromTitle(aItem.title);

        item.sourceType = "vTuner";
        item.Url = aItem.playUri;
        item.Metadata = str;
        item.isRadio = true;
        new PubPresetFuc().doPresetRadios(item);
    }

    /**
     * The steps must run in this order: the token request comes first, and only its success
     * callback starts the login that delivers the list.
     */
    private void loadData() {
        WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("vtuner_Loading____"));
        VTunerApi.fetchToken(errorCallback);
    }

    // On success the main menu is requested; on failure the empty label is shown
    RemoteApiCallback errorCallback = new RemoteApiCallback() {

        @Override
        public void onSuccess() {
            VTunerApi.login(dataCallback);
        }

        @Override
        public void onError(java.lang.Throwable error) {
            // A failed token request never reaches showItems, so the indicator is hidden here and
            // the list keeps its current contents.
            WAApplication.instance.showLoading(getActivity(), false, null);

            emptyLabel.setVisibility(View.VISIBLE);
        }
    };

    StationListCallback dataCallback = new StationListCallback() {

        @Override
        public void onItems(List<VTunerBaseItem> _items) {
            // This class's showItems does not hide the indicator, so each callback must hide it
            // before calling showItems.
            WAApplication.instance.showLoading(getActivity(), false, null);

            List<VTunerBaseItem> list = filterItems(_items);
            showItems(list);
        }

        @Override
        public void onError(java.lang.Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            // Shows the last list again; on a first-time failure that list is empty, so the empty
            // label appears.
            showItems(items);
        }


    } ;

    // Keeps directories (except podcast ones) and stations
    private List<VTunerBaseItem> filterItems(List<VTunerBaseItem> _items) {
        List<VTunerBaseItem> list0 = new ArrayList<>();
        if (_items != null && _items.size() > 0) {
            int count = _items.size();
            for (int i=0; i<count; i++) {
                VTunerBaseItem item = _items.get(i);

                if (item != null) {
                    if (item.ItemType.equals("Dir")) {
                        if (!((VTunerDirItem)item).Title.contains("Podcasts")) {
                            list0.add(item);
                        }
                    }
                    else if (item.ItemType.equals("Station")) {
                        list0.add(item);
                    }
                }
            }
        }

        return list0;
    }

    /**
     * Runs the label and adapter update on the handler's thread. Until initView has created the
     * adapter, calls are dropped, and a null or empty list turns on the empty label.
     */
    private void showItems(final List<VTunerBaseItem> _items) {
        if (handler != null && adapter != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (_items == null || _items.size() <= 0) {
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyLabel.setVisibility(View.GONE);
                    }

                    items = _items;

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                }
            });
        }
    }
}
