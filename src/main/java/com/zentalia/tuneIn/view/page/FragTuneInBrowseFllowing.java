/*
 * Loads one browse list from a URL and shows its sections, opening a program detail page when an
 * item is tapped. The URL comes from setUrl before the page starts, and initListener hands it to
 * FollowingPresenter.loadFollowing. The result reaches showTopics, which uses the header value as
 * the title and fills the FollowingAdapter. A tapped child item's link stream URL is passed to
 * FragProgramDetail as its program id.
 */
package com.zentalia.tuneIn.view.page;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.presenter.FollowingPresenter;
import com.zentalia.tuneIn.model.BrowseResult;
import com.zentalia.tuneIn.utils.FragmentUtils;
import com.zentalia.tuneIn.view.adapter.FollowingAdapter;
import com.zentalia.tuneIn.view.adapter.FollowingChildAdapter;
import com.zentalia.tuneIn.view.page.contract.TopicView;

/**
 * Tunein 浏览列表界面
 */
public class FragTuneInBrowseFllowing extends BaseFragment implements TopicView {
    private final String tag = "BrowseFllowing";

    private TextView backView;
    private TextView titleView;
    private TextView rightView;
    private FollowingPresenter presenter;
    private RecyclerView listView;
    private FollowingAdapter adapter;
    /**
     * Starts as an empty string rather than null, so loadFollowing receives that string if setUrl
     * is never called.
     */
    private String url = "";

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_browse_following;
    }

    @Override
    protected void initView() {
        presenter = new FollowingPresenter(getActivity(),this);
        listView = (RecyclerView) rootView.findViewById(R.id.browse_children_prv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);

        adapter = new FollowingAdapter(getActivity());
        listView.setAdapter(adapter);

        backView = (TextView) rootView.findViewById(R.id.top_cancel);
        titleView = (TextView) rootView.findViewById(R.id.top_title);
        rightView = (TextView) rootView.findViewById(R.id.top_right);
        // The right-hand header button gets no listener on this page, so it is hidden.
        rightView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popOrFinish(getActivity());
            }
        });

        adapter.childAdapter.setOnItemClickListener(new FollowingChildAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrowseResult.Section.Item2 item) {
                Log.d(tag, "url=" + item.getLink().getStream().getUrl());
                FragProgramDetail programDetails = new FragProgramDetail();
                // The stream URL is stored as the program id that FragProgramDetail later passes
                // to loadProgram.
                programDetails.setProgramId(item.getLink().getStream().getUrl());
                programDetails.setPageIndex(pageIndex);
                FragmentUtils.addFragment(getActivity(),pageIndex,programDetails,true);

            }
        });
    }

    @Override
    protected void initListener() {
        presenter.loadFollowing(url);
    }

    @Override
    public void showTopics(BrowseResult result) {
        hideLoading();
        // The result and its header are dereferenced without a null check, so the presenter has to
        // deliver a non-null result with a header here.
        titleView.setText(result.getHeader().getValue());
        adapter.setData(result);
        adapter.notifyDataSetChanged();
    }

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
