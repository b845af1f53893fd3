/*
 * Serves as the TuneIn home page, revealing the search and list icons in its header and routing
 * taps on them and on back. The list icon opens FragTuneInCenter and the search icon opens
 * FragTuneInSearch. Each is given this pageIndex and shown with replaceFragment, while back calls
 * popOrFinish.
 */
package com.zentalia.tuneIn.view.page;

import android.view.View;
import android.widget.ImageView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.utils.FragmentUtils;

/**
 * Tunein 主页界面
 */
public class FragTuneInIndex extends BaseFragment {

    private ImageView backView;
    private ImageView searchView;
    private ImageView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_index;
    }

    @Override
    protected void initView() {
        backView = (ImageView) rootView.findViewById(R.id.top_back);
        searchView = (ImageView) rootView.findViewById(R.id.top_search);
        // Visibility is set in code rather than taken from the layout, so both icons appear on
        // this page whatever their layout default is.
        searchView.setVisibility(View.VISIBLE);
        listView = (ImageView) rootView.findViewById(R.id.top_list);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInCenter fragTuneInCenter = new FragTuneInCenter();
                fragTuneInCenter.setPageIndex(pageIndex);
                FragmentUtils.replaceFragment(getActivity(),pageIndex,fragTuneInCenter,true);
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInSearch fragTuneInSearch = new FragTuneInSearch();
                fragTuneInSearch.setPageIndex(pageIndex);
                FragmentUtils.replaceFragment(getActivity(),pageIndex,fragTuneInSearch,true);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popOrFinish(getActivity());
            }
        });
    }

    /**
     * Nothing is loaded here; this page's content comes from its layout.
     */
    @Override
    protected void initListener() {

    }
}
