/*
 * Searches QingTing FM by keyword and acts on a tapped result. initView puts a keyword box as the
 * first row of the pull-to-refresh list. Submitting the box runs search, which sends the token and
 * keyword to ChannelActions.search; searchCallback then fills the adapter and sets the empty view.
 * A tap is mapped past the header row to an adapter item and handed to the listener from
 * SearchItemClickListener.create. onSearchItemClick opens a station or album detail page over this
 * one, or replaces the play queue with an album.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qingting.ChannelActions;
import com.galsaza.action.qingting.QingtingTokenManager;
import com.galsaza.adapter.qingting.AdapterCallbacks;
import com.galsaza.adapter.qingting.StationListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qingting.QingtingAlbum;
import com.galsaza.model.qingting.QingtingItem;
import com.galsaza.model.qingting.content.QingtingInfo;
import com.galsaza.model.qingting.content.QingtingRadio;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragTabQingTingBase;

import config.ThemeColors;

import java.util.Arrays;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * QingTing FM search: a keyword box above the results. A station opens its programs, an album
 * opens its tracks, a program plays at once.
 */
public class FragQingTingSearchMain extends FragTabQingTingBase {

    private Button backButton = null;
    private TextView titleView = null;
    private EditText keywordEdit = null;
    private StationListAdapter adapter = null;
    /**
     * Created with the page, so posted work runs on the looper of the thread that created the
     * page.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once. A kept view that is still attached to an earlier container is removed from
        // it first, because a view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_stations_details, null);
            initView();
            bindSlots();
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        return cview;
    }

    @Override
    public void initView() {
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        cview.findViewById(R.id.vmore).setVisibility(View.GONE);
        initPageView(cview);
        titleView.setText(SkinHelper.lookupString("search_Search").toUpperCase());
        initPTRBox(cview);
        setEmptyText(cview, SkinHelper.lookupString("qingtingfm_NO_Result"));
        // No no-result text shows before the first search.
        showEmptyView(false);

        // The box is built in code and added as a header row, so list positions are shifted by one
        // header.
        keywordEdit = new EditText(getActivity());
        keywordEdit.setSingleLine(true);
        keywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEdit.setTextColor(ThemeColors.contentTextColor);
        keywordEdit.setHint(SkinHelper.lookupString("search_Search"));
        vptrList.addHeaderView(keywordEdit);
        adapter = new StationListAdapter(getActivity());
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                FragmentNavigator.popBack(getActivity());
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null for an IME action, so it is checked before its key code is
                // read. Both ways submit the trimmed text and consume the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(keywordEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // Pull and load-more only end their spinners; results change only through a new search.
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
        // Created once from this page and reused for every tap.
        final AdapterCallbacks.ItemClickListener clickListener = SearchItemClickListener.create(this);
        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyword box is the list's first row.
                int index = position - vptrList.getHeaderViewsCount();
                // Example: with one header row, position 1 maps to items[0]. Position 0, the
                // keyword box, maps to -1 and is ignored, as is any index past the adapter's
                // items.
                List<QingtingItem> items = adapter.getItems();
                if (items != null && index >= 0 && index < items.size()) {
                    clickListener.onItemClick(index, items.get(index));
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) WAApplication.instance.getSystemService(
                android.content.Context.INPUT_METHOD_SERVICE);
        // keywordEdit is null until initView runs, so it is checked along with the service.
        if (imm != null && keywordEdit != null) {
            imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
        }
    }

    private void search(String keyword) {
        // An empty or all-space keyword sends nothing and leaves the current results.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideKeyboard();
        showEmptyView(false);
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qingtingfm_Loading____"));
        // The token is loaded again on each search.
        String token = QingtingTokenManager.getInstance().loadToken().accessToken;
        ChannelActions.search(token, keyword, "all", searchCallback);
    }

    ChannelActions.LoadCallback searchCallback = new ChannelActions.LoadCallback() {
        @Override
        public void onSuccess(int total, final List<QingtingItem> items) {
            // Loading is hidden at once, and the adapter and empty view are updated on the
            // handler. A null or empty result shows the no-result text.
            WAApplication.instance.showLoading(getActivity(), false, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showEmptyView(items == null || items.size() == 0);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // On error the list keeps the previous results.
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Search_failed"));
        }
    };

    /**
     * Opens a found station or album, or plays a found program.
     */
    void onSearchItemClick(int position, QingtingItem item) {
        // Types are checked in this order and the first match wins; an item of none of these types
        // does nothing.
        if (item instanceof QingtingRadio) {
            FragQingTingSearchStationsAlbumDetails frag = new FragQingTingSearchStationsAlbumDetails();
            frag.setSourceInfo((QingtingRadio) item);
            frag.setPendingHeader(true, item);
            // Both detail pages open in R.id.vfrag, and this page is hidden rather than removed.
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
            FragmentNavigator.hideFragment(getActivity(), this);
        } else if (item instanceof QingtingInfo) {
            FragQingTingSearchAlbumShowDetails frag = new FragQingTingSearchAlbumShowDetails();
            frag.setAlbum((QingtingInfo) item);
            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
            FragmentNavigator.hideFragment(getActivity(), this);
        } else if (item instanceof QingtingAlbum) {
            // The album plays on its own: the queue is replaced from index 0 with a one-item list,
            // named after the album's title and using its playUri as the search URL.
            AlbumInfo albumInfo = QingtingAlbum.toAlbumInfo((QingtingAlbum) item);
            SourceItemBase source = new SourceItemBase();
            source.Name = albumInfo.title;
            source.Source = "Qingtingfm";
            source.SearchUrl = item.playUri;
            PlayQueueHelper.replaceQueueFromIndex(source, Arrays.asList(albumInfo), 0);
        }
    }
}
