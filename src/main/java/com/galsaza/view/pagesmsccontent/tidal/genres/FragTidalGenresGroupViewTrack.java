/*
 * Shows one music genre's content as three sections (playlists, albums and tracks), each with a
 * grid or list, a "more" link and its own visibility. setItem must supply the genre before the
 * view is created, because initView reads its name for the title and onActivityCreated decides
 * from it whether to load anything. loadGenreData counts and sends up to three fetches that share
 * genresCallback, which files each answer by slug. Once every counted request has answered,
 * refreshSections shows the non-empty sections or the empty view. Taps then either replace the
 * play queue, open an options dialog, or push a detail, search or full-list fragment.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.ListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Observer is implemented so that update can react to menu messages; the base class handles them
 * first.
 */
public class FragTidalGenresGroupViewTrack extends FragTidalBase implements Observer {

    /**
     * Static, so one value is shared by every instance. It is the start offset given to each fetch
     * and to the search URL stored with a new play queue, which keeps those two in step.
     */
    private static int pageOffset = 0;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Created with the fragment and never reassigned. It runs the delayed loading-indicator
     * timeouts and the track-list refresh posted from update.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    private LinearLayout playlistsContent = null;
    private RelativeLayout playlistsTitleLayout = null;
    private TextView playlistsGroupText = null;
    private TextView playlistsMoreText = null;
    private ExpendGridView playlistsGrid = null;

    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitleLayout = null;
    private TextView albumsGroupText = null;
    private TextView albumsMoreText = null;
    private ExpendGridView albumsGrid = null;

    private LinearLayout tracksContent = null;
    private RelativeLayout tracksTitleLayout = null;
    private TextView tracksGroupText = null;
    private TextView tracksMoreText = null;
    private ExpendListView tracksListView = null;

    private LinearLayout contentLayout = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    private List<TiDalMainBaseItem> mainItems = null;
    /**
     * Latest result per slug, written by genresCallback and read by refreshSections and the click
     * handlers. They stay null until an answer arrives, and a failed request leaves the previous
     * value in place.
     */
    private List<TiDalTracksBaseItem> playlistItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;

    /**
     * Built once in initView; refreshSections hands each one the list that the matching click
     * handler later indexes by position.
     */
    private AlbumGridAdapter playlistsAdapter = null;
    private AlbumGridAdapter albumsAdapter = null;
    private ListAdapter2 tracksAdapter = null;

    /**
     * Stays null unless setItem was given a non-null genre; in that case the title is blank and
     * only the empty view is shown.
     */
    private TiDalMainBaseItem genreItem = null;


    /**
     * Per-instance counters, reset at the start of each load so that completedRequestCount >=
     * pendingRequestCount holds only once every answer of that load has arrived.
     */
    private int pendingRequestCount = 0;
    private int completedRequestCount = 0;


    /**
     * A null argument is ignored, so a genre set earlier survives a later null call.
     */
    public void setItem(TiDalMainBaseItem item)
    {
        if(item!=null)
        {
            genreItem = item;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same view
        // with its sections and adapters intact.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_tidal_universe, null);

            // Order matters: initView creates the widgets and adapters that bindSlots attaches
            // listeners to, and initUtils tints the section headers that initView looked up.
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }




    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);


        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The top-bar more button is shown here because clickListener uses it to open the search
        // page.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        // The upper-cased genre name also becomes the play queue's name in playTrack, which reads
        // it back from this view.
        titleView.setText(genreItem == null ? "" : genreItem.name.toUpperCase());

        playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
        playlistsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        playlistsGroupText = (TextView) cview.findViewById(R.id.grounp_playlists);
        playlistsMoreText = (TextView) cview.findViewById(R.id.vmore_playlists);
        playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);
        playlistsMoreText.setText(SkinHelper.lookupString("tidal_More"));
        playlistsAdapter = new AlbumGridAdapter(getActivity(), "playlists", 4);
        playlistsGrid.setAdapter(playlistsAdapter);
        playlistsGroupText.setText(SkinHelper.lookupString("tidal_Playlists").toUpperCase());
        // Every section starts hidden, and only refreshSections reveals those that received items.
        playlistsContent.setVisibility(View.GONE);

        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsGroupText = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMoreText = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsMoreText.setText(SkinHelper.lookupString("tidal_More"));
        albumsAdapter = new AlbumGridAdapter(getActivity(), "albums",4);
        albumsGrid.setAdapter(albumsAdapter);
        albumsGroupText.setText(SkinHelper.lookupString("tidal_Albums").toUpperCase());
        albumsContent.setVisibility(View.GONE);

        tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        tracksTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tracksGroupText = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksMoreText = (TextView) cview.findViewById(R.id.vmore_tracks);
        tracksListView = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);
        tracksMoreText.setText(SkinHelper.lookupString("tidal_More"));
        tracksAdapter = new ListAdapter2(getActivity(), 10);
        // Alarm mode is passed to the track adapter as well, so the list and playTrack agree on
        // whether a tap picks alarm music.
        tracksAdapter.setAlarmMode(bAlarmMode);
        tracksListView.setAdapter(tracksAdapter);
        tracksGroupText.setText(SkinHelper.lookupString("tidal_Tracks").toUpperCase());
        tracksContent.setVisibility(View.GONE);

        contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinHelper.lookupString("tidal_NO_Result"));
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playlistsMoreText.setOnClickListener(clickListener);
        albumsMoreText.setOnClickListener(clickListener);
        tracksMoreText.setOnClickListener(clickListener);
        // Positions from each adapter index the same list that refreshSections gave it, so
        // playlistItems, albumItems and trackItems must not be swapped out between a refresh and a
        // tap.
        playlistsAdapter.setOnItemClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) {
                showPlaylistDetail(position);
            }
        });
        albumsAdapter.setOnItemClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) {
                showAlbumDetail(position);
            }
        });
        tracksAdapter.setOnItemClickListener(new ListAdapter2.TrackClickListener() {
            @Override
            public void onItemClick(int position) {
                playTrack(position);
            }
        });
        tracksAdapter.setTrackLoadListener(trackLoadListener);
    }

    /**
     * In alarm mode a tap always proceeds. Otherwise, if the tapped track already matches what the
     * selected device is playing, the queue is left alone and only the context menu is shown.
     */
    private void playTrack(int pos)
    {
        if (bAlarmMode || !isPlayingItem(trackItems.get(pos)))
        {
            if (null != trackItems && trackItems.size() > 0)
            {
                // The whole visible track list is converted, not just the tapped item, so the
                // queue holds every track and starts at pos; items whose conversion returns null
                // are left out.
                int len = trackItems.size();
                final List<AlbumInfo> trackList = new ArrayList<AlbumInfo>();

                for (int i = 0; i < len; i++)
                {
                    TiDalTracksBaseItem item = trackItems.get(i);
                    AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    if(info != null)
                        trackList.add(info);
                }

                String title = titleView.getText().toString();

                // This URL is built from the same genre path, slug, offset and page size of 50 as
                // the tracks fetch in loadGenreData.
                String path = TidalUrls.contentUrl("genres", genreItem.path, "tracks", pageOffset, 50);

                SourceItemBase queueSource = new SourceItemBase();
                queueSource.Name = title;
                queueSource.Source = "Tidal";
                queueSource.SearchUrl = path;
                queueSource.isRadio = false;

                if (bAlarmMode)
                {
                    // For alarms the name is prefixed with the tapped item's string form, and the
                    // choice goes to the alarm picker instead of the queue.
                    queueSource.Name = trackItems.get(pos) + " - " + title;
                    showAlarmMusicSelect(queueSource,trackList,pos);
                }
                else
                {
                    // Playback starts from index pos of the new queue, and withWaiting3sShowing
                    // follows right after the queue is replaced.
                    PlayQueueHelper.replaceQueueFromIndex(queueSource,trackList,pos);
                    withWaiting3sShowing();
                }
            }

        }
        else
        {
            showLoading(false);
        }

    }

    /**
     * Hands the tapped album and its source slug to a detail fragment, shows that fragment in the
     * shared container and hides this one. showPlaylistDetail does the same with the "playlists"
     * slug.
     */
    private void showAlbumDetail(int pos)
    {

        FragTabGenresTracksDetail fragDetail = new FragTabGenresTracksDetail();
        fragDetail.setTrackAndSource(albumItems.get(pos),"albums");
        FragmentNavigator.showFragment(this.getActivity(),R.id.vfrag,fragDetail,true);
        FragmentNavigator.hideFragment(getActivity(),this);

    }

    private void showPlaylistDetail(int pos)
    {

        FragTabGenresTracksDetail fragDetail = new FragTabGenresTracksDetail();
        fragDetail.setTrackAndSource(playlistItems.get(pos),"playlists");
        FragmentNavigator.showFragment(this.getActivity(),R.id.vfrag,fragDetail,true);
        FragmentNavigator.hideFragment(getActivity(),this);

    }

    /**
     * Opens the per-track options dialog. The adapter's list is converted in the same way as in
     * playTrack, so the dialog gets both the full list and the position. Delete is disabled, while
     * favourite, singer, album and next-play options are configured before the dialog is anchored
     * to the track list.
     */
    private ListAdapter2.TrackLoadListener trackLoadListener = new ListAdapter2.TrackLoadListener() {
        @Override
        public void onShowOptions(int pos, List<TiDalTracksBaseItem> list) {

            if(null != list && list.size() > 0)
            {
                int len = list.size();
                final List<AlbumInfo> trackList = new ArrayList<AlbumInfo>();

                for (int i = 0; i < len; i++)
                {
                    TiDalTracksBaseItem item = list.get(i);
                    AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    if(info != null)
                        trackList.add(info);
                }

                setAlbumInfos(trackList,pos);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);
                setNextPlayOptionStatus();
                showDlg(tracksListView);
            }

        }
    };

    /**
     * Matches the source by identity against the fields set in initView. Each section's more link
     * opens a full view of that slug for this genre, passing the genre as a one-element list
     * together with its localized title.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v == backButton)
            {
                FragmentNavigator.popBack(getActivity());
            }
            else if(v == moreButton)
            {
                FragTiDalSearchMain fragDetail = new FragTiDalSearchMain();
                FragmentNavigator.showFragment(FragTidalGenresGroupViewTrack.this.getActivity(), R.id.vfrag, fragDetail, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
            }
            else if(v == playlistsMoreText)
            {
                FragTabGenresGridViewTracks fragTac = new FragTabGenresGridViewTracks();
                fragTac.setTabData(Arrays.asList(new TiDalMainBaseItem[]{genreItem}),SkinHelper.lookupString("tidal_Playlists"),"playlists");
                FragmentNavigator.showFragment(FragTidalGenresGroupViewTrack.this.getActivity(), R.id.vfrag, fragTac, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
            }
            else if(v == albumsMoreText)
            {
                FragTabGenresGridViewTracks fragTac = new FragTabGenresGridViewTracks();
                fragTac.setTabData(Arrays.asList(new TiDalMainBaseItem[]{genreItem}),SkinHelper.lookupString("tidal_Albums"),"albums");
                FragmentNavigator.showFragment(FragTidalGenresGroupViewTrack.this.getActivity(), R.id.vfrag, fragTac, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
            }
            else if(v == tracksMoreText)
            {
                // Tracks open a list-based fragment through setTabItems, whereas playlists and
                // albums use the grid fragment's setTabData.
                FragTabGenresListViewTracks fragTac = new FragTabGenresListViewTracks();
                fragTac.setTabItems(Arrays.asList(new TiDalMainBaseItem[]{genreItem}),SkinHelper.lookupString("tidal_Tracks"),"tracks");
                FragmentNavigator.showFragment(FragTidalGenresGroupViewTrack.this.getActivity(), R.id.vfrag, fragTac, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalGenresGroupViewTrack.this);
            }

        }
    };

    @Override
    public void initUtils() {
        // The base setup runs first; applySkin then tints the section headers built in initView.
        super.initUtils();
        applySkin();
    }

    /**
     * Loading starts here rather than in onCreateView, so the view already exists before any
     * callback touches the sections.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(genreItem == null)
        {
            showEmptyView(true);
        }
        else
        {
            loadGenreData();
        }

    }

    /**
     * Only proceeds when a genre is set; onActivityCreated already shows the empty view for the
     * null case.
     */
    private void loadGenreData()
    {
        if(genreItem != null)
        {
            WAApplication.instance.showLoading(getActivity(),true, SkinHelper.lookupString("tidal_Loading____"));
            // A fallback that hides the loading indicator after 20 seconds, whether or not
            // refreshSections ever runs. If the genre reports none of the three kinds, nothing is
            // fetched and this timer is the only thing that removes the indicator.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(),false,null);
                }
            },20000);
            showEmptyView(false);

            // Both counters are cleared and every request is counted before any is sent, so even
            // an answer that arrives at once sees the full total. For example, with playlists and
            // tracks but no albums, pending is 2: the first answer brings completed to 1 and
            // waits, and the second brings it to 2 and triggers the refresh.
            pendingRequestCount = 0;
            completedRequestCount = 0;

            boolean bPlaylists = false;
            boolean bAlbums = false;
            boolean bTracks = false;

            if(genreItem.hasPlaylists)
            {
                pendingRequestCount++;
                bPlaylists = true;
            }

            if(genreItem.hasAlbums)
            {
                pendingRequestCount++;
                bAlbums = true;
            }
            if(genreItem.hasTracks)
            {
                pendingRequestCount++;
                bTracks = true;
            }

            if(bPlaylists)
                TidalRequests.fetchContent("genres", genreItem.path, "playlists", "320x214", pageOffset, 50, this.genresCallback);

            if(bAlbums)
                TidalRequests.fetchContent("genres", genreItem.path, "albums", "160x160", pageOffset, 50, this.genresCallback);

            if(bTracks)
                TidalRequests.fetchContent("genres", genreItem.path, "tracks", "320x320", pageOffset, 50, this.genresCallback);

        }

    }

    // The sections are refreshed once every pending request has answered.
    TidalRequests.ItemsCallback genresCallback = new TidalRequests.ItemsCallback() {


        // The slug picks which list to replace. An unrecognised slug is still counted but stored
        // nowhere, so the count can still reach the total.
        @Override
        public void onSuccess(String slug, int totalItems, List<TiDalTracksBaseItem> items) {
            completedRequestCount +=  1;
            if(handler != null)
            {
                if(slug.equals("playlists"))
                    playlistItems = items;
                else if(slug.equals("albums"))
                    albumItems = items;
                else if(slug.equals("tracks"))
                    trackItems = items;

                if(completedRequestCount >= pendingRequestCount){
                    refreshSections();
                }
            }
        }

        // Failures count as answers too, so a single failed fetch cannot hold back the refresh.
        // The failed slug's list keeps its earlier value, which is null on a first load.
        @Override
        public void onFailure(Throwable error) {
            completedRequestCount +=  1;
            if(completedRequestCount >= pendingRequestCount){
                refreshSections();
            }
        }
    };

    /**
     * A null list and an empty one are treated alike. Example: playlists with 0 items, albums with
     * 12 and tracks null show only the albums section. If all three are empty, the loading
     * indicator is hidden and the empty view replaces the content.
     */
    private void refreshSections()
    {
        boolean nodata1 = false;
        boolean nodata2 = false;
        boolean nodata3 = false;

        if(playlistItems == null || playlistItems.size() == 0)
            nodata1 = true;

        if(albumItems == null || albumItems.size() == 0)
            nodata2 = true;

        if(trackItems == null || trackItems.size() == 0)
            nodata3 = true;

        if(nodata1 && nodata2 && nodata3)
        {
            WAApplication.instance.showLoading(getActivity(),false,null);
            showEmptyView(true);
        }
        else
        {
            // Each section is decided on its own, and only non-empty ones get new adapter data. A
            // hidden section's adapter therefore keeps whatever it showed before.
            if(nodata1)
            {
                playlistsContent.setVisibility(View.GONE);
            }
            else
            {
                playlistsContent.setVisibility(View.VISIBLE);
                playlistsAdapter.setItems(playlistItems);
                playlistsAdapter.notifyDataSetChanged();

            }

            if(nodata2)
            {
                albumsContent.setVisibility(View.GONE);
            }
            else
            {
                albumsContent.setVisibility(View.VISIBLE);
                albumsAdapter.setItems(albumItems);
                albumsAdapter.notifyDataSetChanged();
            }

            if(nodata3)
            {
                tracksContent.setVisibility(View.GONE);
            }
            else
            {
                tracksContent.setVisibility(View.VISIBLE);
                tracksAdapter.setItems(trackItems);
                tracksAdapter.notifyDataSetChanged();
            }
            WAApplication.instance.showLoading(getActivity(),false,null);
        }
    }


    /**
     * True only when a device is selected and its current title, album and artist all equal the
     * item's values exactly (case-sensitive String.equals); any difference gives false.
     */
    private boolean isPlayingItem(TiDalTracksBaseItem item){
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (null != deviceItem)
        {
            DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
            AlbumInfo albumInfo = devInfoExt.albumInfo;

            if(albumInfo.title.equals(item.title) && albumInfo.album.equals(item.album)
                    && albumInfo.artist.equals(item.artist))
                return true;
            else
                return false;
        }

        return false;
    }

    /**
     * The host activity must be a MusicContentPagersActivity, since the cast runs on every call
     * and the context menu is shown even when isShow is false. With true, the loading indicator
     * hides itself after 3 seconds.
     */
    private void showLoading(boolean isShow)
    {
        ((MusicContentPagersActivity)getActivity()).showCtMenu(true);
        if(isShow)
        {
            WAApplication.instance.showLoading(getActivity(),true,SkinHelper.lookupString("tidal_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(),false,null);
                }
            },3000);
        }

    }

    /**
     * Switches content and the empty view so that exactly one of them is visible.
     */
    public void showEmptyView(boolean isShow)
    {
        if(isShow)
        {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        }
        else
        {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The base class handles the message first. A fragment-hide message then posts a redraw of the
     * track rows through the handler instead of running it on the notifying thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if(data instanceof MessageMenuObject)
        {
            MessageMenuObject modelObj = (MessageMenuObject) data;
            if(modelObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                if(handler != null)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (tracksAdapter != null)
                            {
                                tracksAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }


    }

    private void applySkin()
    {
        applyDrawablesAndColors();
    }

    private void applyDrawablesAndColors()
    {
        // Section icons are tinted with the icon colour, while the shared more arrow and all
        // header texts use the text colour.
        int textColor = ThemeColors.textColor;
        int iconColor = ThemeColors.iconColor;
        Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
        drawable = SkinHelper.tintDrawable(WAApplication.instance, drawable,iconColor);
        if(drawable != null)
        {
            // Bounds must be set by hand because setCompoundDrawables draws a drawable at its
            // current bounds. When tinting returns null, the icon is skipped but the text colour
            // is still applied.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playlistsGroupText.setCompoundDrawables(drawable, null, null, null);
        }

        playlistsGroupText.setTextColor(textColor);

        // One tinted more arrow is shared by all three more links; its bounds are reset to the
        // same size before each use.
        Drawable moreDrawable = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        moreDrawable = SkinHelper.tintDrawable(WAApplication.instance, moreDrawable, ThemeColors.textColor);
        if(moreDrawable != null)
        {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            playlistsMoreText.setCompoundDrawables(null, null, moreDrawable, null);
        }

        playlistsMoreText.setTextColor(textColor);

        drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        drawable = SkinHelper.tintDrawable(WAApplication.instance, drawable,iconColor);
        if(drawable != null)
        {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            albumsGroupText.setCompoundDrawables(drawable, null, null, null);
        }

        albumsGroupText.setTextColor(textColor);

        if(moreDrawable != null)
        {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            albumsMoreText.setCompoundDrawables(null, null, moreDrawable, null);
        }

        albumsMoreText.setTextColor(textColor);


        drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        drawable = SkinHelper.tintDrawable(WAApplication.instance, drawable,iconColor);
        if(drawable != null)
        {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tracksGroupText.setCompoundDrawables(drawable, null, null, null);
        }

        tracksGroupText.setTextColor(textColor);

        if(moreDrawable != null)
        {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            tracksMoreText.setCompoundDrawables(null, null, moreDrawable, null);
        }

        tracksMoreText.setTextColor(textColor);
    }
}
