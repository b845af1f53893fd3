/*
 * Drives a playback control panel for the selected player whenever its album info is a
 * SpotifyAlbumInfo. It shows title, artist, cover, progress, play state and mode icons, and turns
 * taps and seek-bar drags into commands on the player from WAApplication. Refreshes arrive by two
 * routes: broadcasts caught by statusReceiver while the fragment is resumed, and
 * AlbumInfoObservable notifications from onCreate until onDestroy, which are posted to handler.
 * Many of these end in updateUI, which checks the device info and then runs the per-part update
 * methods in a fixed order. After each command, the play status, tick time or play mode is written
 * locally into DeviceInfoExt, so the controls change before the device reports back.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.spotify.SpotifyAlbumInfo;
import com.galsaza.service.DlnaService;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;
import java.util.Observer;

public class SpotifyPlayControlFragment extends BasePlayView implements Observer {
    private TextView songName;
    private TextView singerName;
    private LinearLayout contentLayout;
    private ImageView coverImage = null;
    Resources resources = null;
    private View rootView;
    /**
     * Built while the fragment is constructed, so it is bound to that thread's looper. Its
     * messages are ignored; it is used only through post and postDelayed, to run UI work on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private Button backButton;
    private TextView titleView;
    private Button collapseButton;
    private ImageView sourceImage;

    private RelativeLayout timeBox;
    private ImageView moreImage;
    private ImageView modeImage;
    private ImageView prevImage;
    private ImageView playImage;
    private ImageView nextImage;
    private ImageView playlistImage;
    private SeekBar seekBar;
    private TextView tickTimeView;
    private TextView totalTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer stays registered from here until onDestroy. It outlives the view, so
        // update() checks getActivity() before touching anything.
        AlbumInfoObservable.getInstance().addObserver(this);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. A reused view must first be detached
        // from its old parent, because a view can belong to only one parent. initViews and
        // bindListeners still run each time, so listeners and field references are set again on
        // the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_spotify_play_view, null);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        initViews();
        bindListeners();
        initState();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag stops a second registration if onResume runs twice without an onPause in
        // between. onPause uses the same flag, so only a registered receiver is ever unregistered.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("play medium update ");
            filter.addAction("volume update ");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("tracksource update ");
            filter.addAction("total time update ");
            filter.addAction("tick time update ");
            filter.addAction("play status update");
            filter.addAction("play mode update ");
            filter.addAction("alias   update");
            filter.addAction("all status   update");
            filter.addAction("mute update ");
            filter.addAction("play controller volume bar hide");
            filter.addAction("volume button open and update infos");
            getActivity().registerReceiver(statusReceiver, filter);
            receiverRegistered = true;
        }
        AppLogger.log("MUZO-UI", "IHeartRadioPlayView OnReume updateUIAll");
        // Refreshes right away because broadcasts sent while paused were never received.
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The refresh waits 200 ms after the page becomes visible, and only a change to visible
        // triggers it. If it runs once the activity is gone, updateUI does nothing.
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.log("MUZO-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    updateUI();
                }
            }, 200);
        }
    }

    /**
     * Central refresh. It needs an attached activity and device info, and it gives up early in two
     * cases. If AppConfig.hideNonSpotify is set and the device is not in isSpotifyPlay, control
     * moves to whatever FragMenuContentCT.switchPlayControl picks. If the album info is not a
     * SpotifyAlbumInfo, nothing is drawn, which matters because updateControls casts albumInfo to
     * that type.
     */
    private void updateUI() {
        Activity act = getActivity();
        if (act != null) {
            DeviceInfoExt deviceInfoExt = getDeviceInfo();
            if (deviceInfoExt == null) {
                AppLogger.log("BasePlayView", className + " updateUIAll --- deviceInfoExt == null");
                return;
            }

            if (!deviceInfoExt.isSpotifyPlay() && AppConfig.hideNonSpotify){
                AppLogger.log("BasePlayView", className + " updateUIAll --- is not SpotifyPlay");
                FragMenuContentCT.switchPlayControl(getActivity(), deviceInfoExt);
                return;
            }

            if (!(deviceInfoExt.albumInfo instanceof SpotifyAlbumInfo)){
                AppLogger.log("BasePlayView", className + " updateUIAll --- deviceInfoExt.albumInfo is not SpotifyAlbumInfo");
                return;
            }

            if (getActivity() != null) {
                // Two alias broadcasts go out to other parts of the activity on every full
                // refresh. The same pair is sent when an alias update comes through update().
                getActivity().sendBroadcast(new Intent("ct header alias"));
                getActivity().sendBroadcast(new Intent("bottom alias"));
            }

            // The order runs text, progress, controls and play button, then cover and mode icons.
            // updateSeekIcons runs last so its mode icons are drawn after updateControls has set
            // the visibility of modeImage and moreImage.
            updateTitle();
            updatePlayInfo(deviceInfoExt, "onResume");
            updateProgress(deviceInfoExt);
            updateControls(deviceInfoExt);
            updatePlayButton(deviceInfoExt);
            updateSongCover(deviceInfoExt);
            updateSeekIcons(deviceInfoExt);
        }
    }

    private void updateTitle() {
        // Two layouts. When AppConfig.useGlobalActivity and hasPlaybackSupport() are both true,
        // the title shows a skin drawable with no text and both title and header wrap their
        // content. Otherwise it uses fixed dimension resources and shows the current device's
        // group name, or empty text if there is no device. Each branch resets what the other one
        // sets, so switching modes at runtime restores the layout.
        if (titleView != null) {
            View titleHeader = rootView.findViewById(R.id.play_view_header);
            if (AppConfig.useGlobalActivity && hasPlaybackSupport()) {
                titleView.setText("");
                Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_audioplay_playhome_005");
                if (drawable != null) {
                    titleView.setBackground(drawable);
                }
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleView.setLayoutParams(params);


                final LinearLayout.LayoutParams paramsHeader = (LinearLayout.LayoutParams) titleHeader.getLayoutParams();
                paramsHeader.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleHeader.setLayoutParams(paramsHeader);
            } else {
                titleView.setBackground(null);
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.width = resources.getDimensionPixelSize(R.dimen.width_150);
                titleView.setLayoutParams(params);

                final LinearLayout.LayoutParams paramsHeader = (LinearLayout.LayoutParams) titleHeader.getLayoutParams();
                paramsHeader.height = resources.getDimensionPixelSize(R.dimen.width_40);
                titleHeader.setLayoutParams(paramsHeader);

                DeviceItem deviceItem = getCurrentDevice();
                if (deviceItem == null) {
                    titleView.setText("");
                } else {
                    String name = deviceItem.getGroupName();
                    titleView.setText(name);
                }
            }
        }
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String intentFilter = intent.getAction();
            // Every action is ignored while FragMenuContentCT.panelTransitioning is set, and so is
            // the volume-button action. A tick update redraws only the progress, a volume update
            // does nothing, and any other registered action triggers a full updateUI. Nothing runs
            // if there is no device info.
            if (!FragMenuContentCT.panelTransitioning) {
                if (!intentFilter.equals("volume button open and update infos")) {
                    DeviceInfoExt deviceInfoExt = getDeviceInfo();
                    if (deviceInfoExt != null) {
                        if (intentFilter.equals("tick time update ")) {
                            updateProgress(deviceInfoExt);
                        } else if (intentFilter.equals("volume update ")) {

                        } else {
                            AppLogger.log("MUZO-UI", "IHeartRadioPlayView BroadcastReceiver updateUIAll");
                            updateUI();
                        }
                    }
                }
            }
        }
    };

    private void updatePlayInfo(DeviceInfoExt deviceInfoExt, String from) {

        // The source and playlist icons are hidden only when there is no track source and the play
        // medium is blank, UNKNOWN or NONE. AppConfig.hideSongList then hides the playlist icon in
        // every case.
        if (StringUtils.isBlank(deviceInfoExt.getDlnaTrackSource()) && (StringUtils.isBlank(deviceInfoExt.getDlnaPlayMedium()) || deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN") || deviceInfoExt.getDlnaPlayMedium().equals("NONE"))) {
            sourceImage.setVisibility(View.INVISIBLE);
            playlistImage.setVisibility(View.INVISIBLE);
        } else {
            sourceImage.setVisibility(View.VISIBLE);
            playlistImage.setVisibility(View.VISIBLE);
        }
        if (AppConfig.hideSongList) {
            playlistImage.setVisibility(View.INVISIBLE);
        }

        if (songName != null) {
            String title = deviceInfoExt.albumInfo.title;
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            // The song name is set only when it differs from what is shown, so repeated refreshes
            // with the same title leave the TextView alone.
            String currentTitle = songName.getText().toString();
            if (currentTitle == null || !currentTitle.equals(title)) {
                songName.setText(title);
            }
        }
        if (singerName != null) {
            String s = deviceInfoExt.getDlnaTrackSource();
            String artist = deviceInfoExt.albumInfo.artist;
            // The artist text is replaced by the skin string playview_tunein when
            // PlayQueueSourceUtil.isTuneIn accepts the track source and
            // DeviceUtils.isChineseMainland() is true. Otherwise the album info's artist is shown
            // as is.
            if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(s) && DeviceUtils.isChineseMainland()) {
                artist = SkinHelper.lookupString("playview_tunein");
            }
            singerName.setText(artist);
        }
    }

    /**
     * updatingTime guards updateProgress against re-entry. progressAutoUpdate is cleared while the
     * user drags the seek bar, so device ticks don't move the thumb under the finger.
     */
    private boolean updatingTime = false;
    private boolean progressAutoUpdate = true;

    private void updateProgress(DeviceInfoExt ext) {
        if (ext != null && totalTimeView != null && tickTimeView != null && seekBar != null && !updatingTime) {
            updatingTime = true;
            long itotal = ext.getDlnaTotalTime();
            long ticktime = ext.getDlnaTickTime();
            String totals = tickTimeView.getText().toString();
            String totaltotal = totalTimeView.getText().toString();

            // When the reported tick equals the total, the shown labels decide what happens. If
            // both labels read the same, both values drop to 0. Otherwise the tick is parsed back
            // from the tick label. Example: total 200, reported tick 200 and a label that parses
            // to 90; since 91 < 200, the tick becomes 90 and is stored on ext.
            if (itotal == ticktime) {
                if (totals.trim().equals(totaltotal.trim())) {
                    itotal = 0;
                    ticktime = 0;
                } else {
                    ticktime = DlnaPlayerStatus.fromTimeString(totals);
                    if (ticktime + 1 < itotal) {
                        ext.setDlnaTickTime(ticktime);
                    } else {
                        itotal = 0;
                        ticktime = 0;
                    }
                }
            }

            // A tick beyond the total is treated as invalid and both values are reset to 0, so the
            // bar and labels show an empty track.
            if (ticktime > itotal) {
                ticktime = 0;
                itotal = 0;
            }

            totalTimeView.setText(DlnaPlayerStatus.getTimeTotal(itotal));
            seekBar.setMax((int) itotal);
            if (progressAutoUpdate) {
                // The thumb is not moved back when it is ahead of the device by 1 or 2 units,
                // which happens just after a local seek. Example: progress 52 and tick 50 give a
                // diff of 2, so nothing changes. A tick of 53 gives a diff of -1, so the bar moves
                // to 53 and the label is updated.
                int diff = (int) (seekBar.getProgress() - ticktime);
                if (diff <= 0 || diff > 2) {
                    seekBar.setProgress((int) ticktime);
                    tickTimeView.setText(DlnaPlayerStatus.getTimeTick(ticktime));
                }
            }

            updatingTime = false;
        }
    }

    private void updateControls(final DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt != null) {
            String dlnaPlayMedium = deviceInfoExt.getDlnaPlayMedium();
            // Everything is first made visible and seekable, and the branches below take back what
            // does not apply. With the SPOTIFY medium and a non-zero skiplimit, seeking is
            // disabled, the thumb gets a transparent drawable and every button except play is
            // hidden. With any other medium, all five buttons are hidden.
            seekBar.setEnabled(true);
            seekBar.setThumb(WAApplication.appResources.getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum));
            modeImage.setVisibility(View.VISIBLE);
            moreImage.setVisibility(View.VISIBLE);
            prevImage.setVisibility(View.VISIBLE);
            playImage.setVisibility(View.VISIBLE);
            nextImage.setVisibility(View.VISIBLE);

            if ((dlnaPlayMedium.trim().toUpperCase()).equals("SPOTIFY")) {
                if (((SpotifyAlbumInfo) deviceInfoExt.albumInfo).skiplimit != 0) {
                    seekBar.setEnabled(false);
                    seekBar.setThumb(WAApplication.appResources.getDrawable(R.drawable.transparent));
                    modeImage.setVisibility(View.INVISIBLE);
                    moreImage.setVisibility(View.INVISIBLE);
                    prevImage.setVisibility(View.INVISIBLE);
                    nextImage.setVisibility(View.INVISIBLE);
                }
            }
            else {
                modeImage.setVisibility(View.INVISIBLE);
                moreImage.setVisibility(View.INVISIBLE);
                prevImage.setVisibility(View.INVISIBLE);
                playImage.setVisibility(View.INVISIBLE);
                nextImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updatePlayButton(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || playImage == null) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        // STOPPED, PAUSED_PLAYBACK, unknown and empty statuses all show the paused icon, and only
        // PLAYING shows the play icon. TRANSITIONING leaves the icon as it was. The prev and next
        // icons are set only when some status is present.
        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (playStatus != null && playStatus.length() > 0) {
            if (playStatus.equals("STOPPED")) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            } else if (playStatus.equals("PLAYING")) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            } else if (playStatus.equals("TRANSITIONING")) {

            } else {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            }

            setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
            setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main);
        } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
        }
    }

    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        AppLogger.log("BasePlayView", "updateSongCover");
        // The remote cover is loaded if any of title, artist or album is non-empty. With all three
        // empty, the default cover is shown and a null bitmap is published.
        if (!TextUtils.isEmpty(deviceInfoExt.albumInfo.title) || !TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) || !TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            loadCover(deviceInfoExt.albumInfo.albumArtURI);
        } else {
            showDefaultCover();
            publishCover((Bitmap) null);
        }
    }

    private void updateSeekIcons(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt != null) {
            Log.i("BasePlayView", "getDlnaTrackSource" + deviceInfoExt.getDlnaTrackSource());
            // When isSpotifyShow() is true, the two side buttons become 15-unit rewind and
            // fast-forward, matching what clickListener does for that case. When only isSpotify()
            // is true, they show the shuffle and loop mode icons. In any other case their icons
            // are left as they were.
            if (isSpotifyShow()) {
                Log.i("BasePlayView", "isSpotifyPodcast" + deviceInfoExt.getDlnaTrackSource());
                setIconToView(R.drawable.select_icon_playtrl_fastback, modeImage);
                setIconToView(R.drawable.select_icon_playtrl_fastforward, moreImage);
            } else if (isSpotify()) {
                updatePlayModeIcons(deviceInfoExt);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void applySeekBarStyle() {
        if (seekBar != null) {
            // Builds a three-layer progress drawable: gray background, gray secondary progress,
            // and an accent-colored progress layer. The progress layer is wrapped in a
            // ScaleDrawable anchored left with a width scale of 1 and no height scaling, so the
            // level the SeekBar sets makes it grow from the left edge. The old bounds are copied
            // over because the new drawable has no bounds until the next layout.
            ColorDrawable c1 = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable c2 = new ColorDrawable(resources.getColor(R.color.gray));
            ScaleDrawable d = new ScaleDrawable(new ColorDrawable(ThemeColors.accentColor), Gravity.LEFT, 1, -1);
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{c1, c2, d});
            drawable.setId(0, android.R.id.background);
            drawable.setId(1, android.R.id.secondaryProgress);
            drawable.setId(2, android.R.id.progress);

            Rect bounds = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(drawable);
            seekBar.getProgressDrawable().setBounds(bounds);
        }
    }

    public void initViews() {

        // Every lookup depends on rootView having been inflated in onCreateView. applySeekBarStyle
        // runs last, once seekBar has been found.
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        coverImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        sourceImage = (ImageView) rootView.findViewById(R.id.vsource);
        timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        if (backButton != null) {
            backButton.setText(SkinHelper.lookupString("app_title"));
        }
        tickTimeView = (TextView) rootView.findViewById(R.id.vsong_timetick);
        totalTimeView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        seekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        modeImage = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevImage = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playImage = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextImage = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreImage = (ImageView) rootView.findViewById(R.id.vsong_more);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerName = (TextView) rootView.findViewById(R.id.vsinger_name);
        songName = (TextView) rootView.findViewById(R.id.vsong_name);
        playlistImage = (ImageView) rootView.findViewById(R.id.vsong_list);
        applySeekBarStyle();
    }

    public void bindListeners() {
        // All buttons share one listener, which tells them apart by view identity.
        collapseButton.setOnClickListener(clickListener);
        moreImage.setOnClickListener(clickListener);
        modeImage.setOnClickListener(clickListener);
        nextImage.setOnClickListener(clickListener);
        playImage.setOnClickListener(clickListener);
        prevImage.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        playlistImage.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        coverImage.setOnClickListener(clickListener);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // The root consumes every touch, so taps on empty areas of the panel don't fall through to
        // views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The cover can only be sized once the layout has measured rl_images. The listener removes
        // itself after the first pass, so the cover is sized once per bindListeners call.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateCoverSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void updateCoverSize() {
        if (getActivity() != null) {
            RelativeLayout imgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
            int h = imgLayout.getHeight();
            Log.i("BasePlayView", "rlHeight:" + h);
            int width = getResources().getDisplayMetrics().widthPixels;
            Log.i("BasePlayView", "width:" + width);
            // The cover is made square: 80% of the screen width if rl_images is taller than that,
            // otherwise 90% of its height. Example: width 1080 and height 1200 give 864; height
            // 800 gives 720.
            int size = h > width * 0.8f ? (int) (width * 0.8f) : (int) (h * 0.9f);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            lp.width = size;
            lp.height = size;
            coverImage.setLayoutParams(lp);
        }
    }

    private void setProgressAutoUpdate(boolean autoUpdate) {
        progressAutoUpdate = autoUpdate;
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Auto-updating of the thumb is switched off while dragging, and the refresh flags are
            // set on both progress timers. onStopTrackingTouch undoes all of this.
            setProgressAutoUpdate(false);
            DlnaService dlnaService = WAApplication.instance.getSelectedPlayer();
            if (dlnaService != null) {
                dlnaService.refreshState();
                dlnaService.refreshProgress();
                DeviceInfoExt ext = SpotifyPlayControlFragment.this.getDeviceInfo();
                if (ext != null) {
                    ext.mProgressDelayedTimer.setRefreshTime(true);
                    ext.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            long ticktime = seekBar.getProgress();
            try {
                DlnaService dlnaService = WAApplication.instance.getSelectedPlayer();
                if (dlnaService != null) {
                    // Dropping the thumb at the very end of a non-empty track skips to the next
                    // track instead of seeking. Any other position, including 0 on an empty track,
                    // seeks there.
                    if (ticktime == seekBar.getMax() && ticktime != 0) {
                        dlnaService.next();
                    } else {
                        dlnaService.seekTo((int) ticktime);
                    }
                    dlnaService.refreshState();
                    dlnaService.refreshProgress();
                }
            } catch (Exception e) {
                return;
            } finally {
                // The finally block runs even after the catch returns. So the label, the local
                // tick time and auto-updating are restored, and the timers are reset, whether or
                // not the commands threw.
                tickTimeView.setText(DlnaPlayerStatus.getTimeTick(ticktime));
                DeviceInfoExt ext = getDeviceInfo();
                setProgressAutoUpdate(true);
                if (ext != null) {
                    ext.setDlnaTickTimeByLocal(ticktime);
                    ext.mProgressAutoDelayedTimer.updateStartTime();
                    ext.mProgressAutoDelayedTimer.setRefreshTime(false);
                    ext.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }
    };

    long clickTime = 0;
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DeviceItem device = getCurrentDevice();
            if (device == null || v == null)
                return;

            DeviceInfoExt deviceInfoExt = device.devInfoExt;

            if (v == modeImage) {
                if (isSpotifyShow()) {
                    seekBackward();
                } else if (isSpotify()) {
                    toggleLoopMode();
                }
            } else if (v == moreImage) {
                if (isSpotifyShow()) {
                    seekForward();
                } else if (isSpotify()) {
                    toggleLoopModeReverse();
                }
            } else if (v == prevImage) {
                // Previous is sent only when mPreviousDelayedTimer reports isValidate, and the
                // timer is then restarted. Next has no such check.
                if (device.devInfoExt.mPreviousDelayedTimer.isValidate()) {
                    device.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                    WAApplication.instance.getPlayer().previous();
                }
            } else if (v == nextImage) {
                WAApplication.instance.getPlayer().next();
            } else if (v == playImage) {
                if (device != null) {
                    device.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                    // The toggle is optimistic: it sends play or pause, stores the expected status
                    // locally and redraws the button at once. A status other than the three
                    // handled, such as TRANSITIONING, sends nothing and keeps the current status.
                    String status = deviceInfoExt.getDlnaPlayStatus();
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
                    deviceInfoExt.setDlnaPlayStatusByLocal(status);
                    updatePlayButton(deviceInfoExt);
                }
            } else if (v == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (v == playlistImage) {
                openPresetMenu();
            } else if (v == collapseButton) {
                FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
            } else if (v == titleView) {
                // Opens FragGlobalActivity on page index 1 under the same condition that gives the
                // title its icon in updateTitle. Otherwise it shows the pager's right page.
                if (AppConfig.useGlobalActivity && hasPlaybackSupport()) {
                    Intent globalActivity = new Intent(getActivity(), FragGlobalActivity.class);
                    globalActivity.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_INDEX, 1);
                    startActivityForResult(globalActivity, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                }
            } else if (v == coverImage) {
                // Launches the app for this package if one is installed. Otherwise it opens the
                // package's store page in the web browser.
                String packagename = "com.spotify.music";
                PackageManager packageManager = WAApplication.instance.getApplicationContext().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packagename);
                if ((intent != null)) {
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
                    startActivity(intent);
                }
            }
        }
    };


    private void seekForward() {
        // The device is told to fast-forward in every case. The label and the local tick move
        // ahead by 15 units only while the result stays below the bar's max. Example: progress 100
        // with max 200 shows 115; progress 190 leaves the label unchanged.
        WAApplication.instance.getPlayer().fastForward();
        long ticktime = seekBar.getProgress();
        ticktime += 15;
        if (ticktime < seekBar.getMax() || ticktime == 0) {
            tickTimeView.setText(DlnaPlayerStatus.getTimeTick(ticktime));
            DeviceInfoExt ext = getDeviceInfo();
            if (ext != null) {
                ext.setDlnaTickTimeByLocal(ticktime);
            }
        }
    }

    private void seekBackward() {
        // The device is always told to rewind. The label and the local tick move back 15 units
        // only if the result is not negative; at progress 10 the label stays put.
        WAApplication.instance.getPlayer().fastRewind();
        long ticktime = seekBar.getProgress();
        ticktime -= 15;
        if (ticktime >= 0) {
            tickTimeView.setText(DlnaPlayerStatus.getTimeTick(ticktime));
            DeviceInfoExt ext = getDeviceInfo();
            if (ext != null) {
                ext.setDlnaTickTimeByLocal(ticktime);
            }
        }
    }

    public void initState() {
        setupDefaults();
    }

    private void setupDefaults() {

    }

    private void loadCover(String url) {
        // A request for the URL already being shown is skipped, so repeated refreshes don't reload
        // the same cover. Any new URL clears active, so showDefaultCover can act again later.
        if (url != null && url.equals(placeholderImage)) {
            return;
        } else {
            active = false;
        }
        placeholderImage = url;

        ImageLoadConfig conf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(getDefaultCoverRes()).setErrorResId(getDefaultCoverRes()).build();


        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, conf, new BitmapLoadingListener() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // Both callbacks drop results for a URL that is no longer current, so a slow
                // earlier load cannot overwrite a newer cover.
                if (TextUtils.equals(url, placeholderImage))
                    showCover(bitmap, coverImage);
            }

            @Override
            public void onError() {
                if (TextUtils.equals(url, placeholderImage))
                    showCover(null, coverImage);
            }
        });
    }

    /**
     * The cover is published first. The ImageView is then updated through handler: a null bitmap,
     * meaning a failed load, falls back to AlbumImageFallback with the default cover resource.
     */
    private void showCover(final Bitmap bitmap, final ImageView imageView) {
        if (imageView == null || getActivity() == null) {
            return;
        }
        publishCover(bitmap);
        updateBitmap(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int resId = getDefaultCoverRes();
                if (bitmap == null) {
                    AlbumImageFallback.show(imageView, getActivity(), resId);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });

    }

    /**
     * Non-positive resource ids and a missing view are ignored. The drawable goes through
     * SkinHelper.mutateDrawable before it is set, which is the path setModeIcons takes for its
     * false flag.
     */
    private void setIconToView(int resIcon, ImageView imageView) {
        if (resIcon <= 0 || imageView == null)
            return;

        Drawable d = resources.getDrawable(resIcon);
        if (d != null) {
            Drawable dr = SkinHelper.mutateDrawable(d);
            if (dr == null || dr == null)
                return;

            imageView.setImageDrawable(dr);
        }
    }

    private void setPlayIcon(int resIcon) {
        setIconToView(resIcon, playImage);
    }

    private void setPrevIcon(int resIcon) {
        setIconToView(resIcon, prevImage);
    }

    private void setNextIcon(int resIcon) {
        setIconToView(resIcon, nextImage);
    }

    private void updatePlayModeIcons(DeviceInfoExt deviceInfoExt) {
        if (modeImage == null || moreImage == null) {
            return;
        }

        int mode;
        mode = deviceInfoExt.getDlnaPlayMode();

        // Each mode value picks one icon pair for modeImage and moreImage. Devices with
        // upnp_version of 1005 or above also accept modes 1 and 5. Any value not listed, on either
        // branch, is reset locally to 0 and shown with mode 0's icons.
        if (deviceInfoExt.upnp_version >= 1005) {
            switch (mode) {
                case 1:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtloopsingle_spotify, true);
                    break;

                case 2:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;

                case 3:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtlooplist, false);
                    break;

                case 4:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist, false);
                    break;

                case 5:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtloopsingle_spotify, true);
                    break;
                case 0:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;
                default:
                    deviceInfoExt.setDlnaPlayModeByLocal(0);
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;
            }
        } else {
            switch (mode) {
                case 2:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;

                case 3:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle_spotify, true, R.drawable.icon_playtrl_cvtlooplist, false);
                    break;

                case 4:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist, false);
                    break;

                case 0:
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;
                default:
                    deviceInfoExt.setDlnaPlayModeByLocal(0);
                    setModeIcons(R.drawable.icon_playtrl_cvtshuffle, false, R.drawable.icon_playtrl_cvtlooplist_spotify, true);
                    break;
            }
        }

    }

    // steps forward through the device's play mode cycle
    synchronized void toggleLoopMode() {
        // Modes are swapped in pairs. At version 1005 or above, 0 and 2 swap, 1 and 5 swap, and 3
        // and 4 swap (3 falls through to the starting value 4). Below that version, only 0/2 and
        // 3/4 swap. Any other value is sent back unchanged. Example: mode 1 on a newer device
        // becomes 5.
        DeviceInfoExt ext = getDeviceInfo();
        if (ext == null) {
            return;
        }
        ext.mLoopModeDelayedTimer.updateStartTime();

        int curentPlayMode = ext.getDlnaPlayMode();
        int playmode = 4;
        if (ext.upnp_version >= 1005) {
            switch (curentPlayMode) {
                case 0:
                    playmode = 2;
                    break;
                case 1:
                    playmode = 5;
                    break;
                case 2:
                    playmode = 0;
                    break;
                case 3:
                    break;
                case 4:
                    playmode = 3;
                    break;
                case 5:
                    playmode = 1;
                    break;
                default:
                    playmode = curentPlayMode;
                    break;
            }
        } else {
            switch (curentPlayMode) {
                case 0:
                    playmode = 2;
                    break;
                case 2:
                    playmode = 0;
                    break;
                case 3:
                    break;
                case 4:
                    playmode = 3;
                    break;
                default:
                    playmode = curentPlayMode;
                    break;
            }
        }
        ext.mLoopModeDelayedTimer.updateStartTime();
        // The new mode is sent to the player, stored locally and redrawn at once, so the icons
        // change before the device confirms.
        WAApplication.instance.getPlayer().setPlayMode(playmode);
        ext.setDlnaPlayModeByLocal(playmode);
        updatePlayModeIcons(ext);
    }

    // steps through the device's play mode cycle for the second button
    synchronized void toggleLoopModeReverse() {
        DeviceInfoExt ext = getDeviceInfo();
        if (ext == null) {
            return;
        }
        ext.mLoopModeDelayedTimer.updateStartTime();

        // This walks a three-step cycle. At version 1005 or above the cycles are 0 to 1 to 4 and
        // back to 0 (4 keeps the starting value 0), and 2 to 5 to 3 and back to 2. Older devices
        // swap 0 with 4 and 2 with 3. Example: mode 2 on a newer device becomes 5.
        int curentPlayMode = ext.getDlnaPlayMode();
        int playmode = 0;
        if (ext.upnp_version >= 1005) {
            switch (curentPlayMode) {
                case 0:
                    playmode = 1;
                    break;
                case 1:
                    playmode = 4;
                    break;
                case 2:
                    playmode = 5;
                    break;
                case 3:
                    playmode = 2;
                    break;
                case 4:
                    break;
                case 5:
                    playmode = 3;
                    break;
                default:
                    playmode = curentPlayMode;
                    break;
            }
        } else {
            switch (curentPlayMode) {
                case 0:
                    playmode = 4;
                    break;
                case 2:
                    playmode = 3;
                    break;
                case 3:
                    playmode = 2;
                    break;
                case 4:
                    break;
                default:
                    playmode = curentPlayMode;
                    break;
            }
        }
        ext.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.instance.getPlayer().setPlayMode(playmode);
        ext.setDlnaPlayModeByLocal(playmode);
        updatePlayModeIcons(ext);
    }

    /**
     * A flag of true sets the raw drawable as is. A flag of false passes it through setIconToView,
     * which applies SkinHelper.mutateDrawable first.
     */
    private void setModeIcons(int resIcon1, boolean willChangeColor1, int resIcon2, boolean willChangeColor2) {
        if (willChangeColor1) {
            modeImage.setImageDrawable(resources.getDrawable(resIcon1));
        } else {
            setIconToView(resIcon1, modeImage);
        }

        if (willChangeColor2) {
            moreImage.setImageDrawable(resources.getDrawable(resIcon2));
        } else {
            setIconToView(resIcon2, moreImage);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications can come from any thread, so each kind of work is posted to handler. The
        // device info is read once, when the notification arrives, and the posted task uses that
        // object. Volume and both cover types are ignored; any other type falls back to a full
        // updateUI.
        if (getActivity() != null && handler != null) {
            final DeviceInfoExt deviceInfo = getDeviceInfo();
            if (deviceInfo != null) {
                if (data instanceof AlbumInfoMessage) {
                    AlbumInfoMessage message = (AlbumInfoMessage) data;
                    MessageAlbumType type = message.getType();
                    if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                updatePlayInfo(deviceInfo, "from onUpdate");
                            }
                        });
                    } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                updateProgress(deviceInfo);
                            }
                        });
                    } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                updatePlayButton(deviceInfo);
                            }
                        });
                    } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {

                    } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                updateTitle();
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(new Intent("ct header alias"));
                                    getActivity().sendBroadcast(new Intent("bottom alias"));
                                }
                            }
                        });
                    } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {

                    } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {

                    } else {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                AppLogger.log("MUZO-UI", "SpotifyPlayControlFragment update updateUIAll");
                                updateUI();
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Tracks whether statusReceiver is currently registered with the activity. It is set in
     * onResume and cleared in onPause.
     */
    boolean receiverRegistered = false;

    private void showDefaultCover() {
        // Runs once until loadCover clears active again, so repeated empty-track refreshes don't
        // repost the default image. Clearing placeholderImage means a later loadCover with a real
        // URL is not skipped as a duplicate.
        if (!active) {
            active = true;
            placeholderImage = "";
            AppLogger.log("BasePlayView", "showDefCover");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (coverImage != null) {
                        coverImage.setImageResource(getDefaultCoverRes());
                    }
                }
            });
            updateBitmap((Bitmap) null);
        }
    }

    public int getDefaultCoverRes() {
        return R.drawable.audioplay_playhome_001_spotify;
    }

    private void openPresetMenu() {
        if (getActivity() != null) {
            DeviceItem deviceItem = getCurrentDevice();
            // Builds a preset request from the current album info with no search data. The queue
            // name appends PresetModeItem.getLocalFormatTime() to subid, so presets saved at
            // different times get different names.
            PresetModeItem para = new PresetModeItem();
            para.activity = getActivity();
            para.parent = rootView;
            para.search_id = 0;
            para.searchUrl = "";
            para.title = deviceItem.devInfoExt.albumInfo.subid;
            para.search_page = 0;
            para.page_count = 0;
            para.strImgUrl = deviceItem.devInfoExt.albumInfo.albumArtURI;
            para.albumlist = null;
            para.queueName = deviceItem.devInfoExt.albumInfo.subid + PresetModeItem.getLocalFormatTime();
            para.sourceType = "SPOTIFY";
            para.isRadio = false;
            PubPresetFuc preset = new PubPresetFuc();
            preset.doPresetAlbumsNoBackup(para);
        }
    }
}
