/*
 * Shows a three-tab screen (tracks, albums, artists) for one genre, swapping a child fragment into
 * R.id.container as the user checks a radio tab. onCreateView builds the view once, then runs
 * initView, bindSlots and initUtils in that order: initView looks up the widgets, bindSlots
 * attaches the tab and button listeners, and initUtils styles the tabs and shows the tracks page
 * first. The genre from setTag and the album list from setItems are read when the view is built
 * and when each child fragment is first made, so both must be set before the fragment is shown.
 * Each child fragment is created once and reused on later tab switches.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.List;

public class FragRhapsodyPopular extends FragRhapsodyBase {
    private Button backButton;

    private TextView tagNameView;
    private TextView titleView;
    private Button moreButton;

    /**
     * Genre passed to each child fragment when it is created and shown in the tag label; null
     * leaves the label as the layout has it and the children without a genre.
     */
    private RhapsodyGenre tag2 = null;
    /**
     * Albums handed only to the albums tab's fragment, and only if non-null when that fragment is
     * first created.
     */
    private List<RhapsodyAlbum> items = null;

    private RadioGroup tabGroup;

    private RadioButton tracksTab;
    private RadioButton albumsTab;
    private RadioButton artistsTab;

    private FragRhapsodyTracks tracksFragment;
    private FragRhapsodyAlbums albumsFragment;
    private FragRhapsodyArtists artistsFragment;

    /**
     * Tinted highlight drawable, built on the first selectTab call and then moved between tabs
     * rather than rebuilt.
     */
    Drawable tabBackground = null;

    public FragRhapsodyPopular() {
    }

    public void setTag(RhapsodyGenre tag) {
        tag2 = tag;
    }

    public void setItems(List<RhapsodyAlbum> items) {
        this.items = items;
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Setup runs only when cview is null; when a view already exists it is returned as is,
        // without rerunning initUtils, which would otherwise swap in a fresh tracks page over the
        // current tab.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_popular, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        tagNameView = (TextView) cview
                .findViewById(R.id.vtxt_tag_name);
        titleView = (TextView) cview
                .findViewById(R.id.vtitle);
        // The heading starts as the upper-cased tracks label because the tracks tab is the one
        // shown first.
        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
        backButton = (Button) cview
                .findViewById(R.id.vback);
        moreButton = (Button) cview
                .findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        tracksTab = (RadioButton) cview.findViewById(R.id.radio_one);
        albumsTab = (RadioButton) cview.findViewById(R.id.radio_two);
        artistsTab = (RadioButton) cview.findViewById(R.id.radio_three);

        tracksTab.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks"));
        albumsTab.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums"));
        artistsTab.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Artists"));

        // Without a genre the tag label keeps whatever visibility the layout gives it.
        if (tag2 != null) {
            tagNameView.setVisibility(View.VISIBLE);
            tagNameView.setText(tag2.name);
        }
    }

    @Override
    public void bindSlots() {
        tabGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each branch highlights its tab, retitles the heading and replaces
                        // R.id.container with that tab's fragment, creating the fragment on its
                        // first visit only.
                        if (checkedId == R.id.radio_one) {
                            selectTab(0);

                            titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());

                            // Normally non-null here, since initUtils has already made the tracks
                            // fragment; this path builds one only if that has not happened.
                            if (tracksFragment == null) {
                                tracksFragment = new FragRhapsodyTracks();
                                if (tag2 != null) {
                                    tracksFragment.setPlaylist(tag2);
                                }
                            }
                            FragmentNavigator.replaceFragment(getActivity(), R.id.container, tracksFragment, false);
                        } else if (checkedId == R.id.radio_two) {
                            selectTab(1);

                            titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums").toUpperCase());

                            // The genre and albums are applied only at creation, so later setTag
                            // or setItems calls do not reach an albums fragment that already
                            // exists.
                            if (albumsFragment == null) {
                                albumsFragment = new FragRhapsodyAlbums();
                                if (tag2 != null) {
                                    albumsFragment.setArtist(tag2);
                                }
                                if (items != null) {
                                    albumsFragment.setAlbums(items);
                                }
                            }

                            FragmentNavigator.replaceFragment(getActivity(), R.id.container, albumsFragment, false);
                        } else if (checkedId == R.id.radio_three) {
                            selectTab(2);

                            titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Artists").toUpperCase());

                            if (artistsFragment == null) {
                                artistsFragment = new FragRhapsodyArtists();
                                if (tag2 != null) {
                                    artistsFragment.setArtistPage(tag2);
                                }
                            }

                            FragmentNavigator.replaceFragment(getActivity(), R.id.container, artistsFragment, false);
                        }
                    }
                });

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        initRefreshModes();
        // This instance is the one the tracks tab reuses later, since the tab handler only creates
        // a tracks fragment when the field is null.
        tracksFragment = new FragRhapsodyTracks();
        if (tag2 != null) {
            tracksFragment.setPlaylist(tag2);
        }
        FragmentNavigator.replaceFragment(getActivity(), R.id.container, tracksFragment, false);
    }

    private void initRefreshModes() {
        showUpgradeDialog();
        // Highlights index 0 to match the tracks page that initUtils shows next.
        selectTab(0);
    }

    /**
     * Sets the same pressed-state color list on each tab's text, built from the theme's normal and
     * checked tab colors.
     */
    private void showUpgradeDialog() {
        tracksTab.setTextColor(SkinHelper.createPressedColorList(ThemeColors.tabNormalColor,
                ThemeColors.tabCheckedColor));
        albumsTab.setTextColor(SkinHelper.createPressedColorList(ThemeColors.tabNormalColor,
                ThemeColors.tabCheckedColor));
        artistsTab.setTextColor(SkinHelper.createPressedColorList(ThemeColors.tabNormalColor,
                ThemeColors.tabCheckedColor));
    }

    private void selectTab(int index) {
        if (tabBackground == null) {
            tabBackground = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_rhapsody_tab));
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
        }
        // All three backgrounds are cleared first so that only the chosen tab keeps the highlight;
        // an index outside 0 to 2 leaves every tab plain.
        tracksTab.setBackground(null);
        albumsTab.setBackground(null);
        artistsTab.setBackground(null);
        // If loading or tinting gave back null, the tabs are simply left cleared.
        if (tabBackground != null) {
            if (index == 0) {
                tracksTab.setBackground(tabBackground);
            } else if (1 == index) {
                albumsTab.setBackground(tabBackground);
            } else if (2 == index) {
                artistsTab.setBackground(tabBackground);
            }
        }
    }

    /**
     * Shared by the back and more buttons, told apart by identity; back goes back through
     * FragmentNavigator, while more opens the search page in R.id.vfrag, a different container id
     * from the tab content's R.id.container.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };
}
