/*
 * Hosts an artist's tracks, albums and similar-artist tabs, each as a child fragment shown in a
 * frame inside this page through FragmentNavigator. Callers pass the data, the artist and the
 * starting tab through setters before the view is created, because initView reads them only once.
 * Switching tabs changes the title, reuses or creates the tab's child fragment, and moves a single
 * tinted background onto the checked button. The back button navigates back and the more button
 * opens the search page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RelatedArtists;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.List;

public class FragRhapsodyArtistMore extends FragRhapsodyBase
{
    private Button backButton = null;
    private TextView titleText = null;
    private Button moreButton = null;
    private TextView artistNameText = null;
    
    private RadioGroup tabGroup;
    private RadioButton tracksRadio;
    private RadioButton albumsRadio;
    private RadioButton similarRadio;
    private FragRhapsodyArtist_Tracks tracksFragment = null;
    private FragRhapsodyArtist_Albums albumsFragment = null;
    private FragRhapsodyArtist_SimilarArtist similarFragment = null;
    
    private FrameLayout containerLayout = null;
    
    private List<RhapsodyTrack> tracks;
    private List<RhapsodyAlbum> albums;
    private RelatedArtists similarArtists;
    private RhapsodyArtist artistInfo;
    /**
     * The default of -1 matches no tab, so no child fragment is shown and nothing is highlighted
     * until a value from 0 to 2 is set.
     */
    private int tabIndex = -1;
    
    public void setTracks(List<RhapsodyTrack> theTracks)
    {
        tracks = theTracks;
    }
    
    public void setAlbums(List<RhapsodyAlbum> theAlbums)
    {
        albums = theAlbums;
    }
    
    public void setSimilarArtists(RelatedArtists SimilarArtists)
    {
        similarArtists = SimilarArtists;
    }
    
    public void setArtistInfo(RhapsodyArtist theArtist)
    {
        artistInfo = theArtist;
    }
    
    /**
     * Must be called before onCreateView; later changes have no effect because the view is built
     * only once.
     */
    public void setTabIndex(int index)
    {
        tabIndex = index;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if ( null == cview )
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_artist_more, null);
            initView();
            bindSlots();
            initUtils();
        }
        
        return cview;
    }
    
    @Override
    public void initView()
    {
        backButton = (Button)cview.findViewById(R.id.vback);
        titleText = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        this.initPageView(cview);
        
        // The container is found by tag and then given an id from the uptime clock cast to int,
        // because showFragment addresses its target by id.
        containerLayout = (FrameLayout)cview.findViewWithTag("artist_more_container");
        containerLayout.setId((int)SystemClock.uptimeMillis());
        
        artistNameText = (TextView)cview.findViewById(R.id.artist_name);
        // The artist name appears only if setArtistInfo was called before the view was built.
        if ( null != artistInfo )
        {
            artistNameText.setText(artistInfo.name);
        }
        
        tabGroup = (RadioGroup)cview.findViewById(R.id.rg_tab);
        tracksRadio = (RadioButton)cview.findViewById(R.id.radio_one);
        albumsRadio = (RadioButton)cview.findViewById(R.id.radio_two);
        similarRadio = (RadioButton)cview.findViewById(R.id.radio_three);
        
        tracksRadio.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks"));
        albumsRadio.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums"));
        similarRadio.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Similar_Artists"));
        
        // The checked-change listener is attached later in bindSlots, so check() here does not run
        // it. That is why each branch sets the title and shows its child fragment itself.
        if ( tabIndex == 0 )
        {
            tabGroup.check(R.id.radio_one);
            titleText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
            
            tracksFragment = new FragRhapsodyArtist_Tracks();
            tracksFragment.setArtist(artistInfo);
            tracksFragment.setTracks(tracks);
            
            FragmentNavigator.showFragment(getActivity(), containerLayout.getId(), tracksFragment, false);
        }
        else if ( tabIndex == 1 )
        {
            tabGroup.check(R.id.radio_two);
            titleText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
            
            albumsFragment = new FragRhapsodyArtist_Albums();
            albumsFragment.setAlbums(albums);
            
            FragmentNavigator.showFragment(getActivity(), containerLayout.getId(), albumsFragment, false);
        }
        else if ( tabIndex == 2 )
        {
            tabGroup.check(R.id.radio_three);
            titleText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Similar_Artists").toUpperCase());
            
            similarFragment = new FragRhapsodyArtist_SimilarArtist();
            similarFragment.setArtist(similarArtists);
            
            FragmentNavigator.showFragment(getActivity(), containerLayout.getId(), similarFragment, false);
        }
    }
    
    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // This local shadows the field and defaults to 0 for the tracks tab, so tab
                // switches never change the field.
                int tabIndex = 0;
                if ( checkedId == R.id.radio_one )
                {
                    titleText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
                    // The child fragment is created once and reused, so it keeps the data that the
                    // setters held at creation.
                    if ( tracksFragment == null )
                    {
                        tracksFragment = new FragRhapsodyArtist_Tracks();
                        tracksFragment.setArtist(artistInfo);
                        tracksFragment.setTracks(tracks);
                    }
                    FragmentNavigator.showFragment(getActivity(), containerLayout.getId(), tracksFragment, false);
                }
                else if ( checkedId == R.id.radio_two )
                {
                    titleText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
                    if ( albumsFragment == null )
                    {
                        albumsFragment = new FragRhapsodyArtist_Albums();
                        // Unlike the tracks tab, the albums child is given only the album list,
                        // not the artist.
                        albumsFragment.setAlbums(albums);
                    }
                    FragmentNavigator.showFragment(getActivity(), containerLayout.getId(), albumsFragment, false);
                    tabIndex = 1;
                }
                else if ( checkedId == R.id.radio_three )
                {
                    titleText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Similar_Artists").toUpperCase());
                    if ( similarFragment == null )
                    {
                        similarFragment = new FragRhapsodyArtist_SimilarArtist();
                        similarFragment.setArtist(similarArtists);
                    }
                    FragmentNavigator.showFragment(getActivity(), containerLayout.getId(), similarFragment, false);
                    tabIndex = 2;
                }
                
                highlightTab(tabIndex);
            }
            
        });
    }
    
    private void highlightTab(int pos)
    {
        // The tinted drawable is built once and cached in the field, and the same instance is
        // moved between buttons.
        if ( null == tabBackground )
        {
            tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_rhapsody_tab);
            tabBackground = SkinHelper.mutateDrawable(tabBackground);
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.tintColor);
        }
        // All three backgrounds are cleared first, so at most one tab is painted; a pos outside
        // 0..2, such as the default -1, leaves all three bare.
        tracksRadio.setBackground(null);
        albumsRadio.setBackground(null);
        similarRadio.setBackground(null);
        if ( tabBackground != null )
        {
            if ( pos == 0 )
            {
                tracksRadio.setBackground(tabBackground);
            }
            else if ( 1 == pos )
            {
                albumsRadio.setBackground(tabBackground);
            }
            else if ( 2 == pos )
            {
                similarRadio.setBackground(tabBackground);
            }
        }
        
    }
    
    @Override
    public void initUtils()
    {
        // The text colors must be set before the first highlight so the initial tab shows the
        // checked color.
        initRefreshModes();
        highlightTab(tabIndex);
        
    }
    
    View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v)
        {
            if ( v == backButton )
            {
                FragmentNavigator.navigateBack(getActivity());
            }
            else if ( v == moreButton )
            {
                FragRhapsodySearch fragment = new FragRhapsodySearch();
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
        
    };
    
    private void initRefreshModes()
    {
        // Each radio button gets its own color list built from the checked and unchecked theme
        // colors.
        tracksRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.checkedColor, ThemeColors.uncheckedColor));
        albumsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.checkedColor, ThemeColors.uncheckedColor));
        similarRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.checkedColor, ThemeColors.uncheckedColor));
    }
    
    /**
     * Shared by every highlightTab call and null until the first one.
     */
    Drawable tabBackground = null;
}
