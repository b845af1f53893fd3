/*
 * Shows the browse categories from BrowsePresenter in a vertical list and opens a following list
 * when a station is tapped. initView creates the presenter and a RootAdapter, and initData
 * attaches the station click listener to that adapter's childAdapter. initListener requests the
 * categories, which arrive through showCollection. onRequestStart shows the loading indicator
 * around that request, and onFailure hides it.
 */
package com.zentalia.tuneIn.view.page;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.presenter.BrowsePresenter;
import com.zentalia.tuneIn.model.Categories;
import com.zentalia.tuneIn.utils.FragmentUtils;
import com.zentalia.tuneIn.view.adapter.RootAdapter;
import com.zentalia.tuneIn.view.adapter.RootChildAdapter;
import com.zentalia.tuneIn.view.page.contract.CollectionView;

/**
 * Tunein浏览界面
 */
public class FragTuneInBrowse extends BaseFragment implements CollectionView {
    private TextView backView;
    private RootAdapter adapter;
    private RecyclerView collectionList;
    /**
     * Bound to this fragment as its CollectionView, so loaded categories are delivered to
     * showCollection.
     */
    private BrowsePresenter collectionPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_browse;
    }

    @Override
    protected void initView() {
        collectionPresenter = new BrowsePresenter(getActivity(),this);
        backView = (TextView) rootView.findViewById(R.id.top_cancel);

        collectionList = (RecyclerView) rootView.findViewById(R.id.browse_rv);
        adapter = new RootAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        collectionList.setLayoutManager(manager);
        collectionList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popOrFinish(getActivity());
            }
        });
        adapter.childAdapter.setOnItemClickListener(new RootChildAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Categories.Category.Station station) {
                // The station's stream source URL becomes the URL the new FragTuneInBrowseFllowing
                // will load. This fragment's pageIndex is both set on the new page and passed to
                // addFragment.
                FragTuneInBrowseFllowing browseFollowings = new FragTuneInBrowseFllowing();
                browseFollowings.setPageIndex(pageIndex);
                browseFollowings.setUrl(station.getStream().getSource().getUrl());
                FragmentUtils.addFragment(getActivity(),pageIndex,browseFollowings,true);
                Log.d("FragTuneInBrowse", "url=" + station.getStream().getSource().getUrl());
            }
        });
    }

    @Override
    protected void initListener() {
        collectionPresenter.loadCategories();
    }
    @Override
    public void showCollection(Categories categories) {
        // Hides the indicator first, then replaces the adapter's categories and redraws every row.
        hideLoading();
        adapter.setData(categories);
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves the loading indicator as it is; showCollection and onFailure are the callbacks here
     * that hide it.
     */
    @Override
    public void showError(Exception ex, int option) {
    }

    @Override
    public void onRequestStart() {
        showLoading((String)null);
    }

    @Override
    public void onFailure() {
        hideLoading();
    }
}
