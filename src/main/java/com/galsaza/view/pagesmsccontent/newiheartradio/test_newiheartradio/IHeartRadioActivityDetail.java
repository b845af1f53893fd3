/*
 * Shows one iHeartRadio section's playlists of stations and lets the user play, pick for an alarm,
 * or favorite and unfavorite a station. setSection must be called before the view is built,
 * because initView reads the section's title and playlists. A station tap either hands the station
 * to the alarm picker or replaces the play queue with it. A "more" tap fills the options dialog,
 * sets which favorite option shows from the cached favorites, then refreshes that cache. The
 * favorite and unfavorite options go through IHeartRadioApi callbacks; featured stations first
 * resolve a separate station id.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.adapter.list.PlaylistAdapter;
import com.galsaza.adapter.list.BaseRadioAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.Activity2;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.Playlist;
import com.galsaza.model.newiheartradio.model.Station;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioActivityDetail extends IHeartRadioBase{

	/**
	 * Must run before onCreateView; initView dereferences section with no null check.
	 */
	public void setSection(Activity2 section) {
		this.section = section;
	}

	private Activity2 section;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in cview, so a fragment that is shown again reuses its views
		// and listeners instead of rebuilding them.
		if(cview == null){
			cview = inflater.inflate(R.layout.frag_niheartradio_activity_detail, null);
			initView();
			bindSlots();
			initUtils();
			initPageView(cview);
		}
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	 View headerView;
	private Button backButton = null;
	private Button searchButton = null;
	private TextView titleView = null;
	private PlaylistAdapter adapter = null;

	@Override
	public void initView() {
		headerView = cview.findViewById(R.id.vheader);
		backButton = (Button)cview.findViewById(R.id.vback);
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		listView = (PTRListView)cview.findViewById(R.id.vlist);	
		searchButton = (Button)cview.findViewById(R.id.vmore);
    	searchButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
    	searchButton.setVisibility(View.VISIBLE);
    	
    	
		// The like button is hidden in alarm mode, where a tap only picks a station.
		titleView.setText(section.title.toUpperCase());
		adapter = new PlaylistAdapter(this);
		adapter.setHideLikeButton(bAlarmMode);
		
		// Playlists with no items are dropped before they reach the adapter.
		List<Playlist> list = filterEmptyGroups(section.playlists);
		adapter.setPlaylists(list);
		listView.setAdapter(adapter);	
	}
	
	/**
	 * Returns null, not an empty list, when the input is null or empty; otherwise returns a new
	 * list holding the playlists whose items list is non-null and non-empty, in their original
	 * order.
	 */
	private List<Playlist> filterEmptyGroups(List<Playlist> list){
		List<Playlist> result = null;
		if(list != null && list.size() != 0){
			result = new ArrayList<Playlist>();
			for(int i = 0; i < list.size(); i++){
				Playlist p = list.get(i);
				if(p.items != null && p.items.size() > 0){
					result.add(p);
				}
			}
		}
		
		return result;
	}

	@Override
	public void bindSlots(){
		searchButton.setOnClickListener(buttonClickListener);
		backButton.setOnClickListener(buttonClickListener);
		// Listeners are created once and reused across calls.
		if(itemClickListener == null){
			itemClickListener = new ItemClickListener();
		}
		adapter.setSelectListener(itemClickListener);
		if(moreClickListener == null){
			moreClickListener = new MoreClickListener();
		}
		adapter.setClickListener(moreClickListener);
	}
	
	@Override
	public void initUtils(){
		configurePullToRefresh();
	}

	ItemClickListener itemClickListener = null;
	/**
	 * Handles a station tap: in alarm mode the station goes to the alarm picker; otherwise the
	 * play queue is replaced.
	 */
	class ItemClickListener implements BaseRadioAdapter.SelectListener<Station>{
		@Override
		public void onItemSelected(int index, List<Station> t) {
			Station station = t.get(index);
			if(station != null){
				if(bAlarmMode)
	    		{
	    			addToAlarm(station);
	    		}else
	    		{
	    			NIHeartRadioGetUserInfoItem userinfo = NIHeartRadioManager.getInstance().getCurrentUserInfo();
	    			// This is true only when user info exists and customRadio equals "0"; then a
	    			// station whose type is exactly "featured" opens the explicit content dialog
	    			// instead of playing.
	    			if(!(userinfo == null || !userinfo.customRadio.equals("0"))){
	    				if(station.type.equals("featured")){
	    					showExplicitContentDialog();
	    					return;
	    				}
	    			}
	    			// A tap on the station that is already current only starts a timed loading
	    			// indicator and does not rebuild the queue.
	    			if(isCurrentStation(station.id)){
						showLoadingTimed(false);
					}
					else if(station.type.toLowerCase().contains("live")){
						SourceItemBase item = new SourceItemBase();
		    			item.Name = station.name;
		    			item.Source = "iHeartRadio";
		    			// The station id is formatted into the live-station detail URL; the
		    			// featured branch below differs only in using the featured-playlist URL.
		    			item.SearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), station.id);
		    			item.isRadio = false;
		    			item.Quality = "0";
		    			item.hasMedia = false;
		    			AlbumInfo albumInfo = new AlbumInfo();
		    			PlayQueueHelper.replaceQueueFromIndex(item, Arrays.asList(albumInfo), 0);
						showLoadingTimed(true);
					}
	    			else if(station.type.toLowerCase().contains("featured")){
						SourceItemBase item = new SourceItemBase();
		    			item.Name = station.name;
		    			item.Source = "iHeartRadio";
		    			item.SearchUrl = String.format(IHeartApiUrls.getFeaturedPlaylistUrl(), station.id);
		    			item.isRadio = false;
		    			item.Quality = "0";
		    			item.hasMedia = false;
		    			AlbumInfo albumInfo = new AlbumInfo();
		    			PlayQueueHelper.replaceQueueFromIndex(item, Arrays.asList(albumInfo), 0);
						showLoadingTimed(true);
					}
	    		}
			}
		}
	}
	
	MoreClickListener moreClickListener = null;
	class MoreClickListener implements BaseRadioAdapter.ClickListener<Station>{

		@Override
		public void onItemClick2(int index, List<Station> t) {
			List<AlbumInfo> infoList = new ArrayList<AlbumInfo>();
			for(int i = 0; i < t.size(); i++){
				AlbumInfo info = com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo.convert(t.get(i), WAApplication.instance.selectedDevice.uuid);
				infoList.add(info);
			}
			setAlbumInfos(infoList, index);
			
			Station station = t.get(index);
			// Options are set from the cache at once, and then again when the favorites request
			// returns.
			updateOptionState(station);
			fetchSongsAndShowDialog(station);
			showDlg(cview);
		}
		
	}
	
	/**
	 * The station is converted with tempDevice's uuid rather than selectedDevice's, and the host
	 * activity is cast to AlarmMusicSelectActivity, so this must only run when that activity hosts
	 * the fragment.
	 */
	private void addToAlarm(Station station){
		AlbumInfo info = com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo.convert(station, WAApplication.instance.tempDevice.uuid);
		ListItem item = new ListItem("iHeartRadio", info);
		item.setTitle(((IHeartRadioAlbumInfo)info).presetName);
		AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
		activity.notifySelection(item);
	}
	
	/**
	 * Option 0 is shown when the station is already a favorite, and option 1 when it is not. An
	 * empty or missing cache counts as not found. A live station matches a favorite whose type
	 * contains LR or DL and whose id is equal. A featured station matches a MOOD favorite whose
	 * seedId is equal. For example, station type "Live" with id "42" against a favorite with type
	 * "lr" and id "42" sets found, so option 0 shows and option 1 hides.
	 */
	private void updateOptionState(Station station){
		List<FavoriteItem> cache = IHeartRadioApi.getCachedFavoriteStations(selectedUUID);
		if(cache == null || cache.size() == 0){
			setOptionsVisible(false, new int[]{0});
			setOptionsVisible(true, new int[]{1});
		}
		else{
			boolean found = false;
			for(int i = 0; i < cache.size(); i++){
				FavoriteItem item1 = cache.get(i);
				if(station.type.toLowerCase().contains("live") && 
						(item1.type.toUpperCase().contains("LR") || 
							item1.type.toUpperCase().contains("DL"))){
					if(station.id.equals(item1.id)){
						found = true;
						break;
					}
				}
				else if(station.type.toLowerCase().contains("featured")){
					if(item1.category.toUpperCase().contains("MOOD")){
						if(station.id.equals(item1.seedId)){
							found = true;
							break;
						}
					}
				}
			}
			
			setOptionsVisible(found, new int[]{0});
			setOptionsVisible(!found, new int[]{1});
		}		
	}
	
	private void fetchSongsAndShowDialog(final Station station){
		IHeartRadioApi.getFavoriteStations(
				selectedUUID,
				999,
				0,
				false,
				new IHeartRadioApi.ItemsCallback() {
					@Override
					public void onLoaded(List items, boolean fromCache) {
						// If the dialog exists but was closed before the response arrived, it is
						// not reopened; a null dialog still falls through to showDlg.
						if(dlgSongOptions != null && !dlgSongOptions.isShowing()){
							return;
						}
						updateOptionState(station);
						showDlg(cview);
					}

					@Override
					public void onError(Throwable t) {

					}
				}
		);
	}

	View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Back clears the whole fragment back stack rather than popping one entry.
			if(v == backButton){
				FragmentNavigator.clearBackStack(getActivity());
			}
			else if(v == searchButton){
				IHeartRadioSearch frag = new IHeartRadioSearch();
				frag.setItemInfo(itemInfo);
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};
	
	private void configurePullToRefresh(){
	}
	

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if(data instanceof MessageMenuObject){
			MessageMenuObject obj = (MessageMenuObject)data;
			// The adapter refresh is posted through handler instead of running inline in this
			// observer callback.
			if(obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	@Override
	public void optionUnfavorite(){
		// Both favorite options need an open options dialog with an IHeartRadioAlbumInfo at
		// selectedIndex.
		if(!hasMoreDialog()){
			return;
		}
		
		AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
		if(info == null || !(info instanceof IHeartRadioAlbumInfo)){
			return;
		}
		showLoading(com.zalsabex.SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5000);
		IHeartRadioAlbumInfo iAlbumInfo = (IHeartRadioAlbumInfo)info;
		// Without a station there is nothing to remove, so the loading indicator shown above is
		// hidden at once.
		if(iAlbumInfo != null && iAlbumInfo.StationItem == null){
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
		else{
			Station station = iAlbumInfo.StationItem;
			removeFromFavorites(station);
		}
	}

	DeleteCallback deleteCallback = null;
	/**
	 * Live stations are removed by their own id with type "LR". Featured stations are removed as
	 * "CR" with the id of the cached MOOD favorite; if the cache has none, that id is fetched
	 * first and DeleteCallback does the removal.
	 */
	private void removeFromFavorites(Station station){
		if(removeFavoriteCallback == null){
			removeFavoriteCallback = new RemoveFavoriteCallback();
		}
		if(station.type.toLowerCase().contains("live")){
			IHeartRadioApi.removeStation("LR", station.id, removeFavoriteCallback);
		}
		else if(station.type.toLowerCase().contains("featured")){
			String id = findMoodStationId(station.id);
			if(!StringUtils.isBlank(id)){
				com.galsaza.action.iheart.IHeartRadioApi.removeStation("CR", id, removeFavoriteCallback);
			}
			else{
				if(deleteCallback == null){
					deleteCallback = new DeleteCallback();
				}
				com.galsaza.action.iheart.IHeartRadioApi.getFeaturedRadioStationId(
						station.id, 
						deleteCallback
						);
			}
		}		
	}
	
	// Returns the favorite id of the cached mood station seeded by the given id, or null.
	private String findMoodStationId(String s){
		String result = null;
		List<FavoriteItem> list = com.galsaza.action.iheart.IHeartRadioApi.getCachedFavoriteStations(selectedUUID);
		for(int i = 0; i < list.size(); i++){
			FavoriteItem item1 = list.get(i);
			if(item1.category.contains("MOOD")){
				if(item1.seedId.equals(s)){
					result = item1.id;
					break;
				}
			}
		}
		
		return result;
	}
	
	class DeleteCallback extends EmptyResultCallback{
		@Override
		public void onSuccess(Object result) {
			// A null result goes to the same failure path as a request error.
			if(result == null){
				onFailure(new Exception("error"));
				return;
			}
			HttpResponse resp = (HttpResponse)result;
			if(resp == null){
				onFailure(new Exception("error"));
				return;
			}
			String id = resp.body;
			// The response body is used as the station id; an empty body calls neither
			// removeStation nor onFailure.
			if(id != null && id.length() != 0){
				com.galsaza.action.iheart.IHeartRadioApi.removeStation("CR", id, removeFavoriteCallback);
			}
		}
		@Override
		public void onFailure(Exception e) {
			// On failure the loading indicator is hidden, a delete-failed toast is shown and the
			// options dialog is closed.
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, com.zalsabex.SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Delete_fail"));
			if(dlgSongOptions != null && dlgSongOptions.isShowing()){
				dlgSongOptions.dismiss();
			}
		}
	}
	
	@Override
	public void optionFavorite(){
		if(!hasMoreDialog()){
			return;
		}
		
		AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
		if(info == null || !(info instanceof IHeartRadioAlbumInfo)){
			return;
		}
		showLoading(com.zalsabex.SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5000);
		IHeartRadioAlbumInfo iAlbumInfo = (IHeartRadioAlbumInfo)info;
		if(iAlbumInfo != null && iAlbumInfo.StationItem == null){
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
		else{
			Station station = iAlbumInfo.StationItem;
			addToFavorites(station);
		}
	}

	AddCallback addCallback = null;
	private void addToFavorites(Station station){
		// A live station is added directly by id. A featured station first resolves its id through
		// AddCallback, which then calls getStation with type "CR" and the same
		// AddFavoriteCallback.
		if(station == null){
			return;
		}
		if(station.type.toLowerCase().contains("live")){
			if(addFavoriteCallback == null){
				addFavoriteCallback = new AddFavoriteCallback();
			}
			IHeartRadioApi.addStationToFavorites(station.id, addFavoriteCallback);
		}
		else if(station.type.toLowerCase().contains("featured")){
			if(addCallback == null){
				addCallback = new AddCallback();
			}
			
			com.galsaza.action.iheart.IHeartRadioApi.getFeaturedRadioStationId(
					station.id, 
					addCallback
					);
		}
	}
	
	class AddCallback extends EmptyResultCallback{
		@Override
		public void onSuccess(Object result) {
			if(result == null){
				onFailure(new Exception("error"));
				return;
			}
			HttpResponse resp = (HttpResponse)result;
			if(resp == null){
				onFailure(new Exception("error"));
				return;
			}
			String id = resp.body;
			// As in DeleteCallback, an empty body ends the flow without a request or a failure
			// toast.
			if(id != null && id.length() != 0){
				if(addFavoriteCallback == null){
					addFavoriteCallback = new AddFavoriteCallback();
				}
				IHeartRadioApi.getStation("CR", id, addFavoriteCallback);
			}
		}
		@Override
		public void onFailure(Exception e) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, com.zalsabex.SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Added_fail"));
			if(dlgSongOptions != null && dlgSongOptions.isShowing()){
				dlgSongOptions.dismiss();
			}
		}
	}
}
