/*
 * Shows a Deezer artist entry as a two-column pull-to-refresh grid, optionally under a header with
 * back and search buttons. The caller hands in the entry through setArtistsData, and must call
 * setShowHeader, setTitle and setEmptyHint before the view is first created, because onCreateView
 * builds the view only once. On resume, an empty grid fetches the entry's url. Pulling up at the
 * end fetches the paging.next url and appends the results. Both paths share requestUrl and one
 * ArtistsCallback, whose results go through applyResult, and the saved list state restores the
 * scroll position across pause and resume.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.DeezerArtistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerArtists extends FragDeezerBase {
    /**
     * Replaced by every non-null result that applyResult receives, so after a pull-up it holds the
     * latest page, whose paging.next drives the following pull-up.
     */
    private DeezerEntry artistsData = null;

    public void setArtistsData(DeezerEntry artistsData) {
        // A null argument is ignored and the entry already held is kept.
        if (artistsData == null) {
            return;
        }
        // An entry with the same url as the held one is dropped, so FragDeezerCharts
        // re-dispatching the same chart on each resume does not discard pages already loaded.
        if (this.artistsData == null || !this.artistsData.url.equals(artistsData.url)) {
            this.artistsData = artistsData;
        }
    }

    private DeezerArtistsAdapter adapter = null;
    /**
     * Read only in initView and bindSlots, so it takes effect only if set before onCreateView
     * first runs.
     */
    private boolean showHeader = false;

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	View header;
 	private TextView title;
    private Button backButton, moreButton;

	public void setTitle(String title) {
		if(title!=null) titleText = title;		
	}
	
	/**
	 * Copied into the header title only in initView; calling setTitle after the view exists does
	 * not change the shown title.
	 */
	String titleText = "";
	
	/**
	 * Passed to showEmptyView2 when a replacing load returns no items.
	 */
	String emptyHint = "";
	public void setEmptyHint(String hint) {
		if(hint!=null) emptyHint = hint;;		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in cview, so a later onCreateView reuses it and skips setup.
        // initView must run before bindSlots, because the listeners attach to views that initView
        // looks up.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
    	// Header views are looked up only when showHeader is set; otherwise backButton and
    	// moreButton stay null, which bindSlots checks before using them.
    	if(showHeader) {
    		header = (View) cview.findViewById(R.id.vheader);
    		header.setVisibility(View.VISIBLE);
    		title = (TextView) cview.findViewById(R.id.vtitle);
    		title.setText(titleText);
    		
    		backButton = (Button) cview.findViewById(R.id.vback);
    		moreButton = (Button) cview.findViewById(R.id.vmore);
    		moreButton.setVisibility(View.VISIBLE);
    	}
    	
        initPageView(cview);

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        // DeezerConfig.itemWidth is used as the gap between the two columns and itemSpacing as the
        // side padding, with no gap between rows.
        gridView.getRefreshableView().setHorizontalSpacing(DeezerConfig.itemWidth);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.setPadding(DeezerConfig.itemSpacing, 0, DeezerConfig.itemSpacing, 0);

        adapter = new DeezerArtistsAdapter(this);

        gridView.setAdapter(adapter);

        // Items already inside the handed-in entry are shown at once; otherwise the grid stays
        // empty until onResume fetches.
        if (artistsData != null && artistsData.content != null && artistsData.content.items != null && artistsData.content.items.size() > 0) {
            adapter.setEntries(artistsData.content.items);
        }
    }

    @Override
    public void bindSlots() {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            // Left empty because onActivityCreated sets PULL_FROM_END, so only the pull-up
            // callback is triggered.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With no next page the spinner is only dismissed. Otherwise requestUrl is set
                // before fetching so that ArtistsCallback.onError retries the same page.
                if (artistsData == null || artistsData.content == null || artistsData.content.paging == null
                        || StringUtils.isBlank(artistsData.content.paging.next)) {
                    completeRefresh();
                } else {
                    if (loadCallback == null) loadCallback = new ArtistsCallback();
                    requestUrl = artistsData.content.paging.next;
                    // The true flag comes back as pullUp in ArtistsCallback and makes applyResult
                    // append instead of replace.
                    DeezerAuth.fetchEntryFlagged(requestUrl, true, loadCallback);
                }
            }
        });
        
        if(showHeader) {
        	if(clickListener==null) clickListener = new ButtonClickListener();
        	if(backButton!=null) backButton.setOnClickListener(clickListener);
        	if(moreButton!=null) moreButton.setOnClickListener(clickListener);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current list, which includes every appended page.
                DeezerEntry artist = adapter.getEntries().get(position);

                FragDeezerArtistDetail f = new FragDeezerArtistDetail();
                f.setArtist(artist);
                FragDeezerArtists.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        });

    }

    ButtonClickListener clickListener = null;
    class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v==backButton) {
				FragmentNavigator.goBack(getActivity());
			}
			
			else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
		}        
    }	
	
    /**
     * Last requested url, read by ArtistsCallback.onError to retry.
     */
    String requestUrl = "";
    ArtistsCallback loadCallback = null;

    private void completeRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gridView.onRefreshComplete();
            }
        });
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView.setJustScrolling(false);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    Parcelable listState;

    @Override
    public void onResume() {
        super.onResume();

        if (artistsData == null){
        	return;
        }

        // Fetches only when the grid is empty, so resuming with loaded data keeps the entries and
        // the restored scroll position.
        if (adapter.getEntries() == null || adapter.getEntries().size() == 0) {
            if (loadCallback == null) {
                loadCallback = new ArtistsCallback();
            }
            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
            requestUrl = artistsData.url;
            // The false flag marks a replacing load. The value returned right away is applied with
            // silent set, so a null return leaves the loading indicator to the callback.
            DeezerEntry result = DeezerAuth.fetchEntryFlagged(requestUrl, false, loadCallback);
            applyResult(result, false, true);
        }

        // listState is captured in onPause.
        if (listState != null) gridView.getRefreshableView().onRestoreInstanceState(listState);
    }

    @Override
    public void onPause() {
        super.onPause();

        listState = gridView.getRefreshableView().onSaveInstanceState();
    }

    private void applyResult(DeezerEntry data, boolean pullUp, boolean silent) {
        if (data == null) {
            if (!silent) WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        boolean gridExists = false;

        // Stored even when it has no items, so the next pull-up reads this page's paging.
        artistsData = data;

        if (data.content != null && data.content.items != null && data.content.items.size() > 0) {
            gridExists = true;
        } else {
            gridExists = false;
        }

        // For example, 25 shown items plus a page of 25 gives 50; an empty page only shows the
        // no-more toast.
        if (pullUp) { // adds to existing data
            if (!gridExists) {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_more"));
            } else {
                List<DeezerEntry> volatileList = adapter.getEntries();

                // When the adapter has no list yet, a pull-up result is dropped.
                if (volatileList != null) {
                    volatileList.addAll(data.content.items);
                    adapter.setEntries(volatileList);
                }
            }
        } else { // replaces existing data
            if (!gridExists) {
                adapter.setEntries((List<DeezerEntry>) null);
                showEmptyView2(cview, true, emptyHint);
            } else {
                adapter.setEntries(data.content.items);
                showEmptyView2(cview, false, null);

            }
        }

        // Reached for every non-null result, appended, replaced or empty alike.
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    class ArtistsCallback implements DeezerAuth.FlaggedCallback<DeezerEntry> {
        /**
         * Counts consecutive errors; only a non-null result resets it.
         */
        private int failCount = 0;

        @Override
        public void onResult(DeezerEntry result, boolean pullUp) {
            // A null result is ignored and leaves the spinner running.
            if (result != null) {
                failCount = 0;

                completeRefresh();
                applyResult(result, pullUp, false);
            }
        }

        @Override
        public void onError(Throwable e, boolean pullUp) {
            // Errors one to three each re-request requestUrl with the same pullUp flag; the fourth
            // error in a row stops the refresh, hides loading, logs and calls loadDeezerUser. That
            // makes four attempts at most.
            failCount++;
            // retry up to three times before giving up
            if (failCount <= 3) {
                DeezerAuth.fetchEntryFlagged(requestUrl, pullUp, this);
            } else {
                gridView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.AppLogger.log("APP-UI", "Deezer FragDeezerArtists中获取ArtistEntry失败超过3次");
                loadDeezerUser((LoginCallback) null);
            }
        }
    }
}
