/*
 * A Deezer search result list with pull-up paging. Tapping an item opens artist, album or playlist
 * detail screens or queues tracks for playback, and a long press opens an options dialog. The
 * caller sets the result entry and keyword before the view is created. initView shows any items
 * already in that entry, and onResume fetches the entry's url when the list is still empty.
 * ResultCallback and applyResult merge each fetched page into the adapter, while currentUrl and
 * the shared ResultCallback let the error path retry the last request.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.DeezerItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerSearchResult extends FragDeezerBase
{
    View header;
    private TextView titleView;
    private Button backButton, moreButton;

    private DeezerEntry searchResult = null;
    private DeezerItemAdapter adapter = null;
    /**
     * String.format pattern for a page of the search url, used only when a track is tapped; it is
     * computed only in setSearchResult.
     */
    private String searchUrlTemplate = "";
    String keyword = "";

    public void setSearchResult(DeezerEntry result)
    {
        if (result == null)
        {
            return;
        }

        searchResult = result;
        // Doubling each percent sign makes String.format treat the url's own percent escapes as
        // text, and the appended p=%s takes the page number. Example: "...q=a%20b" becomes
        // "...q=a%%20b&p=%s", and formatting it with 2 gives "...q=a%20b&p=2".
        searchUrlTemplate = this.searchResult.url.replace("%", "%%") + "&p=%s";
    }

    /**
     * A null keyword is ignored. initView reads keyword once for the title, so only a value set
     * before the view is created appears there.
     */
    public void setKeyword(String keyword)
    {
        if (keyword == null)
        {
            return;
        }

        this.keyword = keyword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates only once; later calls reuse the cached view and its listeners.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView()
    {
        header = cview.findViewById(R.id.vheader);
        header.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(keyword);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        adapter = new DeezerItemAdapter(this);
        listView.setAdapter(adapter);

        // Items already present are shown at once, which makes onResume skip its initial fetch.
        if (searchResult != null && searchResult.data != null && searchResult.data.items != null && searchResult.data.items.size() > 0)
        {
            adapter.setItems(searchResult.data.items);
        }
    }

    @Override
    public void bindSlots()
    {
        // Only pull-up is used, because onActivityCreated sets PULL_FROM_END; the pull-down
        // handler is left empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Load the next page when one is announced, otherwise just end the refresh
                if (searchResult != null && searchResult.data != null && searchResult.data.paging != null && !StringUtils.isBlank(searchResult.data.paging.next))
                {
                    if (resultCallback == null)
                    {
                        resultCallback = new ResultCallback();
                    }

                    // Saved so ResultCallback.onError can retry this exact page.
                    currentUrl = searchResult.data.paging.next;
                    // True marks this as a next-page request; applyResult appends when the
                    // callback reports more.
                    DeezerAuth.fetchEntryFlagged(currentUrl, true, resultCallback);
                }
                else
                {
                    finishRefresh();
                }
            }
        });

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>()
        {
            @Override
            public void onItemClick(int position, List<DeezerEntry> list)
            {
                // Types are matched by lower-cased substring in the order artist, track, album,
                // playlist, and the first match wins.
                DeezerEntry entry = list.get(position);
                if (entry != null)
                {
                    if (entry.type.toLowerCase().contains("artist"))
                    {
                        FragDeezerArtistDetail fragment = new FragDeezerArtistDetail();
                        fragment.setArtist(entry);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                    else if (entry.type.toLowerCase().contains("track"))
                    {
                        if (position >= 0 && position < list.size())
                        {
                            // The page size defaults to 20 unless the result's pageInfo reports a
                            // positive size.
                            int itemsPerPage = 20;
                            if (searchResult != null && searchResult.data != null && searchResult.data.pageInfo != null && searchResult.data.pageInfo.pageSize > 0)
                            {
                                itemsPerPage = searchResult.data.pageInfo.pageSize;
                            }

                            // Example: with 20 items per page, position 45 gives page 45/20+1 = 3
                            // and index 45%20 = 5 within that page.
                            int currentPage = position / itemsPerPage + 1;
                            int currentPageIndex = position % itemsPerPage;

                            SourceItemBase source = new SourceItemBase();
                            source.Name = searchResult.title;
                            source.Source = "Deezer";
                            source.SearchUrl = String.format(searchUrlTemplate, currentPage);
                            // Rounds the loaded item count up to whole pages. Example: 45 items at
                            // 20 per page gives 2 plus 1 for the remainder, so 3 pages.
                            int totalPages = adapter.getCount() / itemsPerPage + (adapter.getCount() % itemsPerPage == 0 ? 0 : 1);
                            source.CurrentPage = currentPage;
                            source.TotalPages = totalPages;

                            // Placeholders for one page; the queue fills them from the search URL
                            List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
                            for (int i = 0; i < itemsPerPage; i++)
                            {
                                temp.add(new AlbumInfo());
                            }

                            // Replaces the play queue with this one-page source and starts at the
                            // tapped item's index within the page.
                            PlayQueueHelper.replaceQueueFromIndex(source, temp, currentPageIndex);

                            showLoadingDialog(true);
                        }
                    }
                    else if (entry.type.toLowerCase().contains("album"))
                    {
                        FragDeezerAlbumDetail fragment = new FragDeezerAlbumDetail();
                        fragment.setAlbum(entry);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                    else if (entry.type.toLowerCase().contains("playlist"))
                    {
                        FragDeezerPlaylistDetail fragment = new FragDeezerPlaylistDetail();
                        fragment.setPlaylist(entry);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>()
        {
            @Override
            public void onItemLongClick(int position, List<DeezerEntry> list)
            {
                DeezerEntry entry = list.get(position);
                if (entry != null)
                {
                    if (entry.type.toLowerCase().contains("artist"))
                    {
                        final DeezerEntry item = list.get(position);
                        if (item != null)
                        {
                            List<AlbumInfo> infos = Arrays.asList(DeezerAlbumInfo.convert(item));
                            setAlbumInfos(infos, 0);
                            setKeyword(item.displayName);
                            setOptionsVisible(false, 2, 3, 4, 5, 6, 7);
                            requestFavoriteStatus(list, position);
                            showDlg(cview);
                        }
                    }
                    else if (entry.type.toLowerCase().contains("track"))
                    {
                        final DeezerEntry item = list.get(position);
                        if (item != null)
                        {
                            List<AlbumInfo> infos = Arrays.asList(DeezerAlbumInfo.convert(item));
                            setAlbumInfos(infos, 0);
                            setOptionsVisible(true, 6, 7);
                            setKeyword(item.displayName);
                            requestFavoriteStatus(list, position);
                            updateOptionVisibility();
                            showDlg(cview);
                        }
                    }
                    else if (entry.type.toLowerCase().contains("album"))
                    {
                        final DeezerEntry item = list.get(position);
                        if (item != null)
                        {
                            List<AlbumInfo> infos = Arrays.asList(DeezerAlbumInfo.convert(item));
                            setAlbumInfos(infos, 0);
                            setKeyword(item.displayName);
                            setOptionsVisible(false, 2, 3, 4, 5, 6, 7);
                            showDlg(cview);
                        }
                    }
                    else if (entry.type.toLowerCase().contains("playlist"))
                    {
                        final DeezerEntry item = list.get(position);
                        if (item != null)
                        {
                            List<AlbumInfo> infos = Arrays.asList(DeezerAlbumInfo.convert(item));
                            setAlbumInfos(infos, 0);
                            setKeyword(item.displayName);
                            setOptionsVisible(false, 2, 3, 4, 5, 6, 7);
                            requestFavoriteStatus(list, position);
                            showDlg(cview);
                        }
                    }
                }
            }
        });

    }

    /**
     * Posts through handler so onRefreshComplete runs on the handler's thread rather than the
     * caller's, since it is called from both the refresh listener and the fetch callback.
     */
    private void finishRefresh()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void initUtils()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // listView is set in initView, so this depends on onCreateView having run first, which the
        // fragment lifecycle guarantees.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Fetches the first page only while the list is empty, so pages already loaded survive
        // returning from a detail screen.
        if (searchResult != null && (adapter.getItems() == null || adapter.getItems().size() == 0))
        {
            if (resultCallback == null)
            {
                resultCallback = new ResultCallback();
            }

            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
            currentUrl = searchResult.url;
            // keepShowing is true, so a null return from the fetch leaves the loading indicator up
            // for the callback; a non-null return is applied at once.
            applyResult(DeezerAuth.fetchEntryFlagged(currentUrl, false, resultCallback), false, true);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
            else if (v == moreButton)
            {
                FragDeezerSearch searchFragment = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, searchFragment, true);
            }
        }
    };

    /**
     * Url of the last request made; onError sends it again.
     */
    String currentUrl = "";
    /**
     * Created lazily and shared by the first load and paging, so both kinds of request use one
     * retry count.
     */
    ResultCallback resultCallback = null;

    /**
     * A null result is ignored and does not end the refresh, while a non-null one resets the retry
     * count before being applied.
     */
    class ResultCallback implements DeezerAuth.FlaggedCallback<DeezerEntry>
    {
        private int retryCount = 0;

        @Override
        public void onResult(DeezerEntry object, boolean more)
        {
            if (object != null)
            {
                retryCount = 0;
                finishRefresh();
                applyResult(object, more, false);
            }
        }

        @Override
        public void onError(Throwable t, boolean more)
        {
            // Retry the same request up to three times before giving up
            retryCount++;
            // Example: the first three errors send the request again (count 1, 2, 3); the fourth
            // ends the refresh and hides loading. The count resets only on a non-null result, so
            // after giving up, each later error also gives up at once until a result arrives.
            if (retryCount <= 3)
            {
                DeezerAuth.fetchEntryFlagged(currentUrl, more, this);
            }
            else
            {
                listView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.Writer.log("MUZO-UI", "Deezer FragDeezerSearchResult获取resultEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    /**
     * Null hides the loading indicator unless keepShowing is set. A non-null result replaces
     * searchResult. In more mode it appends items or shows a no-more toast; otherwise it replaces
     * the list or shows the empty view.
     */
    private void applyResult(DeezerEntry result, boolean more, boolean keepShowing)
    {
        if (result == null)
        {
            if (!keepShowing)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }

        else
        {
            // Keeping the newest page here means the next pull-up follows that page's paging.next,
            // so pages advance one at a time.
            searchResult = result;
            boolean hasResult = result.data != null && result.data.items != null && result.data.items.size() > 0;
            if (more)
            {
                if (!hasResult)
                {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_more"));
                }
                else
                {
                    List<DeezerEntry> items = adapter.getItems();
                    if (items != null)
                    {
                        // Appends to the adapter's own list, then passes it back through setItems
                        // so the list view updates.
                        items.addAll(result.data.items);
                        adapter.setItems(items);
                    }
                }
            }
            else
            {
                if (!hasResult)
                {
                    // During the initial load keepShowing is true, so an empty result leaves the
                    // list and the loading indicator as they are.
                    if (!keepShowing)
                    {
                        adapter.setItems((List<DeezerEntry>) null);
                        showEmptyView2(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_results"));
                        WAApplication.instance.showLoading(getActivity(), false, null);

                    }
                }
                else
                {
                    adapter.setItems(result.data.items);
                    showEmptyView2(cview, false, null);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }

        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        // Only MessageMenuObject notifications are handled; anything else stops after the base
        // class update.
        if (!(data instanceof MessageMenuObject))
        {
            return;
        }

        if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
        {
            // Refreshes the list through the handler when a TYPE_FRAGMENT_HIDE message arrives;
            // the adapter is null-checked because it exists only after initView.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
