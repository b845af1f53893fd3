/*
 * Drives the bottom mini-player bar of the music screens: it binds the bar's views, shows the
 * selected speaker's name, the track and artist, the cover and a background, and turns taps into
 * play, pause or stop commands. Updates come from two paths that both end in the same view-refresh
 * helpers: intent broadcasts received while registered, and album-info and Prime observables it
 * joins in onCreate and leaves in onDestroy. When the DuerOS config is on and the device reports a
 * dueros_ver, onResume finds and connects the matching Duer device. Player payloads from that
 * connection keep the latest token, and play/pause is then sent as a button command with that
 * token. bindViews must run before setClickListener and before any update that touches the views
 * or resources.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.zentalia.amazonmusic_library.utils.PrimeObervableInstaller;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.prime.PrimePlayHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.profile.ProfileFetcher;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.session.SessionState;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicFolderList;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;

import config.AppConfig;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class FragMenuContentCTBottom extends RUDY_BaseFragment implements DCSRenderPlayerObserver, Observer {
    public final String logTag = "FragMenuContentCTBottom ";
    /**
     * Set by setClickListener; the onClick in ControlClickListener checks it for null before each
     * call.
     */
    ControlClickListener clickListener;
    Activity hostActivity;
    protected ProgressBar progressBar;
    protected TextView deviceNameView;
    protected ImageView albumImage, playButton;
    protected TextView songTitle;
    protected TextView singer;
    protected RelativeLayout footerLayout;
    protected ImageView backgroundImage;
    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * the fragment; onAlbumInfoUpdate uses it to move observer callbacks onto that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Filled in bindViews; setupTextSizes, setPlayButtonDrawable and updateDeviceViews read it, so
     * they need bindViews to have run first.
     */
    Resources resources = null;
    /**
     * Guards the register/unregister pair so the receiver is added at most once and only removed
     * when it is currently registered.
     */
    boolean receiverRegistered = false;

    /**
     * Shared tap handling for the bar; subclasses supply onPrimaryClick and onFooterClick, which
     * are called after the common work below is done.
     */
    abstract class ControlClickListener implements View.OnClickListener {

        abstract public void onPrimaryClick(View v);

        abstract public void onFooterClick(View v);

        @Override
        public void onClick(View v) {
            // Each branch needs a selected device; when there is none, a tap does nothing.
            DeviceItem select = WAApplication.instance.selectedDevice;
            if (select != null) {
                DeviceInfoExt device = select.devInfoExt;
                if (v == playButton) {
                    DeviceItem tmpDevItem = WAApplication.instance.selectedDevice;
                    if (tmpDevItem != null) {
                        // The device's pause/play timer limits repeated taps: while it reports not
                        // valid the tap is dropped, otherwise it is restarted and the tap goes
                        // through.
                        if (!tmpDevItem.devInfoExt.mPausePlayDelayedTimer.isValidate()) {
                            return;
                        }

                        tmpDevItem.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                    }

                    String state = device.getDlnaPlayStatus();
                    String trackSource = device.getDlnaTrackSource();
                    // A track playing from the local exact remote source is always handled by the
                    // local DLNA path below, even when the device supports DuerOS.
                    boolean isWiFi = org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocalExact(trackSource);
                    // The local DLNA path is used unless DuerOS is enabled, the device has a
                    // status with a non-blank dueros_ver and the track is not local; in that case
                    // play/pause goes as a DuerOS button command instead.
                    if (!AppConfig.duerosEnabled || WAApplication.instance.selectedDevice.devStatus == null || StringUtils.isBlank(tmpDevItem.devStatus.dueros_ver) || isWiFi) {

                        // Live iHeartRadio stations only toggle between stop and restarting the
                        // current queue at index 0; they never take the pause path.
                        if (device.getDlnaTrackSource().equals("iHeartRadio") && device.albumInfo instanceof IHeartRadioAlbumInfo && ((IHeartRadioAlbumInfo) device.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                            if (state.equals("PLAYING")) {
                                WAApplication.instance.getPlayer().stop();
                                state = "STOPPED";
                            } else {
                                WAApplication.instance.getPlayer().playQueue("CurrentQueue", 0);
                                state = "TRANSITIONING";
                            }
                        } else if (state.equals("STOPPED")) {
                            // iheartradio点播 判断用户状态（explicit内容是否开启）
                            if (device.getDlnaTrackSource().equals("iHeartRadio") && device.albumInfo instanceof IHeartRadioAlbumInfo && !((IHeartRadioAlbumInfo) device.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                                NIHeartRadioGetUserInfoItem mNIHeartRadioUserInfoItem = NIHeartRadioManager.getInstance().getCurrentUserInfo();
                                // customRadio "0" means explicit content is off, so the options
                                // dialog is shown and the method returns without changing the
                                // state or the button. With no user info or any other value, the
                                // state stays STOPPED and no command is sent.
                                if (mNIHeartRadioUserInfoItem != null && mNIHeartRadioUserInfoItem.customRadio.equals("0")) { //没开
                                    AppLog.AppLogger.d("MUZO-UI","IHEART_NEW 底部播放时判断Explicit Content");
                                    showExplicitDialog(SkinHelper.lookupString("iheartradio_Explicit_Content_Restricted"), SkinHelper.lookupString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"), SkinHelper.lookupString("content_Cancel"), SkinHelper.lookupString("iheartradio_Options"));
                                    return;
                                } else if (mNIHeartRadioUserInfoItem != null && mNIHeartRadioUserInfoItem.customRadio.equals("1")) { //开启了
                                    WAApplication.instance.getPlayer().playQueue("CurrentQueue", 0);
                                    state = "TRANSITIONING";
                                }
                            } else {
                                WAApplication.instance.getPlayer().play();
                                state = "PLAYING";
                            }
                        } else if (state.equals("PLAYING")) {
                            WAApplication.instance.getPlayer().pause();
                            state = "PAUSED_PLAYBACK";

                        } else if (state.equals("PAUSED_PLAYBACK")) {
                            // iheartradio点播 判断用户状态（explicit内容是否开启）
                            if (device.getDlnaTrackSource().equals("iHeartRadio") && device.albumInfo instanceof IHeartRadioAlbumInfo && !((IHeartRadioAlbumInfo) device.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                                NIHeartRadioGetUserInfoItem mNIHeartRadioUserInfoItem = NIHeartRadioManager.getInstance().getCurrentUserInfo();
                                if (mNIHeartRadioUserInfoItem != null && mNIHeartRadioUserInfoItem.customRadio.equals("0")) { //没开
                                    AppLog.AppLogger.d("MUZO-UI","IHEART_NEW 底部播放时判断Explicit Content");
                                    showExplicitDialog(SkinHelper.lookupString("iheartradio_Explicit_Content_Restricted"), SkinHelper.lookupString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"), SkinHelper.lookupString("content_Cancel"), SkinHelper.lookupString("iheartradio_Options"));
                                    return;
                                }
                            }
                            // Reached for every paused track except on-demand iHeartRadio with
                            // explicit content off, which returned above.
                            WAApplication.instance.getPlayer().play();
                            state = "PLAYING";
                        }

                        // Stores the expected state locally, so the button shows it before the
                        // device reports its real status. Example: a tap while PLAYING sends
                        // pause, stores PAUSED_PLAYBACK, and updatePlayButton then shows the pause
                        // drawable.
                        device.setDlnaPlayStatusByLocal(state); //立即更新当前状态
                        updatePlayButton(state);
                        if (clickListener != null) {
                            clickListener.onPrimaryClick(v);
                        }
                    } else {
                        // token comes from the latest DuerOS player payload; sendButtonCommand
                        // refuses to send while it is null.
                        sendButtonCommand(ButtonClicked.PLAY_PAUSE, token);
                    }

                } else if (v == albumImage) {
                    // Album taps only act when a listener is set. The forwarded footer click then
                    // runs the footer branch as well, including its iHeartRadio guard.
                    if (clickListener != null) {
                        clickListener.onPrimaryClick(v);
                        // 模拟点击footerLayout
                        footerLayout.performClick();
                    }

                } else if (v == footerLayout) {
                    // A stopped on-demand iHeartRadio track ignores footer taps, so onFooterClick
                    // is not called for it.
                    if (device.getDlnaTrackSource().equals("iHeartRadio") && device.albumInfo instanceof IHeartRadioAlbumInfo && !((IHeartRadioAlbumInfo) device.albumInfo).stationType.toUpperCase().equals("LIVE") && device.getDlnaPlayStatus().equals("STOPPED")) { //点播
                        return;
                    }
                    if (clickListener != null)
                        clickListener.onFooterClick(v);
                }
            }
        }
    }


    @Override
    public void onDataChanaged(String uuid, Object model) {
        // The cast assumes the controller only sends AudioplayerStatusPayload here; any other
        // model type throws ClassCastException.
        handleAudioplayerStatus(uuid, (AudioplayerStatusPayload) model);
    }

    /**
     * Action strings must match the IntentFilter exactly, including the trailing space in "album
     * info update ". "album cover update " and "tick time update " are also received, but no
     * branch matches them, so they do nothing.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            DeviceItem select = WAApplication.instance.selectedDevice;

            if (select != null) {
                DeviceInfoExt device = select.devInfoExt;
                String action = intent.getAction();

                if (action.equals("album info update ")) {
                    refreshDevice(select);
                } else if (action.equals("play status update")) {
                    updatePlayButton(device.getDlnaPlayStatus());

                    // After refreshing the button, the fragment in vfrag is told to sync its play
                    // state if it is a favorites tab or a music folder list.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    Fragment f = fm.findFragmentById(R.id.vfrag);
                    if (f != null) {
                        if (f instanceof FragTabFavorite) {
                            FragTabFavorite fTabFavorite = (FragTabFavorite) f;
                            fTabFavorite.syncPlayState();
                        } else if (f instanceof FragTabMusicFolderList) {
                            FragTabMusicFolderList fTabMusicFolderList = (FragTabMusicFolderList) f;
                            fTabMusicFolderList.updatePlayStatus();
                        }
                    }
                } else if (action.equals("update load place holder")) {
                    // Resets the content area to the placeholder: clears the back stack, swaps in
                    // FragMenuContentPlaceHolder without adding it to the stack, and shows the
                    // footer. Any failure is only printed, so the receiver keeps running.
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof MusicContentPagersActivity) {
                            MusicContentPagersActivity mMusicMainPage = (MusicContentPagersActivity) activity;
                            if (null != mMusicMainPage.findViewById(R.id.vfrag)) {
                                mMusicMainPage.clearBackStack();
                                FragmentNavigator.replaceFragment(mMusicMainPage, R.id.vfrag, new FragMenuContentPlaceHolder(), false);
                                FragMenuContentCT.setFooterHidden(false);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("bottom alias")) {
                    refreshDevice(select);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so code can reach the host without calling getActivity again.
        hostActivity = getActivity();
        // Each addObserver here is paired with a deleteObserver in onDestroy; without that, the
        // singletons would keep this fragment after it is destroyed.
        AlbumInfoObservable.getInstance().addObserver(this);
        PrimeObervableInstaller.me().addObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.duerosEnabled) {
            DeviceItem currentDevice = WAApplication.instance.selectedDevice;
            // Discovery starts again on every resume where DuerOS is enabled and the selected
            // device has a status with a non-blank dueros_ver.
            if (currentDevice != null && currentDevice.devStatus != null && WAApplication.instance.selectedDevice.devStatus != null && !StringUtils.isBlank(currentDevice.devStatus.dueros_ver)) {
                startDuerDiscovery();
            }
        }
    }


    @Override
    public void onDestroy() {
        AlbumInfoObservable.getInstance().deleteObserver(this);
        PrimeObervableInstaller.me().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Must run before setClickListener and the update methods, which use these view fields and
     * resources without null checks.
     */
    protected void bindViews(View view) {
        resources = WAApplication.instance.getResources();
        albumImage = (ImageView) view.findViewById(R.id.vsong_album);
        playButton = (ImageView) view.findViewById(R.id.vsong_play);
        songTitle = (TextView) view.findViewById(R.id.vsong_title);
        singer = (TextView) view.findViewById(R.id.vsong_singer);
        deviceNameView = (TextView) view.findViewById(R.id.vdev_name);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        footerLayout = (RelativeLayout) view.findViewById(R.id.vfooter);
        backgroundImage = (ImageView) view.findViewById(R.id.minibar_bg);

        setupTextSizes();
    }

    private void setupTextSizes() {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        songTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.density * 18);
        singer.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.density * 16);
    }


    /**
     * Only playButton and footerLayout get the listener here; bindViews must have run first or
     * these calls throw NullPointerException.
     */
    public void setClickListener(ControlClickListener clickListener) {
        this.clickListener = clickListener;
        playButton.setOnClickListener(clickListener);
        footerLayout.setOnClickListener(clickListener);
    }

    /**
     * Positive "Options" opens the explicit-content settings fragment in vfrag and adds it to the
     * back stack; both buttons close the dialog.
     */
    private void showExplicitDialog(String title, String message, String negative, String positive) {
        DialogHelper.showOptionDialog(getActivity(), title, message, negative, positive, new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void clickOption() {
                NFragExplicitContent mNFragExplicitContent = new NFragExplicitContent();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, mNFragExplicitContent, true);
                DialogHelper.dismissDialog();
            }

            @Override
            public void clickCancel() {
                DialogHelper.dismissDialog();
            }
        });
    }

    // register broadcast receiver if needed
    protected void registerStatusReceiver() {
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("play status update");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("update load place holder");
            filter.addAction("bottom alias");
            filter.addAction("tick time update ");
            // Registered on the current activity, so unregisterStatusReceiver must run while the
            // same activity is attached.
            getActivity().registerReceiver(this.statusReceiver, filter);
            this.receiverRegistered = true;
        }
    }

    // unregister broadcast receiver if needed
    protected void unregisterStatusReceiver() {
        if (this.receiverRegistered) {
            // Only unregistering when the flag is set avoids the IllegalArgumentException Android
            // throws for a receiver that is not registered.
            getActivity().unregisterReceiver(this.statusReceiver);
            this.receiverRegistered = false;
        }
    }

    private DeviceInfoExt getCurrentDeviceInfo() {
        DeviceItem select = WAApplication.instance.selectedDevice;
        return select != null ? select.devInfoExt : null;
    }

    /**
     * Each state other than PLAYING, including null, empty and unknown ones, shows
     * select_minibar_pause. PLAYING shows a live-iHeartRadio drawable for live stations and
     * select_minibar_play for everything else.
     */
    private void updatePlayButton(String state) {
        if (playButton == null)
            return;

        if (state == null || state.length() <= 0) {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
            return;
        }

        DeviceInfoExt device = getCurrentDeviceInfo();
        if (device == null) {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
            return;
        }

        String trackSource = device.getDlnaTrackSource();
        boolean isIHeartRadio = trackSource.equals("iHeartRadio");
        if (state.equals("STOPPED")) {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
        } else if (state.equals("PLAYING")) { // playing
            if(isIHeartRadio && device.albumInfo instanceof IHeartRadioAlbumInfo && ((IHeartRadioAlbumInfo) device.albumInfo).stationType.toUpperCase().equals("LIVE")){
                setPlayButtonDrawable(R.drawable.select_icon_mymusic_niheartradio_play);
            }else{
                setPlayButtonDrawable(R.drawable.select_minibar_play);
            }

        } else if (state.equals("PAUSED_PLAYBACK")) {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
        } else {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
        }
    }

    private void setPlayButtonDrawable(int resId) {
        // Ids that are zero or negative are ignored; resources must already be set by bindViews.
        if (resId > 0) {
            Drawable wDrawable = resources.getDrawable(resId);
            if (wDrawable != null && playButton != null) {
                playButton.setBackgroundDrawable(wDrawable);
            }
        }
    }

    // update the device/album views
    private void refreshDevice(DeviceItem item) {
        if (item == null)
            return;

        updateDeviceViews(item);

        // After each view refresh MenuSlideManager is told to hide its fragment, for both the
        // broadcast and the observer paths.
        MenuSlideManager.getInstance().notifyFragmentHide();
    }

    private void updateDeviceViews(DeviceItem item) {
        if (item == null)
            return;

        // show spotify logo
        boolean isSpotify = (item.devInfoExt != null && item.devInfoExt.isSpotifyPlay());
        if (isSpotify) {
            Drawable wDrawable = resources.getDrawable(R.drawable.sourcemanage_sourcehome_010_selected);
            wDrawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.width_20), resources.getDimensionPixelSize(R.dimen.width_20));
            songTitle.setCompoundDrawables(null, null, wDrawable, null);
        } else {
            songTitle.setCompoundDrawables(null, null, null, null);
        }

        // device name
        String newTitle = item.getSpeakerName();
        songTitle.setText(newTitle);

        // song name and singer
        String newSinger = "";
        if (item.devInfoExt != null && item.devInfoExt.albumInfo != null) {
            // Builds the "title - artist" line. Example: title "Song" and artist "Band" give "Song
            // - Band"; with a null title only the artist is shown.
            String trackName = item.devInfoExt.albumInfo.title == null ? "" : item.devInfoExt.albumInfo.title + " - ";
            String trackSource = item.devInfoExt.getDlnaTrackSource();
            String singerName = item.devInfoExt.albumInfo.artist;
            // For TuneIn on the Chinese mainland, the artist is replaced by the localized TuneIn
            // label.
            if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(trackSource) && DeviceUtils.isChineseMainland())
                singerName = SkinHelper.lookupString("content_TuneIn");

            newSinger = trackName + singerName;
        }

        // An empty title and artist leave " - "; it trims to "-" and is cleared, so no lone dash
        // is shown.
        if (newSinger.trim().equals("-"))
            newSinger = "";
        String oldSinger = singer.getText().toString();
        // The text is only set when it changed, which avoids needless relayout on repeated
        // updates.
        if (oldSinger == null || !oldSinger.equals(newSinger))
            singer.setText(newSinger);
    }

    private void updateAlbumCover() {
        // A width of 0 means the image has not been laid out yet, so the update is skipped until a
        // later message.
        if (getActivity() == null || albumImage == null || albumImage.getWidth() == 0)
            return;

        if (null == WAApplication.instance.selectedDevice) {
            return;
        }

        // Reads the cover bitmap kept in BasePlayView rather than one from the message; with no
        // bitmap the default global_images is shown.
        Bitmap bm = BasePlayView.coverBitmap;
        if (bm == null) {
            albumImage.setImageResource(R.drawable.global_images);
        } else {
            albumImage.setImageBitmap(bm);
        }
    }

    private void updateBackground(final AlbumInfoMessage message) {
        if (albumImage == null || footerLayout == null)
            return;

        DeviceInfoExt device = getCurrentDeviceInfo();
        boolean isSpotify = (device != null && device.isSpotifyPlay());
        // Spotify always gets a plain black background, whatever bitmap the message holds.
        if (isSpotify) {
            // set pure black background for spotify
            backgroundImage.setImageDrawable(new ColorDrawable(Color.BLACK));
            return;
        }

        // The message data must be an Object[] with the blurred Bitmap, or null, at index 0; null
        // falls back to the common background image.
        Object[] args = (Object[]) message.getData();
        Bitmap bmp = (Bitmap) args[0];
        if (bmp == null)
            backgroundImage.setImageResource(R.drawable.icon_btm_common_bg);
        else
            backgroundImage.setImageBitmap(bmp);

    }

    /**
     * Observable callbacks may arrive on any thread, so each view change is posted to handler.
     * Message types other than the three checked here are ignored.
     */
    private void onAlbumInfoUpdate(Object data) {
        final AlbumInfoMessage message = (AlbumInfoMessage) data;
        if (handler != null) {
            if (message.getType() == MessageAlbumType.TYPE_UPDATE_ALBUMINFO) {
                handler.post(new Runnable() {

                    public void run() {
                        refreshDevice(WAApplication.instance.selectedDevice);
                    }
                });
            } else if (message.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
                handler.post(new Runnable() {

                    public void run() {
                        updateBackground(message);
                    }
                });
            } else if (message.getType() == MessageAlbumType.TYPE_UPDATE_COVER) {
                handler.post(new Runnable() {

                    public void run() {
                        updateAlbumCover();
                    }
                });
            }
        }
    }

    @Override
    public synchronized void update(Observable observer, Object data) {
        String msg = data.toString();
        if (msg.contains("PRIMEMUSIC"))
            PrimePlayHelper.showPrimeMsg(getActivity(), msg);

        if (data instanceof AlbumInfoMessage)
            onAlbumInfoUpdate(data);
    }

    private DuerlinkDiscoveryManager discoveryManager;
    /**
     * Filled from the fetched profile; onDiscovery connects only to the device whose client id
     * equals it, so LAN discovery starts only after it is set.
     */
    private String deviceId = "";        //AlexaConfig中，region表示deviceId
    private final int zeroConstant = 0;
    private final int oneConstant = 1;
    private final int anotherOneConstant = 1;


    /**
     * Shows a loading indicator that ends after 10000 ms. If the selected device already stores a
     * DuerDevice, it is connected directly. Otherwise the profile is fetched first to learn the
     * device id, then LAN discovery runs. Without a DuerSDK login only a toast is shown.
     */
    private void startDuerDiscovery() {
        if (discoveryManager == null)
            discoveryManager = new DuerlinkDiscoveryManager(getActivity());

        WAApplication.instance.showLoadingTimed(getActivity(), 10000l, null);

        if (DuerSDK.isLogin()) {
            DuerDevice duerDevice = WAApplication.instance.selectedDevice.getDuerDevice();
            if (duerDevice != null) {
                SessionState.getInstance().setCurrentDevice(duerDevice);
                connectDuerDevice(SessionState.getInstance().getCurrentDevice());
            } else {
                if (discoveryManager == null) {
                    discoveryManager = new DuerlinkDiscoveryManager(getActivity());
                }

                WAApplication.instance.showLoadingTimed(getActivity(), 10000l, null);
                ProfileFetcher.fetchProfile(WAApplication.instance.selectedDevice, new ProfileFetcher.ProfileCallback() {
                    @Override
                    public void onProfileLoaded(final AlexaConfig alexaConfig) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        deviceId = alexaConfig.region;
                        if (discoveryManager != null) {
                            // Discovery results go to discoveryListener, which connects the
                            // matching device and stops discovery.
                            discoveryManager.startLanDiscovery(discoveryListener);
                        }
                    }

                    @Override
                    public void onError(int statusCode, Exception exception) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, "Not logged in");
        }
    }


    private ControllerManager controllerManager;

    private void connectDuerDevice(DuerDevice mDevice) {
        if (mDevice != null) {
            // Each connection attempt allows up to 3 reconnects; results arrive in
            // connectionListener.
            mDevice.setMaxReconnectTimes(3);
            mDevice.connect(this.getActivity(), connectionListener);
        }
    }

    /**
     * Forwards playlist updates to onPlayListChanged, which currently does nothing, so registering
     * it has no visible effect on the bar.
     */
    private DCSDataObserver<RenderPlayListMessage> playListObserver =
            new DCSDataObserver<RenderPlayListMessage>() {
                @Override
                public void onDataChanaged(String s, RenderPlayListMessage renderPlayListMessage) {
                    onPlayListChanged(s, renderPlayListMessage);
                }

                public void onPlayListChanged(String type, RenderPlayListMessage model) {
                }
            };


    private IConnectionListener connectionListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            AppLog.AppLogger.d("XIAODUZHIJIA_LINK","FragMenuContentCTBottom  getConnectedType onConnected");
            SessionState.getInstance().getCurrentDevice().setVerifySucc();
        }

        @Override
        public void onDisconnected() {
            AppLog.AppLogger.e("XIAODUZHIJIA_LINK","FragMenuContentCTBottom  getConnectedType onDisconnected");
        }

        @Override
        public void onConnectionFailed() {
            WAApplication.instance.showToast(getActivity(), true, "Current Device do not support XiaoDuZhiJia");
            AppLog.AppLogger.e("XIAODUZHIJIA_LINK","FragMenuContentCTBottom  getConnectedType onConnectionFailed");
        }

        // Once the local link is up, this fragment is registered for player updates and the
        // current status and render info are requested. The replies reach onDataChanaged and
        // onRenderPlayInfoDataChanged, which set token for the play button.
        @Override
        public void onLocalConnected() {
            controllerManager = SessionState.getInstance().getCurrentDevice().getControllerManager();
            if (controllerManager != null) {
                controllerManager.registerAudioPlayerObserver(FragMenuContentCTBottom.this);
                controllerManager.registerPlayListObserver(playListObserver);
                controllerManager.getAudioPlayerStatus();
                controllerManager.getRenderPlayerInfoStatus();
            } else {
                WAApplication.instance.showToast(getActivity(), true, "Current Device has not a useful XiaoDuControllerManager");
            }

            WAApplication.instance.showLoading(getActivity(), false, null);
            AppLog.AppLogger.d("XIAODUZHIJIA_LINK","FragMenuContentCTBottom  getConnectedType onLocalConnected");
        }
    };

    private IDuerlinkLanDiscoveryListener discoveryListener = new IDuerlinkLanDiscoveryListener() {
        @Override
        public void onDiscovery(DuerDevice duerDevice) {
            // Only the device whose client id matches deviceId is accepted; it is also stored on
            // the selected device, so the next startDuerDiscovery connects without a new
            // discovery.
            if (duerDevice != null && deviceId.equals(duerDevice.getClientId())) {
                AppLog.AppLogger.d("XIAODUZHIJIA_LINK","FragMenuContentCTBottom  mDiscoveryListener onDiscovery, Current DuerDevice:" + duerDevice);
                SessionState.getInstance().setCurrentDevice(duerDevice);
                WAApplication.instance.selectedDevice.setDuerDevice(duerDevice);
                connectDuerDevice(SessionState.getInstance().getCurrentDevice());
                discoveryManager.stopLanDiscovery();
            }
        }

        @Override
        public void onDiscoveryFail(DuerlinkError error) {
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> devices) {

        }
    };

    @Override
    public void onRenderPlayInfoDataChanged(String type, RenderPlayerMessage payload) {
        // The token is kept for any non-null payload, but the title and subtitle only replace the
        // bar text when the device's play medium is "ALEXA".
        if (payload == null)
            return;
        token=payload.getToken();
        DeviceInfoExt device = getCurrentDeviceInfo();
        if(payload != null && payload.getContent() != null && device != null && device.getDlnaPlayMedium().equals("ALEXA")){
            songTitle.setText(payload.getContent().getTitle());
            singer.setText(payload.getContent().getTitleSubtext1());
        }
    }

    @Override
    public void onPlaybackInfoDataChanged(String s, PlaybackInfoPayload payload) {
        // Unlike the render callback, this one has no null check before reading the token.
        token=payload.getToken();
        AppLog.AppLogger.d("XIAODUZHIJIA_LINK","FragMenuContentCTBottom PlaybackInfoPayload, Message:" + toJson(payload));
    }

    public void handleAudioplayerStatus(String type, AudioplayerStatusPayload payload) {
        token=payload.getToken();
        AppLog.AppLogger.d("XIAODUZHIJIA_LINK","FragMenuContentCTBottom AudioplayerStatusPayload, Message:" + toJson(payload));
    }

    /**
     * The latest player token from the render, playback or status callbacks; the DuerOS play/pause
     * path sends it with each button command.
     */
    private String token;

    /**
     * controllerManager is only set in onLocalConnected; a non-null token here comes from
     * callbacks registered there.
     */
    private void sendButtonCommand(ButtonClicked buttonType, String token) {
        if (token == null) {
            WAApplication.instance.showToast(getActivity(), true, "Warning, current player is empty!");
            return;
        }
        controllerManager.btnClickedCommand(buttonType, token);
    }

    private String toJson(Object o) {
        // Pretty-printed output that also writes null fields, used only to log whole payloads.
        return new com.google.gson.GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(o);
    }

}
