/*
 * Shows the now-playing screen for the selected device and turns taps on it into playback, seek,
 * loop-mode and favorite commands. Its state comes from the DeviceInfoExt returned by
 * getDeviceInfo. updateUIAll rebuilds every view from it on resume, when the page becomes visible,
 * on most status broadcasts and on unmatched AlbumInfoObservable messages; narrower updates handle
 * tick time and play status. Work arriving from observers, network callbacks and the blur thread
 * is posted to the shared handler before it touches views. The broadcast receiver lives from
 * onResume to onPause and the observer from onCreate to onDestroy, so each registration must stay
 * paired with its removal.
 */
package com.galsaza.view.pagesmsccenter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.BitmapBlurer;
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.douban.DoubanAction;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.vtuner.RemoteApiCallback;
import com.galsaza.action.vtuner.StationListCallback;
import com.galsaza.action.vtuner.VTunerApi;
import com.galsaza.action.vtuner.VTunerUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

// 播放控制
public class PlayControlFragment extends BasePlayView implements Observer {

    /**
     * Inflated once and kept across onCreateView calls, so every view field below keeps pointing
     * into this same tree for the fragment's whole life.
     */
    View rootView = null;
    // 标题
    private TextView titleText;
    // 背景模糊图
    ImageView shadowImage;
    // 顶部back和head
    Button backButton;
    ImageView headerBackImage;
    // 折叠按钮
    Button collapseButton;
    // 音源图标和标题
    ImageView sourceImage;
    TextView sourceTitle;
    // 时间控制条
    RelativeLayout timeBox;
    ProgressBar timeProgressBar;
    TextView timeTickText, timeTotalText;
    SeekBar timeSeekBar;
    // 播放控制图标
    ImageView modeButton, moreButton, prevButton, nextButton, playPauseButton;
    // 歌曲信息
    TextView albumText, songNameText, singerNameText;
    // 收藏按钮
    ImageView favoriteImage;
    // 歌曲播放列表
    ImageView songListImage;
    // 封面View
    RelativeLayout coverBox;

    /**
     * Created in onCreate. Every local and TuneIn favorite check, add and removal in this class
     * goes through this one instance.
     */
    AlbumFavoriteAction favoriteAction;
    private ImageView auxSourceImage = null;
    RelativeLayout volumeLayout = null;
    private ImageView hiResImage = null;
    Resources resources = null;
    private RelativeLayout bubbleCenterContainer = null;
    private RelativeLayout bubbleVolumeContainer = null;

    /**
     * Bundle keys for the messages that handler receives. A message sets one of the three boolean
     * flags to pick its branch. A send-volume message must also carry the device under deviceKey
     * and the level under volumeKey. The strings only have to match between sender and
     * handleMessage.
     */
    private static String changeVolumeAction = "change volume";
    private static String sendVolumeAction = "send volume";
    private static String deviceKey = "device";
    private static String volumeKey = "volume";
    private static String closeVolumeAction = "close volume window";

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Every view change coming from observers, network callbacks and the
     * blur thread is posted through it. Besides these messages it queues plain Runnables, and
     * removeCallbacksAndMessages(null) in the Douban callbacks clears both kinds at once.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first flag found true is acted on, checked in the order change, send,
            // close. A message carrying none of the flags does nothing.
            Bundle bundle = msg.getData();
            if (bundle.getBoolean(changeVolumeAction)) {
                // Re-checks the bubble timeout. checkBubbleTimeout keeps re-posting this same
                // message until the timeout has passed.
                checkBubbleTimeout();
            } else if (bundle.getBoolean(sendVolumeAction)) {
                DeviceItem device = (DeviceItem) bundle.getSerializable(deviceKey);
                int volume = bundle.getInt(volumeKey);
                // Routes through setDeviceVolume, which picks the master, slave or offline path
                // from the device's pendSlave value.
                setDeviceVolume(device, volume);
            } else if (bundle.getBoolean(closeVolumeAction)) {
                // Closing clears the bubble views. If the volume container is showing, it is
                // hidden and moreButton is re-enabled, the same steps that hideVolumeBubble and
                // checkBubbleTimeout perform.
                if (bubbleCenterContainer != null)
                    bubbleCenterContainer.removeAllViews();
                if (bubbleVolumeContainer.isShown()) {
                    moreButton.setEnabled(true);
                    bubbleVolumeContainer.setVisibility(View.GONE);
                }
            }

        }
    };

    // 收到广播
    boolean receiverRegistered = false;
    /**
     * Receives the status broadcasts registered in onResume. Several action strings end in spaces,
     * so they must match the senders character for character. Nothing is done while
     * FragMenuContentCT.panelTransitioning is true, so broadcasts arriving during a panel slide
     * are dropped, not queued.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!FragMenuContentCT.panelTransitioning) {
                // The skip-limit toast appears only when the broadcast's uuid equals the selected
                // device's uuid and a hint is present. Afterwards control falls through to the
                // refresh below, which for this action ends in updateUIAll.
                if (action.equals("alexa pandora skip limit")) {
                    DeviceItem selDev = WAApplication.instance.selectedDevice;
                    String limit_hint = intent.getStringExtra("skip_limit_hint");
                    String uuid = intent.getStringExtra("uuid");
                    if ((uuid != null) && (selDev != null)) {
                        if (uuid.equals(selDev.uuid)) {
                            if (limit_hint != null) {
                                WAApplication.instance.showToast(getActivity(),
                                        true, limit_hint);
                            }
                        }
                    }
                } else if (action.equals("play controller volume bar hide")) {
                    // These two actions are registered but leave the receiver here without any
                    // refresh.
                    return;
                } else if (action.equals("volume button open and update infos")) {
                    return;
                }
                // With no device info nothing is refreshed. Tick-time broadcasts only move the
                // time bar, and volume broadcasts go to updateVolume. Every other action,
                // including the skip-limit one, triggers a full updateUIAll.
                DeviceInfoExt devInfoExt = getDeviceInfo();
                if (devInfoExt != null) {
                    if (action.equals("tick time update ")) {
                        updateSeekProgress(devInfoExt);
                    } else if (action.equals("volume update ")) {
                        updateVolume(devInfoExt);
                    } else {
                        updateUIAll();
                    }

                }
            }
        }
    };

    /**
     * Registers with AlbumInfoObservable, and onDestroy removes it. So update is called for the
     * fragment's whole lifetime, including while it is paused and the receiver is off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoObservable.getInstance().addObserver(this);
        favoriteAction = new AlbumFavoriteAction();
    }

    /**
     * The cached rootView is reused, so initViews, bindListeners and applyDefaults run again on
     * every call: listeners are set again and a new one-shot layout listener is added each time.
     * Inflating with a null parent means the root element's layout attributes from the container
     * are not applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_control, null);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        applyDefaults();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // receiverRegistered guards registration, so a second onResume without an onPause does not
        // register twice. onPause clears the flag after unregistering.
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
            filter.addAction("alexa pandora skip limit");
            // Registered on the activity, so the unregister call in onPause must reach the same
            // activity. The receiver is active only between onResume and onPause.
            getActivity().registerReceiver(statusReceiver, filter);
            receiverRegistered = true;
        }
        // Refreshes at once so the views reflect any change made while the receiver was
        // unregistered.
        updateUIAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * When the page becomes visible, updateUIAll runs after 200 ms through the handler, not at
     * once. Nothing is scheduled when the page becomes hidden. A later
     * removeCallbacksAndMessages(null) in the Douban callbacks can drop this pending refresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUIAll();
                }
            }, 200);
        }
    }

    /**
     * Pairs with the addObserver call in onCreate. After this, update is no longer called for this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    /**
     * Each of the three source checks can hand the screen to another play control through
     * FragMenuContentCT.switchPlayControl. The first check is a separate if, so when Alexa/Pandora
     * matches and neither iHeart nor Spotify does, switchPlayControl runs and the local refresh in
     * the final else runs too. Order matters in that refresh: updateSeekProgress reads
     * timeSeekBar.isEnabled() before updateControlsEnabled resets it, and updateFavoriteState
     * reads favoriteImage.isEnabled() after updateControlsEnabled has set it.
     */
    private void updateUIAll() {
        DeviceInfoExt devInfoExt = getDeviceInfo();
        if (devInfoExt != null) {
            // show pandora
            if (devInfoExt.isAlexaOrPandora()
                    && AppConfig.alexaPandoraEnabled) {
                AppLog.logger.log("BasePlayView",
                        className + " updateUIAll --- isAlexaOrPandora");
                FragMenuContentCT.switchPlayControl(getActivity(), devInfoExt);
            }
            // show iheart
            if (devInfoExt.isNewIHeartRadio() && AppConfig.iHeartEnabled) {
                AppLog.logger.log("BasePlayView",
                        className + " updateUIAll --- isNewIHeartRadio");
                FragMenuContentCT.switchPlayControl(getActivity(), devInfoExt);
            }
            // show spotify
            else if (devInfoExt.isSpotifyPlay() && AppConfig.spotifyEnabled) {
                AppLog.logger.log("BasePlayView",
                        className + " updateUIAll --- isSpotifyPlay");
                FragMenuContentCT.switchPlayControl(getActivity(), devInfoExt);
            } else {
                // Refreshes this screen's header text, then sends two broadcasts so the other
                // screens refresh their device alias as well.
                updateHeaderInfo();
                if (getActivity() != null)
                    getActivity().sendBroadcast(new Intent("ct header alias"));
                if (getActivity() != null)
                    getActivity().sendBroadcast(
                            new Intent("bottom alias"));

                updateTitleInfo(devInfoExt, "onResume");
                updateSeekProgress(devInfoExt);
                updateVolume(devInfoExt);
                updateControlsEnabled(devInfoExt);
                updateSourceIcon(devInfoExt);
                updatePlayPauseIcon(devInfoExt.getDlnaPlayStatus());
                // Alexa/Pandora playback disables the time bar after updateControlsEnabled has
                // enabled it. updateSeekProgress still writes the times for this case on later
                // ticks.
                if (devInfoExt.isAlexaOrPandora()) {
                    timeSeekBar.setEnabled(false);
                }
                updateCover(devInfoExt);
                updateFavoriteState(devInfoExt);
                // isSpotify picks the remote mode mapping and hides the cover views. The else path
                // uses the local mapping.
                if (isSpotify()) {
                    updatePlayModeIconRemote(devInfoExt);
                    hideCoverViews();
                } else {
                    updatePlayModeIconLocal(devInfoExt);
                    applyLayoutCompat();
                }
                // Applied last so the config flag wins over the VISIBLE state that updateTitleInfo
                // set moments before.
                if (AppConfig.hideFavoriteButton) {
                    favoriteImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 赋值
     */
    public void initViews() {
        // Looks up every view in rootView and stores it in the fields. bindListeners,
        // applyDefaults and all the update methods assume this has run first. A view missing from
        // the layout comes back null.
        resources = WAApplication.instance.getResources();

        // 1.折叠按钮
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        volumeLayout = (RelativeLayout) rootView
                .findViewById(R.id.vvolumlayout);

        // 2.顶部Image源
        hiResImage = (ImageView) rootView.findViewById(R.id.vihr_img);

        sourceImage = (ImageView) rootView.findViewById(R.id.vsource);
        auxSourceImage = (ImageView) rootView.findViewById(R.id.varo_source);
        sourceTitle = (TextView) rootView.findViewById(R.id.vsource_title);
        qualityText = (TextView) rootView.findViewById(R.id.vquality);

        // 3.时间控制信息
        timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);

        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
        // 4.返回按钮
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);

        // 音量控制条显示位置
        bubbleCenterContainer = (RelativeLayout) rootView
                .findViewById(R.id.bubble_center_container);// for center
        bubbleVolumeContainer = (RelativeLayout) rootView
                .findViewById(R.id.vBubbleVolcontainer);
        // The volume bubble starts hidden. The close paths set it back to GONE and re-enable
        // moreButton.
        bubbleVolumeContainer.setVisibility(View.GONE);

        // 5.返回顶部Icon
        headerBackImage = (ImageView) rootView.findViewById(R.id.vimg_back);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        if (backButton != null)
            backButton.setText(SkinHelper.lookupString("app_title"));

        // 6.时间控制条
        timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        timeProgressBar = (ProgressBar) rootView
                .findViewById(R.id.vseek_time_nodrag);

        // 7.底部播放控制
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playPauseButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);

        // 8.底部名称控制
        singerNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
        albumText = (TextView) rootView.findViewById(R.id.vsong_album);

        // 9.最下图标
        favoriteImage = (ImageView) rootView.findViewById(R.id.vfavorite);
        songListImage = (ImageView) rootView.findViewById(R.id.vsong_list);

        // 10.封面
        coverBox = (RelativeLayout) rootView.findViewById(R.id.vsong_cover_box);
        // Shows the placeholder cover until loadCoverImage or showDefaultCover replaces it.
        hiResImage.setImageResource(getPlaceholderImageRes());

    }

    /**
     * 绑定
     */
    public void bindListeners() {

        // 顶部返回icon
        if (collapseButton != null) {
            // All controls share clickListener, which tells them apart by identity, so a new
            // control must be registered here and also given a branch there. collapseButton is the
            // only one checked for null; the others must exist in the layout.
            collapseButton.setOnClickListener(clickListener);
        }

        // 控制icon
        moreButton.setOnClickListener(clickListener);
        modeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);

        // 其他返回
        backButton.setOnClickListener(clickListener);
        headerBackImage.setOnClickListener(clickListener);
        songListImage.setOnClickListener(clickListener);
        favoriteImage.setOnClickListener(clickListener);
        // Seek events go to seekBarListener, which holds back automatic progress updates during a
        // drag and sends the seek on release.
        timeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里一定要拦截点击事件，不然会穿上层
                return true;
            }
        });
        // adjustCoverSize needs the measured height of rl_images, which is only known after
        // layout. So it runs on the first global layout, and the listener removes itself to avoid
        // resizing on every later layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustCoverSize();
                        rootView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });

    }

    /**
     * Makes the cover square. For a 1080 px wide screen the cap is 864: a box 1000 px high gives
     * 864, and a box 700 px high gives 630 (700 × 0.9). Returns without change when detached or
     * when rl_images is missing.
     */
    private void adjustCoverSize() {
        if (getActivity() == null) {
            return;
        }
        RelativeLayout rl = (RelativeLayout) rootView
                .findViewById(R.id.rl_images);
        if (rl == null) {
            return;
        }
        int h = rl.getHeight();
        int width = getResources().getDisplayMetrics().widthPixels;
        int size;
        // 如果计算的高度比屏幕宽度的80%还要大，那么就以屏幕宽度的80%为准
        if (h > width * 0.8f) {
            size = (int) (width * 0.8f);
        } else {
            size = (int) (h * 0.9f);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hiResImage
                .getLayoutParams();
        lp.height = size;
        lp.width = lp.height;
        hiResImage.setLayoutParams(lp);
    }

    /**
     * 设置设备音量
     *
     * @param deviceInfoExt
     * @param vol
     */
    private void setDeviceVolume(DeviceItem deviceInfoExt, int vol) {
        // Sends a volume to one device and mirrors it locally. A master, or a slave while the app
        // is offline, gets the level directly through its own DlnaService. An online slave is set
        // through its master, found by the Router field. For a slave, the entry held by
        // DeviceGroupManager is updated too. In every case the local volume is stored, a "volume
        // update " broadcast goes out and RightFragObservable is notified with the uuid, even when
        // no command could be sent.
        String uuid = deviceInfoExt.uuid;
        DeviceItem devInfoExt = deviceInfoExt;
        if (devInfoExt != null) {
            if (devInfoExt.pendSlave.equals("master")) {
                DlnaService svr = DlnaServiceManager.getInstance()
                        .getService(uuid);
                if (svr != null) {
                    // The local value is written before the command, so anything reading the
                    // device info sees the new level right away.
                    devInfoExt.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
                    svr.setVolume(vol);
                }

            } else if (devInfoExt.pendSlave.equals("slave")) {
                if (!WAApplication.instance.isOnline) {
                    DlnaService svr = DlnaServiceManager.getInstance()
                            .getService(uuid);
                    if (svr != null) {
                        devInfoExt.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
                        svr.setVolume(vol);
                    }
                } else {
                    DeviceItem master = DeviceRegistry.getInstance()
                            .findDevice(devInfoExt.Router);

                    if (master != null) {
                        devInfoExt.devInfoExt.setDlnaCurrentVolumeByLocal(vol);

                        SlaveDeviceActions.setSlaveVolume(master, devInfoExt,
                                vol);
                    }
                }

                // Runs for every slave path, so the group entry shows the same level as the device
                // entry.
                DeviceItem group = DeviceGroupManager.getInstance().getDevice(
                        devInfoExt.uuid);
                if (group != null) {
                    group.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
                }
            }

            // Runs for master, slave and any other pendSlave value.
            devInfoExt.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
            WAApplication.instance.sendBroadcast(new Intent("volume update "));
            MessageDataItem item = new MessageDataItem();
            item.strDevUUID = devInfoExt.uuid;
            RightFragObservable.getInstance().notifyItem(item);

        }
    }

    /**
     * False while the user drags the time bar. updateSeekProgress then still updates the labels
     * and max, but leaves the bar's progress alone so the thumb stays where the finger put it.
     */
    private boolean seekUpdateEnabled = true;

    private void setSeekUpdateEnabled(boolean enabled) {
        seekUpdateEnabled = enabled;
    }

    /**
     * Drives seeking. A drag start pauses automatic progress updates and asks the player for fresh
     * state; the release sends the seek and restores the updates.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Any exception from the player is swallowed, but the finally block always runs. It shows
        // the dragged position and re-enables automatic updates. It also stores the position as
        // the local tick time, restarts the auto progress timer and clears the refresh flags that
        // onStartTrackingTouch set on both timers.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            long progress = timeSeekBar.getProgress();
            try {
                DlnaService dlna = WAApplication.instance.getSelectedPlayer();
                if (dlna != null) {
                    // A drag to the very end (max, and max not 0) goes through dlna.playNext() instead of
                    // a seek to the last position. A bar with max 0 always takes the seek branch.
                    if (progress == timeSeekBar.getMax() && progress != 0) {
                        dlna.playNext();
                    } else {
                        dlna.seekTo((int) progress);
                    }
                    dlna.refreshState();
                    dlna.refreshProgress();
                }

            } catch (Exception e) {
            }

            finally {
                timeTickText.setText(DlnaPlayerStatus.getTimeTick(progress));
                DeviceInfoExt devInfoExt = getDeviceInfo();

                setSeekUpdateEnabled(true);
                if (devInfoExt != null) {
                    devInfoExt.setDlnaTickTimeByLocal(progress);
                    devInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    devInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    devInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }

        // Sets the refresh flags on both progress timers only when a player is selected. With no
        // player only the update flag is cleared, and onStopTrackingTouch re-enables it in any
        // case.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            setSeekUpdateEnabled(false);
            DlnaService dlna = WAApplication.instance.getSelectedPlayer();
            if (dlna != null) {
                dlna.refreshState();
                dlna.refreshProgress();

                DeviceInfoExt devInfoExt = getDeviceInfo();
                if (devInfoExt != null) {
                    devInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                    devInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        }
    };

    /**
     * checkBubbleTimeout measures elapsed time from bubbleShownTime. lastClickTime serves only the
     * song-list tap guard in clickListener.
     */
    private long bubbleShownTime = 0;
    private long bubbleNowTime = 0;
    private int bubbleIndex = 0;
    long lastClickTime = 0;

    /**
     * Polls every 10 ms through the handler while less than 6000 ms have passed since
     * bubbleShownTime, then closes the bubble. With bubbleShownTime at 1000 and now at 4000 the
     * gap is 3000, so it re-posts; at 7001 the gap is 6001, so the bubble is cleared and hidden.
     * Polling ends only when the timeout is reached or the handler queue is cleared.
     */
    private void checkBubbleTimeout() {
        bubbleNowTime = System.currentTimeMillis();
        if (bubbleNowTime - bubbleShownTime < 6000) {

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean(changeVolumeAction, true);
            msg.setData(b);
            handler.sendMessageDelayed(msg, 10);

        } else {
            if (bubbleCenterContainer != null)
                bubbleCenterContainer.removeAllViews();
            if (bubbleVolumeContainer != null && bubbleVolumeContainer.isShown()) {
                if (moreButton != null)
                    moreButton.setEnabled(true);
                bubbleVolumeContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏音量控制
     */
    public void hideVolumeBubble() {
        // Same close steps as the timeout path, but callable from outside. The null checks let it
        // run even before initViews.
        if (bubbleCenterContainer != null)
            bubbleCenterContainer.removeAllViews();
        if (bubbleVolumeContainer != null && bubbleVolumeContainer.isShown()) {
            if (moreButton != null)
                moreButton.setEnabled(true);
            bubbleVolumeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called from vTuner network callbacks, so the icon change is posted to the handler. true
     * shows the state 1 icon and false the state 0 icon; this method never picks the state -1
     * icon.
     */
    private void updateFavoriteIcon(final boolean canFavorite) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (canFavorite) {
                        setFavoriteIcon(R.drawable.icon_favorite_p, 1);
                    } else {
                        setFavoriteIcon(R.drawable.icon_favorite_f, 0);
                    }
                }
            });
        }
    }

    /**
     * Non-positive resource ids are ignored, as is any actionType other than -1, 0 or 1.
     */
    private void setFavoriteIcon(int resourceId, int actionType) {
        if (resourceId > 0) {
            if (actionType == -1) {
                favoriteImage.setImageResource(resourceId);
            } else if (actionType == 0) {
                favoriteImage.setImageResource(resourceId);
            } else if (actionType == 1) {
                favoriteImage.setImageResource(resourceId);
            }
        }
    }

    // handle vTuner favorites
    private void removeFavoriteTrack(final long station_id) {
        // Needs a fresh token before the remove call, so the two requests are chained. On success
        // and on either failure the loading indicator is closed and the icon is set to
        // not-favorite. Only the failures add a toast.
        VTunerApi.fetchToken(new RemoteApiCallback() {
            @Override
            public void onSuccess() {
                VTunerApi.removeFavorite(station_id, new RemoteApiCallback() {

                    @Override
                    public void onSuccess() {

                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        updateFavoriteIcon(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        updateFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true,
                            SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });

            }

            @Override
            public void onError(Throwable e) {

                WAApplication.instance.showLoading(getActivity(), false, null);
                updateFavoriteIcon(false);
                WAApplication.instance.showToast(getActivity(), true,
                    SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * Same chain as removal, but marks the icon favorite only when the add succeeds. A failure at
     * either step closes the loading indicator, shows the cannot-add toast and leaves the icon as
     * not-favorite.
     */
    private void addFavoriteTrack(final long station_id) {
        VTunerApi.fetchToken(new RemoteApiCallback() {
            @Override
            public void onSuccess() {
                VTunerApi.addFavorite(station_id, new RemoteApiCallback() {

                    @Override
                    public void onSuccess() {

                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinHelper.lookupString("playview_collect_success"));
                        updateFavoriteIcon(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        updateFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true,
                            SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });

            }

            @Override
            public void onError(Throwable e) {

                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true,
                    SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
                updateFavoriteIcon(false);
            }
        });
    }

    // handle douban
    private void likeDoubanSong(final DoubanAlbumInfo doubanAlbumInfo) {

        // Shows a loading indicator with a 30-second fallback that closes it if no callback
        // arrives. Both callbacks call removeCallbacksAndMessages(null), which drops that fallback
        // along with every other Runnable or message then queued on the handler, such as a pending
        // visibility refresh or bubble poll. Success posts the state 1 icon and a toast. Failure
        // sets state 0 directly on the callback's thread.
        DoubanAction doubanAction = new DoubanAction();
        WAApplication.instance.showLoading(getActivity(), true,
                SkinHelper.lookupString("playview_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 30000);
        doubanAction.sendSongAction(doubanAlbumInfo.SongID, "like_song",
                new DoubanAction.DoubanCallback() {

                    @Override
                    public void onSuccess() {

                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {

                                    setFavoriteState(1);
                                    WAApplication.instance.showToast(getActivity(),
                                            true, SkinHelper.lookupString("playview_collect_success"));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        setFavoriteState(0);
                        WAApplication.instance.showToast(getActivity(), true,
                            SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));

                    }
                });
    }

    /**
     * Maps -1, 0 and 1 to the none, off and on drawables. Any other value changes nothing.
     */
    public void setFavoriteState(int state) {
        switch (state) {
            case -1:
                setFavoriteIcon(R.drawable.icon_favorite_none,
                        -1);
                break;
            case 0:
                setFavoriteIcon(R.drawable.icon_favorite_f,
                        0);
                break;
            case 1:
                setFavoriteIcon(R.drawable.icon_favorite_p,
                        1);
                break;

            default:
                break;
        }
    }

    /**
     * Mirror of likeDoubanSong using the unlike action: success posts state 0, and failure
     * restores state 1 and shows the cannot-add toast. The same 30-second fallback and full
     * handler clearing apply.
     */
    private void unlikeDoubanSong(final DoubanAlbumInfo doubanAlbumInfo) {

        DoubanAction doubanAction = new DoubanAction();
        WAApplication.instance.showLoading(getActivity(), true,
                SkinHelper.lookupString("playview_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 30000);
        doubanAction.sendSongAction(doubanAlbumInfo.SongID, "unlike_song",
                new DoubanAction.DoubanCallback() {

                    @Override
                    public void onSuccess() {

                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setFavoriteState(0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        WAApplication.instance.showLoading(getActivity(), false,
                                null);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        setFavoriteState(1);
                        WAApplication.instance.showToast(getActivity(), true,
                            SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });
    }

    // directly operate favorites
    private void addFavoriteSource(String tracksource, AlbumInfo albumInfo) {
        // Toggles a TuneIn station. If it is not yet saved, it is added and state 1 is shown on
        // success. Otherwise the user is asked to confirm removal, which ends in
        // removeFavoriteAlbum through toggleFavorite.
        if (!favoriteAction.isTuneInFavorite(albumInfo)) {
            boolean result = favoriteAction.addTuneInStation(albumInfo);
            if (result) {
                WAApplication.instance.showToast(getActivity(), true,
                    SkinHelper
                            .lookupString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(getActivity(), true,
                        SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            confirmRemoveFavorite(tracksource, albumInfo, 0);
        }

    }

    /**
     * Removes without checking the result and shows state 0 at once.
     */
    private void removeFavoriteAlbum(AlbumInfo albumInfo) {
        favoriteAction.removeTuneInStation(albumInfo);
        setFavoriteState(0);
    }

    /**
     * The same toggle against the general favorite store: add and show state 1 if absent,
     * otherwise confirm removal. The station id passed on is 0 because this path does not use it.
     */
    private void collectOrAddFavorite(String tracksource, AlbumInfo albumInfo) {
        if (!favoriteAction.isFavorite(albumInfo)) {
            boolean result = favoriteAction.addFavorite(albumInfo);
            if (result) {
                WAApplication.instance.showToast(getActivity(), true,
                        SkinHelper.lookupString("playview_collect_success"));
                setFavoriteState(1);
            } else
                WAApplication.instance.showToast(getActivity(), true,
                        SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
        } else {
            confirmRemoveFavorite(tracksource, albumInfo, 0);
        }

    }

    /**
     * Removal for the general store; the icon switches off without checking the outcome.
     */
    private void cancelFavoriteAlbum(AlbumInfo albumInfo) {
        favoriteAction.removeFavorite(albumInfo);
        setFavoriteState(0);
    }

    /**
     * Runs only after the user confirms removal. It routes by track source, tested in order:
     * remote-local, Douban, TuneIn, vTuner, then the general store for anything else. Only the
     * vTuner path uses station_id. The Douban path casts albumInfo, so it must be a
     * DoubanAlbumInfo there.
     */
    private void toggleFavorite(String tracksource, AlbumInfo albumInfo,
            long station_id) {
        if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocal(tracksource)) {
            cancelFavoriteAlbum(albumInfo);
        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDouban(tracksource)) {
            unlikeDoubanSong((DoubanAlbumInfo) albumInfo);
        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(tracksource)) {
            removeFavoriteAlbum(albumInfo);
        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isVTuner(tracksource)) {
            removeFavoriteTrack(station_id);
        } else {
            cancelFavoriteAlbum(albumInfo);
        }

    }

    /**
     * Only TuneIn adds the station title to the message, so albumInfo may be null for other
     * sources, as the vTuner path passes it. Confirm dismisses and then calls toggleFavorite with
     * the same arguments; cancel only dismisses.
     */
    private void confirmRemoveFavorite(final String tracksource,
            final AlbumInfo albumInfo, final long station_id) {
        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(getContext());

        if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(tracksource)) {
            confirmDialog.setMessage(SkinHelper
                    .lookupString("playview_Confirm_to_cancel_collection_of_stations")
                    + ": " + albumInfo.title);
        } else {
            confirmDialog.setMessage(SkinHelper.lookupString("playview_Remove_from_the_list_"));
        }
        confirmDialog.setTextColor(WAApplication.instance.getResources()
                .getColor(R.color.black));
        confirmDialog.setButtonTexts(SkinHelper.lookupString("playview_Cancel"),
                SkinHelper.lookupString("playview_Confirm"));
        confirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {

            @Override
            public void onConfirm(Dialog dlg) {
                confirmDialog.dismiss();
                toggleFavorite(tracksource, albumInfo, station_id);
            }

            @Override
            public void onCancel(Dialog dlg) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Dispatches every tap by comparing v with the control fields. Nothing runs when no device is
     * selected. devInfoExt is read once from the selected device at the start of each tap.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DeviceItem slaveDevInfo = WAApplication.instance.selectedDevice;
            if (slaveDevInfo != null) {
                if (v != null) {
                    DeviceInfoExt devInfoExt = slaveDevInfo.devInfoExt;
                    // Spotify playback uses its own mode cycle; see switchSpotifyLoopMode and
                    // switchLoopMode.
                    if (v == modeButton) {

                        if (isSpotify()) {
                            switchSpotifyLoopMode();
                        } else {
                            switchLoopMode();
                        }

                    } else if (v == prevButton) {

                        // The previous command is sent only when
                        // mPreviousDelayedTimer.isValidate() is true, and the timer is restarted
                        // before sending.
                        if (slaveDevInfo.devInfoExt.mPreviousDelayedTimer
                                .isValidate()) {
                            slaveDevInfo.devInfoExt.mPreviousDelayedTimer
                                    .updateStartTime();
                            WAApplication.instance.getPlayer().playPrevious();
                        }

                    } else if (v == nextButton) {

                        // A Deezer station checks the skip allowance first: skiplimit above 0
                        // opens the subscribe dialog instead of skipping, and 0 or below skips. If
                        // albumInfo is not a DeezerAlbumInfo here, the tap does nothing. Every
                        // other source skips at once.
                        if (devInfoExt.getDlnaTrackSource().equals("Deezer")
                                && devInfoExt.getDlnaPlayMedium().equals(
                                        "STATION-NETWORK")) {
                            if (devInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) devInfoExt.albumInfo;
                                AppLog.logger.log("MUZO-UI",
                                        "Deezer skiplimit:"
                                                + deezerAlbumInfo.skiplimit);
                                if (deezerAlbumInfo.skiplimit > 0) {
                                    showDeezerSkipDialog();
                                } else {
                                    WAApplication.instance.getPlayer().playNext();
                                }

                            }
                        } else {
                            WAApplication.instance.getPlayer().playNext();
                        }
                    } else if (v == moreButton) {

                    } else if (v == playPauseButton) {

                        // Re-reads the selected device and restarts the play/pause timer. It sends
                        // play for STOPPED or PAUSED_PLAYBACK and pause for PLAYING. Any other
                        // status, such as TRANSITIONING, sends nothing and keeps the status. The
                        // new status is stored locally and the icon is changed before the device
                        // reports back.
                        slaveDevInfo = WAApplication.instance.selectedDevice;
                        if (slaveDevInfo != null) {
                            slaveDevInfo.devInfoExt.mPausePlayDelayedTimer
                                    .updateStartTime();
                            String status = devInfoExt.getDlnaPlayStatus();
                            String newStatus = status;
                            if (status.equals("STOPPED")) {
                                WAApplication.instance.getPlayer().play();
                                newStatus = "PLAYING";
                            } else if (status.equals("PLAYING")) {
                                WAApplication.instance.getPlayer().pause();
                                newStatus = "PAUSED_PLAYBACK";
                            } else if (status
                                    .equals("PAUSED_PLAYBACK")) {
                                WAApplication.instance.getPlayer().play();
                                newStatus = "PLAYING";
                            }

                            devInfoExt.setDlnaPlayStatusByLocal(newStatus);
                            updatePlayPauseIcon(newStatus);
                        }

                    } else if (v == backButton) {
                        // Both back controls open the left page only when hosted in
                        // MusicContentPagersActivity. In any other activity the tap is ignored.
                        if (getActivity() instanceof MusicContentPagersActivity)
                            ((MusicContentPagersActivity) getActivity())
                                    .showLeftPage(true);
                    } else if (v == headerBackImage) {
                        if (getActivity() instanceof MusicContentPagersActivity)
                            ((MusicContentPagersActivity) getActivity())
                                    .showLeftPage(true);
                    } else if (v == songListImage) {
                        // Accepts a tap only if more than 1000 ms have passed since the last
                        // accepted one. Taps at 5000 and 5800 ms open the list once, and a third
                        // tap at 6100 opens it again.
                        long nowTime = System.currentTimeMillis();
                        // 防止连续点击
                        if (nowTime - lastClickTime > 1000) {
                            lastClickTime = nowTime;
                            Intent intent = new Intent(getActivity(),
                                    CurrPlayListActivity.class);
                            startActivity(intent);
                        }
                    } else if (v == favoriteImage) {

                        // A track with neither a title nor a URI is ignored. Every branch below
                        // copies the current track URI into albumInfo.playUri, so the favorite
                        // action gets the playing URI whatever the source.
                        String tracksource = devInfoExt.getDlnaTrackSource();
                        if (TextUtils
                                .isEmpty(devInfoExt.albumInfo.title)
                                && TextUtils.isEmpty(devInfoExt.getDlnaTrackURI()))
                            return;
                        if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocal(tracksource)) {
                            devInfoExt.albumInfo
                                    .playUri = devInfoExt.getDlnaTrackURI();
                        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDouban(tracksource)) {
                            devInfoExt.albumInfo
                                    .playUri = devInfoExt.getDlnaTrackURI();
                        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(tracksource)) {
                            devInfoExt.albumInfo
                                    .playUri = devInfoExt.getDlnaTrackURI();
                        } else {
                            devInfoExt.albumInfo
                                    .playUri = devInfoExt.getDlnaTrackURI();
                        }
                        // Picks the favorite path by track source. Remote-local tracks are
                        // accepted only when isRemoteLocalExact also holds; otherwise the
                        // cannot-add toast is shown.
                        if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocal(tracksource)) {
                            if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocalExact(tracksource)) {
                                collectOrAddFavorite(
                                        tracksource,
                                        devInfoExt.albumInfo);
                            } else {
                                WAApplication.instance.showToast(getActivity(),
                                        true,
                                    SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
                            }
                        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDouban(tracksource)) {
                            // Douban uses the song's own Songlike flag: "1" asks to unlike, "0"
                            // likes, and any other value does nothing. The branch is skipped while
                            // the favorite control is disabled.
                            if (devInfoExt.albumInfo instanceof DoubanAlbumInfo) {
                                final DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) devInfoExt.albumInfo;
                                String like = doubanAlbumInfo.Songlike;
                                if (favoriteImage.isEnabled()) {
                                    // unlike
                                    if (like.trim().equals("1")) {
                                        confirmRemoveFavorite(tracksource,
                                                doubanAlbumInfo, 0);
                                    } else if (like.trim().equals("0")) {
                                        likeDoubanSong(doubanAlbumInfo);
                                    }
                                }
                            }
                        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(tracksource)) {
                            // Marks the album as TuneIn before the favorite store sees it.
                            devInfoExt.albumInfo.sourceType = "TuneIn";
                            addFavoriteSource(tracksource,
                                    devInfoExt.albumInfo);

                        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isVTuner(tracksource)) {
                            // This loading indicator is closed by the vTuner callbacks in
                            // addVTunerStation, addFavoriteTrack or removeFavoriteTrack.
                            WAApplication.instance.showLoading(getActivity(),
                                    true, SkinHelper.lookupString("playview_Please_wait"));
                            addVTunerStation(tracksource,
                                    devInfoExt.albumInfo.song_id);

                        } else {
                            collectOrAddFavorite(tracksource,
                                    devInfoExt.albumInfo);
                        }

                    } else if (v == collapseButton) {
                        // Collapses the sliding panel that holds this screen.
                        FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
                    }
                }
            }
        }
    };

    // 设置Seek控件变灰
    private void setupSeekBarStyle() {
        // Replaces the bar's progress drawable with three layers tagged as background, secondary
        // progress and progress, so the SeekBar drives their levels. The progress layer is a
        // ScaleDrawable with LEFT gravity, width scale 1 and height scale -1, so its accent fill
        // grows from the left with the level and keeps its full height. The old bounds are copied
        // so the new drawable draws in the same rectangle before the next layout.
        Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
        Drawable d1 = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable d2 = new ColorDrawable(resources.getColor(R.color.gray));
        int accentColor = ThemeColors.accentColor;
        Drawable d3 = new ScaleDrawable(new ColorDrawable(accentColor),
                Gravity.LEFT, 1, -1);
        Drawable[] ds = {d1, d2, d3};
        LayerDrawable ldt = new LayerDrawable(ds);
        ldt.setId(0, android.R.id.background);
        ldt.setId(1, android.R.id.secondaryProgress);
        ldt.setId(2, android.R.id.progress);
        timeSeekBar.setVisibility(View.VISIBLE);
        timeSeekBar.setProgressDrawable(ldt);
        timeSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Runs after bindListeners on every onCreateView. The back button is shown and the header back
     * image hidden, although both reach the same click branch.
     */
    public void applyDefaults() {
        setupSeekBarStyle();
        applyLayoutCompat();
        backButton.setVisibility(View.VISIBLE);
        headerBackImage.setVisibility(View.INVISIBLE);
    }

    @TargetApi(17)
    private void applyLayoutCompat() {
    }

    /**
     * Used for Spotify playback to hide the blurred background and the cover. No method in this
     * class sets them visible again.
     */
    private void hideCoverViews() {

        shadowImage.setVisibility(View.GONE);
        hiResImage.setVisibility(View.GONE);

    }

    /**
     * Cycles the local play mode 0 → 2 → 1 → 0. It sets the matching icon first, then sends the
     * mode to the player and stores it locally. A mode outside 0–2 is sent back unchanged. It is
     * synchronized on the fragment, so two calls cannot interleave.
     */
    synchronized void switchLoopMode() {

        DeviceItem devItem = WAApplication.instance.selectedDevice;
        if (devItem != null) {
            DeviceInfoExt devInfoExt = devItem.devInfoExt;
            devItem.devInfoExt.mLoopModeDelayedTimer.updateStartTime();
            int mode = devInfoExt.getDlnaPlayMode();
            switch (mode) {
                case 0:
                    mode = 2;
                    setModeImage(R.drawable.select_icon_playtrl_cvtshuffle,
                            mode);
                    break;
                case 1:
                    mode = 0;
                    setModeImage(R.drawable.select_icon_playtrl_cvtlooplist,
                            mode);
                    break;
                case 2:
                    mode = 1;
                    setModeImage(
                            R.drawable.select_icon_playtrl_cvtloopsingle,
                            mode);
                    break;
                default:
                    break;
            }

            DeviceItem slaveDevInfo = WAApplication.instance.selectedDevice;
            if (slaveDevInfo != null) {
                slaveDevInfo.devInfoExt.mLoopModeDelayedTimer
                        .updateStartTime();
                WAApplication.instance.getPlayer().setPlayMode(mode);
                devInfoExt.setDlnaPlayModeByLocal(mode);
            }

        }

    }

    /**
     * Sets the icon for any positive resource id whose drawable resolves.
     */
    private void setModeImage(int resourceId, int mode) {

        if (resourceId > 0) {
            Drawable drawable = resources.getDrawable(resourceId);
            if (drawable != null) {
                modeButton.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Applies the icon only for modes 0, 2, 3 and 4. For any other mode the drawable is dropped
     * and the icon stays as it was.
     */
    private void setModeImageForMode(int resourceId, int mode) {

        if (resourceId > 0) {
            Drawable drawable = resources.getDrawable(resourceId);
            switch (mode) {
                case 0:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                default:
                    drawable = null;
                    break;
            }
            if (drawable != null) {
                modeButton.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Cycles 0 → 3 → 4 → 0, and 2 also moves to 3. mode starts as 3, so the 0 and 2 cases only set
     * the icon. Any other current mode is resent unchanged with no icon change.
     */
    synchronized void switchSpotifyLoopMode() {

        int mode = 3;

        DeviceItem devItem = WAApplication.instance.selectedDevice;
        if (devItem != null) {
            devItem.devInfoExt.mLoopModeDelayedTimer.updateStartTime();
            DeviceInfoExt devInfoExt = devItem.devInfoExt;
            int currMode = devInfoExt.getDlnaPlayMode();

            switch (currMode) {
                case 0:
                    devItem.devInfoExt.getDlnaPlayMedium();

                    setModeImageForMode(R.drawable.select_icon_playtrl_cvtshuffle,
                            mode);

                    break;

                case 2:
                    setModeImageForMode(R.drawable.select_icon_playtrl_cvtshuffle,
                            mode);
                    break;

                case 3:
                    mode = 4;
                    setModeImageForMode(R.drawable.select_icon_playtrl_cvtloopsingle_x,
                            mode);
                    break;

                case 4:
                    mode = 0;
                    setModeImageForMode(R.drawable.select_icon_playtrl_cvtlooplist,
                            mode);
                    break;

                default:
                    mode = currMode;
                    break;
            }

            DeviceItem slaveDevInfo = WAApplication.instance.selectedDevice;
            if (slaveDevInfo != null) {
                slaveDevInfo.devInfoExt.mLoopModeDelayedTimer.updateStartTime();
                WAApplication.instance.getPlayer().setPlayMode(mode);
                devInfoExt.setDlnaPlayModeByLocal(mode);
            }
        }
    }

    /**
     * Enables the time bar, then sets each control by play medium and, for network mediums, by
     * track source; the first matching test wins. Only the line-in, Bluetooth, optical and coaxial
     * branch disables the time bar and resets it to 0. An unknown medium disables every button. A
     * radio or station medium with a null or unmatched source leaves the buttons as the last call
     * set them.
     */
    private void updateControlsEnabled(DeviceInfoExt devInfoExt) {

        if (devInfoExt == null || sourceImage == null)
            return;

        String playMedium = devInfoExt.getDlnaPlayMedium();

        {
            timeSeekBar.setEnabled(true);
            // AirPlay keeps the transport and list controls on, with mode and favorite off.
            if (playMedium.equals("AIRPLAY")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playPauseButton.setEnabled(true);
                favoriteImage.setEnabled(false);
                songListImage.setEnabled(true);
            } else if (playMedium.equals("SONGLIST-LOCAL")) {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playPauseButton.setEnabled(true);
                songListImage.setEnabled(true);
                // Tracks from a USB disk queue keep favorites off; any other local source allows
                // them.
                String source = devInfoExt.getDlnaTrackSource();
                if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isUsbDiskQueue(source)) {
                    favoriteImage.setEnabled(false);

                } else {
                    favoriteImage.setEnabled(true);

                }

            } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playPauseButton.setEnabled(true);
                songListImage.setEnabled(true);
                String source = devInfoExt.getDlnaTrackSource();
                if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isUsbDiskQueue(source)) {
                    favoriteImage.setEnabled(false);
                } else {
                    favoriteImage.setEnabled(true);
                }

            } else if (playMedium.equals("SONGLIST-NETWORK")) {
                // Tested in order, with isTuneIn, isRemoteLocal and isTianTianDongTing before the
                // plain substring checks. A source containing two names takes the first branch
                // that matches. TuneIn here disables previous, next and mode.
                String source = devInfoExt.getDlnaTrackSource();
                if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(source)) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    playPauseButton.setEnabled(true);
                    favoriteImage.setEnabled(true);
                    songListImage.setEnabled(true);
                } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocal(source)) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    favoriteImage.setEnabled(true);
                    songListImage.setEnabled(true);
                } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTianTianDongTing(source)) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    favoriteImage.setEnabled(true);
                    songListImage.setEnabled(true);
                } else if (source.contains("Ximalaya")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    favoriteImage.setEnabled(true);
                    songListImage.setEnabled(true);
                } else if (source.contains("Qingtingfm")) {
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    modeButton.setEnabled(true);
                    favoriteImage.setEnabled(false);
                    songListImage.setEnabled(true);
                } else if (source.contains("Tidal")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    favoriteImage.setEnabled(false);
                    songListImage.setEnabled(true);
                } else if (source.contains("_RemoteLocal")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    favoriteImage.setEnabled(true);
                    songListImage.setEnabled(true);

                } else if (source.contains("Rhapsody")
                        || (source.contains("AldiLife"))) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    favoriteImage.setEnabled(false);
                    songListImage.setEnabled(true);
                } else if (source.contains("Qobuz")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    favoriteImage.setEnabled(false);
                    songListImage.setEnabled(true);
                } else if (source.contains("Deezer")) {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    songListImage.setEnabled(true);
                    favoriteImage.setEnabled(false);
                } else {
                    modeButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    favoriteImage.setEnabled(true);
                    songListImage.setEnabled(true);
                }

            } else if (playMedium.equals("THIRD-DLNA")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playPauseButton.setEnabled(true);
                favoriteImage.setEnabled(false);
                songListImage.setEnabled(true);

            } else if (playMedium.equals("LINE-IN")
                    || playMedium.equals("BLUETOOTH")
                    || playMedium.equals("OPTICAL")
                    || playMedium.equals("CO_AXIAL")) {
                // Every control is turned off and the bar is zeroed. While the bar stays disabled,
                // later calls to updateSeekProgress blank both time labels.
                songListImage.setEnabled(false);
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playPauseButton.setEnabled(false);
                favoriteImage.setEnabled(false);
                timeSeekBar.setEnabled(false);
                timeSeekBar.setProgress(0);
            } else if (playMedium.trim().toUpperCase().equals("SPOTIFY")) {
                modeButton.setEnabled(false);
                favoriteImage.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playPauseButton.setEnabled(true);
                songListImage.setEnabled(true);

            } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isQPlay(playMedium)) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playPauseButton.setEnabled(true);
                favoriteImage.setEnabled(false);
                songListImage.setEnabled(true);
                // 阿里
            } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isAliRpc(playMedium)) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playPauseButton.setEnabled(true);
                favoriteImage.setEnabled(false);
                songListImage.setEnabled(true);
            } else if (playMedium.equals("ALEXA")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                playPauseButton.setEnabled(true);
                favoriteImage.setEnabled(false);
                songListImage.setEnabled(false);
            } else if (playMedium.equals("ALEXA_PANDORA")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                playPauseButton.setEnabled(true);
                favoriteImage.setEnabled(false);
                songListImage.setEnabled(false);
            } else if (playMedium.equals("RADIO-NETWORK")) {
                // Radio sources are matched by substring, except RadioNet, which must be equal
                // ignoring case. UPnP server sources are the only radio entries that enable mode
                // and previous.
                String source = devInfoExt.getDlnaTrackSource();
                if (source != null) {
                    if (source.contains("Douban")) {
                        prevButton.setEnabled(false);
                        modeButton.setEnabled(false);
                        nextButton.setEnabled(true);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(true);
                        songListImage.setEnabled(true);
                    } else if (source.contains("Pandora")) {
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(true);
                        modeButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(false);
                        songListImage.setEnabled(true);
                    } else if (source.contains("TuneIn")) {
                        modeButton.setEnabled(false);
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(true);
                        songListImage.setEnabled(true);
                    } else if (source.contains("vTuner")) {
                        modeButton.setEnabled(false);
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(true);
                        songListImage.setEnabled(true);
                    } else if (source.equalsIgnoreCase("RadioNet")) {
                        modeButton.setEnabled(false);
                        prevButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(false);
                        nextButton.setEnabled(false);
                        songListImage.setEnabled(true);
                        favoriteImage.setEnabled(false);
                    } else if (source.contains("Qingtingfm")) {
                        modeButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(false);
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        songListImage.setEnabled(true);
                    } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isUpnpServer(source)) {
                        modeButton.setEnabled(true);
                        prevButton.setEnabled(true);
                        nextButton.setEnabled(true);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(false);
                        songListImage.setEnabled(true);
                    }
                }
            } else if (playMedium.equals("STATION-NETWORK")) {
                // Among station sources, only Douban and TuneIn enable the favorite control, and
                // Qobuz is the one that enables every transport control.
                String source = devInfoExt.getDlnaTrackSource();
                if (source != null) {
                    if (source.contains("Douban")) {
                        prevButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        modeButton.setEnabled(false);
                        nextButton.setEnabled(true);
                        favoriteImage.setEnabled(true);
                        songListImage.setEnabled(true);
                    } else if (source.contains("Pandora")) {
                        prevButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        nextButton.setEnabled(true);
                        modeButton.setEnabled(false);
                        favoriteImage.setEnabled(false);
                        songListImage.setEnabled(true);
                    } else if (source.contains("TuneIn")) {
                        modeButton.setEnabled(false);
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(true);
                        songListImage.setEnabled(true);
                    } else if (source.contains("Qingtingfm")) {
                        modeButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        favoriteImage.setEnabled(false);
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        songListImage.setEnabled(true);
                    } else if (source.contains("Rhapsody")
                            || (source.contains("AldiLife"))) {
                        modeButton.setEnabled(false);
                        prevButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        nextButton.setEnabled(true);
                        songListImage.setEnabled(true);
                        favoriteImage.setEnabled(false);
                    } else if (source.contains("Qobuz")) {
                        modeButton.setEnabled(true);
                        prevButton.setEnabled(true);
                        playPauseButton.setEnabled(true);
                        nextButton.setEnabled(true);
                        favoriteImage.setEnabled(false);
                        songListImage.setEnabled(true);
                    } else if (source.contains("Deezer")) {
                        modeButton.setEnabled(false);
                        prevButton.setEnabled(false);
                        playPauseButton.setEnabled(true);
                        nextButton.setEnabled(true);
                        modeButton.setEnabled(true);
                        favoriteImage.setEnabled(false);
                    }
                }
            } else {
                // Any unlisted medium turns off every button but leaves the time bar enabled.
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playPauseButton.setEnabled(false);
                favoriteImage.setEnabled(false);
                songListImage.setEnabled(false);
            }
        }
    }

    // 各种数据展现
    private void updateSeekProgress(DeviceInfoExt devInfoExt) {

        // Needs all three time views, otherwise nothing happens. Equal tick and total, or tick
        // past total, both reset to 0. For example, tick 240 with total 240 shows 0 of 0, and so
        // does tick 250 with total 240.
        if (timeTotalText != null && timeTickText != null
                && timeSeekBar != null) {
            long tickTime = devInfoExt.getDlnaTickTime();
            long totalTime = devInfoExt.getDlnaTotalTime();

            String tick_t = timeTickText.getText().toString();
            String total_t = timeTotalText.getText().toString();

            if (tickTime == totalTime) {
                tickTime = totalTime = 0;
            }

            if (tickTime > totalTime) {
                tickTime = 0;
                totalTime = 0;
            }

            // A disabled bar clears both labels and stops here, except for Alexa/Pandora, whose
            // times are still written below.
            if (!timeSeekBar.isEnabled()) {
                if (!devInfoExt.isAlexaOrPandora()) {
                    timeTotalText.setText("");
                    timeTickText.setText("");
                    return;
                } else {
                    DlnaPlayerStatus.fromTimeString(tick_t);
                    DlnaPlayerStatus.fromTimeString(total_t);
                }
            }

            timeTotalText.setText(DlnaPlayerStatus.getTimeTotal(totalTime));
            // Max is set before progress, so a position beyond the old max is not clamped by the
            // bar.
            timeSeekBar.setMax((int) totalTime);
            if (timeProgressBar != null)
                timeProgressBar.setMax((int) totalTime);
            timeTickText.setText(DlnaPlayerStatus.getTimeTick(tickTime));

            // With the bar at 100, a reported tick of 99 or 98 leaves it alone, 97 moves it, and
            // any tick at or above 100 moves it. Nothing moves while a drag is in progress.
            if (seekUpdateEnabled) {
                int delt = (int) (timeSeekBar.getProgress() - tickTime);
                // 进度差在(0, 2]之内时不刷新进度条
                if (delt <= 0 || delt > 2) {
                    timeSeekBar.setProgress((int) tickTime);
                    if (timeProgressBar != null)
                        timeProgressBar.setProgress((int) tickTime);
                }
            }
        }
    }

    /**
     * Shows the cvtplay drawable only for PLAYING. TRANSITIONING keeps the current icon. A null,
     * empty or unknown status, or missing device info, shows cvtpaused.
     */
    private void updatePlayPauseIcon(String status) {

        if (playPauseButton != null) {
            if (status == null || status.length() <= 0) {
                playPauseButton
                        .setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
                return;
            }

            DeviceInfoExt devInfoExt = getDeviceInfo();
            if (devInfoExt == null) {
                playPauseButton
                        .setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
            } else if (status.equals("STOPPED")) {
                playPauseButton.setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
            } else if (status.equals("PLAYING")) {
                playPauseButton.setImageResource(R.drawable.select_icon_playtrl_cvtplay);
            } else if (status.equals("PAUSED_PLAYBACK")) {
                playPauseButton
                        .setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
            } else if (status.equals("TRANSITIONING")) {
                // 切换中保持当前图标
            } else {
                playPauseButton
                        .setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
            }
        }

    }

    /**
     * Starts from the DLNA icon and returns it unchanged when sourceImage or the track source is
     * null. Source substrings are tested first, in order, so a source containing both "TuneIn" and
     * "Douban" gets the TuneIn icon. Only a blank source falls back to the play medium; a
     * non-blank unknown source keeps the DLNA icon. A Pandora source played as ALEXA_PANDORA swaps
     * to the Pandora-specific icon.
     */
    private int resolveSourceIcon(DeviceInfoExt devInfoExt) {
        int sourceIconId = R.drawable.icon_source_type_dlna;
        if (sourceImage != null) {
            String source = devInfoExt.getDlnaTrackSource();
            String Medium = devInfoExt.getDlnaPlayMedium();
            if (source != null) {
                if (source.contains("_RemoteLocal")) {
                    sourceIconId = R.drawable.icon_source_type_phone;
                } else if (source.contains("USBDiskQueue")) {
                    sourceIconId = R.drawable.icon_source_type_usb;
                } else if (source.contains("MyFavouriteQueue")) {
                    sourceIconId = R.drawable.icon_source_type_dlna;
                } else if (source.equalsIgnoreCase("RadioNet")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_025_selected;
                } else if (source.contains(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.TIAN_TIAN_DONG_TING)) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_004_selected;
                } else if (source.contains(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.TTPOD_SEARCH)) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_004_selected;
                } else if (source.contains("TuneIn")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_006_selected;
                } else if (source.contains("vTuner")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_018_selected;
                } else if (source.contains("Douban")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_007_selected;
                } else if (source.contains("Pandora")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_005_selected;

                    if ((Medium != null) && Medium.toUpperCase().equals("ALEXA_PANDORA"))
                        sourceIconId = R.drawable.sourcemanage_sourcehome_pandora_026;
                } else if (source.contains("Ximalaya")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_009_selected;
                } else if (source.toUpperCase().contains("SPOTIFY")) {
                    sourceIconId = R.drawable.spotify_logo;
                } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isQPlay(source)) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_012_selected;
                } else if (source.contains("Qingtingfm")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_011_selected;
                } else if (source.contains("QPLAY")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_012_selected;
                } else if (source.contains("Tidal")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_013_selected;
                } else if (source.contains("Rhapsody")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_016_selected;
                } else if (source.contains("AldiLife")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_aldi_selected;
                } else if (source.contains("Qobuz")) {
                    sourceIconId = R.drawable.sourcemanage_sourcehome_022_selected;
                } else if (source.contains("Deezer")) {
                    sourceIconId = R.drawable.deezer_logo;
                } else if (source.trim().length() != 0) {
                    // 未知音源使用默认图标
                } else {
                    if (Medium.equals("AIRPLAY")) {
                        sourceIconId = R.drawable.icon_source_type_airplay;
                    } else if (Medium.equals("BLUETOOTH")) {
                        sourceIconId = R.drawable.icon_source_type_bt;
                    } else if (Medium.equals("LINE-IN")) {
                        sourceIconId = R.drawable.icon_source_type_line_in;
                    } else if (Medium.equals("SECORD_LINEIN")) {
                        sourceIconId = R.drawable.sourcemanage_sourcehome_linein2_selected;

                    } else if (Medium.toUpperCase().equals("FM")) {
                        sourceIconId = R.drawable.sourcemanage_sourcehome_radio_selected;
                    }

                    else if (Medium.equals("SONGLIST-LOCAL_TF")) {
                        sourceIconId = R.drawable.icon_source_type_usb;
                    } else if (Medium.equals("OPTICAL")) {
                        sourceIconId = R.drawable.icon_source_type_optical;
                    } else if (Medium.toUpperCase().equals("UDISK") || Medium.toUpperCase().equals("EXTERNAL_USB")) {
                        sourceIconId = R.drawable.icon_source_type_usb;
                    } else if (Medium.toUpperCase().equals("EXTERNAL_TFCARD")) {
                        sourceIconId = R.drawable.icon_menu_tf_pressed;
                    } else if (Medium.toUpperCase().equals("SPOTIFY")) {
                        sourceIconId = R.drawable.spotify_logo;
                    } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isAliRpc(Medium)) {
                        sourceIconId = R.drawable.icon_source_type_alirpc;
                    } else if (Medium.toUpperCase().equals("ALEXA_PANDORA")) {
                        sourceIconId = R.drawable.sourcemanage_sourcehome_pandora_026;
                    }
                }
            }
        }
        return sourceIconId;
    }

    /**
     * Alexa/Pandora always requests the cover URL and leaves deduplication to loadCoverImage. When
     * title, artist and album are all empty, the metadata cache is dropped, the default cover
     * shown and a null cover published, so the next track with metadata counts as new. Otherwise a
     * load starts only when isAlbumUnchanged reports a change.
     */
    private void updateCover(DeviceInfoExt devInfoExt) {
        if (devInfoExt.isAlexaOrPandora()) { // Alexa on control radio
            loadCoverImage(devInfoExt.albumInfo.albumArtURI);
        } else {

            if (TextUtils.isEmpty(devInfoExt.albumInfo.title)
                    && TextUtils.isEmpty((devInfoExt.albumInfo).artist)
                    && TextUtils.isEmpty((devInfoExt.albumInfo).album)) {
                if (cachedAlbumInfo != null) {
                    cachedAlbumInfo = null;
                }
                showDefaultCover();
                publishCover((Bitmap) null);
                return;

            }

            if (!isAlbumUnchanged(devInfoExt.albumInfo)) {
                loadCoverImage(devInfoExt.albumInfo.albumArtURI);
            }
        }
    }

    /**
     * Title, album and creator of the last track whose cover was requested. It is null after an
     * empty track, which makes isAlbumUnchanged rebuild it and report a change.
     */
    private AlbumInfo cachedAlbumInfo = new AlbumInfo();

    /**
     * Compares title, album and creator, not artist. When they differ it copies the new info in
     * through parse, so the check also updates the cache. A null album counts as unchanged, so no
     * load starts.
     */
    private boolean isAlbumUnchanged(AlbumInfo albumInfo) {
        if (albumInfo != null) {
            if (cachedAlbumInfo == null) {
                cachedAlbumInfo = new AlbumInfo();
                cachedAlbumInfo.parse(albumInfo);
                return false;
            } else {
                if (cachedAlbumInfo.title.equals(albumInfo.title)
                        && cachedAlbumInfo.album.equals(albumInfo.album)
                        && cachedAlbumInfo.creator.equals(albumInfo.creator)) {
                    return true;
                } else {
                    cachedAlbumInfo.parse(albumInfo);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * URL of the newest cover request. Callbacks for any other URL are discarded.
     */
    private String currentCoverUrl = "";

    private void loadCoverImage(final String coverUrl) {
        // A null URL never matches the cache and is always loaded. The callbacks below compare
        // it in a null-safe way.
        if (coverUrl != null && coverUrl.equals(currentCoverUrl)) {
            return;
        }
        // Records the requested URL and asks GlideMgtUtil for a bitmap, with memory and source
        // disk caching and the playhome drawable as placeholder and error image. A success sets
        // the cover and starts blurring on a new thread; a failure shows the fallback background.
        // Both callbacks first check that the URL is still current, so a slow earlier load cannot
        // overwrite a newer cover.
        currentCoverUrl = coverUrl;
        ImageLoadConfig ilc = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.audioplay_playhome_001)
                .setErrorResId(R.drawable.audioplay_playhome_001)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        if (getActivity() == null) {
            return;
        }
        Context context = getActivity().getApplicationContext();
        if (context == null) {
            return;
        }
        GlideMgtUtil.loadBitmap(context, coverUrl, ilc,
                new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (!TextUtils.equals(coverUrl, currentCoverUrl)) {
                            return;
                        }
                        setCoverBitmap(bitmap, hiResImage);
                        new BlurCoverThread(bitmap).start();
                    }

                    @Override
                    public void onError() {
                        if (!TextUtils.equals(coverUrl, currentCoverUrl)) {
                            return;
                        }
                        setCoverBitmap(null, null);
                        showBlurredCover(null);
                    }
                });
    }

    /**
     * publishCover runs at once on the caller's thread, while the view change is posted to the
     * handler. A null bitmap on a real view gets the fallback image instead.
     */
    private void setCoverBitmap(final Bitmap bitmap, final ImageView cover) {
        // Returns early when cover is null. The error path passes null, so there it changes
        // nothing.
        if (cover == null || getActivity() == null) {
            return;
        }
        publishCover(bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int launchImgRes = getPlaceholderImageRes();
                if (bitmap == null) {
                    AlbumImageFallback.applyFallback(cover, getActivity(), launchImgRes);
                } else {
                    cover.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Posted to the handler. It resets the cover to the placeholder, then, only when device info
     * exists, puts the fallback on the background and calls updateBitmap(null).
     */
    private void showDefaultCover() {
        handler.post(new Runnable() {
                @Override
                public void run() {

                    hiResImage.setImageResource(getPlaceholderImageRes());

                    // 获取不到封面图片时，显示默认图
                    int launchImgRes = getLaunchImageRes();

                    DeviceInfoExt devInfoExt = getDeviceInfo();
                    if (devInfoExt == null) {
                        return;
                    }

                    if (shadowImage != null) {
                        AlbumImageFallback.applyFallback(shadowImage, getActivity(),
                                launchImgRes);
                    }
                    updateBitmap(null);
                }

        });
    }

    /**
     * Returns the same launch drawable whether or not device info exists. It serves as the
     * fallback for the blurred background.
     */
    public int getLaunchImageRes() {
        int res;
        DeviceInfoExt devInfoExt = getDeviceInfo();
        if (devInfoExt == null) {
            res = R.drawable.launchflow_launchimage_001_an;
        } else {
            res = R.drawable.launchflow_launchimage_001_an;
        }
        return res;
    }

    /**
     * Returns the cover placeholder drawable, the same one loadCoverImage sets as placeholder and
     * error image. Device info does not change the result.
     */
    public int getPlaceholderImageRes() {
        int res;
        DeviceInfoExt devInfoExt = getDeviceInfo();
        if (devInfoExt == null) {
            res = R.drawable.audioplay_playhome_001;
        } else {
            res = R.drawable.audioplay_playhome_001;
        }
        return res;
    }

    /**
     * Writes the song, artist and album text. The source, favorite and song-list icons are hidden
     * when the track source is blank and the medium is blank, UNKNOWN or NONE, and shown
     * otherwise. updateUIAll's hideFavoriteButton check runs after this and can hide the favorite
     * again. For TuneIn in mainland China, the artist line shows a localized label instead of the
     * artist.
     */
    private void updateTitleInfo(DeviceInfoExt devInfoExt, String note) {
        if (songNameText != null) {
            String songName = devInfoExt.albumInfo.title;
            if (TextUtils.isEmpty(songName)) {
                songName = "";
            }
            songNameText.setText(songName);

            if (StringUtils.isBlank(devInfoExt.getDlnaTrackSource())
                    && (StringUtils.isBlank( devInfoExt.getDlnaPlayMedium())
                    || devInfoExt.getDlnaPlayMedium().equals("UNKNOWN")
                    || devInfoExt.getDlnaPlayMedium().equals("NONE")
            )){
                sourceImage.setVisibility(View.INVISIBLE);
                favoriteImage.setVisibility(View.INVISIBLE);
                songListImage.setVisibility(View.INVISIBLE);
            }else{
                sourceImage.setVisibility(View.VISIBLE);
                favoriteImage.setVisibility(View.VISIBLE);
                songListImage.setVisibility(View.VISIBLE);
            }

        }

        String source = devInfoExt.getDlnaTrackSource();
        String artistName = devInfoExt.albumInfo.artist;
        if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(source)) {
            if (DeviceUtils.isChineseMainland()) {
                artistName = SkinHelper.lookupString("playview_tunein");
            }
        }
        if (singerNameText != null)
            singerNameText.setText(artistName);
        if (albumText != null)
            albumText.setText(devInfoExt.albumInfo.album);
    }

    /**
     * Shows the icon for modes 0, 1 and 2. Mode 3 is stored locally as 2 with the shuffle icon,
     * and any other value is stored locally as 0 with the list icon.
     */
    private void updatePlayModeIconLocal(DeviceInfoExt devInfoExt) {
        if (modeButton != null) {
            int playMode = devInfoExt.getDlnaPlayMode();
            switch (playMode) {
                case 0:
                    setModeImage(
                            R.drawable.select_icon_playtrl_cvtlooplist,
                            0);
                    break;
                case 1:
                    setModeImage(
                            R.drawable.select_icon_playtrl_cvtloopsingle,
                            1);
                    break;
                case 2:
                    setModeImage(R.drawable.select_icon_playtrl_cvtshuffle,
                            2);
                    break;
                case 3:
                    devInfoExt.setDlnaPlayModeByLocal(2);
                    setModeImage(R.drawable.select_icon_playtrl_cvtshuffle,
                            3);
                    break;
                default:
                    devInfoExt.setDlnaPlayModeByLocal(0);
                    setModeImage(
                            R.drawable.select_icon_playtrl_cvtlooplist,
                            0);
                    break;
            }
        }
    }

    /**
     * Handles 0, 2, 3 and 4 through setModeImageForMode. Mode 1 and any other value fall to the
     * default, which stores 0 locally and shows the list icon.
     */
    private void updatePlayModeIconRemote(DeviceInfoExt devInfoExt) {
        if (modeButton != null) {
            int playMode = devInfoExt.getDlnaPlayMode();
            switch (playMode) {

                case 0:
                    setModeImageForMode(
                            R.drawable.select_icon_playtrl_cvtlooplist,
                            0);
                    break;

                case 2:
                    setModeImageForMode(
                            R.drawable.select_icon_playtrl_cvtloopshufflelist,
                            2);
                    break;

                case 3:
                    setModeImageForMode(R.drawable.select_icon_playtrl_cvtshuffle,
                            3);
                    break;

                case 4:
                    setModeImageForMode(
                            R.drawable.select_icon_playtrl_cvtloopsingle_x,
                            4);
                    break;

                default:
                    devInfoExt
                            .setDlnaPlayModeByLocal(0);
                    setModeImageForMode(
                            R.drawable.select_icon_playtrl_cvtlooplist,
                            0);
                    break;

            }
        }
    }

    private void updateVolume(DeviceInfoExt devInfoExt) {
    }

    /**
     * Shows the icon chosen by resolveSourceIcon, which falls back to the DLNA icon.
     */
    private void updateSourceIcon(DeviceInfoExt devInfoExt) {
        if (sourceImage != null) {
            int iconId = resolveSourceIcon(devInfoExt);
            if (iconId != R.drawable.icon_source_type_dlna) {
                sourceImage.setImageResource(iconId);
            } else {
                sourceImage.setImageResource(iconId);
            }
        }
    }

    /**
     * Must run after updateControlsEnabled, because it reads favoriteImage.isEnabled(). Douban
     * shows the song's Songlike flag, or state -1 when the control is off. vTuner is answered
     * later by a network query. Other sources write the current track URI into albumInfo.playUri
     * and check the TuneIn store or the general store.
     */
    private void updateFavoriteState(DeviceInfoExt devInfoExt) {
        String tracksource = devInfoExt.getDlnaTrackSource();
        if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDouban(tracksource)) {
            if (devInfoExt.albumInfo instanceof DoubanAlbumInfo) {
                DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) devInfoExt.albumInfo;
                if (favoriteImage.isEnabled()) {
                    String like = doubanAlbumInfo.Songlike;
                    if (like.trim().equals("1")) {
                        setFavoriteState(1);
                    } else if (like.trim().equals("0")) {
                        setFavoriteState(0);
                    }
                } else {
                    setFavoriteState(-1);
                }

            }
        } else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isVTuner(tracksource)) {
            refreshVTunerFavorite(tracksource, (devInfoExt.albumInfo).song_id);
        } else {
            boolean isFavorite = false;
            String song = devInfoExt.getDlnaTrackURI();
            AlbumInfo ai = devInfoExt.albumInfo;
            ai.playUri = song;
            if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(tracksource)) {
                isFavorite = favoriteAction.isTuneInFavorite(ai);

            } else
                isFavorite = favoriteAction.isFavorite(ai);

            if (favoriteImage.isEnabled()) {
                if (isFavorite)
                    setFavoriteState(1);
                else
                    setFavoriteState(0);
            } else {
                setFavoriteState(-1);
            }

        }
    }

    /**
     * Skips both updates when titleText is missing, and that includes the quality label.
     */
    private void updateHeaderInfo() {

        if (titleText != null) {
            updateTitleText();
            updateQualityText();
        }
    }

    /**
     * Assigned in initViews with the other header views. updateQualityText checks it for null.
     */
    TextView qualityText = null;

    /**
     * Shown only for Qobuz tracks. Quality values 1 to 4 each select a fixed label looked up
     * through SkinHelper. Any other value makes the label visible but keeps its previous text.
     * Other sources hide it.
     */
    private void updateQualityText() {
        if (qualityText != null) {
            DeviceInfoExt devInfoExt = getDeviceInfo();
            if (devInfoExt.getDlnaTrackSource().contains("Qobuz")) {
                int audioQuality = devInfoExt.albumInfo.quality;
                qualityText.setVisibility(View.VISIBLE);
                switch (audioQuality) {
                    case 1:
                        qualityText.setText(SkinHelper.lookupString("MP3 - 320kbps"));
                        break;
                    case 2:
                        qualityText.setText(SkinHelper
                                .lookupString("CD - 16 bits / 44,1 kHz"));
                        break;
                    case 3:
                        qualityText
                                .setText(SkinHelper.lookupString("HiRes - 24 bits / up to 96 kHz"));
                        break;
                    case 4:
                        qualityText
                                .setText(SkinHelper
                                        .lookupString("HiRes - 24 bits / up to 192 kHz"));
                        break;

                    default:
                        break;
                }
            } else {
                qualityText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the device name, falls back to its SSID name when the name is blank, and clears the
     * title when both are blank or no device is selected.
     */
    private void updateTitleText() {
        if (titleText != null) {
            if (WAApplication.instance.selectedDevice != null) {
                String deviceName = WAApplication.instance.selectedDevice.Name;
                if (deviceName.trim().length() == 0) {
                    String ssidName = WAApplication.instance.selectedDevice.ssidName;
                    if (ssidName.trim().length() == 0) {
                        titleText.setText("");
                    } else {
                        titleText.setText(ssidName);
                    }
                } else {
                    titleText.setText(deviceName);
                }
            } else {
                titleText.setText("");
            }
        }

    }

    /**
     * Called by AlbumInfoObservable on the notifying thread, so every branch posts its work to the
     * handler. The device info is captured once and reused inside the posted Runnable. Cover
     * messages are ignored here because covers come from updateCover, and any unlisted message
     * type triggers a full updateUIAll. Notifications without device info, or that are not an
     * AlbumInfoMessage, are dropped.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (handler != null) {
            // 需要展现的数据
            final DeviceInfoExt ext = getDeviceInfo();
            if (ext != null) {
                if (data instanceof AlbumInfoMessage) {
                    AlbumInfoMessage msg = (AlbumInfoMessage) data;
                    MessageAlbumType mType = msg.getType();
                    if (mType.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateTitleInfo(ext, "from onUpdate");
                            }
                        });
                    } else if (mType.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateSeekProgress(ext);
                            }
                        });
                    } else if (mType
                            .equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayPauseIcon(ext.getDlnaPlayStatus());
                            }
                        });
                    } else if (mType.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateVolume(ext);
                            }
                        });

                    } else if (mType
                            .equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
                            || mType.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
                        // 封面更新不在此处理
                    } else if (mType.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateHeaderInfo();
                                if (getActivity() != null)
                                    getActivity().sendBroadcast(new Intent(
                                            "ct header alias"));

                                if (getActivity() != null)
                                    getActivity().sendBroadcast(
                                            new Intent("bottom alias"));
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateUIAll();

                            }
                        });

                    }

                }
            }
        }
    }

    /**
     * The background change is posted, but updateBitmap runs at once on the calling thread, which
     * for a blurred cover is BlurCoverThread. A null bitmap shows the launch fallback.
     */
    private void showBlurredCover(final Bitmap bitmap) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int launchImgRes = getLaunchImageRes();
                    if (shadowImage != null) {
                        if (bitmap == null) {
                            AlbumImageFallback.applyFallback(shadowImage,
                                    getActivity(), launchImgRes);
                        } else {
                            shadowImage.setImageBitmap(bitmap);
                        }
                    }

                }
            });
            updateBitmap(bitmap);
        }
    }

    /**
     * Blurs a loaded cover away from the handler's thread, then passes the result to
     * showBlurredCover. It does nothing if the bitmap is null or the fragment has no activity. A
     * new thread is started for each successful cover load.
     */
    class BlurCoverThread extends Thread {

        private Bitmap mBitmap;

        BlurCoverThread(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public void run() {

            super.run();

            if (mBitmap != null && getActivity() != null) {

                Bitmap newBm = BitmapBlurer.blur(mBitmap, getActivity());
                showBlurredCover(newBm);
            }
        }
    }

    /**
     * Fetches a token, then the favorites list, and looks for a Station item with the same
     * StationId. If one is found, the user is asked to confirm removal with null album info, which
     * confirmRemoveFavorite accepts for non-TuneIn sources. If none is found, addFavoriteTrack
     * adds the station. A failure at either step closes the loading indicator, switches the icon
     * off and shows a toast.
     */
    private void addVTunerStation(final String tracksource, final long station_id) {
        VTunerApi.fetchToken(new RemoteApiCallback() {
            @Override
            public void onSuccess() {
                VTunerApi.fetchList(VTunerUrls.favoritesUrl() + "&mac="
                        + VTunerTokerItem.getInstance().vTuner_initialize(),
                        new StationListCallback() {
                            @Override
                            public void onItems(List<VTunerBaseItem> item) {
                                boolean isExist = false;
                                for (VTunerBaseItem i : item) {
                                    if (i.ItemType.equals("Station")) {
                                        if ((((VTunerStationItem) i).StationId == station_id)) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                }

                                if (isExist) {
                                    confirmRemoveFavorite(tracksource, null,
                                            station_id);
                                } else
                                    addFavoriteTrack(station_id);
                            }

                            @Override
                            public void onError(Throwable e) {
                                WAApplication.instance.showLoading(getActivity(),
                                        false, null);
                                updateFavoriteIcon(false);
                                WAApplication.instance.showToast(getActivity(),
                                        true,
                                        SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {

                WAApplication.instance.showLoading(getActivity(), false, null);
                updateFavoriteIcon(false);
                WAApplication.instance.showToast(getActivity(), true,
                SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * Same lookup as addVTunerStation, used only to set the icon. The icon is on when the station
     * is in the favorites list, and off when it is absent or when either request fails.
     */
    private void refreshVTunerFavorite(String source, final long station_id) {

        VTunerApi.fetchToken(new RemoteApiCallback() {
            @Override
            public void onSuccess() {
                VTunerApi.fetchList(VTunerUrls.favoritesUrl() + "&mac="
                        + VTunerTokerItem.getInstance().vTuner_initialize(),
                        new StationListCallback() {
                            @Override
                            public void onItems(List<VTunerBaseItem> item) {
                                boolean isExist = false;
                                for (VTunerBaseItem i : item) {
                                    if (i.ItemType.equals("Station")) {
                                        if (((VTunerStationItem) i).StationId == station_id) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                }

                                updateFavoriteIcon(isExist);
                                WAApplication.instance.showLoading(getActivity(),
                                        false, null);
                            }

                            @Override
                            public void onError(Throwable e) {

                                WAApplication.instance.showLoading(getActivity(),
                                        false, null);
                                updateFavoriteIcon(false);
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {

                WAApplication.instance.showLoading(getActivity(), false, null);
                updateFavoriteIcon(false);
            }
        });

    }

    /**
     * Opened from the next button when a Deezer station's skiplimit is above 0. The dialog is
     * shown before its message view and texts are set, and a tap outside does not close it. The
     * option button opens a fixed web address through ACTION_VIEW; cancel only dismisses.
     */
    private void showDeezerSkipDialog() {

        if (getActivity() != null) {
            final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
            dialog.show();
            dialog.messageView.setSingleLine(false);
            dialog.setMessage(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Subscribe_to_Premium__to_get_unlimited_skip"));
            dialog.setTitle("");
            dialog.setCancelText(SkinHelper.lookupString("playview_Cancel"));
            dialog.setOkText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Subscribe"));
            dialog.setButtonsEnabled(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void clickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void clickOption() {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://dzr.fm/airable");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        }
    }
}
