/*
 * Shows the tracks of one named queue in a list, with a header holding a banner image, a play
 * button and a preset button, and an empty-state layout when there are no tracks. onCreateView
 * inflates or reuses the cached view, then initView wires the views and calls reloadAlbums, which
 * sets the empty and header state and installs a fresh adapter filled from albumAction. onResume
 * then calls loadQueue: the USB queue comes asynchronously from the player's current queue, and
 * any other name is read from albumAction. Results are posted through the shared handler into the
 * adapter. queueName and detailTitle must be set through the setters, or restored from saved
 * state, before the view is created.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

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
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Inherits the song option menu from FragTabLocBase and uses the inherited cview, albumAction and
 * dlgSongOptions.
 */
public class FragTabMusicFolderList extends FragTabLocBase {
    View header;

    // List view result
    private ListView listView;

    // Pane header content
    private TextView titleView = null;
    private Button backButton;
    private Button moreButton;

    // Specific content
    private String queueName;
    /**
     * Starts as "" so initView's toUpperCase works when no title was set.
     */
    private String detailTitle = "";
    /**
     * Recreated on every initView; the previous instance is detached from the list first.
     */
    private View headView = null;
    private ImageView headBackground = null;
    private ImageView playButton = null;
    private ImageView presetButton = null;

    /**
     * Created without an explicit Looper, so it binds to the constructing thread's looper and
     * posted runnables run there. It is shared by the loading timeout and the list updates, and
     * onPause clears both.
     */
    private Handler handler = new Handler();

    private Resources resources = null;

    RelativeLayout emptyLayout;
    ImageView emptyImage;
    Drawable background;
    TextView emptyTextView;
    TextView emptyTipView;

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            queueName = savedInstanceState.getString("QueueName");
            detailTitle = savedInstanceState.getString("detailTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in the inherited cview. On later calls it is detached from
        // its old parent, because a View can belong to only one parent at a time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_music_folder_playing_details,
                    null);
        } else {
            if (cview.getParent() != null)
                ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // initView must run first: initUtils and updateLayout use presetButton and playButton,
        // which initView creates.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the queue on every resume, which refills the list that onPause emptied.
        loadQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending loading timeout and any queued list updates, so none of them touch
        // the views while paused.
        handler.removeCallbacksAndMessages(null);
        AlbumInfoAdapter albumInfoAdapter;
        // Once a header view is added, ListView wraps the adapter in a HeaderViewListAdapter, so
        // the real adapter must be unwrapped. The same pattern repeats in several methods below.
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            albumInfoAdapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView
                    .getAdapter()).getWrappedAdapter();
        } else {
            albumInfoAdapter = (AlbumInfoAdapter) listView.getAdapter();
        }
        if (listView != null && albumInfoAdapter != null) {
            albumInfoAdapter.getAlbums().clear();
            albumInfoAdapter.notifyDataSetChanged();
        }
    }

    private void handleRadioQueue() {
    }

    /**
     * Shows a loading dialog, then asks the player for its current queue. The delayed runnable
     * hides the dialog after 5000 ms if neither callback arrives first.
     */
    private void loadUsbDiskQueue() {
        WAApplication.instance.showLoading(this.getActivity(), true,
                SkinHelper.lookupString("mymusic_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 5000L);
        if (WAApplication.instance.getPlayer() != null) {
            WAApplication.instance.getPlayer().getCurrentQueue(
                    new DlnaService.QueueCallback() {
                        @Override
                        public void onSuccess(SourceCurrentQueueItem sourceCurrentQueueItem) {
                            // Removes the timeout, and also any other pending handler work, before
                            // hiding the dialog.
                            handler.removeCallbacksAndMessages(null);
                            WAApplication.instance.showLoading(getActivity(), false,
                                    null);
                            // A null track list leaves the current adapter contents unchanged.
                            if (sourceCurrentQueueItem.tracksList != null) {
                                updateAlbumList("USBDiskQueue",
                                        sourceCurrentQueueItem.tracksList);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            handler.removeCallbacksAndMessages(null);
                            WAApplication.instance.showLoading(getActivity(), false,
                                    null);
                        }
                    });
        }
    }

    private void loadFavouriteQueue() {
        // Read synchronously from albumAction, keyed by the fragment's queueName rather than the
        // label passed here.
        updateAlbumList("MyFavouriteQueue",
                albumAction.getAlbumsByQueue(queueName));
    }

    private void loadQueue() {

        // Nothing is loaded while no player exists.
        if (WAApplication.instance.getPlayer() != null) {
            if (queueName
                    .equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
                handleRadioQueue();
            } else if (queueName.equals("USBDiskQueue")) {
                loadUsbDiskQueue();
            } else
            {
                loadFavouriteQueue();
            }
        }
    }

    /**
     * The work is posted to the handler, so the adapter changes on the handler's thread whichever
     * thread calls this. Entries are copied into a new list. For the USB queue each AlbumInfo's
     * sourceType is overwritten with the queue name, which changes the caller's objects.
     */
    public void updateAlbumList(final String queueName,
                                final List<AlbumInfo> albumList) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (albumList != null) {
                    List<AlbumInfo> currentPlayable = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < albumList.size(); i++) {
                        AlbumInfo albumInfo = albumList.get(i);
                        if (queueName.equals("USBDiskQueue")) {
                            albumInfo.sourceType = queueName;
                        }
                        currentPlayable.add(albumInfo);
                        System.out.println();
                    }

                    AlbumInfoAdapter albumInfoAdapter;
                    if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                        albumInfoAdapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView
                                .getAdapter()).getWrappedAdapter();
                    } else {
                        albumInfoAdapter = (AlbumInfoAdapter) listView
                                .getAdapter();
                    }
                    albumInfoAdapter.setAlbums(currentPlayable);
                    // Album art URIs are loaded only for non-USB queues.
                    if (!queueName.equals("USBDiskQueue")) {
                        albumInfoAdapter.loadAlbumArtUris();
                    }
                    albumInfoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initView() {

        resources = WAApplication.instance.getResources();
        header = cview.findViewById(R.id.vheader);
        listView = (ListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        moreButton.setVisibility(View.INVISIBLE);

        // Inherited page setup runs on the same root view before the empty-state views are looked
        // up.
        initPageView(cview);
        // Set emtpy layout
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyImage = (ImageView) cview.findViewById(R.id.img_empty);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTipView = (TextView) cview.findViewById(R.id.emtpy_textview_tip2);
        // Skin drawable for the empty state; updateLayout tints it later if it was found.
        background = SkinHelper.getDrawableByName(
                WAApplication.instance,
                0,
                "sourcemanage_myplaylists_001_an"
        );
        emptyTextView.setText(SkinHelper
                .lookupString("mymusic_You_haven_t_added_any_songs_yet"));
        emptyTextView
                .setTextColor(ThemeColors.textColor);
        String tip = HtmlTips.getMyMusicAddSongTip();
        // The HTML tip, with inline images from the drawable getter, is shown only when it is not
        // blank.
        if (!StringUtils.isBlank(tip)) {
            emptyTipView.setText(
                    Html.fromHtml(tip,
                            HtmlTips.createDrawableImageGetter(getActivity()),
                            null));
        }

        titleView.setText(detailTitle.toUpperCase());

        // When initView runs again on a reused cview, removing the old header keeps exactly one
        // header in the list.
        if (headView != null) {
            listView.removeHeaderView(headView);
        }
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_favorite_head_layout, null);
        // The header is errorCount wide and two fifths of that tall; for example, 1080 gives 1080
        // × 2 / 5 = 432.
        headView.setLayoutParams(new AbsListView.LayoutParams(
                WAApplication.instance.errorCount,
                WAApplication.instance.errorCount * 2 / 5));
        headBackground = (ImageView) headView.findViewById(R.id.vhead_favorite_bg);
        playButton = (ImageView) headView.findViewById(R.id.vplay);
        presetButton = (ImageView) headView.findViewById(R.id.vpreset);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presetAlbums();
            }
        });
        // The header is added before reloadAlbums calls setAdapter. Older Android versions require
        // this order, and it is also why getAdapter returns the header wrapper.
        listView.addHeaderView(headView);
        reloadAlbums();

    }

    /**
     * Builds an adapter in TYPE_THIRD style, seeded from albumAction for queueName. It wires the
     * more button to the song option dialog and a row tap to replacing the device's play queue.
     */
    public AlbumInfoAdapter createAdapter() {
        AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity());
        adapter.setDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
        adapter.setAlbums(albumAction.getAlbumsByQueue(queueName));
        adapter.setOnMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int index, List<AlbumInfo> albumList) {
                setAlbumInfos(albumList, index);
                setDelOption(true);
                setFavoriteOption();
                setSingerOption(true);
                // The album option is offered only when the track has a non-blank album name.
                if (albumList.get(index).album == null
                        || albumList.get(index).album.trim().length() == 0) {
                    setAlbumOption(false);
                } else {
                    setAlbumOption(true);
                }
                showDlg(listView);
            }
        });
        adapter.setOnItemClickListener(new AlbumInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, List<AlbumInfo> albumList) {
                AlbumInfoAdapter albumInfoAdapter;
                if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                    albumInfoAdapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView
                            .getAdapter()).getWrappedAdapter();
                } else {
                    albumInfoAdapter = (AlbumInfoAdapter) listView.getAdapter();
                }
                // Plays the adapter's current list, which after a USB load may differ from what
                // albumAction returns, starting at the tapped index.
                List<AlbumInfo> trackList = AlbumRepository.fixAlbumUrls(albumInfoAdapter.getAlbums());
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = queueName;
                sourceItem.Source = queueName;
                sourceItem.SearchUrl = "";
                sourceItem.isRadio = false;
                // The queue is replaced under a source named after queueName; withWaiting3sShowing
                // is inherited.
                PlayQueueHelper.replaceQueueFromIndex(sourceItem, trackList, index);
                withWaiting3sShowing();
            }
        });
        return adapter;

    }

    /**
     * STOPPED and PAUSED_PLAYBACK share one icon and PLAYING uses the other. Any other status
     * leaves the icon unchanged, and nothing happens before the header exists.
     */
    private void updatePlayButton(String playStatus) {
        if (headView != null) {
            if (playStatus.equals("STOPPED")) {
                playButton
                        .setImageResource(R.drawable.select_icon_mymusic_pause);
            } else if (playStatus.equals("PLAYING")) {
                playButton
                        .setImageResource(R.drawable.select_icon_mymusic_play);
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                playButton
                        .setImageResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }

    /**
     * Reads the queue from albumAction and switches between the empty layout and the list. It
     * reflects the device's status on the play button only when the device's current track belongs
     * to this queue.
     */
    private void refreshList() {
        List<AlbumInfo> albumList = albumAction.getAlbumsByQueue(queueName);
        // Set emtpy layout
        if (albumList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        if (albumList.size() > 0) {
            DeviceItem currentDevice = WAApplication.instance.selectedDevice;
            if (currentDevice != null) {
                DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
                listView.setVisibility(View.VISIBLE);
                if (isCurrentAlbumPlaying()) {
                    String playStatus = devInfoExt.getDlnaPlayStatus();
                    updatePlayButton(playStatus);
                } else {
                    updatePlayButton("STOPPED");
                }

                // Reached only when the list is non-empty and a device is selected;
                // loadHeaderImage reads element 0, so it relies on the size check above.
                loadHeaderImage();
            }
        } else {
            // The list is hidden only once a header exists.
            if (headView != null) {
                listView.setVisibility(View.GONE);
            }

            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    // Update the play status
    public void updatePlayStatus() {
        boolean matched = false;
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice != null) {
            DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
            for (int i = 0; i < albumAction.getAlbumsByQueue(queueName).size(); i++) {
                if (devInfoExt.albumInfo.playUri
                        .equals(albumAction.getAlbumsByQueue(queueName).get(i).playUri)) {
                    matched = true;
                    break;
                }
            }

            if (matched) {
                String playStatus = devInfoExt.getDlnaPlayStatus();
                updatePlayButton(playStatus);
            } else {
                updatePlayButton("STOPPED");
            }
        }
    }

    /**
     * Reload the album list
     */
    public void reloadAlbums() {
        // listView is null until initView has run. refreshList runs before the new adapter is
        // installed, so the empty state is set from the same albumAction data.
        if (listView != null) {
            refreshList();
            listView.setAdapter(createAdapter());
        }
    }

    private void loadHeaderImage() {
        // Requested bitmap size: errorCount wide and the width_150 dimension tall.
        ImageLoadConfig.OverrideSize sizeOverride = new ImageLoadConfig.OverrideSize(
                WAApplication.instance.errorCount,
                (int) getResources().getDimension(R.dimen.width_150));
        // Loaded as a bitmap with the banner drawable as placeholder and error image, and the
        // source image cached on disk.
        ImageLoadConfig albumArtDisplayConfig = ImageLoadConfig
                .parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(sizeOverride)
                .build();

        GlideMgtUtil.loadBitmap(getContext(),
                albumAction.getAlbumsByQueue(queueName).get(0).albumArtURI,
                albumArtDisplayConfig, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // A failed load falls back to the default banner through onError.
                        AlbumImageBinder.setBanner(headBackground, bitmap);
                    }

                    @Override
                    public void onError() {
                        AlbumImageFallback.showDefault(headBackground, getActivity(),
                                R.drawable.global_banner);
                    }
                });
    }

    /**
     * Needs at least one playable track, otherwise a toast is shown. The preset is built from
     * getPlayableAlbums and handed to the inherited doPresetAlbums; its queue name is the title
     * with a prefix, so title "Road" gives "WiimuCustomList_Road".
     */
    private void presetAlbums() {
        List<AlbumInfo> currentPlayable = getPlayableAlbums();
        if (currentPlayable == null || currentPlayable.isEmpty()) {
            Toast.makeText(
                    getActivity(),
                    SkinHelper.lookupString("idea_home_toast_001"),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        boolean hasRadio = false;
        List<AlbumInfo> trackList = new ArrayList<>();
        for (AlbumInfo albumInfo : currentPlayable) {
            if (albumInfo.playUri.trim().length() > 0) {
                if (albumInfo.getSourceType().equals(
                        org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
                    hasRadio = true;
                    break;
                }
                trackList.add(albumInfo);
            }
        }
        if (hasRadio) {
            Toast.makeText(
                    getActivity(),
                    SkinHelper.lookupString("idea_home_toast_001"),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        PresetModeItem pItem = new PresetModeItem();
        pItem.activity = getActivity();
        pItem.parent = cview;
        pItem.search_id = 0L;
        pItem.searchUrl = "";
        pItem.title = detailTitle;
        pItem.search_page = 0;
        pItem.page_count = 0;
        pItem.strImgUrl = "";
        pItem.albumlist = getPlayableAlbums();
        pItem.queueName = "WiimuCustomList_"+detailTitle;
        pItem.sourceType = "WiimuCustomList";
        pItem.isRadio = false;
        doPresetAlbums(pItem);
    }

    /**
     * When the device's current track belongs to this queue, the status cycles: STOPPED and
     * PAUSED_PLAYBACK call play, and PLAYING calls pause. The new status is stored locally and
     * shown on the button. Otherwise the device queue is replaced by this whole list from index 0.
     */
    private void togglePlayback() {
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice != null) {
            DeviceInfoExt devInfoExt = currentDevice.devInfoExt;

            if (isCurrentAlbumPlaying()) {
                String playStatus = devInfoExt.getDlnaPlayStatus();
                if (playStatus.equals("STOPPED")) {
                    WAApplication.instance.getPlayer().play();
                    playStatus = "PLAYING";
                } else if (playStatus.equals("PLAYING")) {
                    WAApplication.instance.getPlayer().pause();
                    playStatus = "PAUSED_PLAYBACK";
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getPlayer().play();
                    playStatus = "PLAYING";
                }

                // An unrecognised status makes no player call and is stored back unchanged.
                devInfoExt.setDlnaPlayStatusByLocal(playStatus);
                updatePlayButton(playStatus);
            } else {
                List<AlbumInfo> playAlbums = AlbumRepository.fixAlbumUrls(albumAction.getAlbumsByQueue(queueName));
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = "MyFavouriteQueue";
                sourceItem.Source = "MyFavouriteQueue";
                sourceItem.SearchUrl = "";
                sourceItem.isRadio = false;
                PlayQueueHelper.replaceQueueFromIndex(sourceItem, playAlbums, 0);
                withWaiting3sShowing();
            }
        }
    }

    /**
     * True when the selected device's current playUri equals any track's playUri in this queue.
     * False with no device or an empty queue. The play state itself is not checked.
     */
    private boolean isCurrentAlbumPlaying() {
        boolean matched = false;
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice != null) {
            DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
            List<AlbumInfo> playQueue = albumAction.getAlbumsByQueue(queueName);
            for (int i = 0; i < playQueue.size(); i++) {
                if (devInfoExt.albumInfo.playUri
                        .equals(playQueue.get(i).playUri)) {
                    matched = true;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * After the inherited deletion, removes the selected entry from the dialog's album list, tells
     * the menu bars to refresh, and updates the empty state and the list.
     */
    @Override
    public void optionDel() {
        super.optionDel();

        // update track list
        AlbumInfoAdapter albumInfoAdapter;
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            albumInfoAdapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView
                    .getAdapter()).getWrappedAdapter();
        } else {
            albumInfoAdapter = (AlbumInfoAdapter) listView.getAdapter();
        }
        dlgSongOptions.albums.remove(dlgSongOptions.selectedIndex);

        MenuSlideManager.getInstance().notifyLocMusicBars();

        refreshList();

        albumInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps tracks whose playUri is not blank and whose source type is not REMOTE_LOCAL. For
     * example, [a with uri "x", b with uri "  ", c from REMOTE_LOCAL] gives [a].
     */
    private List<AlbumInfo> getPlayableAlbums() {
        List<AlbumInfo> currentPlayable = new ArrayList<>();
        AlbumInfoAdapter albumInfoAdapter;
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            albumInfoAdapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView
                    .getAdapter()).getWrappedAdapter();
        } else {
            albumInfoAdapter = (AlbumInfoAdapter) listView.getAdapter();
        }
        List<AlbumInfo> currentList = albumInfoAdapter.getAlbums();
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).playUri.trim().length() > 0 && !currentList.get(i).getSourceType().equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
                currentPlayable.add(currentList.get(i));
            }
        }
        return currentPlayable;
    }

    @Override
    public void bindSlots() {
        // Long presses on rows are turned off; row actions go through the adapter's click
        // listeners instead.
        listView.setLongClickable(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
    }

    @Override
    public void initUtils() {
        ViewUtils.applyStyle((ViewGroup) cview);
        // With a centred play button the preset button stays INVISIBLE, keeping its space;
        // otherwise it is GONE.
        if (AppConfig.centerPlayButton) {
            presetButton.setVisibility(View.INVISIBLE);
        } else {
            presetButton.setVisibility(View.GONE);
        }
        updateLayout();
    }

    /**
     * Tints the empty-state image with the theme icon colour when the skin drawable exists, and
     * makes the empty layout transparent. With centerPlayButton it also moves the play button to
     * the centre of its parent.
     */
    private void updateLayout() {
        if (background != null) {
            int tintColor = ThemeColors.iconTintColor;
            Drawable tintDrawable = SkinHelper.tintDrawable(
                    WAApplication.instance,
                    background,
                    tintColor);
            if (tintDrawable!=null) {
                emptyImage.setImageDrawable(tintDrawable);
            }
        }
        cview.findViewById(R.id.emtpy_layout).setBackgroundColor(resources.getColor(R.color.transparent));
        if (AppConfig.centerPlayButton) {
            if (playButton != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // addRule with 0 removes a rule, dropping the bottom and left-of anchors so the
                // button's position depends only on centring.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
                playButton.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putString("QueueName", queueName);
        outState.putString("detailTitle", detailTitle);
    }

    @Override
    public void update(Observable observable, Object data) {
    	super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			switch (((MessageMenuObject) data).getType()) {
			case TYPE_FRAGMENT_HIDE:
				if (handler != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							reloadAlbums();
						}
					});
				}
				
				break;
		
			default:
				break;
			}
		} else if (data instanceof SkinInstaller.SkinMessage) {
			updateThemeWisound();
		}
    }
    
    @Override
	public void updateThemeWisound() {

	}
}
