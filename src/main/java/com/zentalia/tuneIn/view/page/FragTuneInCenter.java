/*
 * Acts as a menu page whose entries open other TuneIn pages. initView looks up the back button and
 * one text view per entry, and initData attaches a click listener to each. Back calls popOrFinish.
 * Browse, Edit Profile, Setting, Help, Add Custom URL and Search each build a new fragment, give
 * it this page's pageIndex and call replaceFragment. Favorites uses addFragment instead.
 */
package com.zentalia.tuneIn.view.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.utils.FragmentUtils;

/**
 * 个人中心界面
 */
public class FragTuneInCenter extends BaseFragment{
    private ImageView backView;
    private TextView homeView;
    private TextView profileView;
    private TextView settingView;
    private TextView helpView;
    private TextView customUrlView;
    private TextView browseView;
    private TextView searchView;
    private TextView favoritesView;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_user_center;
    }

    @Override
    protected void initView() {
        backView = (ImageView) rootView.findViewById(R.id.center_top_back);
        homeView = (TextView) rootView.findViewById(R.id.center_option_home);
        profileView = (TextView) rootView.findViewById(R.id.center_option_ed_profile);
        settingView = (TextView) rootView.findViewById(R.id.center_option_setting);
        helpView = (TextView) rootView.findViewById(R.id.center_option_help);
        customUrlView = (TextView) rootView.findViewById(R.id.center_option_add_custom_url);
        browseView = (TextView) rootView.findViewById(R.id.center_option_browse);
        searchView = (TextView) rootView.findViewById(R.id.center_option_search);
        favoritesView = (TextView) rootView.findViewById(R.id.center_option_favorites);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popOrFinish(getActivity());
            }
        });
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A new fragment is created on every tap, and setPageIndex and the replaceFragment call
        // both use this page's pageIndex, so the new page works with the same index as this menu.
        browseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInBrowse fragTuneInBrowse = new FragTuneInBrowse();
                fragTuneInBrowse.setPageIndex(pageIndex);
                FragmentUtils.replaceFragment(getActivity(),pageIndex,fragTuneInBrowse,true);
            }
        });
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit Profile, Setting, Help, Add Custom URL and Search follow the same three
                // steps as Browse: create, set pageIndex, replaceFragment.
                FragTuneInEditProfile fragTuneInEditProfile = new FragTuneInEditProfile();
                fragTuneInEditProfile.setPageIndex(pageIndex);
                FragmentUtils.replaceFragment(getActivity(),pageIndex, fragTuneInEditProfile,true);
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInSetting fragTuneInSetting = new FragTuneInSetting();
                fragTuneInSetting.setPageIndex(pageIndex);
                FragmentUtils.replaceFragment(getActivity(),pageIndex,fragTuneInSetting,true);
            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInHelp fragTuneInHelp = new FragTuneInHelp();
                fragTuneInHelp.setPageIndex(pageIndex);
                FragmentUtils.replaceFragment(getActivity(),pageIndex,fragTuneInHelp,true);
            }
        });
        customUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragAddCustomUrl fragAddCustomUrl = new FragAddCustomUrl();
                fragAddCustomUrl.setPageIndex(pageIndex);
                FragmentUtils.replaceFragment(getActivity(),pageIndex,fragAddCustomUrl,true);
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

        // Favorites is the only entry opened with addFragment rather than replaceFragment.
        favoritesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFavorites fragFavorites = new FragFavorites();
                fragFavorites.setPageIndex(pageIndex);
                FragmentUtils.addFragment(getActivity(),pageIndex,fragFavorites,true);
            }
        });
    }

    /**
     * Nothing is requested here; every entry on this page comes from the layout.
     */
    @Override
    protected void initListener() {

    }

}
