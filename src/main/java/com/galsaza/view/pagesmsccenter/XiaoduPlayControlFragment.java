/*
 * Drives a full-screen playback panel for the selected speaker: it copies the state held in the
 * device's DeviceInfoExt onto covers, texts, seek bars and buttons, and turns taps into player
 * commands. Refreshes come from two sources. One is broadcasts, registered between onResume and
 * onPause; the other is AlbumInfoObservable updates, registered between onCreate and onDestroy and
 * posted through the shared handler. Both end in updateUIAll or in one of the narrower update
 * methods. When the device reports a non-blank dueros_ver, updateUIAll also starts
 * connectDuerDevice, which connects either directly or after a profile fetch and LAN discovery;
 * once the connection listener registers this fragment with the ControllerManager, the status
 * callbacks keep the latest player token. Prev, next and play then go either to the local DLNA
 * player or, for sources outside isRemoteLocalExact, to the controller as button commands carrying
 * that token.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.duer.smartmate.proxy.controller.DCSRenderPlayerObserver;
import com.google.gson.GsonBuilder;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.CircleImageView;
import com.views.view.images.BitmapBlurer;
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.douban.DoubanAction;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.vtuner.RemoteApiCallback;
import com.galsaza.action.vtuner.VTunerApi;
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
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DlnaService;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.service.delayvolume.VolumeChangeListener;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.statusbar.SystemBarTintManager;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.profile.ProfileFetcher;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.session.SessionState;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil;
import org.teleal.cling.support.playqueue.callback.source.PlayQueueSources;

/**
 * the play controller panel
 */
public class XiaoduPlayControlFragment extends BasePlayView implements DCSRenderPlayerObserver, Observer {


    /**
     * Prefix for log lines; its trailing space separates it from the message text that follows in
     * each call.
     */
    final public String logTag = "XiaoduPlayControlFragment ";
    /**
     * Latest player token, overwritten by whichever of onRenderPlayInfoDataChanged,
     * onPlaybackInfoDataChanged or handleAudioplayerStatus ran last. It stays null until one of
     * them runs, and sendPlayerCommand refuses to send while it is null.
     */
    private String token;
    private View rootView;
    private Button collapseButton;
    private LinearLayout contentLayout;
    private CircleImageView circleCover;
    private CircleImageView rotateCover;
    private ImageView shadowImage;
    private ImageView heartCover;
    private ImageView sourceIcon;
    private ImageView subSourceIcon;
    private TextView qualityText;
    private RelativeLayout songTimeBox;
    private ImageView shadowPercentView;
    private Button backButton;
    private TextView titleText;
    private RelativeLayout imagesLayout;
    private TextView timeTickText;
    private TextView timeTotalText;
    private SeekBar progressSeek;
    private ImageView modeButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView moreButton;
    private TextView singerNameText;
    private TextView songNameText;
    private LinearLayout volumeBox;
    private ImageView volumeBarImage;
    private SeekBar volumeSeek;
    private ImageView favoriteButton;
    private ImageView songListButton;
    private AlbumFavoriteAction albumAction;
    /**
     * Set true by onConnected and false by onDisconnected of connectionListener.
     */
    private boolean isConnected;
    /**
     * Client id that LAN discovery looks for. onProfileLoaded fills it from the fetched config's
     * region, and onDiscovery connects only to a device whose getClientId equals it.
     */
    private String deviceClientId = "";
    /**
     * Values of coverState: 0 selects the circle and rotating covers and 1 the heart cover.
     * showPausedCover uses the literal 2, and the initial -1 selects no cover view.
     */
    private final int stateCircle = 0,   stateHeart = 1;
    private final int statePaused = 1;
    /**
     * Set in onLocalConnected. sendPlayerCommand calls it directly, so button commands can reach
     * the device only after a local connection has been made. onDestroy unregisters both observers
     * from it.
     */
    private ControllerManager controllerManager;
    /**
     * When true, each successful cover load also starts a BlurCoverThread to produce the blurred
     * shadow image.
     */
    private boolean blurEnabled = true;
    /**
     * Created lazily in connectDuerDevice the first time the selected device has no DuerDevice.
     * onStop stops discovery and keeps the manager for reuse; onDestroy stops it and drops the
     * reference.
     */
    private DuerlinkDiscoveryManager lanDiscoveryManager;
    /**
     * Which cover layout is showing; only showCircleCover, showHeartCover and showPausedCover
     * write it. loadCover and showDefaultCover use it to pick their target view, and
     * updateCoverAnimation acts only when it equals stateCircle.
     */
    private int coverState = -1;
    /**
     * Application resources, assigned in onCreate. The drawable, color and dimension lookups below
     * dereference it, so they must not run before onCreate.
     */
    Resources resources = null;
    /**
     * Created at construction on the looper of the constructing thread. Only post, postDelayed and
     * the remove calls are used, so handleMessage just defers to the base class. Every posted UI
     * change and the volume-panel auto-hide share this one queue.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Tracks whether the receiver is registered, so onResume registers it once and onPause
     * unregisters only what was registered. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    /**
     * Audio player status observer callback. data is cast to AudioplayerStatusPayload, so any
     * other object type arriving here throws ClassCastException.
     */
    @Override
    public void onDataChanaged(String type, Object data) {
        handleAudioplayerStatus(type, (AudioplayerStatusPayload) data);
    }

    /**
     * Connection callbacks of the XiaoDu device; the player observers are registered once it is connected locally.
     */
    private IConnectionListener connectionListener = new IConnectionListener() {
        // Marks the session's current device as verified; the player observers are registered
        // later, in onLocalConnected, not here.
        @Override
        public void onConnected() {
            isConnected = true;
            AppLog.AppLogger.info("XIAODUZHIJIA_LINK", logTag +  " getConnectedType onConnected");
            SessionState.getInstance().getCurrentDevice().setVerifySucc();
        }

        // Fetches the controller from the session device and registers this fragment and
        // playListObserver with it. It then asks for the audio player and render-player status, so
        // the token arrives through the callbacks.
        @Override
        public void onLocalConnected() {
            controllerManager = SessionState.getInstance().getCurrentDevice().getControllerManager();
            if(controllerManager != null){
                controllerManager.registerAudioPlayerObserver(XiaoduPlayControlFragment.this);
                controllerManager.registerPlayListObserver(playListObserver);
                controllerManager.getAudioPlayerStatus();
                controllerManager.getRenderPlayerInfoStatus();
            }else {
                WAApplication.instance.showToast(getActivity(), true, "Current Device has not a useful XiaoDuControllerManager");
            }
            // The loading indicator is hidden whether or not a controller was found.
            WAApplication.instance.showLoading(getActivity(), false, null);
            AppLog.AppLogger.info("XIAODUZHIJIA_LINK", logTag +  " getConnectedType onLocalConnected");
        }

        // Only shows a toast and logs; isConnected keeps its previous value.
        @Override
        public void onConnectionFailed() {
            WAApplication.instance.showToast(getActivity(), true, "Current Device do not support XiaoDuZhiJia");
            AppLog.AppLogger.error("XIAODUZHIJIA_LINK", logTag +  " getConnectedType onConnectionFailed");
        }

        // Clears isConnected; the controller observers stay registered until onDestroy.
        @Override
        public void onDisconnected() {
            isConnected = false;
            AppLog.AppLogger.error("XIAODUZHIJIA_LINK", logTag +  " getConnectedType onDisconnected");
        }
    };

    /**
     * Starts the connection to the selected device's DuerDevice. When logged in with a cached
     * DuerDevice, it connects at once. When logged in without one, it shows a loading indicator
     * for up to ten seconds, fetches the device profile and then runs LAN discovery, whose
     * listener connects once the matching client id appears. When not logged in, it hides loading
     * and shows a toast. updateUIAll calls it on each full refresh while dueros_ver is set.
     */
    private void connectDuerDevice() {
        if (DuerSDK.isLogin()) {
            DuerDevice duerDevice = WAApplication.instance.selectedDevice.getDuerDevice();
            if (duerDevice != null) {
                // The session must point at this device before connecting, because
                // onLocalConnected later reads the controller from SessionState's current device.
                SessionState.getInstance().setCurrentDevice(duerDevice);
                this.connectDevice(SessionState.getInstance().getCurrentDevice());
            } else {
                if (lanDiscoveryManager == null) {
                    lanDiscoveryManager = new DuerlinkDiscoveryManager(getActivity());
                }
                // Ten-second timed indicator; both profile callbacks hide it earlier when they
                // return.
                WAApplication.instance.showLoadingTimed(this.getActivity(), 10_000, null);
                ProfileFetcher.fetchProfile(WAApplication.instance.selectedDevice,  new ProfileFetcher.ProfileCallback() {
                    @Override
                    public void onProfileLoaded(AlexaConfig config) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // The profile's region value becomes the client id the discovery listener
                        // matches against.
                        deviceClientId = config.region;
                        // Checked because onDestroy sets the manager to null and the profile
                        // callback can arrive after that.
                        if(lanDiscoveryManager != null)
                            lanDiscoveryManager.startLanDiscovery(discoveryListener);
                    }

                    @Override
                    public void onError(int errorCode, Exception e) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, "Not logged in");
        }
    }

    /**
     * Connects to the first discovered device whose client id equals deviceClientId.
     * onDiscoveryComplete and onDiscoveryFail do nothing, so a search without a match ends with no
     * connection and no message.
     */
    private IDuerlinkLanDiscoveryListener discoveryListener = new IDuerlinkLanDiscoveryListener() {
        @Override
        public void onDiscovery(DuerDevice duerDevice) {
            if (duerDevice != null && deviceClientId.equals(duerDevice.getClientId())) {
                AppLog.AppLogger.info("XIAODUZHIJIA_LINK", logTag + " mDiscoveryListener onDiscovery, Current DuerDevice:" + duerDevice);
                SessionState.getInstance().setCurrentDevice(duerDevice);
                // Caches the device on the selected item, so the next connectDuerDevice call takes
                // the direct path without a profile fetch.
                WAApplication.instance.selectedDevice.setDuerDevice(duerDevice);
                connectDevice(SessionState.getInstance().getCurrentDevice());
                // Stopping after the first match keeps later discovery results from starting more
                // connections.
                lanDiscoveryManager.stopLanDiscovery();
            }
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> list) {
        }

        @Override
        public void onDiscoveryFail(DuerlinkError duerlinkError) {
        }
    };

    /**
     * Null devices are ignored. Reconnection is capped at 3 attempts, and the connection uses the
     * shared connectionListener, which onDestroy unregisters from the session device.
     */
    private void connectDevice(DuerDevice deviceDevice) {
        if (deviceDevice != null) {
            deviceDevice.setMaxReconnectTimes(3);
            deviceDevice.connect(this.getActivity(), connectionListener);
        }
    }

    /**
     * XiaoDuZhiJia title and singer information, shown while the ALEXA medium is playing.
     */
    @Override
    public void onRenderPlayInfoDataChanged(String mediaId, RenderPlayerMessage playerMessage) {
        // The token is kept even when the medium check below fails, so button commands use it
        // whatever the screen shows.
        this.token = playerMessage.getToken();
        AppLog.AppLogger.info("XIAODUZHIJIA_LINK", logTag + "onRenderPlayInfoDataChanged, title:" + playerMessage.getContent().getTitle());
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        // Title and subtitle come from the render message only while the play medium is exactly
        // "ALEXA"; for other media the texts set by refreshUI stay.
        if (playerMessage != null && playerMessage.getContent() != null && deviceInfoExt.getDlnaPlayMedium().equals("ALEXA")) {
            songNameText.setText(playerMessage.getContent().getTitle());
            singerNameText.setText(playerMessage.getContent().getTitleSubtext1());
        }
    }

    /**
     * Keeps the token of the current player.
     */
    @Override
    public void onPlaybackInfoDataChanged(String type, PlaybackInfoPayload playbackInfoPayload) {
        // Only the token is used; the payload is just logged as pretty JSON.
        this.token = playbackInfoPayload.getToken();
        AppLog.AppLogger.info("XIAODUZHIJIA_LINK", logTag + "PlaybackInfoPayload, Message:" + this.toJson(playbackInfoPayload));
    }

    /**
     * Keeps the token of the current audio player state.
     */
    public void handleAudioplayerStatus(String type, AudioplayerStatusPayload payload) {
        this.token = payload.getToken();
        AppLog.AppLogger.info("XIAODUZHIJIA_LINK", logTag + "AudioplayerStatusPayload, Message:" + this.toJson(payload));
    }

    /**
     * Builds a new Gson on each call. serializeNulls makes null fields appear in the log instead
     * of being dropped.
     */
    private String toJson(Object obj) {
        return new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .create()
                .toJson(obj);
    }

    /**
     * Goes through the local DLNA player. The press is dropped when there is no device, no
     * devInfoExt, or mPreviousDelayedTimer does not report valid. A press that passes restarts
     * that timer, so the next press is checked against this one.
     */
    private void playPrevious() {
        DeviceItem item = getCurrentDevice();
        if (item == null)
            return;
        if (item.devInfoExt == null)
            return;
        if (!item.devInfoExt.mPreviousDelayedTimer.isValidate())
            return;
        item.devInfoExt.mPreviousDelayedTimer.updateStartTime();
        WAApplication.instance.getPlayer().playPrevious();
    }

    /**
     * Like playPrevious but with no delay-timer check, so every press with a device and a
     * devInfoExt reaches the player.
     */
    private void playNext() {
        DeviceItem item = getCurrentDevice();
        if (item == null)
            return;
        if (item.devInfoExt == null)
            return;
        WAApplication.instance.getPlayer().playNext();
    }

    /**
     * Local DLNA play/pause toggle driven by the cached status. STOPPED and PAUSED_PLAYBACK send
     * play and become PLAYING; PLAYING sends pause and becomes PAUSED_PLAYBACK. Any other status,
     * for example TRANSITIONING, sends nothing and writes the same value back.
     */
    private void togglePlayPause() {
        DeviceItem item = getCurrentDevice();
        if (item == null)
            return;
        DeviceInfoExt deviceInfoExt = item.devInfoExt;
        if (deviceInfoExt == null)
            return;
        // The pause/play timer restarts on every press, including presses that send no command.
        item.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
        String playStatus = deviceInfoExt.getDlnaPlayStatus();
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
        // Writing the expected status locally and refreshing at once makes the button icon change
        // before the device reports its new state.
        deviceInfoExt.setDlnaPlayStatusByLocal(playStatus);
        updatePlayStatus(deviceInfoExt);
    }

    /**
     * Sends a player button command to the XiaoDu controller.
     */
    private void sendPlayerCommand(ButtonClicked clicked, String token) {
        // Without a token from the controller callbacks there is no player to address, so only a
        // warning toast is shown.
        if(token == null) {
            WAApplication.instance.showToast(this.getActivity(), true, "Warning, current player is empty!");
            return;
        }
        AppLog.AppLogger.info("XIAODUZHIJIA_LINK", "control Player With: " + clicked.name());
        // controllerManager must already have been set by onLocalConnected when this runs.
        this.controllerManager.btnClickedCommand(clicked, token);
    }

    /**
     * Registers with AlbumInfoObservable before any view exists, which is why update checks for an
     * activity and for device info before touching views. The matching deleteObserver is in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoObservable.getInstance().addObserver(this);
        albumAction = new AlbumFavoriteAction();
        resources = WAApplication.instance.getResources();
    }

    /**
     * Undoes the registrations before the base class tears down. It stops discovery, removes both
     * controller observers, removes connectionListener from the session device and leaves
     * AlbumInfoObservable.
     */
    @Override
    public void onDestroy() {
        if(lanDiscoveryManager != null){
            lanDiscoveryManager.stopLanDiscovery();
            lanDiscoveryManager = null;
        }

        if(controllerManager != null){
            controllerManager.unregisterAudioPlayerObserver(XiaoduPlayControlFragment.this);
            controllerManager.unregisterPlayListObserver(playListObserver);
        }

        if(SessionState.getInstance().getCurrentDevice() != null)
        SessionState.getInstance().getCurrentDevice().unregisterConnectionListener(connectionListener);
        AlbumInfoObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Keeps one rootView for the fragment's whole life. On a repeat call the old view is first
     * detached from its previous parent, because a view that still has a parent cannot be added to
     * another. findViews, bindListeners and initCovers run on every call and re-bind the same
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_play_control_new, null);
        else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        findViews();
        bindListeners();
        initCovers();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver lives only between onResume and onPause, so broadcasts sent while paused
        // are missed; the updateUIAll call below catches up.
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // onReceive compares actions with equals, so each string, spaces included, must match
            // the sender's exactly.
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
            this.getActivity().registerReceiver(this.receiver, filter);
            this.receiverRegistered = true;
        }
        updateUIAll();
        DeviceItem curDevice = getCurrentDevice();
        if (curDevice != null && curDevice.devStatus == null) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.receiverRegistered) {
            this.getActivity().unregisterReceiver(receiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * Ignores everything while the sliding panel is moving. The skip-limit action shows its hint
     * only when the broadcast uuid matches the selected device, then falls through like an
     * unlisted action. The volume-bar hide action closes the panel and stops, and the volume-open
     * action just stops. After that, a tick time update refreshes only progress, a volume update
     * only the volume bar, and every other action triggers updateUIAll.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (FragMenuContentCT.panelTransitioning)
                return;
            if (action.equals("alexa pandora skip limit")) {
                DeviceItem device = WAApplication.instance.selectedDevice;
                String hint = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");
                if (uuid != null && device != null && uuid.equals(device.uuid) && hint != null) {
                    WAApplication.instance.showToast(getActivity(), true, hint);
                }
            } else if (action.equals("play controller volume bar hide")) {
                hideVolumePanel();
                return;
            } else if (action.equals("volume button open and update infos")) {
                return;
            }
            // The remaining actions need device info; without it nothing is refreshed.
            DeviceInfoExt deviceInfoExt = getDeviceInfo();
            if (deviceInfoExt == null)
                return;
            if (action.equals("tick time update ")) {
                updateProgress(deviceInfoExt);
            } else if (action.equals("volume update ")) {
                updateVolume(deviceInfoExt);
            } else {
                AppLog.AppLogger.info("MUZO-UI", "IHeartRadioPlayView BroadcastReceiver updateUIAll");
                updateUIAll();
            }
        }
    };

    /**
     * The pending auto-hide is cancelled first, so an old timer cannot close a freshly opened
     * panel. Opening schedules a hide after 5 000 ms. A volumeBox in any state other than VISIBLE
     * or GONE is left alone.
     */
    private void toggleMorePanel() {
        this.handler.removeCallbacks(this.hideVolumeRunnable);
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            this.setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            this.setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
            this.handler.postDelayed(this.hideVolumeRunnable, 5_000);
        }
    }

    /**
     * Closes the volume panel at once and cancels its pending auto-hide.
     */
    private void hideVolumePanel() {
        this.handler.removeCallbacks(this.hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        this.setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    }

    /**
     * Becoming visible schedules a full refresh through the handler after 200 ms. The volume panel
     * is closed on every call, visible or not. The null check covers calls made before
     * onCreateView has found the views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.AppLogger.info("MUZO-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    updateUIAll();
                }
            }, 200);

        }
        if (this.volumeBox != null)
            this.hideVolumePanel();
    }

    /**
     * Full refresh. It stops when there is no activity or no device info. With the dueros switch
     * on and a blank dueros_ver, it hands control to switchPlayControl and stops. The order of the
     * updates matters. updateControlsEnabled must run before updatePlayStatus, updatePlayModeIcon
     * and updateFavoriteState, because icon tinting and the favorite state read each button's
     * enabled flag. updateCoverState must run before updateSongCover, because loadCover picks its
     * view from coverState.
     */
    private void updateUIAll() {
        if (this.getActivity() == null)
            return;
        DeviceInfoExt deviceInfoExt = this.getDeviceInfo();
        if (deviceInfoExt == null) {
            AppLog.AppLogger.info("BasePlayView", className + " updateUIAll --- deviceInfoExt == null");
            return;
        }
        // WAApplication.instance.selectedDevice is dereferenced here and below, so a full refresh
        // needs a selected device.
        if (AppConfig.duerosSwitchEnabled && WAApplication.instance.selectedDevice.devStatus != null) {
            if (StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.dueros_ver)) {
                FragMenuContentCT.switchPlayControl(this.getActivity(), deviceInfoExt);
                return;
            }
        }

        if (this.getActivity() != null) {
            // Asks the header and the bottom bar to refresh the device alias.
            this.getActivity().sendBroadcast(new Intent("ct header alias"));
            this.getActivity().sendBroadcast(new Intent("bottom alias"));
        }

        // A connection is attempted on every full refresh while dueros_ver is non-blank.
        if (WAApplication.instance.selectedDevice.devStatus != null && !StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.dueros_ver)) {
            this.connectDuerDevice();
            AppLog.AppLogger.info("BasePlayView", logTag + "Current device can support XiaoDuZhiJia:" + WAApplication.instance.selectedDevice.ssidName);
        }

        updateHeaderTitle();
        refreshUI(deviceInfoExt, "onResume");
        // Runs before updateControlsEnabled, so it sees the seek bar's enabled flag from the
        // previous refresh.
        updateProgress(deviceInfoExt);
        updateVolume(deviceInfoExt);
        updateControlsEnabled(deviceInfoExt);
        updateSourceIcon(deviceInfoExt);
        updateSubSourceIcon(deviceInfoExt);
        updatePlayStatus(deviceInfoExt);
        updateCoverState(deviceInfoExt);
        updateSongCover(deviceInfoExt);
        updatePlayModeIcon(deviceInfoExt);
        updateFavoriteState(deviceInfoExt);
    }

    /**
     * Sets one of two header layouts. With header settings enabled and playback support, the title
     * has no text, a skin drawable as background and wrap-content width, and the header bar wraps
     * its content. Otherwise the title gets a fixed width_150 width and the device name as text,
     * and the header a width_40 height.
     */
    private void updateHeaderTitle() {
        if (this.titleText != null) {
            View playHeaderBar = rootView.findViewById(R.id.play_view_header);
            if (AppConfig.headerSettingsEnabled && this.hasPlaybackSupport()) {
                this.titleText.setText("");
                Drawable dr = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_audioplay_playhome_005");
                if (dr != null) {
                    this.titleText.setBackground(dr);
                }
                RelativeLayout.LayoutParams titleLperams = (RelativeLayout.LayoutParams) this.titleText.getLayoutParams();
                titleLperams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.titleText.setLayoutParams(titleLperams);

                LinearLayout.LayoutParams playerHeaderLayoutparams = (LinearLayout.LayoutParams) playHeaderBar.getLayoutParams();
                playerHeaderLayoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                playHeaderBar.setLayoutParams(playerHeaderLayoutparams);
            } else {
                this.titleText.setBackground(null);
                RelativeLayout.LayoutParams titleLperams = (RelativeLayout.LayoutParams) this.titleText.getLayoutParams();
                titleLperams.width = resources.getDimensionPixelSize(R.dimen.width_150);
                this.titleText.setLayoutParams(titleLperams);

                LinearLayout.LayoutParams playerHeaderLayoutparams = (LinearLayout.LayoutParams) playHeaderBar.getLayoutParams();
                playerHeaderLayoutparams.height = resources.getDimensionPixelSize(R.dimen.width_40);
                playHeaderBar.setLayoutParams(playerHeaderLayoutparams);

                DeviceItem deviceItem = getCurrentDevice();
                if (deviceItem == null) {
                    this.titleText.setText("");
                } else {
                    String name = deviceItem.Name;
                    // A blank name falls back to ssidName; a blank ssidName shows an empty title.
                    if (name.trim().length() == 0) {
                        name = deviceItem.ssidName;
                        if (name.trim().length() == 0) {
                            name = "";
                        }
                    }
                    this.titleText.setText(name);
                }
            }
        }
    }

    /**
     * The source icon and the favorite and song-list buttons are hidden when the track source is
     * blank and the play medium is blank, "UNKNOWN" or "NONE"; any other combination shows them.
     * Song and singer text come from albumInfo, and updateQuality runs last.
     */
    private void refreshUI(DeviceInfoExt deviceInfoExt, String msg) {
        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        String lastSourceItem = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isBlank(lastSourceItem)
                && (StringUtils.isBlank(playMedium) || playMedium.equals("UNKNOWN") || playMedium.equals("NONE"))) {
            this.sourceIcon.setVisibility(View.INVISIBLE);
            this.favoriteButton.setVisibility(View.INVISIBLE);
            this.songListButton.setVisibility(View.INVISIBLE);
        } else {
            this.sourceIcon.setVisibility(View.VISIBLE);
            this.favoriteButton.setVisibility(View.VISIBLE);
            this.songListButton.setVisibility(View.VISIBLE);
        }
        // song name
        if (songNameText != null) {
            String songName = deviceInfoExt.albumInfo.title;
            // A null or empty title is shown as an empty line.
            if (TextUtils.isEmpty(songName)) {
                songName = "";
            }
            this.songNameText.setText(songName);
        }
        // singer name
        if (singerNameText != null) {
            String lastSourCode = deviceInfoExt.getDlnaTrackSource();
            String singerName = deviceInfoExt.albumInfo.artist;
            // For the sources selected by isTuneIn, on mainland China devices, the singer line shows
            // the "playview_tunein" string instead of the artist.
            if (PlayQueueSourceUtil.isTuneIn(lastSourCode)
                    && DeviceUtils.isChineseMainland()) {
                singerName = SkinHelper.lookupString("playview_tunein");
            }
            this.singerNameText.setText(singerName);
        }
        this.updateQuality(deviceInfoExt);
    }

    /**
     * Shows the quality label of Qobuz tracks.
     */
    private void updateQuality(DeviceInfoExt deviceInfoExt) {
        if (this.qualityText != null) {
            String lastSources = deviceInfoExt.getDlnaTrackSource();
            if (!lastSources.contains("Qobuz")) {
                this.qualityText.setVisibility(View.GONE);
            } else {
                this.qualityText.setVisibility(View.VISIBLE);
                switch (deviceInfoExt.albumInfo.quality) {
                    case 1:
                        qualityText.setText(SkinHelper.lookupString("MP3 - 320kbps"));
                        break;
                    case 2:
                        qualityText.setText(SkinHelper.lookupString("CD - 16 bits / 44,1 kHz"));
                        break;
                    case 3:
                        qualityText.setText(SkinHelper.lookupString("HiRes - 24 bits / up to 96 kHz"));
                        break;
                    case 4:
                        qualityText.setText(SkinHelper.lookupString("HiRes - 24 bits / up to 192 kHz"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Keeps the time texts and the seek bar in step with the device. When tick equals total, equal
     * displayed texts reset both to 0. Otherwise the displayed tick text is parsed and kept, and
     * written back to the device info, only if it is more than one unit below total. A tick above
     * total also resets both to 0.
     */
    private void updateProgress(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null)
            return;
        if (this.timeTotalText == null || this.timeTickText == null
                || this.progressSeek == null)
            return;
        long tickTime = deviceInfoExt.getDlnaTickTime(); // from device
        long totalTime = deviceInfoExt.getDlnaTotalTime(); // from device
        String tickText = this.timeTickText.getText().toString();
        String totalText = this.timeTotalText.getText().toString();
        // Example: the device reports tick 200 and total 200 while the screen shows a different
        // tick. A parsed tick of 150 gives 151 < 200, so 150 is kept. A parsed 199 gives 200,
        // which is not below 200, so both become 0.
        if (tickTime == totalTime) {
            if (tickText.trim().equals(totalText.trim())) {
                tickTime = 0;
                totalTime = 0;
            } else {
                tickTime = DlnaPlayerStatus.fromTimeString(tickText);
                if ((tickTime + 1) < totalTime) {
                    deviceInfoExt.setDlnaTickTime(tickTime);
                } else {
                    tickTime = 0;
                    totalTime = 0;
                }
            }
        }
        if (tickTime > totalTime) {
            tickTime = 0;
            totalTime = 0;
        }
        // A seek bar disabled by updateControlsEnabled, as for LINE-IN, BLUETOOTH and OPTICAL,
        // blanks both time texts and stops, unless the device reports isAlexaOrPandora.
        if (!this.progressSeek.isEnabled()) {
            if (!deviceInfoExt.isAlexaOrPandora()) {
                this.timeTotalText.setText("");
                this.timeTickText.setText("");
                return;
            }
            DlnaPlayerStatus.fromTimeString(tickText);
            DlnaPlayerStatus.fromTimeString(totalText);
        }
        this.timeTotalText.setText(DlnaPlayerStatus.getTimeTotal(totalTime));
        // The maximum uses the same units as the tick value, so a thumb position maps directly
        // onto the seekTo call in onStopTrackingTouch.
        this.progressSeek.setMax((int) totalTime);
        this.timeTickText.setText(DlnaPlayerStatus.getTimeTick(tickTime));
        // progressSync is false while the user drags. Otherwise the thumb moves only when diff =
        // progress - tick is 0 or less, or above 2. Examples: progress 101 with tick 100 gives 1,
        // so the thumb stays. Progress 100 with tick 101 gives -1 and moves it to 101. Progress
        // 105 with tick 100 gives 5 and moves it to 100.
        if (this.progressSync) {
            int diff = (int) (progressSeek.getProgress() - tickTime);
            if (diff <= 0 || diff > 2) {
                this.progressSeek.setProgress((int) tickTime);
            }
        }
    }

    /**
     * Sets the volume thumb straight from the device volume; every caller checks deviceInfoExt for
     * null first.
     */
    private void updateVolume(DeviceInfoExt deviceInfoExt) {
        if (this.volumeSeek == null)
            return;
        int dlnaCurrVolume = deviceInfoExt.getDlnaCurrentVolume();
        this.volumeSeek.setProgress(dlnaCurrVolume);
    }

    /**
     * Enables controls by play medium, starting from an enabled seek bar. Only the two SONGLIST
     * cases enable the mode button, and they enable favorite unless the source is a USB disk
     * queue. THIRD-DLNA allows play and song list only. LINE-IN, BLUETOOTH and OPTICAL disable
     * every button this method manages and zero the seek bar. QPlay and AliRpc media allow prev,
     * next, play and song list. Anything else allows prev, next and play, allows favorite only for
     * isRemoteLocalExact sources, and disables the song list.
     */
    private void updateControlsEnabled(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null)
            return;
        String playerCode = deviceInfoExt.getDlnaPlayMedium();
        String playSource = deviceInfoExt.getDlnaTrackSource();
        this.progressSeek.setEnabled(true);
        if (playerCode.equals("SONGLIST-LOCAL")) {
            this.modeButton.setEnabled(true);
            this.prevButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.playButton.setEnabled(true);
            this.songListButton.setEnabled(true);
            if (PlayQueueSourceUtil.isUsbDiskQueue(playSource)) {
                this.favoriteButton.setEnabled(false);
            } else {
                this.favoriteButton.setEnabled(true);
            }
        } else if (playerCode.equals("SONGLIST-LOCAL_TF")) {
            this.modeButton.setEnabled(true);
            this.prevButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.playButton.setEnabled(true);
            this.songListButton.setEnabled(true);
            if (PlayQueueSourceUtil.isUsbDiskQueue(playSource)) {
                this.favoriteButton.setEnabled(false);
            } else {
                this.favoriteButton.setEnabled(true);
            }
        } else if (playerCode.equals("THIRD-DLNA")) {
            this.modeButton.setEnabled(false);
            this.prevButton.setEnabled(false);
            this.nextButton.setEnabled(false);
            this.playButton.setEnabled(true);
            this.favoriteButton.setEnabled(false);
            this.songListButton.setEnabled(true);
        } else if (playerCode.equals("LINE-IN")
                || playerCode.equals("BLUETOOTH")
                || playerCode.equals("OPTICAL")) {
            this.songListButton.setEnabled(false);
            this.modeButton.setEnabled(false);
            this.prevButton.setEnabled(false);
            this.nextButton.setEnabled(false);
            this.playButton.setEnabled(false);
            this.favoriteButton.setEnabled(false);
            this.progressSeek.setEnabled(false);
            this.progressSeek.setProgress(0);
        } else if (PlayQueueSourceUtil.isQPlay(playerCode)) {
            this.modeButton.setEnabled(false);
            this.prevButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.playButton.setEnabled(true);
            this.favoriteButton.setEnabled(false);
            this.songListButton.setEnabled(true);
        } else if (PlayQueueSourceUtil.isAliRpc(playerCode)) {
            this.modeButton.setEnabled(false);
            this.prevButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.playButton.setEnabled(true);
            this.favoriteButton.setEnabled(false);
            this.songListButton.setEnabled(true);
        } else {
            this.modeButton.setEnabled(false);
            this.prevButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.playButton.setEnabled(true);
            if (PlayQueueSourceUtil.isRemoteLocalExact(playSource)) {
                this.favoriteButton.setEnabled(true);
            } else {
                this.favoriteButton.setEnabled(false);
            }
            this.songListButton.setEnabled(false);
        }
    }

    /**
     * The secondary source badge shows only when the track source equals the checked string
     * exactly, albumInfo is a DeezerAlbumInfo and its quality is 4. Every other case hides it.
     */
    private void updateSubSourceIcon(DeviceInfoExt deviceInfoExt) {
        if (this.subSourceIcon == null) return;
        if (deviceInfoExt == null) return;

        String sourceCode = deviceInfoExt.getDlnaTrackSource();
        if (sourceCode.equals("Deezer") && deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
            if (((DeezerAlbumInfo) deviceInfoExt.albumInfo).quality == 4) {
                this.subSourceIcon.setVisibility(View.VISIBLE);
            } else {
                this.subSourceIcon.setVisibility(View.GONE);
            }
        } else {
            this.subSourceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the icon that resolveSourceIcon picks; the view and the device info must both exist.
     */
    private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {
        if (this.sourceIcon == null)
            return;
        if (deviceInfoExt == null)
            return;
        int resId = this.resolveSourceIcon(deviceInfoExt);
        if (resId != R.drawable.icon_source_type_dlna) {
            setSourceIcon(resId);
        } else {
            setSourceIcon(resId);
        }
    }

    /**
     * Maps the cached play status to the play icon and, with cover rotation enabled, to a code for
     * updateCoverAnimation. PLAYING gives the play icon and code 1, PAUSED_PLAYBACK code 2,
     * STOPPED code 3, and any other non-empty status except TRANSITIONING code 4. TRANSITIONING
     * changes neither the icon nor the rotation. Null device info or an empty status shows the
     * paused icon and returns before the prev and next icons are set.
     */
    private void updatePlayStatus(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            return;
        }
        if (this.playButton == null)
            return;
        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (playStatus == null || playStatus.length() <= 0) {
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            return;
        }
        if (playStatus.equals("STOPPED")) {
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            if (AppConfig.coverRotationEnabled) {
                this.updateCoverAnimation(3);
            }
        } else if (playStatus.equals("PLAYING")) {
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_main);
            if (AppConfig.coverRotationEnabled) {
                this.updateCoverAnimation(1);
            }
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            if (AppConfig.coverRotationEnabled) {
                this.updateCoverAnimation(2);
            }
        } else if (!playStatus.equals("TRANSITIONING")) {
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            if (AppConfig.coverRotationEnabled) {
                this.updateCoverAnimation(4);
            }
        }
        this.setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_main);
        this.setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main);
    }

    /**
     * isSpotify takes precedence and shows the paused layout without shadows. A track source equal
     * to the checked string shows the heart layout. Every other case shows the circle layout.
     */
    private void updateCoverState(DeviceInfoExt deviceInfoExt) {
        if (this.isSpotify()) {
            this.showPausedCover();
        } else if (deviceInfoExt != null && "Deezer".equals(deviceInfoExt.getDlnaTrackSource())) {
            this.showHeartCover();
        } else {
            this.showCircleCover();
        }
        if (isSpotify()) {
            this.shadowImage.setVisibility(View.GONE);
            this.shadowPercentView.setVisibility(View.GONE);
        }
    }

    /**
     * Sources reported by isAlexaOrPandora always load albumArtURI. For other sources, a track
     * with empty title, artist and album shows the default cover and publishes a null bitmap; any
     * other track loads its URI.
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        AppLog.AppLogger.info("BasePlayView", "updateSongCover");
        if (deviceInfoExt.isAlexaOrPandora()) {
            AppLog.AppLogger.info("BasePlayView", "updateSongCover --- isAlexaOrPandora");
            this.loadCover(deviceInfoExt.albumInfo.albumArtURI);
        } else {
            if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title)
                    && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist)
                    && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
                this.showDefaultCover();
                this.publishCover((Bitmap) null);
            } else {
                this.loadCover(deviceInfoExt.albumInfo.albumArtURI);
            }
        }
    }

    /**
     * isSpotify chooses which mode-code table applies; both tables can rewrite an unknown code in
     * the device info.
     */
    private void updatePlayModeIcon(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null)
            return;
        if (this.isSpotify()) {
            this.applySpotifyPlayModeIcon(deviceInfoExt);
        } else {
            this.applyPlayModeIcon(deviceInfoExt);
        }
    }

    private void updateFavoriteState(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null)
            return;
        this.computeFavoriteState(deviceInfoExt);
    }

    /**
     * Replaces each seek bar's progress drawable with grey background and secondary layers plus a
     * theme-colored progress layer. The ScaleDrawable scales width by its level with left gravity
     * and leaves height unscaled (-1), and the ids let SeekBar find each layer. The old bounds are
     * copied so the new drawable has a size before the next layout.
     */
    private void applyProgressStyle() {
        if (this.progressSeek != null) {
            ColorDrawable bg = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable bg2 = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable color = new ColorDrawable(ThemeColors.progressColor);
            ScaleDrawable progress = new ScaleDrawable(color, Gravity.LEFT, 1, -1);
            LayerDrawable layer = new LayerDrawable(new Drawable[]{bg, bg2, progress});
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.secondaryProgress);
            layer.setId(2, android.R.id.progress);
            Rect rect = this.progressSeek.getProgressDrawable().getBounds();
            this.progressSeek.setProgressDrawable(layer);
            this.progressSeek.getProgressDrawable().setBounds(rect);
        }
        if (this.volumeSeek != null) {
            ColorDrawable bg = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable bg2 = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable color = new ColorDrawable(ThemeColors.progressColor);
            ScaleDrawable progress = new ScaleDrawable(color, Gravity.LEFT, 1, -1);
            LayerDrawable layer = new LayerDrawable(new Drawable[]{bg, bg2, progress});
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.secondaryProgress);
            layer.setId(2, android.R.id.progress);
            Rect rect = this.volumeSeek.getProgressDrawable().getBounds();
            this.volumeSeek.setProgressDrawable(layer);
            this.volumeSeek.getProgressDrawable().setBounds(rect);
        }
    }

    /**
     * Looks up every view from rootView. It runs on every onCreateView, and applyProgressStyle
     * then rebuilds both seek bar drawables.
     */
    public void findViews() {
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);

        circleCover = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
        rotateCover = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
        heartCover = (ImageView) rootView.findViewById(R.id.vihr_img);

        sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
        subSourceIcon = (ImageView) rootView.findViewById(R.id.vsubsource);
        qualityText = (TextView) rootView.findViewById(R.id.vquality);

        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);

        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

        if (backButton != null)
            backButton.setText(SkinHelper.lookupString("app_title"));

        timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        progressSeek = (SeekBar) rootView.findViewById(R.id.vseek_time);
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
        volumeBarImage = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeek = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
        this.applyProgressStyle();
    }

    /**
     * Every tap goes to clickListener. volumeBox stops its parents from intercepting drags. A
     * global layout listener sizes the covers on the first layout pass, when view heights are
     * known.
     */
    public void bindListeners() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        modeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);

        progressSeek.setOnSeekBarChangeListener(progressListener);
        // Volume changes go through DelayVolumeSeekBarListener, which reports to
        // delayVolumeListener.
        volumeSeek.setOnSeekBarChangeListener(new DelayVolumeSeekBarListener(this.delayVolumeListener));

        // consume touches so they do not reach the views behind this panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        volumeBox.setOnTouchListener(touchListener);
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 marks that sizing has not happened yet. The listener stays attached but does
            // nothing after its first call, and each bindListeners call adds another one.
            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                if (lastHeight == -1) {
                    lastHeight = songTimeBox.getHeight();
                    layoutCover(lastHeight);
                }
            }
        });
    }

    /**
     * Sizes the rotating and heart covers to 0.9666667 of computeCoverSize, truncated to int by
     * the compound assignment, and the circle cover to 0.65 of that. Example: 600 gives 580 for
     * the rotating and heart covers and (int)(580 * 0.65) = 377 for the circle.
     */
    private void layoutCover(int height) {
        if (this.getActivity() == null)
            return;
        int margin = computeCoverSize();
        margin *= 0.9666667f;
        RelativeLayout.LayoutParams lperamsCover = (RelativeLayout.LayoutParams) rotateCover.getLayoutParams();
        lperamsCover.height = margin;
        lperamsCover.width = lperamsCover.height;
        rotateCover.setLayoutParams(lperamsCover);

        RelativeLayout.LayoutParams lperams2 = (RelativeLayout.LayoutParams) heartCover.getLayoutParams();
        lperams2.height = margin;
        lperams2.width = lperams2.height;
        heartCover.setLayoutParams(lperams2);

        float fValue = 0.65f;
        RelativeLayout.LayoutParams lperams = (RelativeLayout.LayoutParams) circleCover.getLayoutParams();
        lperams.height = (int) (margin * fValue);
        lperams.width = lperams.height;
        circleCover.setLayoutParams(lperams);
    }

    /**
     * Starts from the screen height and subtracts the header, source row, option row, time box,
     * play-control row, volume bar, a width_80 margin and the status bar, skipping any view that
     * is not found. A result larger than the screen width is replaced by the screen width minus
     * width_40. Example: a 1920-pixel height with 1200 taken gives 720, which is kept on a
     * 1080-wide screen. A result of 1300 on that screen becomes 1080 minus width_40.
     */
    private int computeCoverSize() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int coverSize = dm.heightPixels;
        int maxCoverSize = dm.widthPixels;
        View view = rootView.findViewById(R.id.play_view_header);
        if (view != null)
            coverSize -= view.getHeight();
        view = rootView.findViewById(R.id.rl_source);
        if (view != null)
            coverSize -= view.getHeight();
        view = rootView.findViewById(R.id.rl_option);
        if (view != null)
            coverSize -= view.getHeight();

        if (songTimeBox != null)
            coverSize -= songTimeBox.getHeight();

        view = rootView.findViewById(R.id.rl_play_control);
        if (view != null)
            coverSize -= view.getHeight();

        if (volumeBarImage != null) {
            // measure(0, 0) asks for the unspecified size, so the bar's natural height counts even
            // while the volume box is GONE and getHeight would return 0.
            volumeBarImage.measure(0, 0);
            coverSize -= volumeBarImage.getMeasuredHeight();
        }

        coverSize -= resources.getDimensionPixelSize(R.dimen.width_80);
        // The cast throws ClassCastException if the root view's context is not an Activity. The
        // config is released right after the status bar height is read.
        SystemBarTintManager tintManager = new SystemBarTintManager((Activity) rootView.getContext());
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        if (config != null) {
            int barHeight = config.getStatusBarHeight();
            config.release();
            coverSize -= barHeight;
        }
        if (coverSize > maxCoverSize) {
            coverSize = maxCoverSize - resources.getDimensionPixelSize(R.dimen.width_40);
        }
        return coverSize;
    }

    /**
     * Dispatches taps on the panel's views; nothing happens without a current device. The mode
     * button has no action here. A favorite tap needs a title or a track URI, and song-list taps
     * are limited to one per second. A title tap opens FragGlobalActivity at index 1 when header
     * settings and playback support are on, and the right page otherwise.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem == null || v == null)
                return;

            long now;
            DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
            String lastSourceCode = deviceInfoExt.getDlnaTrackSource();
            // The isRemoteLocalExact result decides the transport path. When true, prev, next and play go
            // through the local DLNA player. Otherwise they become XiaoDu button commands carrying
            // the last token.
            boolean playQueueSourceItem = PlayQueueSourceUtil.isRemoteLocalExact(lastSourceCode);
            if (v == modeButton) {

            } else if (v == prevButton) {
                if (playQueueSourceItem) {
                    playPrevious();
                } else {
                    sendPlayerCommand(ButtonClicked.PREVIOUS, token);
                }
            } else if (v == nextButton) {
                if (playQueueSourceItem) {
                    playNext();
                } else {
                    sendPlayerCommand(ButtonClicked.NEXT, token);
                }
            } else if (v == moreButton) {
                toggleMorePanel();
            } else if (v == contentLayout) {
                hideVolumePanel();
            } else if (v == playButton) {
                if (deviceItem != null) {
                    if (playQueueSourceItem) {
                        togglePlayPause();
                    } else {
                        sendPlayerCommand(ButtonClicked.PLAY_PAUSE, token);
                    }
                }
            } else if (v == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (v == songListButton) {
                now = System.currentTimeMillis();
                // Example: taps at t and t + 800 ms open one list; a tap at t + 1200 ms opens
                // another.
                if (now - lastFavoriteClickTime <= 1_000) {
                    return;
                }
                lastFavoriteClickTime = now;

                Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                startActivity(intent);
            } else if (v == favoriteButton) {
                String trackUri = deviceInfoExt.getDlnaTrackURI();
                // With neither a title nor a track URI there is nothing to identify the track, so
                // the tap is ignored.
                if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(trackUri)) {
                    return;
                }

                AlbumInfo info;
                if (PlayQueueSourceUtil.isRemoteLocal(lastSourceCode)) {
                    info = deviceInfoExt.albumInfo;
                    // info is the device's own albumInfo object, so setting playUri also changes
                    // what later refreshes read.
                    info.playUri = trackUri;
                } else {
                    info = deviceInfoExt.albumInfo;
                    info.playUri = trackUri;
                }
                // Sources that are not isRemoteLocal, or that are isRemoteLocal and also isRemoteLocalExact, are toggled. Only
                // isRemoteLocal sources outside isRemoteLocalExact get the "cannot be added" toast.
                if (!PlayQueueSourceUtil.isRemoteLocal(lastSourceCode)) {
                    toggleCollect(lastSourceCode, info);
                } else if (PlayQueueSourceUtil.isRemoteLocalExact(lastSourceCode)) {
                    toggleCollect(lastSourceCode, info);
                } else {
                    WAApplication.instance.showToast(
                            XiaoduPlayControlFragment.this.getActivity(),
                            true,
                            SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_")
                    );
                }

            } else if (v == collapseButton) {
                // Collapses the sliding panel that hosts this view.
                FragMenuContentCT.setSlidingPanelExpanded(XiaoduPlayControlFragment.this.getActivity(), false);
            } else if (v == titleText) {
                if (AppConfig.headerSettingsEnabled && XiaoduPlayControlFragment.this.hasPlaybackSupport()) {
                    Intent i = new Intent(XiaoduPlayControlFragment.this.getActivity(), FragGlobalActivity.class);
                    i.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_INDEX, 1);
                    startActivityForResult(i, 0);
                    // Slides the new activity in from the left, with no exit animation.
                    XiaoduPlayControlFragment.this.getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    ((MusicContentPagersActivity) XiaoduPlayControlFragment.this.getActivity()).showRightPage(true);
                }
            }
        }
    };

    /**
     * Receives the volume events forwarded by DelayVolumeSeekBarListener. Each changed value goes
     * to setVolume. A commit clears the volume timer's refresh flag, restarts the timer,
     * broadcasts a drag-UI update and schedules the panel hide in 5 000 ms. Tracking start cancels
     * that hide, so the panel stays open while dragging. Tracking progress sets the refresh flag
     * and restarts the timer.
     */
    VolumeChangeListener delayVolumeListener = new VolumeChangeListener() {
        @Override
        public void onVolumeChanged(int progress) {
            setVolume(progress);
        }

        @Override
        public void onVolumeCommitted() {
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            handler.postDelayed(hideVolumeRunnable, 5_000);
        }

        @Override
        public void onTrackingStarted() {
            handler.removeCallbacks(hideVolumeRunnable);
        }

        @Override
        public void onTrackingProgress() {
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }
    };

    /**
     * Applies a volume locally and on the player. A device whose pendSlave is "master" sets the
     * same value on every router member, sending each member call through a handler post, and then
     * sets it on itself and the player. Any other device is changed only while isOnline is false;
     * while isOnline is true this method changes nothing for it.
     */
    private void setVolume(int progress) {
        DeviceItem masterDev = getCurrentDevice();
        if (masterDev == null)
            return;
        final DlnaService knob = WAApplication.instance.getPlayer();
        int shift = progress - masterDev.devInfoExt.getDlnaCurrentVolume();  // change of master device

        if (masterDev.pendSlave.equals("master")) {
            List<DeviceItem> members = DeviceGroupManager.getInstance().getDevicesByRouter(masterDev.uuid);
            for (final DeviceItem item : members) {
                final int slaveVolume = item.devInfoExt.getDlnaCurrentVolume();
                item.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
                // Member calls are posted to the handler queue instead of being made inside the
                // loop, while each member's local volume is set right away.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SlaveDeviceActions.setSlaveVolume(masterDev, item, progress);
                    }
                });
            }
            masterDev.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
            if (knob != null) {
                knob.setVolume(progress);
            }
        } else {
            if (!WAApplication.instance.isOnline) {
                masterDev.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
                if (knob != null) {
                    knob.setVolume(progress);
                }
            }
        }
    }

    /**
     * Asks the parent not to intercept this gesture, so a drag in the volume box is not taken over
     * by an enclosing scroll or pager. Returning false still lets the child views handle the
     * touch.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Closes the volume panel and resets the more icon. toggleMorePanel and onVolumeCommitted
     * schedule it; hideVolumePanel, toggleMorePanel and onTrackingStarted cancel it.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        }
    };


    /**
     * False from onStartTrackingTouch until onStopTrackingTouch, so updateProgress leaves the
     * thumb where the user drags it.
     */
    private boolean progressSync = true;
    SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A release at the maximum, when the maximum is not 0, skips to the next track instead
            // of seeking; otherwise the player seeks to the thumb value. Example: with max 240, a
            // release at 240 calls playNext and a release at 120 calls seekTo(120). Player
            // exceptions are swallowed, and the finally block still shows the new time, turns
            // syncing back on and stores the value locally.
            long msec = progressSeek.getProgress();
            try {
                DlnaService knob = WAApplication.instance.getSelectedPlayer();
                if (knob != null) {
                    if (msec == progressSeek.getMax() && msec != 0) {
                        knob.playNext();
                    } else {
                        knob.seekTo((int) msec);
                    }
                    // Both refresh calls ask the player to report state and progress again after
                    // the seek or skip.
                    knob.refreshState();
                    knob.refreshProgress();
                }
            } catch (Exception e) {
            } finally {
                timeTickText.setText(DlnaPlayerStatus.getTimeTick(msec));
                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                setProgressSync(true);
                if (deviceInfoExt != null) {
                    deviceInfoExt.setDlnaTickTimeByLocal(msec);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Syncing stops first so incoming ticks do not move the thumb under the finger. The
            // timers' refresh flags are set only when a player exists.
            setProgressSync(false);
            DlnaService knob = WAApplication.instance.getSelectedPlayer();
            if (knob != null) {
                knob.refreshState();
                knob.refreshProgress();

                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                if (deviceInfoExt != null) {
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Time of the last accepted song-list tap; only the one-second check in clickListener reads
     * and writes it.
     */
    private long lastFavoriteClickTime = 0L;

    private void setProgressSync(boolean b) {
        this.progressSync = b;
    }

    /**
     * Posts the icon change through the handler, so the icon is set on the handler's thread
     * whatever thread the remote callback runs on.
     */
    private void showFavoriteIcon(final boolean bFavorite) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bFavorite) {
                        showFavoriteState(R.drawable.icon_favorite_p, 1);
                    } else {
                        showFavoriteState(R.drawable.icon_favorite_f, 0);
                    }
                }
            });
        }
    }

    /**
     * Non-positive resource ids are ignored.
     */
    private void showFavoriteState(int resId, int state) {
        if (resId > 0) {
            setFavoriteIcon(resId, state);
        }
    }

    /**
     * Used for sources matched by isVTuner: a token fetch followed by a remove request for
     * trackId. Every outcome hides the loading indicator and shows the not-favorite icon, and
     * either failure also shows the cannot-add toast.
     */
    private void toggleFavoriteTrack(final long trackId) {
        VTunerApi.fetchToken(new RemoteApiCallback() {
            @Override
            public void onSuccess() {
                VTunerApi.removeFavorite(trackId, new RemoteApiCallback() {
                    @Override
                    public void onSuccess() {
                        WAApplication.instance.showLoading(XiaoduPlayControlFragment.this.getActivity(), false, null);
                        showFavoriteIcon(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        WAApplication.instance.showLoading(XiaoduPlayControlFragment.this.getActivity(), false, null);
                        showFavoriteIcon(false);

                        WAApplication.instance.showToast(
                                XiaoduPlayControlFragment.this.getActivity(),
                                true,
                                SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_")
                        );
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.instance.showLoading(XiaoduPlayControlFragment.this.getActivity(), false, null);
                showFavoriteIcon(false);

                WAApplication.instance.showToast(
                        XiaoduPlayControlFragment.this.getActivity(),
                        true,
                        SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_")
                );
            }
        });
    }

    /**
     * Shows a loading indicator with a 30 000 ms fallback that hides it if no answer comes. Either
     * answer hides it and calls removeCallbacksAndMessages(null), which empties the whole shared
     * handler queue: the fallback, any pending volume-panel hide and any posted refresh. Success
     * then posts state 0, while failure sets state 1 and shows the toast. A detached fragment
     * skips all of this.
     */
    private void unlikeSong(DoubanAlbumInfo albumInfo) {
        DoubanAction request = new DoubanAction();
        WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("playview_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(XiaoduPlayControlFragment.this.getActivity(), false, null);
            }
        }, 30_000);
        request.sendSongAction(albumInfo.SongID, "unlike_song", new DoubanAction.DoubanCallback() {
            @Override
            public void onSuccess() {
                if (XiaoduPlayControlFragment.this.getActivity() == null)
                    return;
                WAApplication.instance.showLoading(XiaoduPlayControlFragment.this.getActivity(), false, null);
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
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
                if (XiaoduPlayControlFragment.this.getActivity() == null)
                    return;
                WAApplication.instance.showLoading(XiaoduPlayControlFragment.this.getActivity(), false, null);
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                setFavoriteState(1);

                WAApplication.instance.showToast(
                        XiaoduPlayControlFragment.this.getActivity(),
                        true,
                        SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_")
                );
            }
        });
    }

    /**
     * Adds the track through albumAction, then shows favorite state 0.
     */
    private void addFavorite(AlbumInfo albumInfo) {
        albumAction.addFavorite(albumInfo);
        setFavoriteState(0);
    }

    /**
     * When the track is not yet a favorite, it adds it and shows either a success toast and state
     * 1 or, if addFavorite returns false, the cannot-add toast. When it is already a favorite, it
     * asks for confirmation before removal and passes albumInfo.song_id as the track id.
     */
    private void toggleCollect(String source, AlbumInfo albumInfo) {
        boolean isCollect = albumAction.isFavorite(albumInfo);
        if (!isCollect) {
            boolean result = albumAction.addFavorite(albumInfo);
            if (result) {
                WAApplication.instance.showToast(
                        this.getActivity(),
                        true,
                        SkinHelper.lookupString("playview_collect_success")
                );
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(
                        this.getActivity(),
                        true,
                        SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_")
                );
            }
        } else {
            confirmRemoveFavorite(source, albumInfo, albumInfo.song_id);
        }
    }

    /**
     * Removes the track through albumAction and shows state 0 without waiting for any result.
     */
    private void removeFavorite(AlbumInfo albumInfo) {
        albumAction.removeFavorite(albumInfo);
        setFavoriteState(0);
    }

    /**
     * Picks the removal path by source, and the first matching check wins, so an isRemoteLocal
     * source never reaches the later branches. Douban sources need albumInfo to be a
     * DoubanAlbumInfo, or the cast throws ClassCastException. isVTuner sources go to the remote
     * API with trackID.
     */
    private void dispatchFavorite(String source, AlbumInfo albumInfo, long trackID) {
        if (PlayQueueSourceUtil.isRemoteLocal(source)) {
            removeFavorite(albumInfo);
        } else if (PlayQueueSourceUtil.isDouban(source)) {
            this.unlikeSong((DoubanAlbumInfo) albumInfo);
        } else if (PlayQueueSourceUtil.isTuneIn(source)) {
            removeFavorite(albumInfo);
        } else if (PlayQueueSourceUtil.isVTuner(source)) {
            toggleFavoriteTrack(trackID);
        } else {
            removeFavorite(albumInfo);
        }
    }

    /**
     * Builds the confirmation dialog. Removal runs only on confirm, after the dialog is dismissed;
     * cancel just dismisses it.
     */
    private void confirmRemoveFavorite(String source, AlbumInfo favoriteInfo, final long trackID) {
        final ConfirmDialog2 confirmDlg = new ConfirmDialog2(this.getContext());
        // The isTuneIn sources get the station message followed by the title; other sources get the
        // generic removal text.
        if (PlayQueueSourceUtil.isTuneIn(source)) {
            confirmDlg.setMessage(SkinHelper.lookupString("playview_Confirm_to_cancel_collection_of_stations") + ": " + favoriteInfo.title);
        } else {
            confirmDlg.setMessage(SkinHelper.lookupString("playview_Remove_from_the_list_"));
        }
        confirmDlg.setTextColor(WAApplication.instance.getResources().getColor(R.color.black));
        confirmDlg.setButtonTexts(SkinHelper.lookupString("playview_Cancel"), SkinHelper.lookupString("devicelist_Confirm"));
        confirmDlg.setListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog confirmDialog) {
                confirmDlg.dismiss();
                dispatchFavorite(source, favoriteInfo, trackID);
            }

            @Override
            public void onCancel(Dialog confirmDialog) {
                confirmDlg.dismiss();
            }
        });
        confirmDlg.show();
    }

    /**
     * Sets the smoothness of both rotating cover views to 20 on every onCreateView.
     */
    public void initCovers() {
        rotateCover.setSmoothness(20);
        circleCover.setSmoothness(20);
        this.emptyHook();
    }

    private void emptyHook() {

    }

    /**
     * Loads a cover unless coverUrl equals the url remembered in placeholderImage; a null url
     * never matches, so it always loads. It clears the active flag so showDefaultCover can run
     * again later. Both callbacks check that the url is still the remembered one, so a slow load
     * is dropped once a newer url has been requested: after loading A and then B, A's result is
     * ignored. The target view follows coverState and is null while coverState is -1.
     */
    private void loadCover(final String coverUrl) {
        if (coverUrl == null || !coverUrl.equals(placeholderImage)) {
            this.active = false;
            this.placeholderImage = coverUrl;
            ImageView tmpView = null;
            if (coverState == stateCircle) {
                tmpView = circleCover;
            } else if (coverState == stateHeart || coverState == 2) {
                tmpView = heartCover;
            }
            final ImageView finalTmpView = tmpView;
            final ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setPlaceHolderResId(this.placeholderCoverResId())
                    .setErrorResId(this.placeholderCoverResId())
                    .build();

            // Needs an attached activity to get the application context.
            GlideMgtUtil.loadBitmap(this.getActivity().getApplicationContext(), coverUrl, loadConfig, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (TextUtils.equals(coverUrl, placeholderImage)) {
                        showBitmap(bitmap, finalTmpView);
                        // Runs whether or not showBitmap had a target view, so the blurred shadow
                        // is still produced without one.
                        if (blurEnabled) {
                            new BlurCoverThread(bitmap).start();
                        }
                    }
                }

                @Override
                public void onError() {
                    if (TextUtils.equals(coverUrl, placeholderImage)) {
                        showBitmap(null, finalTmpView);
                        showCoverBitmap(null);
                    }
                }
            });
        }
    }


    /**
     * Publishes the bitmap at once, then sets the view through the handler; a null bitmap puts the
     * placeholder on it through AlbumImageFallback. Nothing happens without a view or an activity.
     */
    private void showBitmap(Bitmap bitmap, final ImageView view) {
        if (view == null)
            return;
        if (this.getActivity() == null)
            return;
        this.publishCover(bitmap);

        final Bitmap bitmap2 = bitmap;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                int resId = XiaoduPlayControlFragment.this.placeholderCoverResId();
                if (bitmap2 == null) {
                    AlbumImageFallback.apply(view, XiaoduPlayControlFragment.this.getActivity(), resId);
                } else {
                    view.setImageBitmap(bitmap2);
                }
            }
        });
    }

    /**
     * Called from BlurCoverThread as well as from load errors, so the shadow image is set through
     * the handler. updateBitmap runs directly on the calling thread after the post has been
     * queued.
     */
    private void showCoverBitmap(Bitmap bitmap) {
        if (this.getActivity() == null)
            return;
        if (this.handler == null)
            return;
        if (this.shadowImage == null)
            return;

        final Bitmap tmpBitmap = bitmap;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                int resId = XiaoduPlayControlFragment.this.defaultCoverResId();
                if (tmpBitmap == null) {
                    AlbumImageFallback.apply(shadowImage, XiaoduPlayControlFragment.this.getActivity(), resId);
                } else {
                    shadowImage.setImageBitmap(tmpBitmap);
                }
            }
        });
        this.updateBitmap(bitmap);
    }


    /**
     * Mode codes 0, 1 and 2 each have their own icon. Code 3 is stored back as 2 and any other
     * code as 0, so the icon and the cached mode agree. Example: a reported 7 becomes 0 with the
     * code-0 icon.
     */
    private void applyPlayModeIcon(DeviceInfoExt deviceInfoExt) {
        if (this.modeButton == null)
            return;
        int dlnaPlayMode = deviceInfoExt.getDlnaPlayMode();
        switch (dlnaPlayMode) {
            case 0:
                setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                break;
            case 1:
                setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
                break;
            case 2:
                setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                break;
            case 3:
                deviceInfoExt.setDlnaPlayModeByLocal(2);
                setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                break;
            default:
                deviceInfoExt.setDlnaPlayModeByLocal(0);
                setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                break;
        }
    }

    /**
     * Loads and mutates a drawable, optionally tints it, then sets it. The normal color, enabled
     * or disabled, is chosen from the view's enabled flag at call time, so after setEnabled an
     * icon keeps its old tint until it is set again. Non-positive ids and null views are ignored.
     */
    private void setIconDrawable(int resId, ImageView imageView) {
        if (resId > 0 && imageView != null) {
            Drawable normal = resources.getDrawable(resId);
            if (normal != null) {
                normal = SkinHelper.mutateDrawable(normal);
                if (normal != null) {
                    if (AppConfig.iconTintEnabled) {
                        final int unpressAndEnabledColor = ThemeColors.iconNormalColor;
                        final int pressedAndEnabledColor = ThemeColors.iconPressedColor;
                        final int unpressAndDisabledColor = ThemeColors.iconDisabledColor;
                        ColorStateList tintList = SkinHelper.createPressedColorList(
                                imageView.isEnabled() ? unpressAndEnabledColor : unpressAndDisabledColor,
                                pressedAndEnabledColor
                        );
                        if (tintList != null) {
                            normal = SkinHelper.tintDrawableWithList(normal, tintList);
                        }
                    }
                    if (normal != null)
                        imageView.setImageDrawable(normal);
                }
            }
        }
    }

    /**
     * Loads and mutates the drawable and puts it on sourceIcon; a non-positive id or a missing
     * view is ignored.
     */
    private void setSourceIcon(int resId) {
        if (resId > 0 && sourceIcon != null) {
            Drawable normal = resources.getDrawable(resId);
            if (normal != null) {
                normal = SkinHelper.mutateDrawable(normal);
                if (normal != null) {
                    int darkColor = 0xFFFFFFFF;
                    if (darkColor != 0xFFFFFFFF) {
                        normal = SkinHelper.tintDrawable(WAApplication.instance, normal, darkColor);
                    }
                    if (normal != null)
                        sourceIcon.setImageDrawable(normal);
                }
            }
        }
    }

    /**
     * Unlike setIconDrawable, it applies no tint list to the favorite icon.
     */
    private void setFavoriteIcon(int resId, int state) {
        if (resId > 0) {
            Drawable normal = resources.getDrawable(resId);
            if (normal != null) {
                normal = SkinHelper.mutateDrawable(normal);
                if (normal != null) {
                    if (normal != null)
                        favoriteButton.setImageDrawable(normal);
                }
            }
        }
    }

    private void setMoreIcon(int resId) {
        setIconDrawable(resId, moreButton);
    }

    private void setPlayIcon(int resId) {
        setIconDrawable(resId, playButton);
    }

    private void setPrevIcon(int resId) {
        setIconDrawable(resId, prevButton);
    }

    private void setNextIcon(int resId) {
        if (AppConfig.iconTintEnabled)
            setIconDrawable(resId, nextButton);
    }

    private void setModeIcon(int resId) {
        setIconDrawable(resId, modeButton);
    }

    /**
     * Mode codes in the isSpotify table: 0, 2, 3 and 4 each have their own icon. Code 1 and any
     * other code are stored back as 0 and get the code-0 icon.
     */
    private void applySpotifyPlayModeIcon(DeviceInfoExt deviceInfoExt) {
        if (this.modeButton == null)
            return;
        int dlnaPlayMode = deviceInfoExt.getDlnaPlayMode();
        switch (dlnaPlayMode) {
            case 0:
                setModeIconSpotify(R.drawable.select_icon_playtrl_cvtlooplist_main);
                break;
            case 2:
                setModeIconSpotify(R.drawable.select_icon_playtrl_cvtloopshufflelist);
                break;
            case 3:
                setModeIconSpotify(R.drawable.select_icon_playtrl_cvtshuffle_main);
                break;
            case 4:
                setModeIconSpotify(R.drawable.select_icon_playtrl_cvtloopsingle_x);
                break;
            default:
                deviceInfoExt.setDlnaPlayModeByLocal(0);
                setModeIconSpotify(R.drawable.select_icon_playtrl_cvtlooplist_main);
                break;
        }
    }

    private void setModeIconSpotify(int resId) {
        setIconDrawable(resId, modeButton);
    }

    /**
     * Stores the track URI on albumInfo, then asks albumAction whether that track is a favorite;
     * both source branches call isFavorite. A disabled favorite button shows state -1 whatever the
     * answer; otherwise the state is 1 or 0. updateControlsEnabled must already have set
     * favoriteButton's enabled flag.
     */
    private void computeFavoriteState(DeviceInfoExt deviceInfoExt) {
        String lastSourceName = deviceInfoExt.getDlnaTrackSource();
        String trackUri = deviceInfoExt.getDlnaTrackURI();
        boolean collect = false;
        AlbumInfo trackInfo = deviceInfoExt.albumInfo;
        // This writes into the device's shared albumInfo, the same object clickListener updates
        // before a favorite toggle.
        trackInfo.playUri = trackUri;

        // The isTuneIn sources are checked with isCollected; all others with isFavorite.
        if (PlayQueueSourceUtil.isTuneIn(lastSourceName)) {
            collect = albumAction.isFavorite(trackInfo);
        } else {
            collect = albumAction.isFavorite(trackInfo);
        }

        if (this.favoriteButton.isEnabled()) {
            if (collect) {
                this.setFavoriteState(1);
            } else {
                this.setFavoriteState(0);
            }
        } else {
            this.setFavoriteState(-1);
        }
    }

    /**
     * -1, 0 and 1 each select their own favorite icon; any other value changes nothing.
     */
    public void setFavoriteState(int state) {
        switch (state) {
            case -1:
                showFavoriteState(R.drawable.icon_favorite_none, -1);
                break;
            case 0:
                showFavoriteState(R.drawable.icon_favorite_f, 0);
                break;
            case 1:
                showFavoriteState(R.drawable.icon_favorite_p, 1);
                break;
        }
    }

    /**
     * Observer callback from AlbumInfoObservable. It captures the device info at call time and
     * posts the matching update through the handler. The two cover message types do nothing, the
     * other listed types refresh one part each, and any other type triggers updateUIAll. Data that
     * is not an AlbumInfoMessage is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (this.getActivity() == null)
            return;
        if (handler == null)
            return;
        final DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null)
            return;
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            MessageAlbumType type = msg.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI(deviceInfoExt, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(deviceInfoExt);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(deviceInfoExt);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolume(deviceInfoExt);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHeaderTitle();
                        if (XiaoduPlayControlFragment.this.getActivity() != null) {
                            XiaoduPlayControlFragment.this.getActivity().sendBroadcast(new Intent("ct header alias"));
                            XiaoduPlayControlFragment.this.getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.AppLogger.info("MUZO-UI", "XiaoduPlayControlFragment update updateUIAll");
                        updateUIAll();
                    }
                });
            }
        }
    }

    /**
     * Play list changes are not shown in this view.
     */
    private DCSDataObserver<RenderPlayListMessage> playListObserver = new DCSDataObserver<RenderPlayListMessage>() {
        @Override
        public void onDataChanaged(String type, RenderPlayListMessage data) {
        }
    };

    /**
     * Picks a source icon by testing the track source in a fixed order, mostly by substring, so
     * the first match wins. A blank source falls back to a table keyed on the play medium. A
     * non-blank source that matches nothing, or a null source, keeps the DLNA default. Example: a
     * blank source with medium BLUETOOTH gives the Bluetooth icon, while a source containing
     * "_RemoteLocal" gives the phone icon whatever the medium.
     */
    private int resolveSourceIcon(DeviceInfoExt deviceInfoExt) {
        int sourceIcon = R.drawable.icon_source_type_dlna;
        int usb_icon = R.drawable.icon_source_type_usb;
        String lastSourceCode = deviceInfoExt.getDlnaTrackSource();
        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        if (lastSourceCode != null) {
            if (lastSourceCode.contains("_RemoteLocal")) {
                sourceIcon = R.drawable.icon_source_type_phone;
            } else if (lastSourceCode.contains("USBDiskQueue")) {
                sourceIcon = usb_icon;
            } else if (lastSourceCode.contains("MyFavouriteQueue")) {
                sourceIcon = R.drawable.icon_source_type_dlna;
            } else if (lastSourceCode.equalsIgnoreCase("RadioNet")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_025_selected;
            } else if (lastSourceCode.contains(PlayQueueSources.TIAN_TIAN_DONG_TING)) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_004_selected;
            } else if (lastSourceCode.contains(PlayQueueSources.TTPOD_SEARCH)) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_004_selected;
            } else if (lastSourceCode.contains("TuneIn")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_006_selected;
            } else if (lastSourceCode.contains("vTuner")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_018_selected;
            } else if (lastSourceCode.contains("Douban")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_007_selected;
            } else if (lastSourceCode.contains("Pandora")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_005_selected;
                // Inside this branch the medium can swap in the ALEXA_PANDORA icon; the medium is
                // upper-cased before the comparison.
                if (playMedium != null && playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                    sourceIcon = R.drawable.sourcemanage_sourcehome_pandora_026;
                }
            } else if (lastSourceCode.contains("Ximalaya")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_009_selected;
            } else if (lastSourceCode.toUpperCase().contains("SPOTIFY")) {
                sourceIcon = R.drawable.spotify_logo;
            } else if (lastSourceCode.contains("iHeartRadio")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_008_selected;
            } else if (PlayQueueSourceUtil.isQPlay(lastSourceCode)) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_012_selected;
            } else if (lastSourceCode.contains("Qingtingfm")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_011_selected;
            } else if (lastSourceCode.contains("QPLAY")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_012_selected;
            } else if (lastSourceCode.contains("Tidal")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_013_selected;
            } else if (lastSourceCode.contains("Rhapsody")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_016_selected;
            } else if (lastSourceCode.contains("AldiLife")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_aldi_selected;
            } else if (lastSourceCode.contains("Qobuz")) {
                sourceIcon = R.drawable.sourcemanage_sourcehome_022_selected;
            } else if (lastSourceCode.contains("Deezer")) {
                sourceIcon = R.drawable.deezer_logo;
            } else if (lastSourceCode.contains("Prime")) {
                sourceIcon = R.drawable.prime_music_icon;
            } else if (lastSourceCode.trim().length() == 0) {
                // Media compared with plain equals must match case exactly; those compared after
                // toUpperCase match in any case.
                if (playMedium.equals("AIRPLAY")) {
                    sourceIcon = R.drawable.icon_source_type_airplay;
                } else if (playMedium.equals("ALEXA")) {
                    sourceIcon = R.drawable.sourcemanage_sourcehome_029_selected;
                } else if (playMedium.equals("BLUETOOTH")) {
                    sourceIcon = R.drawable.icon_source_type_bt;
                } else if (playMedium.equals("LINE-IN")) {
                    sourceIcon = R.drawable.icon_source_type_line_in;
                } else if (playMedium.equals("SECORD_LINEIN")) {
                    sourceIcon = R.drawable.sourcemanage_sourcehome_linein2_selected;
                } else if (playMedium.toUpperCase().equals("FM")) {
                    sourceIcon = R.drawable.sourcemanage_sourcehome_radio_selected;
                } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
                    sourceIcon = usb_icon;
                } else if (playMedium.equals("OPTICAL")) {
                    sourceIcon = R.drawable.icon_source_type_optical;
                } else if (playMedium.toUpperCase().equals("UDISK")) {
                    sourceIcon = usb_icon;
                } else if (playMedium.toUpperCase().equals("EXTERNAL_TFCARD")) {
                    sourceIcon = R.drawable.icon_menu_tf_pressed;
                } else if (playMedium.toUpperCase().equals("EXTERNAL_USB")) {
                    sourceIcon = usb_icon;
                } else if (playMedium.toUpperCase().equals("SPOTIFY")) {
                    sourceIcon = R.drawable.spotify_logo;
                } else if (PlayQueueSourceUtil.isAliRpc(playMedium)) {
                    sourceIcon = R.drawable.icon_source_type_alirpc;
                } else if (playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                    sourceIcon = R.drawable.sourcemanage_sourcehome_pandora_026;
                } else if (playMedium.toUpperCase().equals("RCA".toUpperCase())) {
                    sourceIcon = R.drawable.icon_menu_rcaf;
                } else if (playMedium.toUpperCase().equals("CO_AXIAL")) {
                    sourceIcon = R.drawable.sourcemanage_sourcehome_037_selected;
                } else if (playMedium.toUpperCase().equals("xlr".toUpperCase())) {
                    sourceIcon = R.drawable.sourcemanage_sourcehome_035_selected;
                } else if (playMedium.toUpperCase().equals("HDMI".toUpperCase())) {
                    sourceIcon = R.drawable.sourcemanage_sourcehome_043_selected;
                } else {
                    sourceIcon = R.drawable.icon_source_type_dlna;
                }
            }
        }
        return sourceIcon;
    }


    /**
     * Circle layout: stateCircle, with the shadows and both rotating covers shown and the heart
     * cover hidden.
     */
    private void showCircleCover() {
        this.coverState = stateCircle;
        this.shadowImage.setVisibility(View.VISIBLE);
        this.shadowPercentView.setVisibility(View.VISIBLE);
        this.rotateCover.setVisibility(View.VISIBLE);
        this.circleCover.setVisibility(View.VISIBLE);
        this.heartCover.setVisibility(View.GONE);
    }

    /**
     * Heart layout: stateHeart, with the shadows and the heart cover shown and the rotating covers
     * hidden.
     */
    private void showHeartCover() {
        this.coverState = XiaoduPlayControlFragment.this.stateHeart;
        this.shadowImage.setVisibility(View.VISIBLE);
        this.shadowPercentView.setVisibility(View.VISIBLE);
        this.rotateCover.setVisibility(View.GONE);
        this.circleCover.setVisibility(View.GONE);
        this.heartCover.setVisibility(View.VISIBLE);
    }

    /**
     * Layout for the isSpotify case: state 2, showing only the heart cover with the shadows
     * hidden. loadCover and showDefaultCover treat 2 like stateHeart.
     */
    private void showPausedCover() {
        this.coverState = 2;
        this.shadowImage.setVisibility(View.GONE);
        this.shadowPercentView.setVisibility(View.GONE);
        this.rotateCover.setVisibility(View.GONE);
        this.circleCover.setVisibility(View.GONE);
        this.heartCover.setVisibility(View.VISIBLE);
    }

    /**
     * Blurs a loaded cover off the UI thread and hands the result to showCoverBitmap, which posts
     * it to the shadow view. It stops on a null bitmap or a detached fragment; the activity can
     * still detach while the blur runs.
     */
    class BlurCoverThread extends Thread {
        private Bitmap _bmp;

        BlurCoverThread(Bitmap bitmap) {
            this._bmp = bitmap;
        }

        @Override
        public void run() {
            super.run();
            if (_bmp == null) {
                return;
            }
            if (XiaoduPlayControlFragment.this.getActivity() == null) {
                return;
            }
            Bitmap bb = BitmapBlurer.blur(_bmp, XiaoduPlayControlFragment.this.getActivity());
            XiaoduPlayControlFragment.this.showCoverBitmap(bb);
        }
    }

    /**
     * Runs once until loadCover clears the active flag again. It replaces the remembered url, so a
     * later loadCover is not skipped as a repeat. It puts the placeholder on the view chosen by
     * coverState and the default image on the shadow, and passes a null bitmap to updateBitmap.
     */
    private void showDefaultCover() {
        if (this.active)
            return;
        this.active = true;
        this.placeholderImage = "";
        AppLog.AppLogger.info("BasePlayView", "showDefCover");
        final ImageView thisView;
        if (this.coverState == stateCircle) {
            thisView = circleCover;
        } else if (this.coverState == stateHeart || this.coverState == 2) {
            thisView = heartCover;
        } else {
            thisView = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (thisView != null)
                    thisView.setImageResource(XiaoduPlayControlFragment.this.placeholderCoverResId());
                int resId = XiaoduPlayControlFragment.this.defaultCoverResId();
                AlbumImageFallback.apply(shadowImage, XiaoduPlayControlFragment.this.getActivity(), resId);
            }
        });
        this.updateBitmap((Bitmap) null);
    }

    /**
     * Returns one fixed drawable id for every device state.
     */
    public int defaultCoverResId() {
        DeviceInfoExt deviceInfoExt = this.getDeviceInfo();
        if (deviceInfoExt == null) {
        }
        return R.drawable.launchflow_launchimage_001_an;
    }

    /**
     * Placeholder for the cover views: the isSpotify variant when device info exists and isSpotify
     * holds, otherwise the standard image.
     */
    public int placeholderCoverResId() {
        DeviceInfoExt deviceInfoExt = this.getDeviceInfo();
        if (deviceInfoExt == null)
            return R.drawable.audioplay_playhome_001;
        if (this.isSpotify()) {
            return R.drawable.audioplay_playhome_001_spotify;
        }
        return R.drawable.audioplay_playhome_001;
    }

    /**
     * Acts only in the circle layout. For the codes from updatePlayStatus, 1 calls roatateStart on
     * both covers, 2 roatatePause, 3 roatateCancel and 4 resetRoatate; other codes do nothing. The
     * calls are posted so they run on the handler's thread.
     */
    private void updateCoverAnimation(final int state) {
        if (coverState == stateCircle && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == 1) {
                        if (circleCover != null)
                            circleCover.roatateStart();
                        if (rotateCover != null)
                            rotateCover.roatateStart();
                    } else if (state == 2) {
                        if (circleCover != null)
                            circleCover.roatatePause();
                        if (rotateCover != null)
                            rotateCover.roatatePause();
                    } else if (state == 3) {
                        if (circleCover != null)
                            circleCover.roatateCancel();
                        if (rotateCover != null)
                            rotateCover.roatateCancel();
                    } else if (state == 4) {
                        if (circleCover != null)
                            circleCover.resetRoatate();
                        if (rotateCover != null)
                            rotateCover.resetRoatate();
                    }
                }
            });
        }

    }

    /**
     * Stops discovery when the fragment stops but keeps the manager, so connectDuerDevice can
     * start it again later; onDestroy releases it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(lanDiscoveryManager != null){
            lanDiscoveryManager.stopLanDiscovery();
        }
    }
}
