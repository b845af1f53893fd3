/*
 * Shows one level of the radio directory as a list, either from a list handed in by the caller or
 * fetched from the URL of the item being browsed. Before the fragment is shown, the caller must
 * call setItem and usually setParams: initView reads the item for the title, and onActivityCreated
 * reads the flags to choose between the given list and a fetch through loadDirectory. Fetched
 * results go through dataCallback, filterItems and showItems, which posts the adapter update to
 * the handler and toggles the empty label. Clicking a directory opens another instance of this
 * class for that entry, clicking a station replaces the play queue, and a long click saves the
 * entry as a preset.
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
import com.galsaza.action.vtuner.StationListCallback;
import com.galsaza.action.vtuner.VTunerApi;
import com.galsaza.action.vtuner.VTunerUrls;
import com.galsaza.adapter.vtuner.VTunerItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerClassifyItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.InputMethodUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabVTunerLinks extends FragTabBackBase {

    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;

    private Resources resources = null;

    private VTunerItemAdapter adapter = null;

    Handler handler = new Handler();

    /**
     * Holds the list last given to showItems; onError shows it again, so a failed fetch leaves the
     * list as it was, or shows the empty label if nothing was ever loaded.
     */
    private List<VTunerBaseItem> items = new ArrayList<>();
    /**
     * Its mCurrList is shown without any request only when isClassify is true and isSubDir is
     * false; setParams may replace this with null, which the other paths never read.
     */
    private VTunerClassifyItem classifyItem = new VTunerClassifyItem();

    /**
     * initView reads ItemType on this item, so setItem must be called before the view is built or
     * a NullPointerException follows.
     */
    private VTunerBaseItem item = null;

    /**
     * Together these pick the data path: only isClassify true with isSubDir false uses the given
     * list, and every other combination fetches. isClassify also makes onItems copy the list, and
     * (!isClassify) || isSubDir decides whether update refreshes the adapter.
     */
    private boolean isClassify = false;
    private boolean isSubDir = false;
    private String dirTitle = "";

    public FragTabVTunerLinks() {

    }

    public void setItem(VTunerBaseItem _item) {
        item = _item;
    }

    /**
     * The flags are read in onActivityCreated and later callbacks, so call this before the
     * fragment is attached, as both click handlers do.
     */
    public void setParams(boolean _isClassify,  boolean _isSubDir, String _dirTitle, VTunerClassifyItem _classifyItem) {
        isClassify = _isClassify;
        isSubDir = _isSubDir;
        dirTitle = _dirTitle;

        classifyItem = _classifyItem;
    }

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


        // Example: the root page passes (true, true, ...) and this page passes (false, true, "",
        // null) to its children, so both reach loadDirectory. Only a caller passing isSubDir false
        // with isClassify true gets the given list. The loading indicator shown on either branch
        // is hidden by the runnable that showItems posts.
        if (isClassify && (!isSubDir)) {
            WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("vtuner_Loading____"));
            showItems(classifyItem.mCurrList);
        }
        else {
            WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("vtuner_Loading____"));
            loadDirectory();
        }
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

        // The search button is hidden on this page, though bindSlots still attaches a listener to
        // it.
        moreButton.setVisibility(View.GONE);

        initPageView(cview);


        // The title comes from the item type: a "Dir" item uses its classify name or directory
        // title, depending on the subclass, and any other type is read as a station name. A "Dir"
        // item of neither subclass leaves the title unchanged.
        if (item.ItemType.equals("Dir")) {
            if (item instanceof VTunerClassifyItem) {
                titleView.setText(((VTunerClassifyItem)item).strClassifyName.toUpperCase());
            }
            else if (item instanceof VTunerDirItem) {
                titleView.setText(((VTunerDirItem)item).Title.toUpperCase());
            }
        }
        else {
            titleView.setText(((VTunerStationItem)item).StationName.toUpperCase());
        }

        emptyLabel.setText(SkinHelper.lookupString("vtuner_NO_Result"));
        emptyLabel.setVisibility(View.GONE);


        initPTRBox(cview);

        // showItems does nothing while the adapter is still null, so results that arrive before
        // this line are dropped rather than queued.
        adapter = new VTunerItemAdapter(this.getActivity());
        vptrList.setAdapter(adapter);

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Both gestures finish at once without reloading, so the list only changes through a new
        // fetch.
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

                // For a "Dir" entry, the child is given the clicked item and the flags (false,
                // true), which send it to loadDirectory for that entry's own URL. Stations play at
                // once, and other item types are ignored.
                if (item.ItemType.equals("Dir")) {

                    FragTabVTunerLinks frag = new FragTabVTunerLinks();
                    if (FragTabVTunerLinks.this.item instanceof VTunerClassifyItem) {
                        frag.setItem(item);
                        frag.setParams(false, true, "", null);
                    }
                    else if (FragTabVTunerLinks.this.item instanceof VTunerDirItem) {
                        frag.setItem(item);
                        frag.setParams(false, true, "", null);
                    }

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

    /**
     * Converts the station to an AlbumInfo and queues it alone as a radio source, starting at
     * index 0. If the conversion returns null, nothing is queued, although the waiting indicator
     * has already been started.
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
     * Builds a preset request from the station's metadata, artwork and play URI, with no search
     * paging. The queue name is the station title as it stands.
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
        item.queueName = aItem.title;

        item.sourceType = "vTuner";
        item.Url = aItem.playUri;
        item.Metadata = str;
        item.isRadio = true;
        new PubPresetFuc().doPresetRadios(item);
    }


    @Override
    public void initUtils() {
        showContentView(true);
        initData();
    }

    private void initData() {
    }

    // Every directory request carries the device token as the "mac" parameter
    private void loadDirectory() {
        if (item.ItemType.equals("Dir")) {
            if (((VTunerDirItem)item).UrlDir.equals(VTunerUrls.recentUrl())) {
                VTunerApi.fetchList(((VTunerDirItem)item).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), dataCallback);
            }
            else if (((VTunerDirItem)item).UrlDir.equals(VTunerUrls.favoritesUrl())) {
                VTunerApi.fetchList(((VTunerDirItem)item).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), dataCallback);
            }
            else {
                VTunerApi.fetchList(((VTunerDirItem)item).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), dataCallback);
            }
        }
    }

    /**
     * Makes a new list holding the same elements. For null or empty input it returns a new empty
     * list, never null.
     */
    private List<VTunerBaseItem> copyList(List<VTunerBaseItem> _items) {
        List<VTunerBaseItem> newList = new ArrayList<>();
        if (_items != null && _items.size() > 0) {
            newList.addAll(_items);
        }

        return newList;
    }

    /**
     * Both outcomes hide the loading indicator and then go through showItems, which does the view
     * work on the handler.
     */
    StationListCallback dataCallback = new StationListCallback() {

        @Override
        public void onItems(List<VTunerBaseItem> _items) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            List<VTunerBaseItem> list = filterItems(_items);

            if (isClassify) {
                // For classify pages the adapter receives a separate list, so later changes to the
                // filtered list cannot reach it.
                List<VTunerBaseItem> listCopy = copyList(list);
                showItems(listCopy);
            }
            else {
                showItems(list);
            }
        }

        @Override
        public void onError(java.lang.Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            // Shows the current list again, so the empty label matches whatever was loaded before
            // the failure.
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
     * Posts the update so the label and adapter change on the handler's thread. A null or empty
     * list shows the empty label and is still passed to the adapter as given.
     */
    private void showItems(final List<VTunerBaseItem> _items) {
        if (handler != null && adapter != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    if (_items == null || _items.size() <= 0) {
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyLabel.setVisibility(View.GONE);
                    }

                    // Stored so that a later onError can show this same list again.
                    items = _items;

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObj = (MessageMenuObject) data;
            MessageMenuType type = menuObj.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((!isClassify) || isSubDir) {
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
