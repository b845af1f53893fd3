/*
 * Hosts the Deezer charts page: a header with back and search buttons, four tabs built in code,
 * and the container R.id.deezer_charts_container, which shows one child fragment at a time. The
 * caller passes the chart entry through setChart. On each resume dispatchCharts walks its items,
 * shows the tracks child at once, and only prepares the albums, artists and playlists children
 * with their entries. Selecting a tab later swaps the matching child into the container and sets
 * the title. The order in which buildTabs adds the buttons defines the indexes 0 to 3 that the tab
 * listener and highlightTab rely on.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragDeezerCharts extends FragDeezerBase {

    /**
     * Must be set before resume; refreshCharts does nothing while it is null or has no items.
     */
    private DeezerEntry chart = null;

    public void setChart(DeezerEntry chart) {
        this.chart = chart;
    }

    /**
     * Sub-entries found in chart, one per type. Each stays null when chart has no item of that
     * type, and that null is still handed to the child when its tab is picked.
     */
    private DeezerEntry tracksChart = null;
    private DeezerEntry albumsChart = null;
    private DeezerEntry artistsChart = null;
    private DeezerEntry playlistsChart = null;

    /**
     * Children are kept across tab switches and reused. Only showTracks replaces tracksFragment,
     * and only when the tracks url changes.
     */
    private FragDeezerTracks tracksFragment = null;
    private FragDeezerAlbums albumsFragment = null;
    private FragDeezerArtists artistsFragment = null;
    private FragDeezerPlaylists playlistsFragment = null;

    View header;
 
	private TextView title;
    private Button backButton, moreButton;
	private RadioGroup tabGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on first creation, so buildTabs never adds a second set of buttons to
        // the cached view.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_deezer_charts, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
    	header = (View) cview.findViewById(R.id.vheader);
		title = (TextView) cview.findViewById(R.id.vtitle);
		// Starts on the tracks title to match tab 0, which buildTabs checks.
		title.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Tracks").toUpperCase());
		
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
        initPageView(cview);
        
        tabGroup =  (RadioGroup) cview.findViewById(R.id.rg_tab);
        // buildTabs runs before bindSlots attaches the checked-change listener, so checking the
        // first tab there does not trigger a fragment swap.
        buildTabs();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; showTracks skips a tracks entry whose url is unchanged, so
        // returning to this page does not reload the tracks child.
        refreshCharts();
    }

    private void refreshCharts() {
        if (chart != null && chart.content != null && chart.content.items != null && chart.content.items.size() > 0) {
            DeezerEntry data = chart;

            dispatchCharts(data);
        }
    }

    private void dispatchCharts(DeezerEntry data) {
        if (data == null || data.content == null || data.content.items == null || data.content.items.size() == 0) {
            return;
        }

        for (int i = 0; i < data.content.items.size(); i++) {
            DeezerEntry oneEntry = data.content.items.get(i);

            if (oneEntry == null) continue;

            // Types are matched as lowercase substrings, tried in the order tracks, albums,
            // artists, playlists, and the first match wins. For example, "Charts.Artists"
            // lowercases to contain "charts.artists" and lands in the artists branch. Items of any
            // other type are skipped.
            if (oneEntry.type.toLowerCase().contains("charts.tracks")) {
                showTracks(oneEntry);
            } else if (oneEntry.type.toLowerCase().contains("charts.albums")) {
                // Only stored and handed to the child; nothing is shown until the albums tab is
                // chosen.
                albumsChart = oneEntry;

                if (albumsFragment == null) {
                    albumsFragment = new FragDeezerAlbums();
                }
                albumsFragment.setAlbum(albumsChart);
            } else if (oneEntry.type.toLowerCase().contains("charts.artists")) {
                artistsChart = oneEntry;

                if (artistsFragment == null) {
                    artistsFragment = new FragDeezerArtists();
                }
                artistsFragment.setArtistsData(artistsChart);
            } else if (oneEntry.type.toLowerCase().contains("charts.playlists")) {
                playlistsChart = oneEntry;

                if (playlistsFragment == null) {
                    playlistsFragment = new FragDeezerPlaylists();
                }
                playlistsFragment.setPlaylistEntry(playlistsChart);
                playlistsFragment.setGridMode(true);
            }
        }
    }

    private void showTracks(DeezerEntry tracks) {
        // When the url matches the current tracks chart, the container is left alone. Otherwise a
        // fresh tracks fragment is created and put into the container.
        if (tracks == null || (tracksChart != null && tracksChart.url.equals(tracks.url))) {
            return;
        }

        tracksChart = tracks;

        tracksFragment = new FragDeezerTracks();
        tracksFragment.setDeezerEntry(tracksChart);
        FragDeezerCharts.replaceFragmentAnimated(getActivity(), R.id.deezer_charts_container, tracksFragment, false, true);
    }

    public void setTabsEnabled(RadioGroup group, boolean b) {
    	// Toggles every child of the group, whatever its type.
    	for(int i=0; i<group.getChildCount(); i++) {
    		final View rb = group.getChildAt(i);
    		rb.setEnabled(b);
    	}
	}    
    
    @Override
    public void bindSlots() {
    	backButton.setOnClickListener(headerListener);
    	moreButton.setOnClickListener(headerListener);
		
    	
    	tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// After each change all tabs are disabled, then re-enabled 500 ms later on the
				// handler, so another change cannot start a new replace within that window.
				setTabsEnabled(tabGroup, false);
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						setTabsEnabled(tabGroup, true);
					}
				}, 500);
				
				
				
				// checkedId is compared against children by position, which matches the order in
				// which buildTabs added the buttons.
				if(checkedId==tabGroup.getChildAt(0).getId()) {
					highlightTab(0);
					
					if(tracksFragment==null) tracksFragment = new FragDeezerTracks();
					// The entry is set again on each selection, so a chart that was re-dispatched
					// since the last visit reaches the child.
					tracksFragment.setDeezerEntry(tracksChart);
					
					replaceFragmentAnimated(getActivity(), R.id.deezer_charts_container, tracksFragment, false, true);
					title.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Tracks").toUpperCase());
				}
				
				else if(checkedId==tabGroup.getChildAt(1).getId()) {
					highlightTab(1);
					
					if(albumsFragment==null) albumsFragment = new FragDeezerAlbums();
					albumsFragment.setAlbum(albumsChart);
					
					replaceFragmentAnimated(getActivity(), R.id.deezer_charts_container, albumsFragment, false, true);
					title.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Albums").toUpperCase());		
				}
				
				else if(checkedId==tabGroup.getChildAt(2).getId()) {
					highlightTab(2);
					
					if(artistsFragment==null) artistsFragment = new FragDeezerArtists();
					artistsFragment.setArtistsData(artistsChart);
					
					replaceFragmentAnimated(getActivity(), R.id.deezer_charts_container, artistsFragment, false, true);
					title.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Artists").toUpperCase());
				}
				
				else if(checkedId==tabGroup.getChildAt(3).getId()) {
					highlightTab(3);
					
					if(playlistsFragment==null) playlistsFragment = new FragDeezerPlaylists();
					playlistsFragment.setPlaylistEntry(playlistsChart);
					playlistsFragment.setGridMode(true);
					
					replaceFragmentAnimated(getActivity(), R.id.deezer_charts_container, playlistsFragment, false, true);
					title.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Playlists").toUpperCase());					
				}
			}
		});     	
    }

    /**
     * Back leaves the page through FragmentNavigator; more replaces R.id.vfrag with a new search
     * page.
     */
    View.OnClickListener headerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==backButton) {
				FragmentNavigator.goBack(getActivity());
			} else if(v==moreButton) {
				FragDeezerSearch f = new FragDeezerSearch();
				replaceFragment(getActivity(), R.id.vfrag, f, true);
			}
		}
	};
		
    @Override
    public void initUtils() {

    }
    
    Drawable tabBackground = null;
    /**
     * The tinted drawable is built once and cached, and the same instance is reused for whichever
     * tab is selected. All four backgrounds are cleared first, so a position outside 0 to 3 leaves
     * no tab highlighted.
     */
    private void highlightTab(int position) {
		if(tabBackground==null) {
		   tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
		   tabBackground = SkinHelper.mutateDrawable(tabBackground);
		   tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
		}
		
		
		tabGroup.getChildAt(0).setBackground(null);
		tabGroup.getChildAt(1).setBackground(null);
		tabGroup.getChildAt(2).setBackground(null);
		tabGroup.getChildAt(3).setBackground(null);
		
		if(tabBackground!=null) {
			if(position==0) tabGroup.getChildAt(0).setBackground(tabBackground);
			else if(1==position) tabGroup.getChildAt(1).setBackground(tabBackground);
			else if(2==position) tabGroup.getChildAt(2).setBackground(tabBackground);
			else if(3==position) tabGroup.getChildAt(3).setBackground(tabBackground);
		}
	}

	private void buildTabs() {
		
		if(tabGroup!=null) {
			RadioButton rb = null;
			// One LayoutParams with weight 1 is shared by all four buttons, so they split the row
			// into equal widths.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			
			rb = new RadioButton(getActivity());
			// Removing the button drawable hides the radio circle, so only the text, coloured by
			// checked state, marks the selected tab.
			rb.setButtonDrawable(null);
			rb.setChecked(false);
			rb.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextHighlightColor));
    	    rb.setSingleLine(true);
    	    rb.setEllipsize(TextUtils.TruncateAt.END);
    	    rb.setGravity(Gravity.CENTER);
    	    // The dimension is already in pixels and is applied with COMPLEX_UNIT_PX, so it is not
    	    // scaled a second time.
    	    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX , (float) resources.getDimensionPixelSize(R.dimen.font_16));
    	    rb.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Tracks"));
    	    rb.setLayoutParams(params);
			
			RadioButton rb1 = new RadioButton(getActivity());
			rb1.setButtonDrawable(null);
			rb1.setChecked(false);
			rb1.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextHighlightColor));
    	    rb1.setSingleLine(true);
    	    rb1.setEllipsize(TextUtils.TruncateAt.END);
    	    rb1.setGravity(Gravity.CENTER);
    	    rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX , (float) resources.getDimensionPixelSize(R.dimen.font_16));
    	    rb1.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Albums"));
    	    rb1.setLayoutParams(params);

    	    RadioButton rb2 = new RadioButton(getActivity());
			rb2.setButtonDrawable(null);
			rb2.setChecked(false);
			rb2.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextHighlightColor));
    	    rb2.setSingleLine(true);
    	    rb2.setEllipsize(TextUtils.TruncateAt.END);
    	    rb2.setGravity(Gravity.CENTER);
    	    rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX , (float) resources.getDimensionPixelSize(R.dimen.font_16));
    	    rb2.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Artists"));
    	    rb2.setLayoutParams(params);


    	    RadioButton rb3 = new RadioButton(getActivity());
			rb3.setButtonDrawable(null);
			rb3.setChecked(false);
			rb3.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextHighlightColor));
    	    rb3.setSingleLine(true);
    	    rb3.setEllipsize(TextUtils.TruncateAt.END);
    	    rb3.setGravity(Gravity.CENTER);
    	    rb3.setTextSize(TypedValue.COMPLEX_UNIT_PX , (float) resources.getDimensionPixelSize(R.dimen.font_16));
    	    rb3.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Playlists"));
    	    rb3.setLayoutParams(params);

    	    
    	    
    	    // Adding the buttons in this order fixes their child indexes: tracks 0, albums 1,
    	    // artists 2, playlists 3.
    	    tabGroup.addView(rb);
    	    tabGroup.addView(rb1);
    	    tabGroup.addView(rb2);
    	    tabGroup.addView(rb3);
    	    
    	    // Checked only after adding, so the group records it as its checked child. The
    	    // listener is not attached yet, so the tab is highlighted directly.
    	    rb.setChecked(true);	
    	    
    	    highlightTab(0);
		}	    	    
	}		
}
