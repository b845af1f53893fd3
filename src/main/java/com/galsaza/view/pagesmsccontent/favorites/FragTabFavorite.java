/*
 * Shows the user's favorite albums, all read from albumAction under one fixed key, in a list whose
 * header holds a banner, a play/pause button and a play-all button. onCreateView inflates the
 * layout and runs initView, bindSlots and initUtils in that order. onActivityCreated then calls
 * reloadList, which refreshes the empty state and installs a fresh AlbumInfoAdapter. Play state
 * comes from the selected device's devInfoExt. Tapping a row, or tapping play while the current
 * track is not a favorite, replaces the device queue with the favorites list through
 * PlayQueueHelper. update() reloads the list through the handler when a TYPE_FRAGMENT_HIDE message
 * arrives.
 */
package com.galsaza.view.pagesmsccontent.favorites;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.InputMethodUtils;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabFavorite extends FragTabFavoriteBase
{
	/**
	 * Gets headerView added in initView before any adapter is set, so from then on getAdapter
	 * returns a HeaderViewListAdapter wrapper; onItemClick and optionDel unwrap it before casting
	 * to AlbumInfoAdapter.
	 */
	ListView listView;
    TextView emptyTextView;
    TextView emptyTipTwoText;
    TextView emptyTipThreeText;
    TextView emptyLabel = null;
    View emptyLayout;
    View headerView = null;
    ImageView headerBgImage = null;
    ImageView emptyImage;
    ImageView playImage = null;
    ImageView presetImage = null;
    Button backButton;
    Button moreButton;
    TextView titleView;
    /**
     * Filled from the skin string in initView; playAllAlbums reuses it as the preset title, so it
     * is empty until initView runs.
     */
    String title = "";
    /**
     * Built when the fragment is constructed, so update() posts reloadList onto that thread's
     * looper instead of touching views from the notifying thread.
     */
    Handler handler = new Handler();
    private Resources resources = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onDestroy()
    {
        super.onDestroy();

        InputMethodUtils.clearInputMethodLeak(getActivity());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflating with a null root means the layout_ attributes on the XML root are not resolved
		// against any container.
		cview = inflater.inflate(R.layout.frag_menu_favorite, null);
		// initView must come first, because bindSlots and initUtils read backButton, moreButton,
		// presetImage and playImage, which initView assigns.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

		// The list is loaded here rather than in onCreateView because reloadList returns early
		// while getActivity() or listView is null.
		reloadList();
    }

	@Override
	public void initView()
	{
        resources = WAApplication.instance.getResources();
        listView = (ListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        emptyLayout = cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyLabel = (TextView) cview.findViewById(R.id.id_lable_empty);
        emptyImage = (ImageView)cview.findViewById(R.id.img_empty);
		// Upper-cased only for the title bar; the field keeps the original case for later use as
		// the preset title.
		title = SkinHelper.lookupString("favorite_Favorites");
        titleView.setText(title.toUpperCase());
        moreButton.setVisibility(View.INVISIBLE);

		initPageView(cview);

        headerView =  LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
        // The header is errorCount wide and two fifths of that high, in integer arithmetic; for
        // example a value of 1080 gives 1080 * 2 / 5 = 432.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount * 2 / 5));
        headerBgImage = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playImage = (ImageView) headerView.findViewById(R.id.vplay);
        presetImage = (ImageView) headerView.findViewById(R.id.vpreset);
        emptyTipTwoText = (TextView) cview.findViewById(R.id.emtpy_textview_tip2);
        // Both tip texts are built from HTML with a drawable image getter, so any image tags in
        // the tip markup render as inline drawables.
        emptyTipTwoText.setText(Html.fromHtml(HtmlTips.getFavoriteBrowseTip(), HtmlTips.createDrawableImageGetter(getActivity()), null));
        emptyTipThreeText = (TextView) cview.findViewById(R.id.emtpy_textview_tip3);
        emptyTipThreeText.setText(Html.fromHtml(HtmlTips.getFavoriteNowPlayTip(), HtmlTips.createDrawableImageGetter(getActivity()), null));

        playImage.setOnClickListener(new View.OnClickListener()

        {

            @Override

            public void onClick(View v)

            {

                togglePlayback();

            }

        });

        presetImage.setOnClickListener(new View.OnClickListener()

        {

            @Override

            public void onClick(View v)

            {

               playAllAlbums();

            }

        });

        // Adding the header here, before reloadList sets an adapter, is what makes the list always
        // expose the wrapping HeaderViewListAdapter.
        listView.addHeaderView(headerView);

        // AppConfig.showEmptyLayout picks the empty indicator: the full emtpy_layout view when
        // true, the single emptyLabel otherwise. createAdapter and updateEmptyState use the same
        // switch.
        if (AppConfig.showEmptyLayout) {
            setEmptyText(cview,SkinHelper.lookupString("favorite_Favorites_is_empty"));
        }
        else {
            emptyLabel.setText(SkinHelper.lookupString("favorite_Favorites_is_empty_"));
        }
	}
	
	@Override
	public void bindSlots()
	{
	    moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
		bindSlotsForBackView(backButton);
	}

	@Override
	public void initUtils()
	{
	    // The play-all button is hidden either way. INVISIBLE keeps its space in the header when
	    // the play button is centered, while GONE removes it from layout.
	    if(AppConfig.centerPlayButton) {
            presetImage.setVisibility(View.INVISIBLE);
        }
        else {
            presetImage.setVisibility(View.GONE);
        }
	    // Centering adds CENTER_IN_PARENT and clears ALIGN_PARENT_BOTTOM and LEFT_OF by setting
	    // their subject to 0; the updated params must be set back on the view for the change to
	    // apply.
	    if(AppConfig.centerPlayButton) {
            if (playImage != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playImage.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                lp.addRule(RelativeLayout.LEFT_OF, 0);
                playImage.setLayoutParams(lp);
            }
        }
		// Runs last, after initView has found every view it colors.
		applyTheme();
	}

    private void applyTheme() {
        RelativeLayout layout = (RelativeLayout) cview.findViewById(R.id.vcontent);
        layout.setBackgroundColor(ThemeColors.backgroundColor);
        emptyLabel.setTextColor(ThemeColors.textColor);
        if (emptyLayout != null) {
            emptyLayout.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if (emptyTextView != null)
            emptyTextView.setTextColor(ThemeColors.textColor);
        int color = ThemeColors.iconColor;
        Drawable drawable = null;
        // The empty-state icon is looked up by name and tinted with ThemeColors.iconColor before
        // being shown.
        drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_favourite_001_an");
        drawable = SkinHelper.tintDrawable(WAApplication.instance,drawable, color);
		if (emptyImage != null) {
			emptyImage.setImageDrawable(drawable);
		}
    }
	
	private AlbumInfoAdapter createAdapter()
	{
		// Reads the favorites list and toggles the empty indicator the same way updateEmptyState
		// does. It then builds a new adapter in TYPE_THIRD display mode over that list, with its
		// own more-click and row-click handlers.
		List<AlbumInfo> result = albumAction.getAlbumList("@Favorite5_@_2_@_0Default");
		if (result.size() == 0)
        {
            if (AppConfig.showEmptyLayout) {
                 showEmptyView(cview, true);
            } else {
                emptyLabel.setVisibility(View.VISIBLE);
            }
        }
		else
        {
            if (AppConfig.showEmptyLayout) {
                showEmptyView(cview, false);
            } else {
                emptyLabel.setVisibility(View.GONE);
            }
        }

        AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity());
        adapter.setDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
        adapter.setAlbums(result);
		// Prepares the options dialog for the chosen album, with delete and favorite options.
		// Albums whose source type contains "Ximalaya" get no singer or album options; all others
		// get both.
		adapter.setOnMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener()
		{
			@Override
			public void onMoreClick(int position, List<AlbumInfo> albums)
			{
				setAlbumInfos(albums, position);
				setDelOption(true);
				setFavoriteOption();
                if(albums.get(position).getSourceType().contains("Ximalaya")) {
                    setSingerOption(false);
                    setAlbumOption(false);
                }
                else {
                    setSingerOption(true);
                    setAlbumOption(true);
                }
				showDlg(listView);
			}
		});
		adapter.setOnItemClickListener(new AlbumInfoAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position, List<AlbumInfo> albums)
			{
                List<AlbumInfo> temp = null;
				AlbumInfoAdapter adapter = null;
                // Reads the albums from the adapter currently on the list rather than from the
                // callback argument; the header wrapper must be unwrapped first or the cast would
                // fail.
                if (listView.getAdapter() instanceof android.widget.HeaderViewListAdapter) {
                    HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
                    adapter = (AlbumInfoAdapter) headerViewListAdapter.getWrappedAdapter();
                }
                else {
                    adapter = (AlbumInfoAdapter) listView.getAdapter();
                }
                temp = adapter.getAlbums();
                temp = AlbumRepository.fixAlbumUrls(temp);

		    	// The queue name gets the local formatted time appended, so each replacement
		    	// creates a distinctly named "MyFavouriteQueue" entry.
		    	SourceItemBase item = new SourceItemBase();
		    	item.Name = "MyFavouriteQueue"+PresetModeItem.getLocalFormatTime();
				item.Source = "MyFavouriteQueue";
				item.SearchUrl = "";
				item.isRadio = false;
				
				// Passes the tapped row's position with the URL-fixed list, so tapping the third
				// album passes index 2.
				PlayQueueHelper.replaceQueueFromIndex(item, temp, position);
				withWaiting3sShowing();
			}
		});
		return adapter;
	}
	/**
	 * Toggles only emtpy_layout inside the given parent; a null parent or a layout without that
	 * view leaves everything unchanged.
	 */
	@Override
	protected void showEmptyView(View parentView, boolean isShow)
    {
        if (parentView != null)
        {
            View targetView = parentView.findViewById(R.id.emtpy_layout);
            if (targetView != null)
            {
                if (isShow) {
                    targetView.setVisibility(View.VISIBLE);
                }
                else {
                    targetView.setVisibility(View.GONE);
                }
            }
        }
    }
	/**
	 * Removes the selected album from the dialog's list, then re-reads the stored favorites to
	 * update the empty state, and only then refreshes the adapter so the rows redraw.
	 */
	@Override
    public void optionDel() {
        super.optionDel();
		AlbumInfoAdapter adapter = null;
		if (listView.getAdapter() instanceof android.widget.HeaderViewListAdapter) {
			HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
			 adapter = (AlbumInfoAdapter) headerViewListAdapter.getWrappedAdapter();
		}
		else {
			 adapter = (AlbumInfoAdapter) listView.getAdapter();
		}
		dlgSongOptions.albums.remove(dlgSongOptions.selectedIndex);
        updateEmptyState();
		adapter.notifyDataSetChanged();
    }

	/**
	 * Matches the current track to the favorites by playUri, unlike isCurrentInFavorites, which
	 * compares artist, album and title. count works only as a found flag of 0 or 1, and the list
	 * is fetched again on each loop test and lookup.
	 */
	public void syncPlayState()
    {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;

        if (deviceItem != null)
        {
        	int count = 0;
            DeviceInfoExt pExt = deviceItem.devInfoExt;
            for(int i = 0; i < albumAction.getAlbumList("@Favorite5_@_2_@_0Default").size();i++){
            	if(pExt.albumInfo.playUri.equals(albumAction.getAlbumList("@Favorite5_@_2_@_0Default").get(i).playUri)){
            		count = 1;
            		break;
            	}
            }
            if (count == 1)
            {
            	String status = pExt.getDlnaPlayStatus();
                updatePlayIcon(status);
            }
            else
            {
            	updatePlayIcon("STOPPED");
            }
        }
    }
	
	/**
	 * Each call builds a new adapter from the stored favorites instead of mutating the existing
	 * one, so any stale list held by the old adapter is dropped.
	 */
	public void reloadList()
	{
		if (getActivity() == null || listView == null)
		{
			return;
		}
		
		updateEmptyState();

		AlbumInfoAdapter adapter = createAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Requests a redraw in a way that is valid from any thread.
		listView.postInvalidate();
	}
	/**
	 * PLAYING shows the play drawable, while STOPPED and PAUSED_PLAYBACK both show the pause
	 * drawable; any other status leaves the icon as it was.
	 */
	private void updatePlayIcon(String staus) {
        if (headerView != null) {
            if (staus.equals("STOPPED")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
            } else if (staus.equals("PLAYING")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_play);
            } else if (staus.equals("PAUSED_PLAYBACK")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }

	/**
	 * Syncs the empty indicator and list visibility with the stored favorites. When favorites
	 * exist and a device is selected, it also updates the play icon and loads the header banner.
	 */
	private void updateEmptyState() {
        List<AlbumInfo> result = albumAction.getAlbumList("@Favorite5_@_2_@_0Default");
        if (result.size() == 0)
        {
            if (AppConfig.showEmptyLayout) {
                showEmptyView(cview, true);
            } else {
                emptyLabel.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (AppConfig.showEmptyLayout) {
                showEmptyView(cview, false);
            } else {
                emptyLabel.setVisibility(View.GONE);
            }
        }
        // The play icon and banner are only refreshed when a device is selected.
        if (result.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null)
            {
                DeviceInfoExt pExt = deviceItem.devInfoExt;

                if(isCurrentInFavorites()) {
                    String status = pExt.getDlnaPlayStatus();
                    updatePlayIcon(status);
                }
                else {
                    updatePlayIcon("STOPPED");
                }
                loadHeaderBanner();
            }

        }
        else {

            // The list is hidden only when the header exists, so an empty list with no header
            // stays visible.
            if (headerView != null) {
                listView.setVisibility(View.GONE);
            }

            if (AppConfig.showEmptyLayout)
            {
                setEmptyText(cview,SkinHelper.lookupString("favorite_Favorites_is_empty"));
                showEmptyView(cview, true);
            }
            else
            {
                emptyLabel.setText(SkinHelper.lookupString("favorite_Favorites_is_empty_"));
                emptyLabel.setVisibility(View.VISIBLE);
            }

        }
    }

	/**
	 * Returns false when no device, no device info or any of the three track fields is missing;
	 * otherwise it scans the favorites for an exact three-field match.
	 */
	private boolean isCurrentInFavorites()
    {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) return false;

        DeviceInfoExt pExt = deviceItem.devInfoExt;
        if (pExt == null) return false;

        String artist = pExt.albumInfo.artist;
        String album = pExt.albumInfo.album;
        String title = pExt.albumInfo.title;
        if (artist == null || album == null || title == null) return false;
        
        for(int i = 0; i < albumAction.getAlbumList("@Favorite5_@_2_@_0Default").size();i++){
        	// The list is fetched again on every iteration; artist, album and title must all
        	// match, and a null field on the current track means no match.
        	AlbumInfo albumInfo = albumAction.getAlbumList("@Favorite5_@_2_@_0Default").get(i);
        	if (artist.equals(albumInfo.artist) && album.equals(albumInfo.album)  && title.equals(albumInfo.title))
                return true;
        }

        return false;
    }
	
	/**
	 * Collects every favorite with a non-blank playUri; for example [A, blank, B] yields [A, B].
	 * If any favorite before the first blank-free stop has source REMOTE_LOCAL, the whole action
	 * stops with a toast and nothing is queued.
	 */
	private void playAllAlbums() {
        List<AlbumInfo> list = albumAction.getAlbumList("@Favorite5_@_2_@_0Default");
        List<AlbumInfo> tempAlbums = new ArrayList<>();
        boolean unSupportPlayList = false;
        for (AlbumInfo item : list) {
        	String albumUri = item.playUri;
    		if (albumUri.trim().length() <= 0) {
    			continue;
    		}
            if (item.getSourceType().equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
                unSupportPlayList = true;
                break;
            }
            tempAlbums.add(item);
        }
        if (unSupportPlayList) {
            Toast.makeText(getActivity(), SkinHelper.lookupString("idea_home_toast_001"), Toast.LENGTH_LONG).show();
            return;
        }
        // Builds a preset with no search id, URL, page or image, naming it with title and the
        // "MyFavouriteQueue" queue and source, and hands the filtered albums to doPresetAlbums.
        PresetModeItem presetItem = new PresetModeItem();
        presetItem.activity = getActivity();
        presetItem.parent = cview;
        presetItem.search_id = 0L;
        presetItem.searchUrl = "";
        presetItem.title = title;
        presetItem.search_page = 0;
        presetItem.page_count = 0;
        presetItem.strImgUrl = "";
        presetItem.albumlist = tempAlbums;
		presetItem.queueName = "MyFavouriteQueue";
		presetItem.sourceType = "MyFavouriteQueue";
		presetItem.isRadio = false;
        doPresetAlbums(presetItem);
    }

	/**
	 * Does nothing when no device is selected. If the current track is a favorite, it steps the
	 * status: STOPPED or PAUSED_PLAYBACK calls play and becomes PLAYING, and PLAYING calls pause
	 * and becomes PAUSED_PLAYBACK. Any other status is passed on unchanged.
	 */
	private void togglePlayback() {
    	DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) return;

        DeviceInfoExt pExt = deviceItem.devInfoExt;

        if (isCurrentInFavorites()) {
            String status = pExt.getDlnaPlayStatus();
            if (status.equals("STOPPED")) {
                WAApplication.instance.getPlayer().play();
                status = "PLAYING";
            }
            else if (status.equals("PLAYING")) {
                WAApplication.instance.getPlayer().pause();
                status = "PAUSED_PLAYBACK";
            }
            else if (status.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getPlayer().play();
                status = "PLAYING";
            }
            // Records the status chosen here on the device info and updates the icon from that
            // same value.
            pExt.setDlnaPlayStatusByLocal(status);
            updatePlayIcon(status);
        }
        else {
            // When the current track is not a favorite, the whole favorites list replaces the
            // queue starting at index 0.
            List<AlbumInfo> temp = albumAction.getAlbumList("@Favorite5_@_2_@_0Default");
            temp = AlbumRepository.fixAlbumUrls(temp);

            SourceItemBase item = new SourceItemBase();
            item.Name = "MyFavouriteQueue"+PresetModeItem.getLocalFormatTime();
    		item.Source = "MyFavouriteQueue";
    		item.SearchUrl = "";
    		item.isRadio = false;
    		PlayQueueHelper.replaceQueueFromIndex(item, temp, 0);
    		withWaiting3sShowing();
        }
    }

    /**
     * Loads the first favorite's album art as a bitmap, using global_banner as both placeholder
     * and error image, with the memory cache enabled and source disk caching. It is only called
     * from updateEmptyState after the list was found non-empty.
     */
    private void loadHeaderBanner(){
        int imageLoadWH = (int)WAApplication.instance.getResources().getDimension(R.dimen.width_150);
        // created but not applied to the load config
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, imageLoadWH);
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)//load bitmap
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();

        GlideMgtUtil.loadBitmap(getContext(), albumAction.getAlbumList("@Favorite5_@_2_@_0Default").get(0).albumArtURI, imageLoadConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The load finishes asynchronously, so both callbacks return early if the fragment
                // is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                AlbumImageBinder.setBanner(headerBgImage, bitmap, ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onError() {
                if (getActivity() == null) {
                    return;
                }
                AlbumImageFallback.showPlaceholder(headerBgImage, getActivity(),R.drawable.global_banner);
            }
        });
    }
    @Override
	public void onPause() {
		super.onPause(); 
	}
    
	/**
	 * Handles two kinds of messages. A menu message of type TYPE_FRAGMENT_HIDE schedules
	 * reloadList on the handler, and a skin message calls updateThemeWisound. Anything else is
	 * ignored.
	 */
	@Override
    public void update(Observable observable, Object data)
    {
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadList();
                    }
                });
            }
        }
        else if (data instanceof SkinInstaller.SkinMessage) {
            updateThemeWisound();
        }
    }

	@Override
	public void updateThemeWisound() {
	}
}
