/*
 * Shows a detail page for one artist from a music service: a header image, the artist's name,
 * genre and bio, then sections for top tracks, albums and similar artists. The top tracks, albums
 * and similar artists sections are each inflated from a ViewStub only when their request returns
 * data. The caller must pass the artist through setArtistInfo before the view is created. When the
 * enter animation ends, five requests are issued, and the genre lookup follows from the
 * artist-detail reply. Each reply sets one of six static flags, and showContentIfReady reveals the
 * page only after all six are set. Clicks either open other fragments, replace the device play
 * queue, save a preset, or, in alarm mode, hand the choice to the alarm activity.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.RhapsodyListCache;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyArtistsAdapter;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RelatedArtists;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyArtistDetail;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fields such as cview, resources, handler, scrollView, bAlarmMode and selectedUUID, and helpers
 * such as loadImage, showLoadingOverlay, checkSubscription and showDlg, are not declared here, so
 * they come from FragRhapsodyBase.
 */
public class FragRhapsodyArtistDetail extends FragRhapsodyBase{
	// Set when the matching request has finished, successfully or not
	private static boolean bioLoaded = false;
	/**
	 * These flags are static, so a single set of them is shared by every instance of this fragment
	 * rather than held for each page.
	 */
	private static boolean artistLoaded = false;
	private static boolean topTracksLoaded = false;
	private static boolean albumsLoaded = false;
	private static boolean similarLoaded = false;
	private static boolean genreLoaded = false;
	/**
	 * Starts as the artist handed to setArtistInfo and is replaced by the fetched detail in
	 * artistInfoCallback. Most click handlers dereference it without a null check.
	 */
	private RhapsodyArtist artistInfo;
	
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
	private View headerView = null;
	private Button optionButton = null;
	private Button presetButton = null;
	private Button playButton = null;
	private ImageView headerImage = null;
	
	private View artistInfoView = null;
	private TextView genreNameView = null;
	private TextView artistNameView = null;
	private TextView bioView = null;
	/**
	 * Holds the raw bio HTML without the color wrapping, so it can be handed unchanged to
	 * FragRhapsodyBiosBlurbs. It stays empty until a bio reply with a "bio" key arrives.
	 */
	private String bioText = "";
	private ImageButton artistPlayButton = null;
	
	private View topTracksView = null;
	private Button topTracksMoreButton = null;
	private TextView topTracksTitle = null;
	private ExpendListView topTracksList = null;
	private TrackListAdapter topTracksAdapter = null;
	/**
	 * Stays null until the top tracks request returns a non-empty list. The More buttons pass it
	 * on as it is, null included.
	 */
	private List<RhapsodyTrack> topTracks = null;
	
	private View albumsView = null;
	private Button albumsMoreButton = null;
	private TextView albumsTitle = null;
	private ExpendGridView albumsGrid = null;
	private AlbumAdapter albumsAdapter = null;
	private List<RhapsodyAlbum> albums = null;
	
	private View similarView = null;
	private Button similarMoreButton = null;
	private TextView similarTitle = null;
	private ExpendGridView similarGrid = null;
	private RhapsodyArtistsAdapter similarAdapter = null;
	
	/**
	 * Kept so that a click in the similar-artists grid can map its position back to the same tier
	 * list the adapter was given.
	 */
	private RelatedArtists relatedArtists = null;
	

	public FragRhapsodyArtistDetail() 
	{
	}
	
	/**
	 * Must be called before onCreateView, because initView reads the name and showUpgradeDialog
	 * builds the image URL from the id.
	 */
	public void setArtistInfo(RhapsodyArtist item){
		artistInfo = item;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated layout is kept in cview, so views are built and wired only on the first
		// call. A return to this fragment from the back stack keeps the existing views and the
		// data already loaded.
		if (cview == null) 
		{
			cview = inflater.inflate(R.layout.frag_rhapsody_artist_detail, null);		
        	initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}    
	
    @Override
    public void initView(){ 
    	// This local variable shadows the headerView field, which initRefreshModes later points at
    	// a different view, image_header.
    	View headerView = cview.findViewById(R.id.vheader);
    	
    	headerView.setVisibility(View.VISIBLE);
    	
    	backButton = (Button)cview.findViewById(R.id.vback);
    	
    	titleView = (TextView)cview.findViewById(R.id.vtitle);
    	// The title is the upper-cased artist name, or empty when no artist was set.
    	titleView.setText(artistInfo == null ? "" : artistInfo.name.toUpperCase());
    	titleView.setEllipsize(TextUtils.TruncateAt.END);
    	
    	moreButton = (Button)cview.findViewById(R.id.vmore);
    	moreButton.setVisibility(View.VISIBLE);
    	
		initPageView(cview);
		
		scrollView = (PTRScrollView) cview.findViewById(R.id.vscroller);
		initRefreshModes();
    }
    
    /**
     * Sizes the header area: its width is WAApplication.instance.errorCount, used as it stands,
     * and its height is the width_150 dimension. It then binds the header, play and preset buttons
     * and the artist info block.
     */
    private void initRefreshModes() 
    {
    	headerView = cview.findViewById(R.id.image_header);
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WAApplication.instance.errorCount, resources.getDimensionPixelOffset(R.dimen.width_150));
    	headerView.setLayoutParams(layoutParams);
    	headerImage = (ImageView)cview.findViewById(R.id.vcontent_header_img);
    	
		optionButton = (Button)cview.findViewById(R.id.voption);
		presetButton = (Button)cview.findViewById(R.id.vpreset);
		playButton = (Button)cview.findViewById(R.id.vplay);

		optionButton.setVisibility(View.GONE);
		
		// When presets are disabled or alarm music is being picked, the preset button is hidden
		// and the play button moves to the right edge with a width_40 margin to take its place.
		if (AppConfig.presetDisabled || bAlarmMode) {
			presetButton.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams layoutParamsPlay =  (RelativeLayout.LayoutParams) playButton.getLayoutParams();
			layoutParamsPlay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParamsPlay.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
			playButton.setLayoutParams(layoutParamsPlay);
		}
		
		// Here this call only loads the header image, so it must follow the headerImage lookup
		// above.
		showUpgradeDialog();
		
		artistInfoView = cview.findViewById(R.id.artist_info);
		// INVISIBLE rather than GONE keeps the block's layout space while loading;
		// showContentIfReady makes it visible.
		artistInfoView.setVisibility(View.INVISIBLE);
		genreNameView = (TextView)cview.findViewById(R.id.genre_name);		
		artistNameView = (TextView)cview.findViewById(R.id.artist_name);
		artistNameView.setFocusable(true);
		artistNameView.setFocusableInTouchMode(true);
		artistPlayButton = (ImageButton)cview.findViewById(R.id.btn_play);
		bioView = (TextView)cview.findViewById(R.id.bio);
		
		if (artistInfo != null)
			setTextIfNotNull(artistNameView, artistInfo.name);
    }
    
    private void showUpgradeDialog() {
		if (artistInfo != null)
		{
			// Asks for the artist's 500x500 image by id. Nothing is loaded when no artist was set.
			String url = String.format("http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1", artistInfo.id);
			loadImage(headerImage, url);
		}
	}
    
    @Override
	public void bindSlots(){
    	backButton.setOnClickListener(clickListener);
    	moreButton.setOnClickListener(clickListener);
    	
    	// The three More buttons and the section lists are not bound here, because their views
    	// exist only after their stubs are inflated. Each init method binds its own.
    	artistInfoView.setOnClickListener(clickListener);
    	artistPlayButton.setOnClickListener(clickListener);
    	
    	
    	playButton.setOnClickListener(clickListener);
    	presetButton.setOnClickListener(clickListener);
    }
	
    @Override 
	public void initUtils(){
		applyThemeColors();
	}
	
	private void applyThemeColors()
	{
		if (artistNameView != null) artistNameView.setTextColor(ThemeColors.accentColor);
		if (genreNameView != null) genreNameView.setTextColor(ThemeColors.subTextColor);
		if (bioView != null) bioView.setTextColor(ThemeColors.subTextColor);
		
		int iconTint = ThemeColors.normalColor;
		Drawable b = SkinHelper.getCombinedDrawable(WAApplication.instance,
				"sourcehome_raphsody_003_default", iconTint,
				"sourcehome_raphsody_003_default", ThemeColors.subTextColor);
		if (artistPlayButton != null && b!=null) {
			artistPlayButton.setBackgroundDrawable(b);
		}
	}

    /**
     * A single listener dispatches by view identity. The three More branches differ only in the
     * tab index they open, 0, 1 or 2, and each passes whatever lists have loaded so far.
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
				FragRhapsodySearch frag = new FragRhapsodySearch();
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
			else if (v == artistInfoView)
			{
				// Passes the unstyled bioText, which is still empty if the bio has not loaded.
				FragRhapsodyBiosBlurbs frag = new FragRhapsodyBiosBlurbs();
				frag.setArtistAndBio(artistInfo, bioText);
				
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
			else if (v == artistPlayButton)
			{
				playStations();
			}
			else if (v == playButton)
			{
				togglePlay();
			}
			else if (v == presetButton)
			{
				presetTopTracks();
			}
			else if (v == topTracksMoreButton)
			{
				FragRhapsodyArtistMore frag = new FragRhapsodyArtistMore();
				frag.setArtistInfo(artistInfo);
				frag.setTracks(topTracks);
				frag.setAlbums(albums);
				frag.setSimilarArtists(relatedArtists);
				frag.setTabIndex(0);
				
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
			else if (v == albumsMoreButton)
			{
				FragRhapsodyArtistMore frag = new FragRhapsodyArtistMore();
				frag.setArtistInfo(artistInfo);
				frag.setTracks(topTracks);
				frag.setAlbums(albums);
				frag.setSimilarArtists(relatedArtists);
				frag.setTabIndex(1);
				
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
			else if (v == similarMoreButton)
			{
				FragRhapsodyArtistMore frag = new FragRhapsodyArtistMore();
				frag.setArtistInfo(artistInfo);
				frag.setTracks(topTracks);
				frag.setAlbums(albums);
				frag.setSimilarArtists(relatedArtists);
				frag.setTabIndex(2);
				
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};
	
	/**
	 * Does nothing until top tracks have loaded. The search URL uses the same format arguments as
	 * togglePlay and the track list clicks, so the preset refers to the same list that plays here.
	 */
	private void presetTopTracks() {
		if (artistInfo == null || topTracks == null || topTracks.size() ==0)
			return;
		
		PresetModeItem item = new PresetModeItem();
		item.activity = getActivity();
		item.parent = cview;
		item.search_id = 0;
		item.searchUrl = String.format(ServiceUrls.getRhapsodyArtistTopTracksUrl(), artistInfo.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
		item.title = artistInfo.name;;
		item.search_page = 0;
		item.page_count = 0;
		item.strImgUrl = String.format("http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1", artistInfo.id);
		item.albumlist = null;
		item.queueName = artistInfo.name + " top tracks";
		item.sourceType = getServiceName();
		item.Url = null;
		item.Metadata = null;
		item.isRadio=false;
		// The account returned for the selected device and service is dereferenced directly.
		item.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
		PubPresetFuc pf = new PubPresetFuc();
        pf.doPresetRadios(item);
	}
	
	/**
	 * The subscription check applies only outside alarm mode. The queue is replaced with a
	 * one-element list holding an empty AlbumInfo, starting at index 0, and the loading overlay is
	 * shown.
	 */
	private void playStations() {
		if (artistInfo == null || (!bAlarmMode && checkSubscription()))
			return;
		
		NapsterSourceItem item = new NapsterSourceItem();
		item.Name = artistInfo.name + " Stations";
		item.Source = getServiceName();
		item.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
		item.SearchUrl = String.format(ServiceUrls.getRhapsodyStationTracksUrl(), artistInfo.id);
		item.isRadio = false;

		if (bAlarmMode) {
			sendToAlarm(item, 0);
		} else {
			PlayQueueHelper.replaceQueueFromIndex(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
			showLoadingOverlay(true);
		}
	}
	
	/**
	 * Casts the host activity to AlarmMusicSelectActivity, so it is only valid in alarm mode. Each
	 * shown caller reaches it only when bAlarmMode is set.
	 */
	private void sendToAlarm(SourceItemBase item, int selectedTrack) {
		org.teleal.cling.support.playqueue.callback.model.QueueItem playQueueItem = new org.teleal.cling.support.playqueue.callback.model.QueueItem();
		playQueueItem.searchUrl = item.SearchUrl;
		// 1-based track position
		playQueueItem.trackIndex = selectedTrack + 1;
		
		ListItem listItem = new ListItem(getServiceName(), playQueueItem);
		listItem.setTitle(item.Name);
		
		((AlarmMusicSelectActivity) getActivity()).notifySelection(listItem);
	}
	
	/**
	 * In alarm mode this sends the whole top-tracks list to the alarm. Otherwise, if the device is
	 * already playing one of these tracks, it cycles play and pause; if not, it starts a new queue
	 * from the first track.
	 */
	private void togglePlay() {
		if (bAlarmMode) {
			if (topTracks == null || topTracks.size() == 0)
				return;
			
			SourceItemBase item = new SourceItemBase();
			// Reads artistInfo.name with no null check; the guard above only checks topTracks.
			item.Name = artistInfo.name;
			item.Source = getServiceName();
			item.SearchUrl = String.format(ServiceUrls.getRhapsodyArtistTopTracksUrl(), artistInfo.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
			
			sendToAlarm(item, 0);
		} else {
			DeviceItem deviceItem = WAApplication.instance.selectedDevice;
			if (deviceItem == null)
				return;
			
			DeviceInfoExt extDevice = deviceItem.devInfoExt;
			
			// Besides answering the question, this call also refreshes the play button icon when a
			// match is found.
			if (isPlayingTopTracks(topTracks))
			{
				String status = extDevice.getDlnaPlayStatus();
				
				// The transitions are: STOPPED starts playback, PLAYING pauses, and
				// PAUSED_PLAYBACK starts playback again. Any other status leaves the player
				// untouched, but that status is still stored and passed on.
				if (status.equals("STOPPED"))
				{
					WAApplication.instance.getPlayer().play();
					status = "PLAYING";
				}
				else if (status.equals("PLAYING"))
				{
					WAApplication.instance.getPlayer().pause();
					status = "PAUSED_PLAYBACK";
				}
				else if (status.equals("PAUSED_PLAYBACK"))
				{
					WAApplication.instance.getPlayer().play();
					status = "PLAYING";
				}
				// The predicted status is stored locally right away, so the button changes without
				// waiting for the device to report its new state.
				extDevice.setDlnaPlayStatusByLocal(status);					
				updatePlayButton(status);
			}
			else
			{
				// The subscription is checked only when a new queue would be started, not when
				// toggling a queue that is already playing.
				if (topTracks == null || topTracks.size() == 0 || checkSubscription())
					return;
				
				NapsterSourceItem item = new NapsterSourceItem();
				item.Name = artistInfo.name;
				item.Source = getServiceName();
				item.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
				item.SearchUrl = String.format(ServiceUrls.getRhapsodyArtistTopTracksUrl(), artistInfo.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
				
				PlayQueueHelper.replaceQueueFromIndex(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
				showLoadingOverlay(true);
			}
		}
	}
	
	/**
	 * Returns true only when a device is selected, its track source contains the service name, and
	 * the current track id matches one in the list. On a match it also syncs the play button. An
	 * empty or null list sets the button to the STOPPED icon and returns false.
	 */
	private boolean isPlayingTopTracks(List<RhapsodyTrack> tracks)
	{
		boolean bPlaying = false;
		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		if (deviceItem == null)
			return bPlaying;
		
		DeviceInfoExt extDevice = deviceItem.devInfoExt;
		
		if (!extDevice.getDlnaTrackSource().contains(getServiceName()))
			return bPlaying;
		
		if (tracks == null || tracks.size() == 0)
		{
			updatePlayButton("STOPPED");
			return bPlaying;
		}
		
		for (int i = 0; i < tracks.size(); i++)
		{
			if (isCurrentTrack(tracks.get(i).id))
			{
				bPlaying = true;
				String status = extDevice.getDlnaPlayStatus();
				updatePlayButton(status);
				break;
			}
		}
		return bPlaying;
	}
	
	/**
	 * STOPPED and PAUSED_PLAYBACK both map to select_icon_mymusic_pause, and PLAYING maps to
	 * select_icon_mymusic_play. Any other status, and alarm mode, leave the button as it is.
	 */
	private void updatePlayButton(String status)
	{
		if (bAlarmMode)
			return;
		
		if (status.equals("STOPPED"))
		{
			playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
		else if (status.equals("PLAYING"))
		{
			playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		}
		else if (status.equals("PAUSED_PLAYBACK"))
		{
			playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
	}
	
	@Override public void onAttach(Activity activity) 
	{
		
		super.onAttach(activity);
	}
	
	@Override public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	protected void onFragmentAnimationEnd() {
		super.onFragmentAnimationEnd();
		
		if (artistInfo != null) {
			String loadingMsg = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____");
			// The loading message is shown with 5000 passed as the third argument. The requests
			// below start 150 ms later on the handler.
			showLoading(loadingMsg, true, 5000);
			
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					// These five requests do not depend on one another and may finish in any
					// order. The genre request is issued later, from artistInfoCallback.
					RhapsodyApi.getArtistBio(artistInfo.id, bioCallback);
					RhapsodyApi.getArtistDetail(artistInfo.id, artistInfoCallback);
					// Asks for 100 top tracks from offset 0. The same 100 and 0 appear in the
					// playback and preset search URLs.
					RhapsodyApi.getArtistTracksPage(artistInfo.id, 
							100, 
							0, 
							topTracksCallback);
					
					RhapsodyApi.getRelatedAlbums(artistInfo.id, 100, albumsCallback);
					RhapsodyApi.getSimilarArtists(artistInfo.id, similarCallback);
				}
			}, 150);
		}
	}
	
	/**
	 * Called only while similarView is null, because a ViewStub can be inflated once; after that
	 * it is removed from the hierarchy and its id lookup no longer finds it. The section starts
	 * INVISIBLE until showContentIfReady.
	 */
	private void initSimilarArtists() {
		ViewStub vStub = (ViewStub)cview.findViewById(R.id.viewstub_view_similar_artists);
		vStub.inflate();
		
		similarView = cview.findViewById(R.id.layout_view_similar_artists);
		similarView.setVisibility(View.INVISIBLE);
		similarMoreButton = (Button)cview.findViewById(R.id.btn_similar_artists);
		similarMoreButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More") +" >");
		similarTitle = (TextView)cview.findViewById(R.id.tv_similarartist);
		String simliarArtistTxt = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_View_Similar_Artists");
		similarTitle.setText(simliarArtistTxt);
		
		similarGrid = (ExpendGridView)cview.findViewById(R.id.vgrid_similar_artists);
		similarGrid.setNumColumns(2);
		similarGrid.setFocusable(false);
		similarGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		similarGrid.setVerticalSpacing(0);
		similarGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, 
							   resources.getDimensionPixelSize(R.dimen.width_20), 0);
		similarAdapter = new RhapsodyArtistsAdapter(this);
		similarAdapter.setViewType(2);
		similarGrid.setAdapter(similarAdapter);
		
		similarMoreButton.setOnClickListener(clickListener);
		similarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragRhapsodyArtistDetail frag = new FragRhapsodyArtistDetail();
				
				// Picks the first non-empty tier in the same order similarCallback used to fill
				// the adapter, so position indexes the list that is shown. For example, with
				// primary empty and five secondary artists, position 3 opens
				// secondaryArtists.get(3).
				if (relatedArtists.primaryArtists != null && relatedArtists.primaryArtists.size() > 0) {
					frag.setArtistInfo(relatedArtists.primaryArtists.get(position));
				} else if (relatedArtists.secondaryArtists != null && relatedArtists.secondaryArtists.size() > 0) {
					frag.setArtistInfo(relatedArtists.secondaryArtists.get(position));
				} else if (relatedArtists.tertiaryArtists != null && relatedArtists.tertiaryArtists.size() > 0) {
					frag.setArtistInfo(relatedArtists.tertiaryArtists.get(position));
				} else if (relatedArtists.otherArtists != null && relatedArtists.otherArtists.size() > 0) {
					frag.setArtistInfo(relatedArtists.otherArtists.get(position));
				}
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
			
		});
	}
	
	private void initAlbums() {
		ViewStub vStub = (ViewStub)cview.findViewById(R.id.viewstub_view_all_albums);
		vStub.inflate();
		
		albumsView = cview.findViewById(R.id.layout_view_all_albums);
		albumsView.setVisibility(View.INVISIBLE);
		albumsMoreButton = (Button)cview.findViewById(R.id.btn_all_albums);
		albumsMoreButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More") +" >");
		albumsTitle = (TextView)cview.findViewById(R.id.txt_view_albums);
		String albumsTxt = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_View_All_Albums");
		albumsTitle.setText(albumsTxt);;
		
		albumsGrid = (ExpendGridView)cview.findViewById(R.id.vgrid_all_albums);
		albumsGrid.setFocusable(false);
		albumsGrid.setNumColumns(2);
		albumsGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		albumsGrid.setVerticalSpacing(0);
		albumsGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, 
				   resources.getDimensionPixelSize(R.dimen.width_20), 0);
		albumsAdapter = new AlbumAdapter(this);
		albumsAdapter.setShowArtistName(false);
		albumsAdapter.setShowReleaseDate(true);
		albumsAdapter.setViewType(2);
		albumsGrid.setAdapter(albumsAdapter);
		
		albumsMoreButton.setOnClickListener(clickListener);
		albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
				// The adapter was given this same albums list, so the grid position indexes it
				// directly.
				frag.setAlbum(albums.get(position));
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
			
		});
	}
	
	private void initTopTracks() {
		ViewStub vStub = (ViewStub)cview.findViewById(R.id.viewstub_top_tracks);
		vStub.inflate();
		
		topTracksView = cview.findViewById(R.id.layout_top_tracks);
		topTracksView.setVisibility(View.INVISIBLE);
		topTracksMoreButton = (Button)cview.findViewById(R.id.btn_top_tracks);
		topTracksMoreButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More") +" >");
		topTracksTitle = (TextView)cview.findViewById(R.id.tv_toptracks);
		String toptracksTxt = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Top_Tracks");
		topTracksTitle.setText(toptracksTxt);
		topTracksList = (ExpendListView)cview.findViewById(R.id.vlist_top_tracks);
		topTracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
	    topTracksList.setDividerHeight(0);
	    topTracksList.setFocusable(false);
	    topTracksAdapter = new TrackListAdapter(this);
	    topTracksAdapter.setAlarmMode(bAlarmMode);
	    topTracksAdapter.setViewType(3);
	    topTracksAdapter.setItemListener(topTracksListener);
	    topTracksList.setAdapter(topTracksAdapter);
	    
	    topTracksMoreButton.setOnClickListener(clickListener);
	    
	    // In alarm mode the clicked position is sent as the track. Otherwise the queue is replaced
	    // with one empty AlbumInfo per top track, starting at the clicked position. For example,
	    // with 10 tracks and a tap on the third row, there are 10 placeholders starting at index
	    // 2. Unlike playStations, this path checks the subscription in alarm mode too.
	    topTracksList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (checkSubscription())
					return;
				
				NapsterSourceItem item = new NapsterSourceItem();
				item.Name = artistInfo.name;
				item.Source = getServiceName();
				item.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
				item.SearchUrl = String.format(ServiceUrls.getRhapsodyArtistTopTracksUrl(), artistInfo.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
				
				if (bAlarmMode) {
					sendToAlarm(item, position);
				} else {
					List<AlbumInfo> empty = new ArrayList<AlbumInfo>();
					for (int i = 0; i < topTracks.size(); i++) {
						empty.add(new AlbumInfo());
					}
					
					PlayQueueHelper.replaceQueueFromIndex(item, empty, position);
					showLoadingOverlay(true);
				}
			}
	    	
	    });
	}
	
	/**
	 * Handles the row's more button. It converts every listed track to album info for the option
	 * dialog, marks the selected track, shows options 2, 9 and 10, hides 13 and 14, then opens the
	 * dialog over cview.
	 */
	TrackListAdapter.TrackItemListener topTracksListener = new TrackListAdapter.TrackItemListener(){

		@Override
		public void onMoreClick(int selectedTrack,
				List<RhapsodyTrack> items) {
			if (items == null || items.size() == 0)
				return;
			
			List list = new ArrayList();
			for (RhapsodyTrack track : items) {
				list.add(RhapsodyAlbumInfo.convert(track, getServiceName()));
			}
			
			setAlbumInfos(list, selectedTrack);
			
			setSongOptinoVisibilityRhapsody(2, true);
			// selectedTrack must be a valid index into items; the empty check above does not cover
			// an out-of-range index.
			updateTrackOptions(items.get(selectedTrack));
			updateTrackFavoriteOptions(items.get(selectedTrack));
			updateTrackCheckState(items.get(selectedTrack));
			updateNextToPlayOption();
			setSongOptinoVisibilityRhapsody(9, true);
			setSongOptinoVisibilityRhapsody(10, true);
			
			setSongOptinoVisibilityRhapsody(13, false);
			setSongOptinoVisibilityRhapsody(14, false);
			
			showDlg(cview);
		}
		
	};
	
	
	/**
	 * Looks in the cached genre tree first. A cache hit sets the name and the flag at once; a miss
	 * sends a request, and genreCallback then sets the flag. The item passed in is artistInfo
	 * itself, so both genre reads agree.
	 */
	private void showGenre(RhapsodyArtist item) {
		RhapsodyArtistDetail genreDetail = findGenre(artistInfo.genre.genreId);
		if (genreDetail != null) {
			setTextIfNotNull(genreNameView, genreDetail.name);
			genreLoaded = true;
			showContentIfReady();
		} else {
			RhapsodyApi.getArtistSummary(item.genre.genreId, genreCallback);
		}
	}
	
	/**
	 * Returns null when the cache is absent or empty, which sends showGenre to the network
	 * request.
	 */
	private RhapsodyArtistDetail findGenre(String genreId)
	{
		List<RhapsodyArtistDetail> genres = RhapsodyListCache.getInstance().getGenres();
		if (genres == null || genres.size() == 0)
			return null;
		
		return findGenreIn(genreId, genres);
	}
	
	// Depth-first search through the genre tree
	private RhapsodyArtistDetail findGenreIn(String genreId, List<RhapsodyArtistDetail> genres)
	{
		// For example, searching the tree [Rock with child Punk] for Punk's id checks Rock, finds
		// no match, recurses into its children and returns Punk.
		for (int i = 0; i < genres.size(); i++)
		{
			RhapsodyArtistDetail item = genres.get(i);
			if (item.id.equals(genreId))
			{
				return item;
			}
			
			if (item.children != null && item.children.size() > 0)
			{
				item = findGenreIn(genreId, item.children);
				if (item != null)
					return item;
			}
		}
		return null;
	}
	
	
/**
 * When a fragment-hide menu message arrives, it redraws the track rows and re-syncs the play
 * button on the handler's thread.
 */
@Override
public void update(Observable observable, Object data){
		
		super.update(observable, data);
		
		if(data instanceof MessageMenuObject){
			MessageMenuObject menuObject = (MessageMenuObject)data;
			if(menuObject.getType()==MessageMenuType.TYPE_FRAGMENT_HIDE){
				handler.post(new Runnable(){

					@Override
					public void run() {
						if (topTracksAdapter != null)
							topTracksAdapter.notifyDataSetChanged();
						
						isPlayingTopTracks(topTracks);
					}
					
				});
			}
		}
		
	}
	
	// Reveals the sections and hides the loading panel once every request has finished
	private void showContentIfReady() {
		if (bioLoaded && artistLoaded && topTracksLoaded 
				&& albumsLoaded && similarLoaded && genreLoaded) {
			// Sections whose replies were empty or failed are never inflated, so their fields stay
			// null and are skipped here. The INVISIBLE artist block is always revealed.
			if (artistInfoView != null)
				artistInfoView.setVisibility(View.VISIBLE);
			if (topTracksView != null)
				topTracksView.setVisibility(View.VISIBLE);
			if (albumsView != null)
				albumsView.setVisibility(View.VISIBLE);
			if (similarView != null)
				similarView.setVisibility(View.VISIBLE);
			
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}
	
	private void setTextIfNotNull(TextView view, String txt) {
		if (view != null && txt != null)
			view.setText(txt);
	}
	
	/**
	 * A null reply, or one where all four tiers are empty, only sets the flag, so the
	 * similar-artists section is never inflated.
	 */
	private RhapsodyCallbacks.ItemResultCallback<RelatedArtists> similarCallback = new RhapsodyCallbacks.ItemResultCallback<RelatedArtists>() {
    	private int failureCount = 0;
    	
		@Override
		public void onSuccess(RelatedArtists item) {
			failureCount = 0;
			if (item == null) {
				similarLoaded = true;
				showContentIfReady();
				return;
			} else if ((item.primaryArtists == null||item.primaryArtists.size()==0) && (item.secondaryArtists==null || item.secondaryArtists.size()==0) &&
					   (item.tertiaryArtists==null|| item.tertiaryArtists.size()==0) && (item.otherArtists == null|| item.otherArtists.size()==0)) {
				similarLoaded = true;
				showContentIfReady();
				return;
			}
			
			if (similarView == null)
				initSimilarArtists();
			
			relatedArtists = item;
			
			// Only one tier is shown, chosen in the order primary, secondary, tertiary, other; the
			// click handler relies on this same order.
			if (item.primaryArtists != null && item.primaryArtists.size() > 0) {
				similarAdapter.setArtists(item.primaryArtists);
			} else if (item.secondaryArtists != null && item.secondaryArtists.size() > 0) {
				similarAdapter.setArtists(item.secondaryArtists);
			} else if (item.tertiaryArtists != null && item.tertiaryArtists.size() > 0) {
				similarAdapter.setArtists(item.tertiaryArtists);
			} else if (item.otherArtists != null && item.otherArtists.size() > 0) {
				similarAdapter.setArtists(item.otherArtists);
			}
			
			similarLoaded = true;
			showContentIfReady();
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Failures still count as finished, so a failed request does not keep the page hidden.
			failureCount ++;
			similarLoaded = true;
			showContentIfReady();
			if (failureCount >= 3) {
			}
		}
    }; 
    
    private RhapsodyCallbacks.RhapsodyListCallback<RhapsodyAlbum> albumsCallback = new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyAlbum>()
    {
    	private int failureCount = 0;
		@Override
		public void onSuccess(List<RhapsodyAlbum> items)
		{
			failureCount = 0;
			if (items == null || items.size() == 0)
			{
				albumsLoaded = true;
				showContentIfReady();
				return;
			}
			
			if (albumsView == null)
				initAlbums();
			
			albums = items;
			albumsAdapter.setAlbums(items);
			
			albumsLoaded = true;
			showContentIfReady();
		}
		
		@Override
		public void onFailure(Throwable error) 
		{
			failureCount ++;
			albumsLoaded = true;
			showContentIfReady();
			if (failureCount >= 3) 
			{
			}
		}
    };
    
    private RhapsodyCallbacks.RhapsodyListCallback<RhapsodyTrack> topTracksCallback = new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyTrack>()
    {
    	private int failureCount = 0;
		@Override
		public void onSuccess(List<RhapsodyTrack> items)
		{
			failureCount = 0;
			if (items == null || items.size() == 0)
			{
				topTracksLoaded = true;
				showContentIfReady();
				return;
			}
			
			if (topTracksView == null)
				initTopTracks();
			
			// topTracks is assigned before isPlayingTopTracks, so the play button shows at once
			// whether the device is already playing one of these tracks.
			topTracks = items;
			topTracksAdapter.setTracks(topTracks);
			isPlayingTopTracks(topTracks);
			
			topTracksLoaded = true;
			showContentIfReady();
		}
		
		@Override
		public void onFailure(Throwable error) 
		{
			failureCount ++;
			topTracksLoaded = true;
			showContentIfReady();
			if (failureCount >= 3) 
			{
			}
		}
    };
    
    private RhapsodyCallbacks.ItemResultCallback<String> bioCallback = new RhapsodyCallbacks.ItemResultCallback<String>(){
    	private int failureCount = 0;			
		@Override
		public void onSuccess(String item) {
			failureCount = 0;
			// The flag is set before parsing, so a missing "bio" key or malformed JSON still
			// counts as loaded and leaves the bio empty.
			bioLoaded = true;
			showContentIfReady();
			try {
				JSONObject json = new JSONObject(item);
				if (json.has("bio")) {
					bioText = json.getString("bio");
					// Wrap links in the theme's accent color
					String bioTxt= bioText.replaceAll("<a", "<font color='"+HtmlTips.toHexColor(ThemeColors.accentColor)+"'><a");
					bioTxt = bioTxt.replaceAll("\\/a>", "\\/a> </font>");
					bioView.setText(Html.fromHtml(bioTxt));
				} else {
					setTextIfNotNull(bioView, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				setTextIfNotNull(bioView, "");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			bioLoaded = true;
			showContentIfReady();
			setTextIfNotNull(bioView, "");
			failureCount ++;
			if (failureCount >= 3) {
			}
		}
    };
    
    private RhapsodyCallbacks.ItemResultCallback<RhapsodyArtist> artistInfoCallback = new RhapsodyCallbacks.ItemResultCallback<RhapsodyArtist>() {
    	private int failureCount = 0;
    	
		@Override
		public void onSuccess(RhapsodyArtist item) {
			failureCount = 0;
			// The flag is set first, then the fetched artist replaces the one passed in through
			// setArtistInfo.
			artistLoaded = true;
			showContentIfReady();
			
			// The reply is dereferenced without a null check through artistInfo.genre just below.
			artistInfo = item;
			// When the artist has no genre, the genre is marked as finished.
			if (artistInfo.genre != null)
				showGenre(item);
			else {
				genreLoaded = true;
				showContentIfReady();
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			// The genre request is only issued from the success path, so a failure must also set
			// genreLoaded, or showContentIfReady would never see all six flags set.
			artistLoaded = true;
			genreLoaded = true;
			showContentIfReady();
			failureCount ++;
			if (failureCount >= 3) {
			}
		}
    }; 
    
    private RhapsodyCallbacks.ItemResultCallback<RhapsodyArtistDetail> genreCallback = new RhapsodyCallbacks.ItemResultCallback<RhapsodyArtistDetail>() {
    	private int failureCount = 0;
    	
		@Override
		public void onSuccess(RhapsodyArtistDetail item) {
			failureCount = 0;
			// The reply is dereferenced directly; only a null name is tolerated, by
			// setTextIfNotNull.
			setTextIfNotNull(genreNameView, item.name);
			
			genreLoaded = true;
			showContentIfReady();
		}
		
		@Override
		public void onFailure(Throwable error) {
			genreLoaded = true;
			showContentIfReady();
			failureCount ++;
			if (failureCount >= 3) {
			}
		}
    }; 
}
