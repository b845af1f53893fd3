/*
 * Lists favorite programs in a vertical RecyclerView, lets the user play one, and lets them add a
 * favorite under a custom name. initView builds the presenter, adapter and dialog, and initData
 * wires them together. A tap plays the item's media URL, a long press opens FavoriteDialog for
 * that item, and confirming passes the typed name to presenter.addFavorite. initListener asks the
 * presenter for the favorites, and the result comes back through showCategories. initData and
 * initListener use fields set in initView, so initView has to run before them.
 */
package com.zentalia.tuneIn.view.page;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.custom.FavoriteDialog;
import com.zentalia.tuneIn.presenter.TuneInPresenter;
import com.zentalia.tuneIn.model.Programs;
import com.zentalia.tuneIn.utils.FragmentUtils;
import com.zentalia.tuneIn.utils.ToastUtils;
import com.zentalia.tuneIn.utils.UrlConfig;
import com.zentalia.tuneIn.view.adapter.FollowingListAdapter;
import com.zentalia.tuneIn.view.page.contract.CategoryView;

/**
 * 收藏界面
 */
public class FragFavorites extends BaseFragment implements CategoryView {

    private TextView cancelView;
    private TextView titleView;
    private RecyclerView favoritesList;
    private FavoriteDialog dialog;
    private FollowingListAdapter favoritesAdapter;
    /**
     * Created with this fragment as its CategoryView, so the presenter's results arrive in
     * showCategories and its loading callback reaches showLoading below.
     */
    private TuneInPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_favorites;
    }

    @Override
    protected void initView() {
        presenter = new TuneInPresenter(getActivity(),this);
        favoritesAdapter = new FollowingListAdapter(getActivity());

        dialog = new FavoriteDialog(getActivity());
        cancelView = (TextView) rootView.findViewById(R.id.top_cancel);
        titleView = (TextView) rootView.findViewById(R.id.top_title);
        titleView.setText("Favorites");

        favoritesList = (RecyclerView) rootView.findViewById(R.id.favorites_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        favoritesList.setLayoutManager(manager);
        favoritesList.setAdapter(favoritesAdapter);
    }

    @Override
    protected void initData() {

        favoritesAdapter.setOnItemClickListener(new FollowingListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Programs.Program.Detail detail) {
                // The item's id fills the format slot of UrlConfig.profileMediaUrl, and the
                // detail's own url is passed to playUrl as the second value.
                String media_url = String.format(UrlConfig.profileMediaUrl, detail.getId());
                ToastUtils.playUrl(getActivity(),media_url, detail.getUrl());
            }
        });

        favoritesAdapter.setOnItemLongClickListener(new FollowingListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Programs.Program.Detail detail) {
                // One dialog instance, created in initView, serves every long press; setDetail
                // swaps in the pressed item before it is shown.
                dialog.setDetail(detail);
                dialog.show();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popOrFinish(getActivity());
            }
        });

        dialog.setOnConfirmListener(new FavoriteDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String customName) {
                presenter.addFavorite(customName);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void initListener() {
        presenter.loadFavorites();
    }

    @Override
    public void showCategories(Programs programs) {
        // setData replaces the adapter's programs, and notifyDataSetChanged is needed because no
        // finer change is reported, so the RecyclerView rebinds every row.
        favoritesAdapter.setData(programs);
        favoritesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void showLoading() {
        // Calls loadFavorites again instead of showing an indicator, so each time the presenter
        // invokes showLoading, another favorites load is requested.
        presenter.loadFavorites();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showRetry() {

    }

    @Override
    public void onFailure() {
    }
}
