/*
 * Shows featured albums as a two-column grid and opens an album's detail page when one is tapped.
 * The first onCreateView inflates the grid layout and binds an AlbumAdapter. onActivityCreated
 * then either rebinds albums already fetched or requests featured albums with 100 and offset 0.
 * StaffPicksCallback fills staffPicks and the adapter, re-requests after failures and finally
 * falls back to an empty-state message.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

public class FragRhapsodyStaffPicks extends FragRhapsodyBase
{
    /**
     * Albums from the last successful fetch. A non-empty value makes onActivityCreated rebind them
     * instead of fetching again.
     */
    private List<RhapsodyAlbum> staffPicks = null;
    private AlbumAdapter adapter = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView()
    {
        emptyLayout = (RelativeLayout)cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView)cview.findViewById(R.id.emtpy_textview);
        initPageView(cview);
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);

        adapter = new AlbumAdapter(this);
        adapter.setEditMode(false);
        adapter.setShowSubtitle(true);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots()
    {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyAlbumDetail pageAlbumDetail = new FragRhapsodyAlbumDetail();
                // Grid positions map straight to list indexes; there is no header row to subtract
                // as the list pages do.
                pageAlbumDetail.setAlbum(staffPicks.get(position));
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, pageAlbumDetail, true);
            }
        });
    }

    /**
     * Left empty without calling super, so the base class's initUtils setup does not run for this
     * page.
     */
    @Override
    public void initUtils()
    {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(staffPicks == null || staffPicks.size() == 0)
        {
            showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
            // Created once and reused by later requests, including the retries in onFailure.
            if(callback == null)
            {
                callback = new StaffPicksCallback();
            }
            RhapsodyApi.getFeaturedAlbums(100, 0, callback);
        }
        else
        {
            adapter.setData(staffPicks);
        }
    }

    StaffPicksCallback callback = null;
    class StaffPicksCallback implements RhapsodyCallbacks.RhapsodyListCallback<RhapsodyAlbum>
    {
        /**
         * Counts consecutive failures. It carries over between retries because each retry reuses
         * this same callback instance, and a success resets it to 0.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(List<RhapsodyAlbum> albums)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            failureCount = 0;
            staffPicks = albums;
            adapter.setData(staffPicks);
        }

        @Override
        public void onFailure(Throwable error)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Example: failures 1 and 2 each re-request, and the third sets the count to 3 and
            // shows the no-result message instead.
            failureCount++;
            // retry the request until it has failed three times in a row
            if(failureCount >= 3)
            {
                showEmptyState(true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_NO_Result"));
            }
            else
            {
                if(callback == null)
                {
                    callback = new StaffPicksCallback();
                }
                RhapsodyApi.getFeaturedAlbums(100, 0, callback);
            }
        }
    }

    /**
     * Shows emptyLayout with the given text or hides it; the text is set only when showing.
     */
    private void showEmptyState(boolean isShow, String emptyText)
    {
        if(isShow)
        {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTextView.setText(emptyText);
        }
        else
        {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
