/*
 * A Deezer recommendation screen with three tabs (tracks, albums, playlists), each showing its own
 * child fragment in R.id.deezer_recommendation_container. The caller passes the recommendation
 * entry through setRecommendation. On each onResume, dispatchSections sorts that entry's items by
 * type. The tracks section is put on screen at once, while the albums and playlists fragments are
 * only prepared until their tab is checked. onCreateView inflates the layout once, then runs
 * initView, bindSlots and initUtils in that order; bindSlots relies on the views initView looked
 * up. The header's back button leaves the screen and its more button opens the search fragment.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragDeezerRecommendation extends FragDeezerBase
{
    private View header;
    private Button backButton, moreButton;
    private TextView titleView;
    private RadioGroup tabGroup;
    /**
     * Source entry read again on every onResume, so a new value set through setRecommendation is
     * picked up on the next resume.
     */
    private DeezerEntry recommendation = null;
    /**
     * Per-section entries filled by dispatchSections and handed to the child fragments when a tab
     * is checked; one stays null if the recommendation has no item of that type.
     */
    private DeezerEntry tracksData = null;
    private DeezerEntry albumsData = null;
    private DeezerEntry playlistsData = null;

    /**
     * Child fragments are created lazily and then reused across tab switches.
     */
    private FragDeezerRecommandationTracks tracksFragment = null;
    private FragDeezerAlbums albumsFragment = null;
    private FragDeezerPlaylists playlistsFragment = null;

    public void setRecommendation(DeezerEntry recommendation)
    {
        this.recommendation = recommendation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates only on the first call; later calls return the cached view, so the setup below
        // runs once per fragment instance.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_deezer_recommendation, null);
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
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // The title starts as Tracks because setupTabs checks the tracks tab first.
        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Tracks").toUpperCase());
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        // This runs before bindSlots attaches the checked-change listener, so checking the first
        // tab here does not trigger a fragment replacement; showTracks places the tracks fragment
        // during onResume instead.
        setupTabs();
    }

    /**
     * Built lazily on the first highlight, tinted once and then reused; only one tab holds it at a
     * time because highlightTab clears all three before setting it.
     */
    Drawable tabBackground = null;

    /**
     * Expects the three children added by setupTabs. It clears every tab background, then gives
     * the tinted drawable to the tab at index; any index outside 0 to 2 leaves all tabs plain.
     */
    private void highlightTab(int index)
    {
        if (tabBackground == null)
        {
            tabBackground = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.tabHighlightColor);
        }

        tabGroup.getChildAt(0).setBackground(null);
        tabGroup.getChildAt(1).setBackground(null);
        tabGroup.getChildAt(2).setBackground(null);

        if (tabBackground != null)
        {
            if (index == 0)
            {
                tabGroup.getChildAt(0).setBackground(tabBackground);
            }
            else if (1 == index)
            {
                tabGroup.getChildAt(1).setBackground(tabBackground);
            }
            else if (2 == index)
            {
                tabGroup.getChildAt(2).setBackground(tabBackground);
            }
        }
    }

    /**
     * Adds three identically styled RadioButtons that differ only in text. They share one
     * LayoutParams with weight 1, so each takes an equal share of the width. The checked-change
     * listener identifies tabs by comparing the checked id with each child's id, so the order of
     * addView fixes the tab index (0 tracks, 1 albums, 2 playlists).
     */
    private void setupTabs()
    {
        if (tabGroup != null)
        {
            RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rprms.weight = 1;

            RadioButton radio1 = new RadioButton(getActivity());
            // A null button drawable hides the radio circle, so a tab shows only its text and the
            // highlight background.
            radio1.setButtonDrawable(null);
            radio1.setChecked(false);
            radio1.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
            radio1.setSingleLine(true);
            radio1.setEllipsize(TextUtils.TruncateAt.END);
            radio1.setGravity(Gravity.CENTER);
            // The dimension is read in pixels, so the size is applied with COMPLEX_UNIT_PX to
            // avoid scaling it twice.
            radio1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));

            radio1.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Tracks"));
            radio1.setLayoutParams(rprms);

            RadioButton radio2 = new RadioButton(getActivity());
            radio2.setButtonDrawable(null);
            radio2.setChecked(false);
            radio2.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
            radio2.setSingleLine(true);
            radio2.setEllipsize(TextUtils.TruncateAt.END);
            radio2.setGravity(Gravity.CENTER);
            radio2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));

            radio2.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Albums"));
            radio2.setLayoutParams(rprms);

            RadioButton radio3 = new RadioButton(getActivity());
            radio3.setButtonDrawable(null);
            radio3.setChecked(false);
            radio3.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
            radio3.setSingleLine(true);
            radio3.setEllipsize(TextUtils.TruncateAt.END);
            radio3.setGravity(Gravity.CENTER);
            radio3.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));

            radio3.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Playlists"));
            radio3.setLayoutParams(rprms);

            tabGroup.addView(radio1);
            tabGroup.addView(radio2);
            tabGroup.addView(radio3);

            // The initial check is made by hand together with highlightTab(0), because no listener
            // is attached yet.
            radio1.setChecked(true);
            highlightTab(0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadRecommendation();
    }

    private void loadRecommendation()
    {
        // A null or empty recommendation does nothing, leaving whatever the container already
        // shows.
        if (recommendation != null && recommendation.data != null && recommendation.data.items != null && recommendation.data.items.size() > 0)
        {
            dispatchSections(recommendation);
        }
    }

    /**
     * Walks the items in order and skips null ones. Each item is matched by a lower-cased
     * substring of its type, and the first branch that matches wins. If several items match the
     * same section, the last one's data is kept. Albums and playlists only get their data here;
     * they appear when their tab is checked.
     */
    private void dispatchSections(DeezerEntry e)
    {
        if (e != null && e.data != null && e.data.items != null && e.data.items.size() != 0)
        {
            for (int i = 0; i < e.data.items.size(); i++)
            {
                DeezerEntry item = e.data.items.get(i);
                if (item == null)
                {
                    continue;
                }

                if (item.type.toLowerCase().contains("listen.tracks"))
                {
                    showTracks(item);
                }
                else if (item.type.toLowerCase().contains("listen.albums"))
                {
                    albumsData = item;
                    if (albumsFragment == null)
                    {
                        albumsFragment = new FragDeezerAlbums();
                    }

                    albumsFragment.setAlbum(albumsData);
                }
                else if (item.type.toLowerCase().contains("listen.playlists"))
                {
                    playlistsData = item;
                    if (playlistsFragment == null)
                    {
                        playlistsFragment = new FragDeezerPlaylists();
                    }

                    playlistsFragment.setPlaylistEntry(playlistsData);
                    playlistsFragment.setGridMode(true);
                }
            }
        }
    }

    /**
     * Replaces the container only when the tracks data is new or its url differs. Example: on the
     * first resume tracksData is null, so the fragment is shown; a second resume with the same url
     * skips it, so the view is not reset.
     */
    private void showTracks(DeezerEntry e)
    {
        if (e != null && (this.tracksData == null || !this.tracksData.url.equals(e.url)))
        {
            tracksData = e;

            tracksFragment = new FragDeezerRecommandationTracks();
            tracksFragment.setPlaylistEntry(tracksData);
            replaceFragmentAnimated(getActivity(), R.id.deezer_recommendation_container, tracksFragment, false, true);
        }
    }

    /**
     * Turns every tab on or off. The checked-change listener uses it to ignore taps for a short
     * time.
     */
    public void setGroupEnabled(RadioGroup group, boolean enable)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            group.getChildAt(i).setEnabled(enable);
        }
    }

    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Block further tab switches briefly while the fragment is replaced
                setGroupEnabled(tabGroup, false);
                // Re-enables the tabs 500 ms later through the inherited handler.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setGroupEnabled(tabGroup, true);
                    }
                }, 500L);

                // Each branch highlights the tab, reuses or creates its fragment, passes the
                // latest section data (null if that section was missing), swaps the container and
                // updates the title.
                if (checkedId == tabGroup.getChildAt(0).getId())
                {
                    highlightTab(0);

                    if (tracksFragment == null)
                    {
                        tracksFragment = new FragDeezerRecommandationTracks();
                    }

                    tracksFragment.setPlaylistEntry(tracksData);
                    replaceFragmentAnimated(getActivity(), R.id.deezer_recommendation_container, tracksFragment, false, true);
                    changeTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Tracks"));
                }
                else if (checkedId == tabGroup.getChildAt(1).getId())
                {
                    highlightTab(1);

                    if (albumsFragment == null)
                    {
                        albumsFragment = new FragDeezerAlbums();
                    }

                    albumsFragment.setAlbum(albumsData);
                    replaceFragmentAnimated(getActivity(), R.id.deezer_recommendation_container, albumsFragment, false, true);
                    changeTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Albums"));
                }
                else if (checkedId == tabGroup.getChildAt(2).getId())
                {
                    highlightTab(2);
                    if (playlistsFragment == null)
                    {
                        playlistsFragment = new FragDeezerPlaylists();
                    }

                    playlistsFragment.setPlaylistEntry(playlistsData);
                    // Grid mode is set again because the fragment may have just been created here
                    // rather than in dispatchSections.
                    playlistsFragment.setGridMode(true);
                    replaceFragmentAnimated(getActivity(), R.id.deezer_recommendation_container, playlistsFragment, false, true);
                    changeTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Playlists"));
                }
            }
        });
    }

    /**
     * Upper-cases the title to match the initial title set in initView.
     */
    private void changeTitle(String t)
    {
        titleView.setText(t.toUpperCase());
    }

    /**
     * Left empty, but still called by onCreateView as the last setup step.
     */
    @Override
    public void initUtils()
    {
    }

    /**
     * Created with the fragment and attached to both header buttons in bindSlots; views are
     * matched by identity.
     */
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
}
