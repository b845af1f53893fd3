/*
 * Shows a genre picker above a grid of live radio stations for the chosen genre. The view is built
 * once. configurePullToRefresh then takes the cached genre list or fetches one through
 * StationsLoadCallback, and either path ends in showStationNames and selectStation(0).
 * selectStation requests the stations of one genre through StationAlbumsCallback, which fills the
 * adapter only when the reply's name matches the genre now selected. A tapped item opens an
 * options dialog whose favorite options come from the cached favorites. The adapter's select event
 * plays the station, or in alarm mode passes it to the alarm picker. selectedIndex, stations and
 * stationNames are shared by the popup, the callbacks and selectStation.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.adapter.list.BaseRadioAdapter;
import com.galsaza.adapter.list.RadioListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.model.AlbumItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.rhapsody.combobox.ComboboxPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * 
 * Live radio screen of the iHeartRadio service module.
 *
 */
public class IHeartRadioLiveRadio extends IHeartRadioBase {
    /**
     * UI elements.
     */
    private Button buttonBack = null;
	private Button buttonSearch = null;
	private TextView labelTitle = null;
	private RelativeLayout layoutPullDown = null;
	private TextView labelType = null;
    private ImageView imageArrow = null;
    /**
     * Created on the first tap of the pull-down box and reused for every later open.
     */
    private ComboboxPopupWindow popupStations = null;
	private RelativeLayout layoutContent = null;
	/**
	 * The foreground view is shown while the genre popup is open and hidden again when it closes.
	 */
	View foreground, header;
    
    /**
     * Data model objects.
     */
    private List<String> stationNames = null;
    private List<Genre> stations = null;
    private List<AlbumItem> albums = null;
    private RadioListAdapter adapterAlbum = null;
    
    /**
     * Events.
     */
    ItemLongClickHandler longClickHandler = null;
    ItemClickHandler clickHandler = null;
    /**
     * Index of the current genre in stations and stationNames. Only selectStation sets it, after a
     * bounds check, so it stays 0 until the first selection.
     */
    private int selectedIndex;
    
    /**
     * Loading callbacks.
     */
    StationsLoadCallback callbackStations = null;
    StationAlbumsCallback callbackAlbums = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy is built once and kept in cview, so a fragment that comes back reuses
        // its loaded state instead of loading again.
        if (cview == null) {
        	cview = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }
    @Override
    public void initView() {
		header = cview.findViewById(R.id.vheader);
		buttonBack = (Button) cview.findViewById(R.id.vback);
		labelTitle = (TextView) cview.findViewById(R.id.vtitle);
		labelTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Live_Radio").toUpperCase());
        buttonSearch = (Button) cview.findViewById(R.id.vmore);
        buttonSearch.setBackgroundResource(R.drawable.select_icon_navigation_search);
        buttonSearch.setVisibility(View.VISIBLE);
        
        /**
         * Content grid view
         */
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
		gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0,  resources.getDimensionPixelSize(R.dimen.width_20), 0);
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        
        /**
         * Pull down box
         */
		layoutPullDown = (RelativeLayout) cview.findViewById(R.id.pull_down);
		labelType = (TextView) cview.findViewById(R.id.type);
		labelType.setTextColor(0xffffffff);
		imageArrow = (ImageView) cview.findViewById(R.id.iv_arrow);
        
        /**
         * Content area
         */
        layoutContent = (RelativeLayout) cview.findViewById(R.id.layout_content);
        
        foreground = cview.findViewById(R.id.view_forground);
        // Kept hidden until the genre popup opens.
        foreground.setVisibility(View.GONE);
        
        /**
         * Content adapter
         */
        adapterAlbum = new RadioListAdapter(this);
        // In alarm mode the like button is hidden, because selecting an item adds it to the alarm
        // instead.
        adapterAlbum.setHideLikeButton(bAlarmMode);
        gridView.setAdapter(adapterAlbum);
        // Runs last because with a cached genre list it selects the first genre at once, and that
        // needs labelType and adapterAlbum to be set.
        configurePullToRefresh();
    }
    @Override
    public void bindSlots() {
        /**
         * Buttons' events
         */
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Open search screen
            	IHeartRadioSearch search = new IHeartRadioSearch();
            	search.setItemInfo(itemInfo);
                replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), search, true);
            }
        });
        buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(itemInfo.getFragmentActivity());
			}
		});
        
        /**
         * Content grid view's events
         */
        if (longClickHandler == null) {
            longClickHandler = new ItemLongClickHandler();
        }
        adapterAlbum.setSelectListener(longClickHandler);
        if(clickHandler == null){
        	clickHandler = new ItemClickHandler();
		}
        adapterAlbum.setClickListener(clickHandler);
        /**
         * Pull down box's events
         */
        layoutPullDown.setOnClickListener(new View.OnClickListener() {

			@Override
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public void onClick(View v) {
				int x = layoutPullDown.getLeft();
				int y = layoutContent.getHeight() * 5/6;
				int[] location = new int[2];
				layoutPullDown.getLocationOnScreen(location);
				y = location[1] + layoutPullDown.getHeight();
				if (v == layoutPullDown) {
					// The popup is as wide as the pull-down box and 5/6 of the content height
					// tall, e.g. a 600 px content area gives a 500 px popup.
					if(popupStations == null) {
	    				popupStations = new ComboboxPopupWindow(getContext(), layoutPullDown.getWidth(), layoutContent.getHeight() * 5/6);
		                
		                // Runs on every dismiss, whether from an item tap or a touch outside: it
		                // restores the box background, hides the overlay and turns the arrow back.
		                popupStations.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                layoutPullDown.setBackgroundResource(R.drawable.icon_libg_f);
                                foreground.setVisibility(View.GONE);
                                animateArrow(false);
                            }
		                    
		                });
		                
		                popupStations.setItems(stationNames);
		                popupStations.setSelectedIndex(0);
		                popupStations.setItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Positions are shifted down by one, so row 1 maps to genre 0. Row
								// 0 gives -1, which never equals selectedIndex and fails the range
								// check, so tapping it does nothing and the popup stays open.
								int pos = position - 1;
							    // Tapping the genre already shown only closes the popup, without a
							    // reload.
							    if (selectedIndex == pos) {
							        popupStations.setSelectedIndex(pos);
	                                popupStations.dismiss();
	                                return;
							    }
							    
							    // Only an in-range pick reloads stations. selectStation updates
							    // selectedIndex before the popup records the new selection.
							    if (pos >= 0 && pos < stations.size()) {
							        selectStation(pos);
						            popupStations.setSelectedIndex(pos);
	                                popupStations.dismiss();
							    }
							}
					    	
					    });
	    			}
		            
				    // The box acts as a toggle. Opening reloads the items and the selection each
				    // time, because stationNames may have been rebuilt since the popup was
				    // created.
				    if (popupStations.isShowing() == false) {
				    	foreground.setVisibility(View.VISIBLE);
			    		popupStations.setItems(stationNames);
	                	popupStations.setSelectedIndex(selectedIndex);
		            	popupStations.showAsDropDown(layoutPullDown, 0, 0, 0);
		            	
		            	layoutPullDown.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
		            	
		            	animateArrow(true);
				    } else {
				    	foreground.setVisibility(View.GONE);
				    	popupStations.dismiss();
				    }
		    	}
				
			}
        	
        });
    }
    
    /**
     * Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, both around its
     * centre in 100 ms. setFillAfter keeps the final angle, so the arrow stays turned until the
     * next animation.
     */
    private void animateArrow(boolean up) {
        RotateAnimation rotateAnim;
        if (up)
        {
            rotateAnim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        else
        {
            rotateAnim = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnim.setDuration(100);
        rotateAnim.setFillAfter(true);
        imageArrow.startAnimation(rotateAnim);
    }
    
    @Override
    public void initUtils() {
        super.initUtils();
    }
    
    /**
     * Add current selected item to alarm.
     * @param item Selected item.
     */
    private void addToAlarm(AlbumItem item) {
        AlbumInfo info = IHeartRadioAlbumInfo.convert(item);
        ListItem li = new ListItem("iHeartRadio", info);
        li.setTitle(((IHeartRadioAlbumInfo) info).presetName);
        ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).notifySelection(li);
    }
    
    /**
     * Update favorite state for specified item. This will check the cached favorite station list,
     * then update favorite or unfavorite option state according to the result.
     * @param item Item to check for favorite.
     */
    private void updateFavoriteState(AlbumItem item) {
        List<FavoriteItem> cached = IHeartRadioApi.getCachedFavoriteStations(selectedUUID);
        boolean bFavorite = false;
        if (cached != null && cached.size() != 0) {
            for (int i = 0; i < cached.size(); i++) {
                FavoriteItem cache = cached.get(i);
                if (item.type.toUpperCase().contains("LIVE")) {
                    if (cache.type.toUpperCase().contains("LR")) { // Live station
                        if (item.id.equals(cache.id)) {
                            bFavorite = true;
                            break;
                        }
                    }
                }
            }
        } else {
            bFavorite = false;
        }
        
        setOptionsVisible(bFavorite, 0);
        setOptionsVisible(!bFavorite, 1);
    }
    
    /**
     * Reload the favorite station list, then refresh the options for the item and show the dialog.
     * @param item Item to show the options for.
     */
    private void loadStationAlbums(final AlbumItem item) {
        IHeartRadioApi.getFavoriteStations(selectedUUID, 999, 0, false, new IHeartRadioApi.ItemsCallback<FavoriteItem>() {

            @Override
            public void onLoaded(List<FavoriteItem> items, boolean more) {
                if (dlgSongOptions != null && dlgSongOptions.isShowing() == false) {
                    return;
                }
                
                /**
                 * Check favorite correctly.
                 */
                updateFavoriteState(item);
                
                /**
                 * Show dialog
                 */
                showDlg(layoutContent);
            }

            @Override
            public void onError(Throwable t) {
            }
            
        });
    }
    
    @Override
    public void optionFavorite() {
        // Works on the album at the dialog's current index. Only an IHeartRadioAlbumInfo with a
        // LiveRadioItem can be added. In any other case the loading overlay, which has a 5000 ms
        // limit, is hidden again at once.
        if (hasMoreDialog() == false) {
            return;
        }
        AlbumInfo aif = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (aif == null) {
            return;
        }
        if (aif instanceof IHeartRadioAlbumInfo == false) {
            return;
        }
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5000);
        IHeartRadioAlbumInfo iai = (IHeartRadioAlbumInfo) aif;
        if (iai.LiveRadioItem != null) {
            // The callback is created once and reused for later adds.
            if (this.addFavoriteCallback == null) {
                this.addFavoriteCallback = new AddFavoriteCallback();
            }
            IHeartRadioApi.addStationToFavorites(iai.LiveRadioItem.id, addFavoriteCallback);
        } else {
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }
    @Override
    public void optionUnfavorite() {
        if (hasMoreDialog() == false) {
            return;
        }
        AlbumInfo aif = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (aif == null) {
            return;
        }
        if (aif instanceof IHeartRadioAlbumInfo == false) {
            return;
        }
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5000);
        IHeartRadioAlbumInfo iai = (IHeartRadioAlbumInfo) aif;
        if (iai.LiveRadioItem != null) {
            if (this.removeFavoriteCallback == null) {
                this.removeFavoriteCallback = new RemoveFavoriteCallback();
            }
            // Removes with type "LR", the same tag that updateFavoriteState matches for live
            // stations.
            IHeartRadioApi.removeStation("LR", iai.LiveRadioItem.id, removeFavoriteCallback);
        } else {
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    /**
     * Load station list for user to select from. This will show cached list if there are any,
     * or try to acquire the updated list from API.
     */
    private void configurePullToRefresh() {
        /**
         * Get stations.
         */
        stations = IHeartRadioApi.getCachedLiveRadioGenres();
        if (stations == null || stations.size() == 0) {
        	if(callbackStations==null){
        		callbackStations = new StationsLoadCallback();
        	}
            IHeartRadioApi.getLiveRadioGenres(false, callbackStations);
        } else {
            showStationNames();
        }
    }
    
    /**
     * Build the station name list and select the first station.
     */
    private void showStationNames() {
        // Callers pass only a non-empty stations list, so the first name exists for the label.
        stationNames = toStationNames(stations);
        labelType.setText(stationNames.get(0));
        selectStation(0);
    }
    
    /**
     * Convert a list of Genre to a list of String, to show station list.
     * @param source Source list.
     * @return Converted list.
     */
    private List<String> toStationNames(List<Genre> source) {
        // Returns null rather than an empty list for empty input. Null genres are skipped.
        if (source == null || source.size() == 0) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < source.size(); i++) {
            Genre item = source.get(i);
            if (item != null) {
                list.add(item.name);
            }
        }
        return list;
    }
    
    /**
     * Select a station from station list.
     * @param index Station index to select.
     */
    private void selectStation(int index) {
        // Ignores calls made before genres are loaded or with an out-of-range index, so
        // selectedIndex always points into stations.
        if (stations == null || stations.size() == 0) {
            return;
        }
        if (index < 0 || index >= stations.size()) {
            return;
        }
        selectedIndex = index;
        labelType.setText(stationNames.get(selectedIndex));
        
        /**
         * Get the radio items of the selected station.
         */
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10000);
        if(callbackAlbums==null){
        	callbackAlbums = new StationAlbumsCallback();
        }
        // The genre name is sent here and comes back in the callback as the key for the
        // stale-reply check.
        IHeartRadioApi.getLiveRadioByGenre(stations.get(index).name, true, callbackAlbums);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msobj = (MessageMenuObject)data;
            if (msobj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // Posted through handler so the adapter refresh runs after the current work, on
                // the handler's thread.
                handler.post(new Runnable() {
                	@Override
                	public void run() {
                		if (adapterAlbum != null) {
                		    adapterAlbum.notifyDataSetChanged();
                		}
                	}
                });
            }
        }
    }
    
    /**
     * Select item callback.
     */
    class ItemLongClickHandler implements BaseRadioAdapter.SelectListener<AlbumItem> {

        @Override
        public void onItemSelected(int pos, List<AlbumItem> items) {
            AlbumItem item = items.get(pos);
            if (item == null) {
                return;
            }

            if (bAlarmMode) {
                addToAlarm(item);
            } else {
                if (isCurrentStation(item.id)) {
                    showLoadingTimed(false);
                } else {
                    SourceItemBase sib = new SourceItemBase();
                    sib.Name = item.name;
                    sib.Source = "iHeartRadio";
                    // The station id is formatted into the live station detail URL pattern.
                    sib.SearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.id);
                    sib.isRadio = true;
                    sib.Quality = "0";
                    sib.hasMedia = false;
                    // The queue gets one empty AlbumInfo. The source item carries the station,
                    // with hasMedia false.
                    PlayQueueHelper.replaceQueueFromIndex(sib, Arrays.asList(new AlbumInfo()), 0,
                            new Object[0]);
                    showLoadingTimed(true);
                }
            }
        }
        
    }

	class ItemClickHandler implements BaseRadioAdapter.ClickListener<AlbumItem>{
		@Override
		public void onItemClick2(int pos, List<AlbumItem> items) {
			/**
             * Convert to AlbumInfo list
             */
            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            for (int i = 0; i < items.size(); i++) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert(items.get(i));
                albums.add(info);
            }
            setAlbumInfos(albums, pos);

            final AlbumItem item = items.get(pos);
            
            /**
             * Show favorite/unfavorite options.
             */
            updateFavoriteState(item);

            /**
             * Refresh favorites and options.
             */
            loadStationAlbums(item);
            
            showDlg(layoutContent);
		}
	}
	
    /**
     * Callbacks.
     */
    class StationsLoadCallback implements IHeartRadioApi.ItemsCallback<Genre> {

        @Override
        public void onLoaded(List<Genre> items, boolean more) {
            // An empty genre reply hides the pull-down box and shows the no-results view. A
            // non-empty one replaces stations and selects the first genre.
            if (items == null || items.size() == 0) {
        		layoutPullDown.setVisibility(View.GONE);
        		showEmptyView3(cview,true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
            } else {
            	layoutPullDown.setVisibility(View.VISIBLE);
            	showEmptyView3(cview, false, null);
                stations = items;
                showStationNames();
            }
        }

        /**
         * Errors are ignored, so the screen keeps whatever it showed before.
         */
        @Override
        public void onError(Throwable t) {
        }
        
    }

    class StationAlbumsCallback implements IHeartRadioApi.ListCallback<AlbumItem, String> {

        @Override
        public void onLoaded(String name, List<AlbumItem> items, boolean more) {
            /**
             * Process only results for the currently selected station.
             */
            if (stationNames.get(selectedIndex).equals(name) == false) {
                return;
            }
            
            // An empty reply clears both the adapter and albums, so a tap cannot reach items from
            // the previous genre.
            if (items == null || items.size() == 0) {
                adapterAlbum.setItems((List<AlbumItem>) null);
                albums = null;
                showEmptyView3(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            } else {
                albums = items;
                adapterAlbum.setItems(albums);
                showEmptyView3(cview, false, null);
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            }
        }

        @Override
        public void onError(String id, Throwable t) {
            /**
             * Process only results for the currently selected station.
             */
            if (stationNames.get(selectedIndex).equals(id) == false) {
                return;
            }
            
            adapterAlbum.setItems((List<AlbumItem>) null);
            albums = null;
            showEmptyView3(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            
            // Unlike an empty result, a failure also shows a failure toast after the empty view.
            String message = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, message);
        }
        
    }
    
}
