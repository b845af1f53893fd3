/*
 * Shows the detail page for one RhapsodyGenre tag as a list whose header rows are stacked once the
 * fragment's entry animation ends, followed by the tag's playlists. The header rows are added in a
 * fixed order: first the child tag grid, then the four-option featured section after 100 ms, then
 * the playlists title after 200 ms. setTagInfo must be called before the animation ends, or
 * nothing is loaded. Each section starts its own API requests, and their callbacks store the
 * results in fields that the click handlers later hand to the next fragment. Scroll position is
 * saved in onPause and restored in onResume.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.adapter.rhapsody.PlaylistListAdapter;
import com.galsaza.adapter.rhapsody.TagOptionsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Observable;

/**
 * cview, listView, handler, resources, config and the navigation and loading helpers are not
 * declared here and come from FragRhapsodyBase.
 */
public class FragRhapsodyTagDetail extends FragRhapsodyBase {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * The tag whose content is shown; while it is null, onFragmentAnimationEnd adds no headers and
     * starts no requests.
     */
    private RhapsodyGenre tagInfo = null;

    private PlaylistListAdapter listAdapter;
    View header;

    public void setTagInfo(RhapsodyGenre tagInfo) {
        this.tagInfo = tagInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call, and the cached cview is returned after back
        // navigation, so initView, bindSlots and initUtils run once and no listener or adapter is
        // bound twice.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        header = (View) cview.findViewById(R.id.vheader);
        header.setVisibility(View.VISIBLE);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        listView = (PTRListView) cview.findViewById(R.id.vlist);

        // A transparent divider keeps the spacing between rows without drawing a line.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        // This adapter gets its data from playlistsCallback, and its rows follow every header view
        // added later.
        listAdapter = new PlaylistListAdapter(this);
        listView.setAdapter(listAdapter);
    }

    /**
     * One listener serves both title-bar buttons and tells them apart by object identity.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(headerClickListener);
        moreButton.setOnClickListener(headerClickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position also counts the header views added by showUpgradeDialog,
                // addFeaturedSection and addPlaylistsHeader, so those are subtracted first: with
                // four headers, position 6 maps to playlist 2, and a tap on a header gives a
                // negative i that is ignored.
                int i = position - listView.getRefreshableView().getHeaderViewsCount();
                if (i >= 0 && i < playlists.size()) {
                    RhapsodyPlaylist playlist = playlists.get(i);
                    FragRhapsodyPlaylistTracks frag = new FragRhapsodyPlaylistTracks();
                    frag.setPlaylist(playlist);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });
    }


    @Override
    public void initUtils() {
        initRefreshModes();
    }


    private void initRefreshModes() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The saved first visible row and its pixel offset, written in onPause and applied in
     * onResume; both start at 0, the top of the list.
     */
    int scrollPosition = 0;
    int scrollOffset = 0;

    @Override
    protected void onFragmentAnimationEnd() {
        super.onFragmentAnimationEnd();
        if (tagInfo != null) {
            titleView.setText(tagInfo.name.toUpperCase());
            
            // This call runs synchronously, so the child tag rows become the first headers, above
            // the featured section and the playlists title.
            showUpgradeDialog();
            
            
            // The two delays fix the header order: the 100 ms runnable adds the featured section
            // before the 200 ms runnable adds the playlists title.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFeaturedSection();
                }
            }, 100);

            // The loading indicator shown here is hidden by playlistsCallback on both success and
            // failure.
            showLoading(SkinHelper.lookupString("playview_Loading____"), true, 5000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The header must exist before the request is sent, because both branches of
                    // playlistsCallback call setVisibility on it.
                    addPlaylistsHeader();
                    RhapsodyApi.getPlaylistsByArtist(tagInfo.tagId, 100, playlistsCallback);
                }
            }, 200);
        }
    }

    /**
     * The child tag grid, which exists only while the tag has child tags.
     */
    private ExpendGridView childTagsGrid;
   
    /**
     * Adds the child tags as list headers: a grid of tags and, for an odd count, a separate row
     * for the last tag. Nothing is added when childTags is null or empty.
     */
    private void showUpgradeDialog() {
    	if (this.tagInfo.childTags != null && this.tagInfo.childTags.size() > 0) {
    		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    		View layoutView = layoutInflater.inflate(R.layout.layout_child_tags, null);
    		childTagsGrid = (ExpendGridView) layoutView.findViewById(R.id.child_tags_grid);
    		
            int childTagsCount = this.tagInfo.childTags.size();
            int datasize = childTagsCount;
            // With an odd count the last tag is shown as a full-width item below the grid
            int featureTagIndex = datasize % 2 == 0 ? -1 : datasize - 1;
    		// The adapter receives featureTagIndex as well, so it knows which index is drawn in
    		// the separate row.
    		AlbumGridAdapter adapter = new AlbumGridAdapter(this.tagInfo.childTags, featureTagIndex); 
    		adapter.setItemClickListener(new AlbumGridAdapter.ItemClickListener() {
				
				@Override
				public void onItemClick(int position, List<RhapsodyGenre> tags) {
					// Opening a new instance of this fragment for the tapped child tag lets the
					// user go down the tag tree one level per tap.
					RhapsodyGenre item = tags.get(position);
                   
                    FragRhapsodyTagDetail frag = new FragRhapsodyTagDetail();
                    frag.setTagInfo(item);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);					
				}
			});
    		
    		childTagsGrid.setAdapter(adapter);
    		// The grid is added as a header before the feature row, so it sits above that row.
    		listView.getRefreshableView().addHeaderView(layoutView);
    		 if(featureTagIndex != -1){
    			 // This is the same element that featureTagIndex points to: with 5 tags, index 4.
    			 final RhapsodyGenre item = tagInfo.childTags.get(tagInfo.childTags.size()-1);
    			 
    			 LayoutInflater inflater2 = LayoutInflater.from(getActivity());
    		        RelativeLayout vv = (RelativeLayout) inflater2.inflate(R.layout.rhapsody_tag_item, null);
    		        vv.setOnClickListener(new View.OnClickListener() {
    		            @Override
    		            public void onClick(View v) {
    		                FragRhapsodyTagDetail frag = new FragRhapsodyTagDetail();
    		                frag.setTagInfo(item);
    		                replaceFragment(getActivity(), R.id.vfrag, frag, true);
    		            }
    		        });
    		        // The margins are set on the first child of the inflated row: width_10 on the
    		        // left, right and bottom, while the top margin stays as the layout defines it.
    		        RelativeLayout rl = (RelativeLayout) vv.getChildAt(0);
    		        RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
    		        rlparams.leftMargin = (int) resources.getDimension(R.dimen.width_10);
    		        rlparams.rightMargin = (int) resources.getDimension(R.dimen.width_10);
    		        rlparams.bottomMargin = (int) resources.getDimension(R.dimen.width_10);
    		        rl.setLayoutParams(rlparams);
    		        TextView tv = (TextView) vv.findViewById(R.id.featured_tag);
    		        tv.setText(item.name);
    				listView.getRefreshableView().addHeaderView(vv);
    		}
    	}
    }
    
    /**
     * These are created in addFeaturedSection and stay null when the tag has no genres; in that
     * case none of the four callbacks that use featuredAdapter is ever sent.
     */
    private ExpendGridView featuredGrid = null;
    private TagOptionsAdapter featuredAdapter = null;
    private List<RhapsodyAlbum> albums = null;
    /**
     * Stores the genre's albums for option 0 and shows the first album's 500x500 artwork, built
     * from its id, in image slot 0.
     */
    private RhapsodyCallbacks.RhapsodyListCallback albumsCallback = new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyAlbum>() {
        // Counts consecutive failures; a success resets it to 0.
        private int errorCount = 0;

        @Override
        public void onSuccess(List<RhapsodyAlbum> items) {
            errorCount = 0;
            
            // The list is stored even when it is null or empty, so option 0 passes on whatever
            // arrived last.
            albums = items;
            if (items != null && items.size() != 0) {
                RhapsodyAlbum album = albums.get(0);
               String imageUrl = String.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
                        album.id);
                featuredAdapter.setImageUrl(0, imageUrl);
            }
        }

        @Override
        public void onFailure(Throwable  excp) {
            errorCount++;
            if (errorCount >= 3) {
            }
        }
    };

    private List<RhapsodyPost> featuredItems = null;
    /**
     * Stores the editorial posts for option 1 and shows the first post's own imageUrl in slot 1.
     */
    private RhapsodyCallbacks.RhapsodyListCallback featuredCallback = new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyPost>() {
        private int errorCount = 0;

        @Override
        public void onSuccess(List<RhapsodyPost> items) {
            errorCount = 0;
            
            featuredItems = items;
            if (items != null && items.size() != 0) {
                RhapsodyPost post = featuredItems.get(0);
                featuredAdapter.setImageUrl(1, post.imageUrl);
            }
        }

        @Override
        public void onFailure(Throwable excp) {
            errorCount++;
            if (errorCount >= 3) {
            }
        }
    };

    private List<RhapsodyAlbum> popularAlbums = null;
    /**
     * Stores the popular albums for option 2 and builds slot 2's artwork from the first album's
     * id, in the same way as albumsCallback.
     */
    private RhapsodyCallbacks.RhapsodyListCallback popularCallback = new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyAlbum>() {
        private int errorCount = 0;

        @Override
        public void onSuccess(List<RhapsodyAlbum> items) {
            errorCount = 0;
            
            popularAlbums = items;
            if (items != null && items.size() != 0) {
                RhapsodyAlbum album = popularAlbums.get(0);
                String imageUrl = String.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
                        album.id);
                featuredAdapter.setImageUrl(2, imageUrl);
            }
        }

        @Override
        public void onFailure(Throwable excp) {
            errorCount++;
            if (errorCount >= 3) {
            }
        }
    };

    private List<RhapsodyStation> stations = null;
    /**
     * Stores the stations for option 3 and shows the first station's artwork imageUrl in slot 3.
     */
    private RhapsodyCallbacks.RhapsodyListCallback stationsCallback = new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyStation>() {
        private int errorCount = 0;

        @Override
        public void onSuccess(List<RhapsodyStation> items) {
            stations = items;
            if (items != null && items.size() != 0) {
                RhapsodyStation station = stations.get(0);
                String imageUrl = station.artwork.imageUrl;
                featuredAdapter.setImageUrl(3, imageUrl);
            }
        }

        @Override
        public void onFailure(Throwable  excp) {
            errorCount++;
            if (errorCount >= 3) {
            }
        }
    };
    
    private List<RhapsodyPlaylist> playlists;
    /**
     * The playlists title is visible only when at least one playlist came back. INVISIBLE hides it
     * but keeps its height in the list.
     */
    RhapsodyCallbacks.RhapsodyListCallback playlistsCallback = new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyPlaylist>() {

        @Override
        public void onSuccess(List<RhapsodyPlaylist> items) {
                    	
        	if(items != null && items.size()!=0 ){
        		playlistsHeader.setVisibility(View.VISIBLE);
        	}else{
        		playlistsHeader.setVisibility(View.INVISIBLE);
        	}
                        	
            // The item click handler indexes into this field, so it must hold the same list the
            // adapter shows.
            playlists = items;
            listAdapter.setPlaylists(items);
            // The indicator is hidden through the application object, matching the showLoading
            // call made before the request.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onFailure(Throwable excp) {
        	
        	playlistsHeader.setVisibility(View.INVISIBLE);
        	
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    TextView playlistsHeader;
    
    /**
     * Builds the playlists title row: full width, width_40 high, font_18 text, fake bold, centred,
     * theme-coloured, with the localized label in upper case.
     */
    private void addPlaylistsHeader() {    	
    	playlistsHeader = new TextView(getActivity());

    	// Header views in a ListView take AbsListView.LayoutParams.
    	playlistsHeader.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.width_40)));

    	// COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the size to
    	// pixels.
    	playlistsHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_18));
    	playlistsHeader.setTextColor(config.ThemeColors.textColor);
    	playlistsHeader.getPaint().setFakeBoldText(true);
    	playlistsHeader.setGravity(Gravity.CENTER);
    	FontManager.setTextWithStyle(playlistsHeader, SkinHelper.lookupString("napster_Playlists").toUpperCase(), Typeface.NORMAL);
        listView.getRefreshableView().addHeaderView(playlistsHeader);
    }
    
    /**
     * Adds the four-option section only when the tag has at least one genre. Only the first
     * genre's id drives all four requests.
     */
    private void addFeaturedSection() {
        if (tagInfo.genres != null && tagInfo.genres.size() != 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View vv = inflater.inflate(R.layout.rhapsody_tag_new_featured_popular_stations, null);

            featuredGrid = (ExpendGridView) vv.findViewById(R.id.genre_4_option);
            featuredAdapter = new TagOptionsAdapter(this);
            featuredAdapter.setOnOptionClickListener(new TagOptionsAdapter.OnOptionClickListener() {
                @Override
                public void onOptionClick(int position) {
                	// Positions 0 to 3 match the image slots filled by the four callbacks. Each
                	// option passes on its stored list, which is still null if that request has
                	// not returned yet.
                	if(position == 0){
                		FragRhapsodyNewReleases frag = new FragRhapsodyNewReleases();
                		frag.setAlbums(albums);
                		frag.setCategory(tagInfo);               		
                		replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }else if(position == 1){
                    	
                    	FragRhapsodyFeatured frag = new FragRhapsodyFeatured();
                    	frag.setArtists(featuredItems);
                    	frag.setTabType(2);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }else if(position == 2){
                    	FragRhapsodyPopular frag = new FragRhapsodyPopular();
                    	frag.setTag(tagInfo);
                    	frag.setItems(popularAlbums);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }else if(position == 3){
                    	FragRhapsodyStations frag = new FragRhapsodyStations();
                    	frag.setStations(stations);
                    	frag.setGenre(tagInfo);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                }
            });
            featuredGrid.setAdapter(featuredAdapter);

            // The section is added as a header before the requests start, so a response never
            // arrives before featuredAdapter exists.
            listView.getRefreshableView().addHeaderView(vv);

            // The responses can come back in any order; each one fills only its own slot, so the
            // order does not matter.
            RhapsodyApi.getGenreAlbums(this.tagInfo.genres.get(0).id, 100, albumsCallback);
            RhapsodyApi.getEditorialPostsByGenre(this.tagInfo.genres.get(0).id, 100, featuredCallback);
            RhapsodyApi.getAlbumsByGenre(this.tagInfo.genres.get(0).id, 100, popularCallback);
            RhapsodyApi.getStations(this.tagInfo.genres.get(0).id, stationsCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts the list back at the saved row and offset after returning to this page.
        listView.getRefreshableView().setSelectionFromTop(scrollPosition, scrollOffset);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the first visible row and how far it is scrolled off the top: a row 5 whose top is
        // at -30 is restored 30 px into row 5. With no child views, the offset is 0.
        scrollPosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        scrollOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a TYPE_FRAGMENT_HIDE message, the rows are rebound through a post to handler, so
        // notifyDataSetChanged runs from the handler's queue and not inside the observer call.
        if (data instanceof MessageMenuObject
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
