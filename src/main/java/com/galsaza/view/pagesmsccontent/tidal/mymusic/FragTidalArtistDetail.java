/*
 * Shows a TIDAL artist page with a header picture, favorite, preset and play buttons, and four
 * sections: top tracks, albums, EPs and singles, and compilations under the "appears on" label. A
 * caller binds the artist through setArtistItem before the view is built. onCreateView then
 * inflates the layout once and runs initView, bindSlots and initUtils. Each onResume sends four
 * section requests and a favorites lookup; one callback stores each result by its category string
 * and counts responses in static fields, and once the count reaches the expected total
 * showArtistContent reveals every non-empty section. Track taps, the play button and the preset
 * button turn tracksData into AlbumInfo entries for the play queue, the alarm picker or the preset
 * helper, while section and "More" taps push another fragment and hide this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * TIDAL artist detail page: header image, favorite/preset/play buttons and
 * the Tracks, Albums, EPs & Singles and Appears On sections.
 */
public class FragTidalArtistDetail extends FragTidalBase implements Observer
{
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    
    /**
     * Each of the four sections uses the same five views: a container that stays GONE until
     * showArtistContent finds data for it, a title bar, a group label, a "More" label that opens
     * the full listing, and the list or grid its adapter fills.
     */
    private LinearLayout tracksContent = null;
    private RelativeLayout tracksTitleBar = null;
    private TextView tracksGroupLabel = null;
    private TextView tracksMoreLabel = null;
    private ExpendListView tracksList = null;
    
    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitleBar = null;
    private TextView albumsGroupLabel = null;
    private TextView albumsMoreLabel = null;
    private ExpendGridView albumsGrid = null;

    private LinearLayout epsContent = null;
    private RelativeLayout epsTitleBar = null;
    private TextView epsGroupLabel = null;
    private TextView epsMoreLabel = null;
    private ExpendGridView epsGrid = null;

    private LinearLayout appearsContent = null;
    private RelativeLayout appearsTitleBar = null;
    private TextView appearsGroupLabel = null;
    private TextView appearsMoreLabel = null;
    private ExpendGridView appearsGrid = null;
    
    /**
     * layoutContent and emptyLayout swap visibility in setEmptyState; layoutContent is also passed
     * as the parent view for the preset popup in presetAlbums.
     */
    private LinearLayout layoutContent = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * The header block gets its size in initView; headerImage starts on a placeholder and is
     * replaced once the artist picture URL resolves and its bitmap loads.
     */
    private View headerView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    
    /**
     * Section results, written by tracksCallback according to the category of each response; each
     * stays null until its request succeeds, and tracksData also feeds track clicks, play-all,
     * preset and the play-button state.
     */
    private List<TiDalTracksBaseItem> albumsData = null;
    private List<TiDalTracksBaseItem> tracksData = null;
    private List<TiDalTracksBaseItem> epsData = null;
    private List<TiDalTracksBaseItem> compilationsData = null;
    
    /**
     * One adapter per section; the three grid adapters are built with the same category strings
     * that loadArtistData sends and the click handlers pass on to the album detail page.
     */
    private TrackListAdapter tracksAdapter = null;
    private AlbumGridAdapter albumsAdapter = null;
    private AlbumGridAdapter epsAdapter = null;
    private AlbumGridAdapter compilationsAdapter = null;

    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper; network
     * callbacks post their view work through it, and the loading-overlay timeouts are scheduled on
     * it.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    /**
     * Set by setArtistItem; its numeric id is turned into a string with "" + id for every request,
     * and its name fills the title and the preset entry.
     */
    private TiDalMainBaseItem artistItem = null;
    /**
     * Only the value "artists" enables the favorites lookup, the favorite match in checkFavorite,
     * and the My Music message published after a favorite change.
     */
    private String contentType = "";

    /**
     * Binds an artist item + content type for the detail view.
     */
    public void setArtistItem(TiDalMainBaseItem item, String type)
    {
        // A null item is ignored and leaves the previous artist, type and counters in place.
        // Otherwise the shared static counters are reset so that tracksCallback waits for exactly
        // the four responses that loadArtistData asks for.
        if (item != null) {
            this.contentType = type;
            FragTidalArtistDetail.requestTotal = 4;  // tracks + ALBUMS + EPS + APPEARS ON
            FragTidalArtistDetail.requestsDone = 0;
            this.artistItem = item;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in cview, so when the fragment comes back the existing view is
        // returned and initialisation is not repeated. The order matters: bindSlots needs the
        // views and adapters from initView, and initUtils themes views that initView looked up.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_artist_detail, null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView()
    {
        // resources is needed later by applyThemeColors; userInfo supplies the user and session
        // ids for every favorites request, so favorite actions need a stored session for
        // selectedUUID.
        resources = WAApplication.instance.getResources();
        userInfo = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
        
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The top-right button is shown here and opens the search page through clickListener.
        moreButton.setVisibility(View.VISIBLE);
        
        initPageView(cview);
        
        // The uppercased artist name in the title is read back later as the play-queue name and as
        // the title passed to the "More" pages, so those receive the uppercased form.
        if (artistItem != null) {
            titleView.setText(artistItem.name.toUpperCase());
        }
        
        tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        tracksTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tracksGroupLabel = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksMoreLabel = (TextView) cview.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);
        tracksGroupLabel.setText(SkinHelper.lookupString("tidal_Tracks"));
        tracksMoreLabel.setText(SkinHelper.lookupString("tidal_More"));
        
        // The adapter receives the base-class alarm flag so track rows can act differently while
        // an alarm sound is being chosen.
        tracksAdapter = new TrackListAdapter(getActivity(), 3);
        tracksAdapter.setAlarmMode(this.bAlarmMode);
        tracksList.setAdapter(tracksAdapter);
        tracksGroupLabel.setText(SkinHelper.lookupString("tidal_Tracks").toUpperCase());
        
        // Hidden until showArtistContent confirms this section returned at least one track.
        tracksContent.setVisibility(View.GONE);
        
        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsGroupLabel = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMoreLabel = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsGroupLabel.setText(SkinHelper.lookupString("tidal_Albums"));
        albumsMoreLabel.setText(SkinHelper.lookupString("tidal_More"));
        
        albumsAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
        albumsGrid.setAdapter(albumsAdapter);
        albumsGroupLabel.setText(SkinHelper.lookupString("tidal_Albums").toUpperCase());

        albumsContent.setVisibility(View.GONE);

        // EPS & Singles group.
        epsContent = (LinearLayout) cview.findViewById(R.id.content_eps_singles);
        epsTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_eps_singles);
        epsGroupLabel = (TextView) cview.findViewById(R.id.grounp_eps_singles);
        epsMoreLabel = (TextView) cview.findViewById(R.id.vmore_eps_singles);
        epsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_eps_singles);
        epsGroupLabel.setText(SkinHelper.lookupString("tidal_EPS___SINGLES"));
        epsMoreLabel.setText(SkinHelper.lookupString("tidal_More"));

        epsAdapter = new AlbumGridAdapter(getActivity(), "EPSANDSINGLES", 4);
        epsGrid.setAdapter(epsAdapter);
        epsGroupLabel.setText(SkinHelper.lookupString("tidal_EPS___SINGLES").toUpperCase());

        epsContent.setVisibility(View.GONE);

        // APPEARS ON group, filled with the COMPILATIONS section.
        appearsContent = (LinearLayout) cview.findViewById(R.id.content_appears_on);
        appearsTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_appears_on);
        appearsGroupLabel = (TextView) cview.findViewById(R.id.grounp_appears_on);
        appearsMoreLabel = (TextView) cview.findViewById(R.id.vmore_appears_on);
        appearsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_appears_on);
        appearsGroupLabel.setText(SkinHelper.lookupString("tidal_APPEARS_ON"));
        appearsMoreLabel.setText(SkinHelper.lookupString("tidal_More"));

        compilationsAdapter = new AlbumGridAdapter(getActivity(), "COMPILATIONS", 4);
        appearsGrid.setAdapter(compilationsAdapter);
        appearsGroupLabel.setText(SkinHelper.lookupString("tidal_APPEARS_ON").toUpperCase());

        appearsContent.setVisibility(View.GONE);

        headerView = cview.findViewById(R.id.content_header);
        // Width is WAApplication.instance.errorCount and height is two fifths of it using integer
        // division; for 1080 the height is 1080 * 2 / 5 = 432, and for 1081 it is 2162 / 5 = 432
        // after truncation.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                WAApplication.instance.errorCount, WAApplication.instance.errorCount * 2 / 5));
        
        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);
        
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the remaining
        // buttons do not move; the checks below can hide the preset and heart buttons as well.
        heartButton.setVisibility(this.bAlarmMode ? View.INVISIBLE : View.VISIBLE);
        
        // Dereferences artistItem.id, so setArtistItem must have been given a non-null item before
        // the view is created.
        loadHeaderImage();

        if ((this.bAlarmMode || AppConfig.hidePreset) && presetButton != null) {
            presetButton.setVisibility(View.INVISIBLE);
        }
        
        if (AppConfig.hideFavorite && heartButton != null) {
            heartButton.setVisibility(View.INVISIBLE);
        }
        
        layoutContent = (LinearLayout) cview.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinHelper.lookupString("tidal_NO_Result"));
    }

    /**
     * Shows the placeholder, then resolves the artist image url and loads it
     * into the header.
     */
    private void loadHeaderImage() {
        // The placeholder is set before the URL lookup so the header is not empty while the
        // request runs; the failure path below puts back the same drawable.
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);

        // Two stages: this request resolves the picture URL, then loadHeaderBitmap fetches the
        // image. Both callbacks post to the handler because they may arrive on a different thread
        // from the views.
        TidalRequests.fetchArtistPicture("" + artistItem.id,
                new TidalRequests.StringCallback() {
            @Override
            public void onSuccess(final String url) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The URL is kept on the shared artist item, which is also the object
                            // handed to the "More" listing pages.
                            artistItem.imgUrl = url;
                            loadHeaderBitmap(url);
                        }
                    });
                }
            }
            @Override public void onFailure(Throwable t) {
                if (handler != null) handler.post(new Runnable() {
                    @Override public void run() {
                        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
                    }
                });
            }
        });
    }

    /**
     * Loads the artist image as a {@link Bitmap} and binds it to the header,
     * falling back to the placeholder on error.
     */
    private void loadHeaderBitmap(String url) {
        // The bitmap is loaded with the memory cache enabled, global_images as both placeholder
        // and error image, and the SOURCE disk-cache setting, starting from GlideMgtUtil's default
        // config.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadBitmap(getContext(), url, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // On success AlbumImageBinder places the bitmap as a banner; on error
                // AlbumImageFallback shows the TIDAL placeholder drawable instead of the generic
                // global_images one.
                AlbumImageBinder.setBanner(headerImage, bitmap);
            }
            @Override
            public void onError() {
                AlbumImageFallback.showFallback(
                        headerImage,
                        getActivity(),
                        R.drawable.sourcemanage_tidalhome_017);
            }
        });
    }
    
    @Override
    public void bindSlots()
    {
        // All plain buttons and "More" labels share one listener, which decides what to do by
        // comparing the clicked view with each field.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        tracksMoreLabel.setOnClickListener(clickListener);
        albumsMoreLabel.setOnClickListener(clickListener);
        epsMoreLabel.setOnClickListener(clickListener);
        appearsMoreLabel.setOnClickListener(clickListener);

        tracksAdapter.setTrackClickListener(new TrackListAdapter.TrackClickListener() {
            @Override
            public void onItemClick(int position)
            {
                onTrackClicked(position);
            }
        });

        // Long or option taps on a track row go through artistListener, which builds the per-track
        // options dialog.
        tracksAdapter.setTrackLoadListener(artistListener);

        // The three grid adapters each forward their tap position to a separate handler that
        // differs only in which list it reads and which category it passes on.
        albumsAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) { onAlbumClicked(position); }
        });

        epsAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) { onEpsClicked(position); }
        });

        compilationsAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) { onCompilationClicked(position); }
        });
        
        heartButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
    }
    
    /**
     * Converts the tracks the adapter reports into AlbumInfo entries, skipping any track whose
     * conversion returns null, and configures the options menu: delete off, favorite on, TIDAL
     * inheritance, singer and album entries on, next-play state refreshed. It then opens the
     * dialog anchored on tracksList, with sourceIndex passed through unchanged.
     */
    TrackListAdapter.TrackLoadListener artistListener = new TrackListAdapter.TrackLoadListener()
    {
        @Override
        public void onTracksLoaded(int sourceIndex, List<TiDalTracksBaseItem> tracks)
        {
            // A null or empty track list opens no dialog.
            if (tracks == null || tracks.size() <= 0) {
                return;
            }
            
            int total = tracks.size();
            List<AlbumInfo> list = new ArrayList<AlbumInfo>();
            for (int i = 0; i < total; i++) {
                TiDalTracksBaseItem track = tracks.get(i);
                AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(track);
                if (album != null) {
                    list.add(album);
                }
            }
            
            setAlbumInfos(list, sourceIndex);
            setDelOption(false);
            setFavoriteOption();
            setTidalInherit(true);
            setSingerOption(true);
            setAlbumOption(true);
            setNextPlayOptionStatus();
            showDlg(tracksList);
        }
    };
    
    /**
     * If the tapped track is already the device's current track, only the context menu is shown.
     * Otherwise every track is converted and queued, and playback starts from the tapped position.
     * In alarm mode the playing-track check is skipped because of the short-circuit, and the queue
     * goes to the alarm picker instead.
     */
    private void onTrackClicked(int position)
    {
        if (tracksData == null || tracksData.size() <= 0) {
            return;
        }
        
        if (bAlarmMode || !checkPlayingTrack(tracksData.get(position))) {
            int total = tracksData.size();
            List<AlbumInfo> list = new ArrayList<AlbumInfo>();
            for (int i = 0; i < total; i++) {
                TiDalTracksBaseItem track = tracksData.get(i);
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(track);
                if (info != null) {
                    list.add(info);
                }
            }
            
            // The queue is named after the uppercased title text; in alarm mode that name becomes
            // "track title - artist".
            String name = titleView.getText().toString();
            // Uses the same artist top-tracks parameters as the request in loadArtistData: offset
            // 0 and up to 50 items.
            String searchUrl = TidalUrls.topTracksUrl("artists", "" + artistItem.id, 0, 50);
            SourceItemBase queue = new SourceItemBase();
            queue.Name = name;
            queue.Source = "Tidal";
            queue.SearchUrl = searchUrl;
            queue.isRadio = false;
            
            if (bAlarmMode) {
                TiDalTracksBaseItem track = tracksData.get(position);
                queue.Name = track.title + " - " + name;
                showAlarmMusicSelect(queue, list, position);
            } else {
                // Replaces the device queue with the whole list and starts at position;
                // showLoading then opens the context menu and a loading overlay that closes itself
                // after 3 seconds.
                PlayQueueHelper.replaceQueueFromIndex(queue, list, position, new Object[0]);
                showLoading(true);  
            }
        } else {
            // Tapping the track that is already playing starts nothing new; it only shows the
            // context menu without the overlay.
            showLoading(false);
        }
    }
    
    /**
     * Albums groups show the album itself, not its tracks — push the album
     * detail view instead of playing anything immediately.
     */
    private void onAlbumClicked(int position)
    {
        // The album detail page reads the id from album_id, so song_id is copied there on the list
        // element itself before the element is handed over under the "ALBUMS" category. The new
        // fragment is added to the back stack and this one is hidden, not removed, so back returns
        // here.
        FragTabMyMusicTracksDetail track_detail = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem album = new TiDalTracksBaseItem();
        album = albumsData.get(position);
        album.album_id = album.song_id;
        track_detail.setItemInfo(album, "ALBUMS", false, true);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track_detail, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    /**
     * Same flow as onAlbumClicked, reading epsData and passing the "EPSANDSINGLES" category.
     */
    private void onEpsClicked(int position)
    {
        FragTabMyMusicTracksDetail track_detail = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem album = new TiDalTracksBaseItem();
        album = epsData.get(position);
        album.album_id = album.song_id;
        track_detail.setItemInfo(album, "EPSANDSINGLES", false, true);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track_detail, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    /**
     * Same flow as onAlbumClicked, reading compilationsData and passing the "COMPILATIONS"
     * category.
     */
    private void onCompilationClicked(int position)
    {
        FragTabMyMusicTracksDetail track_detail = new FragTabMyMusicTracksDetail();
        TiDalTracksBaseItem album = new TiDalTracksBaseItem();
        album = compilationsData.get(position);
        album.album_id = album.song_id;
        track_detail.setItemInfo(album, "COMPILATIONS", false, true);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track_detail, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }
    
    @Override
    public void initUtils()
    {
        super.initUtils();
        // Theme colors are applied after the base setup; applyThemeColors needs resources and the
        // label views from initView.
        applyThemeColors();
    }
    
    /**
     * Every navigation branch adds the new fragment to the back stack in the vfrag container and
     * hides this one, so returning shows this page with its state kept; back pops the stack
     * instead.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popBack(getActivity());
                return;
            } else if (v == moreButton) {
                FragTiDalSearchMain page = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == epsMoreLabel) {
                // Each "More" label opens a full listing for the single artist item, titled with
                // the current title text, and the category string chooses which listing loads.
                // Albums, EPs and compilations open a grid page; tracks open a list page with the
                // "Tracks" category.
                FragTabMyMusicGridViewTracks track = new FragTabMyMusicGridViewTracks();
                track.setTabItems(Arrays.asList(artistItem), titleView.getText().toString(), "EPSANDSINGLES");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == appearsMoreLabel) {
                FragTabMyMusicGridViewTracks track = new FragTabMyMusicGridViewTracks();
                track.setTabItems(Arrays.asList(artistItem), titleView.getText().toString(), "COMPILATIONS");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == albumsMoreLabel) {
                FragTabMyMusicGridViewTracks track = new FragTabMyMusicGridViewTracks();
                track.setTabItems(Arrays.asList(artistItem), titleView.getText().toString(), "ALBUMS");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == tracksMoreLabel) {
                FragTabMyMusicListViewTracks track = new FragTabMyMusicListViewTracks();
                track.setMainItems(Arrays.asList(artistItem), titleView.getText().toString(), "Tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == heartButton) {
                // The heart acts as a toggle based on isFavorite, which the favorites lookup sets
                // and the add and remove callbacks flip.
                if (isFavorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                presetAlbums();
            }
        }
    };

    /**
     * Loaded in initView from the session store; favorites add, remove and fetch read userId and
     * sessionId from it.
     */
    private TiDalGetUserInfoItem userInfo = null;
    
    /**
     * Removes this artist from the user's TIDAL favorites.
     */
    private void removeFavorite()
    {
        // Shows a blocking overlay and schedules it to close after 15 seconds even if no answer
        // has come; deleteCallback closes it sooner.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Deleting____"));
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        String id = "" + artistItem.id;
        // Removal uses the "artists" type and the artist id as a string, with deleteCallback
        // handling the result.
        TidalRequests.removeFavorite(userInfo.userId, "artists", id, userInfo.sessionId, deleteCallback);
    }

    private void addFavorite()
    {
        // Same 15-second overlay pattern as removeFavorite, with a different message.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Please_wait"));
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        // Adds the artist under the "artists" type, naming the id field "artistId".
        TidalRequests.addToFavorites(userInfo.userId, "artists", "artistId", "" + artistItem.id, userInfo.sessionId, addCallback);
    }
    
    /**
     * Handles the result of a favorite removal. On success it posts to the handler, publishes a My
     * Music artist message when contentType is "artists" and null for any other type, flips
     * isFavorite, switches the heart to its unselected selector, closes the overlay and shows a
     * toast. On failure it only closes the overlay and shows a failure toast.
     */
    private TidalRequests.StringCallback deleteCallback = new TidalRequests.StringCallback()
    {
        @Override
        public void onSuccess(String response)
        {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            MessageItem messageItem = null;
                            if (contentType.equals("artists")) {
                                messageItem = new MessageItem(MessageType.Type_My_Music_Artist);
                            }
                            TidalObservable.getInstance().publish(messageItem);
                        }
                        
                        // The state is flipped without checking getActivity(), so it changes even
                        // if the publish step above was skipped.
                        isFavorite = !isFavorite;
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_success"));
                    }
                });
            }
        }
        
        @Override
        public void onFailure(Throwable t)
        {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_fail"));
                    }
                });
            }
        }
    };
    
    /**
     * Same structure as deleteCallback, but on success it shows the selected heart drawable and
     * the "added" toast.
     */
    private TidalRequests.StringCallback addCallback = new TidalRequests.StringCallback()
    {
        @Override
        public void onSuccess(String response)
        {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            MessageItem messageItem = null;
                            if (contentType.equals("artists")) {
                                messageItem = new MessageItem(MessageType.Type_My_Music_Artist);
                            }
                            TidalObservable.getInstance().publish(messageItem);
                        }
                        
                        isFavorite = !isFavorite;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_successfully"));
                    }
                });
            }
        }
        
        @Override
        public void onFailure(Throwable t)
        {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
                    }
                });
            }
        }
    };
    
    /**
     * Does nothing without a selected device. In alarm mode it always hands the list to the alarm
     * picker starting at track 0. Otherwise, if the device is on one of these tracks, it steps
     * through a small state machine: STOPPED goes to play and PLAYING, PLAYING goes to pause and
     * PAUSED_PLAYBACK, PAUSED_PLAYBACK goes to play and PLAYING. Any other status is written back
     * unchanged. If none of these tracks is playing, the queue is replaced starting at track 0.
     */
    private void togglePlayback()
    {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return;
        }
        
        String status = "";
        
        if (bAlarmMode) {
            playAllTracks(0);
        } else {
            DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
            if (isCurrentAlbumPlaying()) {
                status = deviceInfo.getDlnaPlayStatus();
                if (status.equals("STOPPED")) {
                    WAApplication.instance.getPlayer().play();
                    status = "PLAYING";
                } else if (status.equals("PLAYING")) {
                    WAApplication.instance.getPlayer().pause();
                    status = "PAUSED_PLAYBACK";
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getPlayer().play();
                    status = "PLAYING";
                }
                
                // The predicted status is stored locally straight away, so the button and later
                // getDlnaPlayStatus reads reflect the change before the device reports it. For
                // example, "PLAYING" becomes "PAUSED_PLAYBACK" here and the button gets the pause
                // drawable.
                deviceInfo.setDlnaPlayStatusByLocal(status);
                updatePlayButton(status);
            } else {
                playAllTracks(0);
            }
        }
    }
    
    /**
     * True when any track in tracksData equals the device's current albumInfo on title, album and
     * artist together; no device, or a null or empty tracksData, gives false.
     */
    private boolean isCurrentAlbumPlaying()
    {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return false;
        }
        
        DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
        int total = tracksData == null ? 0 : tracksData.size();
        if (tracksData != null && total > 0) {
            for (int i = 0; i < total; i++) {
                TiDalTracksBaseItem track = tracksData.get(i);
                if (deviceInfo.albumInfo.title.equals(track.title)
                        && deviceInfo.albumInfo.album.equals(track.album)
                        && deviceInfo.albumInfo.artist.equals(track.artist)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        
        return false;
    }
    
    /**
     * Does nothing in alarm mode. The drawable change is posted to the handler: STOPPED and
     * PAUSED_PLAYBACK map to the pause drawable, PLAYING maps to the play drawable, and any other
     * status leaves the button as it is.
     */
    private void updatePlayButton(final String status)
    {
        if (!bAlarmMode) {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (status.equals("STOPPED")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    } else if (status.equals("PLAYING")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                }
            });
        }
    }
    
    /**
     * Builds the same queue as onTrackClicked for the whole track list. Non-alarm playback starts
     * at index and uses the base class's three-second waiting overlay instead of showLoading.
     */
    private void playAllTracks(int index)
    {
        if (tracksData == null || tracksData.size() <= 0) {
            return;
        }
        
        int total = tracksData.size();
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (int i = 0; i < total; i++) {
            TiDalTracksBaseItem track = tracksData.get(i);
            AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(track);
            if (info != null) {
                list.add(info);
            }
        }
        
        String name = titleView.getText().toString();
        String searchUrl = TidalUrls.topTracksUrl("artists", "" + artistItem.id, 0, 50);
        SourceItemBase queue = new SourceItemBase();
        queue.Name = name;
        queue.Source = "Tidal";
        queue.SearchUrl = searchUrl;
        queue.isRadio = false;
        
        if (bAlarmMode) {
            TiDalTracksBaseItem track = tracksData.get(index);
            queue.Name = track.title + " - " + name;
            showAlarmMusicSelect(queue, list, index);
        } else {
            PlayQueueHelper.replaceQueueFromIndex(queue, list, index, new Object[0]);
            withWaiting3sShowing();
        }
    }

    /**
     * Saves this artist's top tracks as a preset. The entry uses the raw artist name rather than
     * the uppercased title, takes its cover from the first converted track, uses the top-tracks
     * URL with offset 0, and sets search id, page and page count to 0. The queue name is the
     * artist name followed by a local time string. Does nothing when there are no tracks.
     */
    private void presetAlbums()
    {
        if (tracksData == null || tracksData.size() <= 0) {
            return;
        }
        
        List<AlbumInfo> albumsList = new ArrayList<AlbumInfo>();
        int total = tracksData.size();
        for (int i = 0; i < total; i++) {
            TiDalTracksBaseItem track = tracksData.get(i);
            AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(track);
            if (info != null) {
                albumsList.add(info);
            }
        }
        
        String searchUrl = TidalUrls.topTracksUrl("artists", "" + artistItem.id, 0, 50);
        String name = artistItem.name;
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = layoutContent;
        item.search_id = 0L;
        item.searchUrl = searchUrl;
        item.title = name;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = albumsList.get(0).albumArtURI;
        item.albumlist = albumsList;
        item.queueName = name + PresetModeItem.getLocalFormatTime();
        item.sourceType = "Tidal";
        item.isRadio = false;
        // The login name comes from a fresh load from the session store rather than from the
        // userInfo field.
        item.loginUserName = TidalSessionStore.getInstance().loadUserInfo(selectedUUID).username;
        
        PubPresetFuc fuc = new PubPresetFuc();
        fuc.doPresetAlbums(item);
    }
    
    /**
     * Section data and favorite state are fetched again every time the fragment resumes, including
     * when it comes back from a pushed page. Without an artist the empty layout replaces the
     * content.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (artistItem != null) {
            loadArtistData();
            loadFavoriteStatus();
        } else {
            setEmptyState(true);
        }
    }
    
    private void loadArtistData()
    {
        if (artistItem == null) {
            return;
        }
        
        // The loading overlay closes itself after 15 seconds as a fallback; showArtistContent
        // closes it earlier once all responses are in.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        // All four requests share tracksCallback and are told apart by the category string given
        // here. Tracks ask for 320x320 images; the album-type sections ask for 160x160.
        TidalRequests.fetchTopTracks("artists", "" + artistItem.id, "320x320", "Tracks", 0, 50, tracksCallback);

        // Albums, EPs & singles and compilations, one request per section.
        TidalRequests.fetchAlbumsFilter("artists", "" + artistItem.id, "160x160", "ALBUMS",
                0, 50, tracksCallback);
        TidalRequests.fetchAlbumsFilter("artists", "" + artistItem.id, "160x160", "EPSANDSINGLES",
                0, 50, tracksCallback);
        TidalRequests.fetchAlbumsFilter("artists", "" + artistItem.id, "160x160", "COMPILATIONS",
                0, 50, tracksCallback);
    }
    
    /**
     * Static, so these counts are shared by every instance of this class. requestTotal and
     * requestsDone are set only in setArtistItem and raised by tracksCallback.
     */
    private static int requestCounter = 0;
    private static int requestTotal = 0;
    private static int requestsDone = 0;
    
    /**
     * Collects the four section responses. Each response increases requestsDone first, success or
     * failure, so a failed section still moves the count toward requestTotal. For example, three
     * successes and one failure give 4 >= 4, and the page renders with the failed section's list
     * left as it was.
     */
    TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback()
    {
        @Override
        public void onSuccess(String category, int status, List<TiDalTracksBaseItem> objs)
        {
            requestsDone++;
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            
            // A category outside these four is stored nowhere but still counts toward the total.
            if (category.equals("Tracks")) {
                tracksData = objs;
            } else if (category.equals("ALBUMS")) {
                albumsData = objs;
            } else if (category.equals("EPSANDSINGLES")) {
                epsData = objs;
            } else if (category.equals("COMPILATIONS")) {
                compilationsData = objs;
            }
            
            // The check uses >= rather than ==, so any response that arrives after the total is
            // reached renders the page again.
            if (requestsDone >= requestTotal) {
                // All requests finished; render.
                showArtistContent();
            }
        }
        
        @Override
        public void onFailure(Throwable t)
        {
            requestsDone++;
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            
            if (requestsDone >= requestTotal) {
                showArtistContent();
            }
        }
    };
    
    /**
     * Render the artist detail once all four section requests resolve.
     * Each group is hidden on its own when empty.
     */
    private void showArtistContent() {
        // If all four lists are empty it only closes the overlay, and the sections keep their
        // current visibility; otherwise each section is shown or hidden on its own and the overlay
        // is closed at the end.
        boolean epsEmpty = epsData == null || epsData.size() == 0;
        boolean appearsEmpty = compilationsData == null || compilationsData.size() == 0;
        boolean albumsEmpty = albumsData == null || albumsData.size() == 0;
        boolean tracksEmpty = tracksData == null || tracksData.size() == 0;

        if (epsEmpty && appearsEmpty && albumsEmpty && tracksEmpty) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        if (tracksEmpty) {
            tracksContent.setVisibility(View.GONE);
        } else {
            tracksContent.setVisibility(View.VISIBLE);
            tracksAdapter.setData(tracksData);
            tracksAdapter.notifyDataSetChanged();
            // Once tracks are present, the play button is matched to the device's current state.
            setupRefreshModes();
        }

        if (albumsEmpty) {
            albumsContent.setVisibility(View.GONE);
        } else {
            albumsContent.setVisibility(View.VISIBLE);
            albumsAdapter.setData(albumsData);
            albumsAdapter.notifyDataSetChanged();
        }

        if (epsEmpty) {
            epsContent.setVisibility(View.GONE);
        } else {
            epsContent.setVisibility(View.VISIBLE);
            epsAdapter.setData(epsData);
            epsAdapter.notifyDataSetChanged();
        }

        if (appearsEmpty) {
            appearsContent.setVisibility(View.GONE);
        } else {
            appearsContent.setVisibility(View.VISIBLE);
            compilationsAdapter.setData(compilationsData);
            compilationsAdapter.notifyDataSetChanged();
        }

        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /**
     * Favorite state of the shown artist, set by favoriteCallback and flipped by the add and
     * remove callbacks; favoriteList keeps the last list fetched.
     */
    private boolean isFavorite = false;
    private java.util.List<TiDalTracksBaseItem> favoriteList = null;
    
    /**
     * The request is posted to the handler and sent only when contentType is "artists". It fetches
     * offset 0 with a limit of 100, so only the first 100 favorite artists are checked, asking for
     * 320x214 images.
     */
    private void loadFavoriteStatus()
    {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (contentType.equals("artists")) {
                        TidalRequests.fetchFavoriteItems(
                                userInfo.userId,
                                "artists",
                                userInfo.sessionId,
                                "320x214",
                                0, 100,
                                favoriteCallback);
                    }
                }
            });
        }
    }
    
    /**
     * On success the result is checked and the heart redrawn on the handler; on failure the heart
     * is redrawn from the current isFavorite without changing it.
     */
    TidalRequests.ItemsCallback favoriteCallback = new TidalRequests.ItemsCallback()
    {
        @Override
        public void onSuccess(String category, int offset, final java.util.List<TiDalTracksBaseItem> items)
        {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = checkFavorite(items);
                        updateFavoriteButton();
                    }
                });
            }
        }
        
        @Override
        public void onFailure(Throwable t)
        {
            updateFavoriteButton();
        }
    };
    
    /**
     * Stores the list, then returns true when contentType is "artists" and any item's Singer_ID
     * equals the artist id; a null list or any other content type gives false.
     */
    private boolean checkFavorite(List<TiDalTracksBaseItem> items)
    {
        favoriteList = items;
        if (favoriteList != null) {
            int total = favoriteList.size();
            for (int i = 0; i < total; i++) {
                TiDalTracksBaseItem track = favoriteList.get(i);
                if (contentType.equals("artists") && artistItem.id == track.Singer_ID) {
                    return true;
                }
            }
            return false;
        }
        
        return false;
    }
    
    /**
     * Shows the selected or default favorite drawable for the current isFavorite, posted to the
     * handler.
     */
    private void updateFavoriteButton()
    {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFavorite) {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    } else {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }
                }
            });
        }
    }
    
    /**
     * Returns true when a device is selected and its current albumInfo equals the given track on
     * title, album and artist; otherwise false.
     */
    private boolean checkPlayingTrack(TiDalTracksBaseItem track)
    {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
            if (deviceInfo.albumInfo.title.equals(track.title)
                    && deviceInfo.albumInfo.album.equals(track.album)
                    && deviceInfo.albumInfo.artist.equals(track.artist)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Casts the host activity to MusicContentPagersActivity, so the fragment must be hosted by
     * that activity. The context menu is shown in both cases; with show set, a loading overlay
     * also appears and is closed after 3 seconds.
     */
    private void showLoading(boolean show)
    {
        MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
        activity.showCtMenu(true);
        
        if (show) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }
    }
    
    private void setEmptyState(boolean isEmpty)
    {
        if (isEmpty) {
            layoutContent.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does nothing without tracks or a selected device. If the device is on one of these tracks,
     * the play button mirrors its status; otherwise the button is drawn in the STOPPED state.
     */
    public void setupRefreshModes()
    {
        if (tracksData != null && tracksData.size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null) {
                DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
                if (isCurrentAlbumPlaying()) {
                    String status = deviceInfo.getDlnaPlayStatus();
                    updatePlayButton(status);
                } else {
                    updatePlayButton("STOPPED");
                }
            }
        }
    }
    
    /**
     * The base class handles the message first. A TYPE_FRAGMENT_HIDE menu message then refreshes
     * the track rows and the play button on the handler, so the page matches what the device is
     * playing; other messages get nothing more here.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject event = (MessageMenuObject) data;
            if (event.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                        setupRefreshModes();
                    }
                });
            }
        }
    }
    
    /**
     * Applies theme text colors and tinted icons to the section labels.
     */
    private void applyThemeColors() {
        // Section icons are tinted with the accent color and the "More" icons with the normal text
        // color, and each drawable's bounds are set to its minimum size because
        // setCompoundDrawables uses the bounds as given.
        int textNormal = ThemeColors.textNormal;
        int accentColor = ThemeColors.accent;
        
        // Tracks group label with accent-tinted icon
        android.graphics.drawable.Drawable tracksDrawable = SkinHelper.tintDrawable(WAApplication.instance,resources.getDrawable(R.drawable.sourcemanage_tidalhome_010), accentColor);
        if (tracksDrawable != null) {
            tracksDrawable.setBounds(0, 0,
                    tracksDrawable.getMinimumWidth(),
                    tracksDrawable.getMinimumHeight());
            tracksGroupLabel.setCompoundDrawables(tracksDrawable, null, null, null);
        }
        tracksGroupLabel.setTextColor(textNormal);
        
        // "More" label with the tinted more icon
        android.graphics.drawable.Drawable moreDrawable = SkinHelper.tintDrawable(WAApplication.instance,resources.getDrawable(R.drawable.select_icon_menu_local_more), ThemeColors.textNormal);
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            tracksMoreLabel.setCompoundDrawables(null, null, moreDrawable, null);
        }
        tracksMoreLabel.setTextColor(textNormal);
        
        // Albums group label — section icon
        android.graphics.drawable.Drawable albumsDrawable = SkinHelper.tintDrawable(WAApplication.instance,resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), accentColor);
        if (albumsDrawable != null) {
            albumsDrawable.setBounds(0, 0,
                    albumsDrawable.getMinimumWidth(),
                    albumsDrawable.getMinimumHeight());
            albumsGroupLabel.setCompoundDrawables(albumsDrawable, null, null, null);
        }
        albumsGroupLabel.setTextColor(textNormal);
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            albumsMoreLabel.setCompoundDrawables(null, null, moreDrawable, null);
        }
        albumsMoreLabel.setTextColor(textNormal);

        // EPS & Singles — reuse the same section icon tint treatment.
        android.graphics.drawable.Drawable epsDrawable = SkinHelper.tintDrawable(WAApplication.instance,resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), accentColor);
        if (epsDrawable != null) {
            epsDrawable.setBounds(0, 0,
                    epsDrawable.getMinimumWidth(),
                    epsDrawable.getMinimumHeight());
            epsGroupLabel.setCompoundDrawables(epsDrawable, null, null, null);
        }
        epsGroupLabel.setTextColor(textNormal);
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            epsMoreLabel.setCompoundDrawables(null, null, moreDrawable, null);
        }
        epsMoreLabel.setTextColor(textNormal);

        // APPEARS ON
        android.graphics.drawable.Drawable appearsDrawable = SkinHelper.tintDrawable(WAApplication.instance,resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), accentColor);
        if (appearsDrawable != null) {
            appearsDrawable.setBounds(0, 0,
                    appearsDrawable.getMinimumWidth(),
                    appearsDrawable.getMinimumHeight());
            appearsGroupLabel.setCompoundDrawables(appearsDrawable, null, null, null);
        }
        appearsGroupLabel.setTextColor(textNormal);
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            appearsMoreLabel.setCompoundDrawables(null, null, moreDrawable, null);
        }
        appearsMoreLabel.setTextColor(textNormal);
    }
}
