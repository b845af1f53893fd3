/*
 * Drives the iHeartRadio now-playing screen for the currently selected device. It inflates one
 * cached layout, binds its widgets and listeners, and redraws everything through updateUIAll when
 * a broadcast, an AlbumInfoObservable notification, onResume or a visibility change arrives. All
 * taps go through one click listener that sends player commands and writes the expected state into
 * the device's DeviceInfoExt before the device reports back. Favorites first make sure the device
 * has iHeartRadio user info, then compare the station id with a cached favorite list. Cover art
 * loads asynchronously, and only the latest requested URL may update the views; a worker thread
 * blurs the cover for the backdrop.
 */
package com.galsaza.view.pagesmsccenter;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.views.view.images.BitmapBlurer;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheartradio.NIHeartRadioService;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DlnaService;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.service.delayvolume.VolumeChangeListener;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered with AlbumInfoObservable from onCreate to onDestroy; update() never touches views
 * directly but posts each redraw to handler.
 */
public class IHeartRadioPlayViewFragment extends BasePlayView implements Observer {
    RemoveFavoriteCallback removeFavoriteCallback;
    Resources resources = null;
    AddFavoriteCallback addFavoriteCallback = null;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the fragment; it is used only to post Runnables and the delayed volume-box hide.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Keeps onResume and onPause paired, so the receiver is never registered twice or unregistered
     * while not registered.
     */
    boolean receiverRegistered = false;
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            // While the sliding panel is animating, every action is dropped, including the
            // volume-bar hide; this receiver does not replay them later.
            if (FragMenuContentCT.panelTransitioning) return;

            // The compared strings must match the actions added in onResume exactly, including
            // trailing spaces such as "tick time update " and "volume update ".
            if (action.equals("play controller volume bar hide")) {
                hideVolumeBar();
            } else if (action.equals("volume button open and update infos")) {

            } else {
                // The remaining actions all need device state; without a DeviceInfoExt the
                // broadcast is ignored.
                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                if (deviceInfoExt == null) return;
                if (action.equals("tick time update ")) {
                    updateTimeBar(deviceInfoExt);
                } else if (action.equals("volume update ")) {
                    updateVolumeBar(deviceInfoExt);
                } else {
                    AppLog.logger.log("MUZO-UI", "IHeartRadioPlayView BroadcastReceiver updateUIAll");
                    updateUIAll("BroadcastReceiver");
                }

            }


        }

    };
    View.OnTouchListener parentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Stops the parent from intercepting touches that start in the volume box, so dragging
            // the volume bar is not taken over by an enclosing scrolling container; returning
            // false lets the touch continue to the child views.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            return false;
        }
    };
    /**
     * Posted 5 seconds after the volume box opens or after a volume commit; it closes the box and
     * restores the collapsed "more" icon.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };
    /**
     * Wrapped in DelayVolumeSeekBarListener in bindListeners; drag start cancels the auto-hide,
     * each progress step marks the volume timer as refreshing, and release clears that flag and
     * schedules the hide again.
     */
    VolumeChangeListener volumeDelayListener = new VolumeChangeListener() {


        @Override
        public void onVolumeChanged(int progress) {
            // The seek bar progress is used directly as the absolute volume and sent through
            // setVolume to the master and, when grouped, to every slave.
            int volume = progress;
            setVolume(volume);

        }

        @Override
        public void onVolumeCommitted() {
            // On release, the device's volume timer gets the refreshing flag cleared and its start
            // time reset, the opposite of what onTrackingProgress sets while dragging.
            DeviceItem device = getCurrentDevice();
            if (device != null) {
                device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));


            // The box closes 5 seconds after the last commit unless another drag starts first,
            // because onTrackingStarted removes this pending Runnable.
            handler.postDelayed(hideVolumeRunnable, 5000);
        }

        @Override
        public void onTrackingStarted() {

            handler.removeCallbacks(hideVolumeRunnable);
        }

        @Override
        public void onTrackingProgress() {
            // Each drag step sets the refreshing flag and restarts the device's volume timer.
            DeviceItem device = getCurrentDevice();
            if (device != null) {
                device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }

    };
    private Button backButton;
    private RelativeLayout songTimeBox;
    private TextView timeTickText;
    private TextView timeTotalText;
    private SeekBar seekTimeBar;
    private ImageView modeButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView moreButton;
    private LinearLayout contentLayout;
    private TextView singerNameText;
    private TextView songNameText;
    private LinearLayout volumeBox;
    private ImageView volumeBarImage;
    private SeekBar volumeSeekBar;

    private RelativeLayout imagesLayout = null;
    private ImageView coverImageView = null;


    private Button collapseButton;
    private TextView titleView;
    private ImageView sourceImageView;
    private TextView sourceTitleText;
    private ImageView favoriteButton;
    private ImageView songListButton;


    private ImageView shadowView;
    private ImageView shadowPercentView;
    private View rootView;
    /**
     * False while the user drags the time bar, so updateTimeBar does not move the thumb under the
     * finger; progressChangeListener sets it back in its finally block.
     */
    private boolean seekAutoUpdate = true;
    SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {

            // A drag that ends exactly at the maximum is treated as skipping to the next track,
            // not as a seek. Example: max 240, release at 240 gives next(); release at 120 gives
            // seekTo(120); with max 0 and progress 0, seekTo(0) is sent.
            long position = seekTimeBar.getProgress();
            try {
                DlnaService player = WAApplication.instance.getSelectedPlayer();


                if (player != null) {
                    if (position == seekTimeBar.getMax() && position != 0) {
                        player.next();
                    } else {
                        player.seekTo((int) position);
                    }
                    // After either command the player is asked for fresh state and progress, so
                    // the next broadcasts report the result.
                    player.refreshState();
                    player.refreshProgress();


                }


            } catch (Exception e) {
                // Exceptions from the player are swallowed; the finally block still runs after
                // this return, so the tick text, auto-update flag and timers are restored anyway.
                return;
            } finally {
                // Shows the released position at once and records it in the device info through
                // setDlnaTickTimeByLocal; both progress timers then get the refreshing flag
                // cleared, and the auto timer's start time is reset.
                timeTickText.setText(DlnaPlayerStatus.getTimeTick(position));
                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                setSeekAutoUpdate(true);
                if (deviceInfoExt != null) {
                    deviceInfoExt.setDlnaTickTimeByLocal(position);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Auto-update is turned off first so that no redraw moves the thumb during the drag;
            // then both progress timers are flagged as refreshing while the player state is
            // requeried.
            setSeekAutoUpdate(false);
            DlnaService player = WAApplication.instance.getSelectedPlayer();
            if (player != null) {
                player.refreshState();
                player.refreshProgress();
                DeviceInfoExt deviceInfoExt = getDeviceInfo();

                if (deviceInfoExt != null) {
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }

        }
    };
    /**
     * Time of the last accepted tap on the song list button, used for a one-second debounce.
     */
    long lastClickTime = 0;
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A tap does nothing once the fragment is detached, when no device is selected, or for
            // a null view.
            if (getActivity() == null) return;
            DeviceItem master = getCurrentDevice();
            if (master == null) return;
            if (v == null) return;

            DeviceInfoExt deviceInfoExt = master.devInfoExt;
            if (v == prevButton) {

                // Previous is allowed only while mPreviousDelayedTimer reports valid, and each
                // accepted tap restarts that timer; for the source "iHeartRadio" no previous
                // command is ever sent.
                if (master.devInfoExt.mPreviousDelayedTimer.isValidate()) {
                    master.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                    if (!deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio")) {
                        WAApplication.instance.getPlayer().previous();
                    }
                }

            } else if (v == nextButton) {
                String mediumType = deviceInfoExt.getDlnaTrackSource();
                boolean newIHeart = deviceInfoExt.isNewIHeartRadio();
                if (newIHeart) {
                    IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;
                    // For custom stations the skip limits are checked before skipping: the daily
                    // count first, then the hourly one, and next() runs only when both are above
                    // zero. Example: daySkipsRemaining 3 and hourSkipsRemaining 0 shows the
                    // hourly-limit toast and does not skip. A reply of any other type does
                    // nothing.
                    if (deviceInfoExt.isIHeartRadioCustom()) {
                        // With no saved user info on the device, the request is made without a
                        // user id.
                        String userId = master.iheartradioUser == null ? null : master.iheartradioUser.profileId;
                        IHeartRadioApi.getRadioStationId(item.featuredStationId, deviceInfoExt.albumInfo.song_id + "", userId, new IHeartRadioApi.ResponseCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                if (data instanceof NIHeartRadioStreamUrlItem) {
                                    NIHeartRadioStreamUrlItem streamUrlItem = (NIHeartRadioStreamUrlItem) data;
                                    if (streamUrlItem.daySkipsRemaining <= 0) {
                                        String msg = SkinHelper.lookupString("iheartradio_Sorry__you_ve_reached_your_daily_skip_limit__Want_to_know_more__Visit_help_iheartradio_com_");
                                        WAApplication.instance.showToastWithDuration(getActivity(), true, msg, 17);
                                    } else {
                                        if (streamUrlItem.hourSkipsRemaining <= 0) {
                                            String msg = SkinHelper.lookupString("iheartradio_Sorry__you_ve_reached_your_skip_limit_for_this_station__Want_to_know_more__Visit_help_iheartradio_co");
                                            WAApplication.instance.showToastWithDuration(getActivity(), true, msg, 17);
                                        } else {
                                            WAApplication.instance.getPlayer().next();
                                        }

                                    }
                                }
                            }

                            // If the skip-limit request fails, the skip is done anyway.
                            @Override
                            public void onFailure(Throwable error) {
                                WAApplication.instance.getPlayer().next();
                            }
                        });

                    } else if (deviceInfoExt.isIHeartRadioLive()) {

                        // For live stations the current queue is browsed first; next() is sent
                        // only after that call returns, whether it succeeds or fails.
                        DlnaService service = WAApplication.instance.getSelectedPlayer();
                        service.browse("CurrentQueue", new ServiceCallback() {
                            @Override
                            public void onSuccess(Map wrapper) {
                                WAApplication.instance.getPlayer().next();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                WAApplication.instance.getPlayer().next();
                            }
                        });
                    } else {
                        WAApplication.instance.getPlayer().next();
                    }
                } else {
                    WAApplication.instance.getPlayer().next();

                }


            } else if (v == moreButton) {
                toggleVolumeBar();
            } else if (v == contentLayout) {
                hideVolumeBar();
            } else if (v == playButton) {

                if (master != null) {
                    DeviceInfoExt info = master.devInfoExt;
                    // Computes the expected new status, sends the command, then writes newStatus
                    // locally and redraws the button without waiting for the device to confirm.
                    master.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                    String oldStatus = deviceInfoExt.getDlnaPlayStatus();
                    boolean newIHeart = deviceInfoExt.isNewIHeartRadio();
                    String newStatus = oldStatus;
                    // Live stations are never paused: PLAYING is stopped, and any other status
                    // restarts the current queue at index 0 and shows TRANSITIONING, which
                    // updatePlayButton leaves unchanged.
                    if (deviceInfoExt.isIHeartRadioLive()) {
                        if (oldStatus.equals("PLAYING")) {
                            WAApplication.instance.getPlayer().stop();
                            newStatus = "STOPPED";
                        } else {
                            WAApplication.instance.getPlayer().playFromQueue("CurrentQueue", 0);
                            newStatus = "TRANSITIONING";
                        }
                    } else {
                        // From STOPPED, a new-style iHeartRadio station consults the user's
                        // customRadio flag: "0" opens the explicit-content dialog and returns
                        // without changing state, "1" restarts the current queue. Any other value,
                        // or no user info, sends nothing and the status stays STOPPED.
                        if (oldStatus.equals("STOPPED")) {
                            if (newIHeart && !deviceInfoExt.isIHeartRadioLive()) {
                                NIHeartRadioGetUserInfoItem user = master.iheartradioUser;
                                if (user != null && user.customRadio.equals("0")) {
                                    AppLog.logger.log("MUZO-UI", "IHEART_NEW 播放时判断Explicit Content的设置");
                                    showExplicitDialog(SkinHelper.lookupString("iheartradio_Explicit_Content_Restricted"), SkinHelper.lookupString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"), SkinHelper.lookupString("playview_Cancel"), SkinHelper.lookupString("iheartradio_Options"));
                                    return;
                                }
                                if (user != null && user.customRadio.equals("1")) {
                                    WAApplication.instance.getPlayer().playFromQueue("CurrentQueue", 0);
                                    newStatus = "PLAYING";

                                }
                            } else {
                                WAApplication.instance.getPlayer().play();
                                newStatus = "PLAYING";
                            }
                        } else if (oldStatus.equals("PLAYING")) {
                            WAApplication.instance.getPlayer().pause();
                            newStatus = "PAUSED_PLAYBACK";
                        } else if (oldStatus.equals("PAUSED_PLAYBACK")) {
                            // Resuming from pause goes through the same explicit-content check as
                            // starting from STOPPED before play() is sent.
                            if (newIHeart && !deviceInfoExt.isIHeartRadioLive()) {
                                NIHeartRadioGetUserInfoItem user = master.iheartradioUser;
                                if (user != null && user.customRadio.equals("0")) {
                                    AppLog.logger.log("MUZO-UI", "IHEART_NEW 播放时判断Explicit Content的设置");
                                    showExplicitDialog(SkinHelper.lookupString("iheartradio_Explicit_Content_Restricted"), SkinHelper.lookupString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"), SkinHelper.lookupString("playview_Cancel"), SkinHelper.lookupString("iheartradio_Options"));
                                    return;
                                }
                            }
                            WAApplication.instance.getPlayer().play();
                            newStatus = "PLAYING";
                        }
                    }
                    info.setDlnaPlayStatusByLocal(newStatus);
                    updatePlayButton(info);

                }
            } else if (v == backButton) {
                // The back button works only inside MusicContentPagersActivity, where it shows the
                // left page.
                if (getActivity() instanceof MusicContentPagersActivity == false) return;
                ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
            } else if (v == songListButton) {
                // Debounce: taps at 1000 ms and 1800 ms open the list once; a tap at 2100 ms (1100
                // ms after the accepted one) opens it again. lastClickTime moves only on accepted
                // taps.
                long time = System.currentTimeMillis();
                if (time - lastClickTime > 1 * 1000) {
                    lastClickTime = time;

                    Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }

            } else if (v == favoriteButton) {
                // Favoriting is skipped when both title and track URI are empty, and it is offered
                // only for iHeartRadio sources. The button stays disabled until the async result
                // re-enables it through updateFavoriteButton or the dialog's cancel.
                String title = deviceInfoExt.albumInfo.title;
                String uri = deviceInfoExt.getDlnaTrackURI();
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(uri)) return;
                String trackSource = deviceInfoExt.getDlnaTrackSource();
                if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(trackSource)) {
                    AppLog.logger.log("MUZO-UI", "IHEART_NEW iheartradio收藏....");
                    favoriteButton.setEnabled(false);
                    syncFavoriteStatus(true);
                }
            } else if (v == collapseButton) {
                FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
            } else if (v == titleView) {
                // In the new header layout with playback support, the title opens
                // FragGlobalActivity at fragment index 1 with a slide-in animation; otherwise it
                // shows the right page of the pager activity.
                if (AppConfig.newHeaderLayout && hasPlaybackSupport()) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                        intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_INDEX, 1);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                    }
                } else {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                }
            }


        }
    };

    /**
     * The singleton observable keeps a reference to every registered observer, so the observer is
     * removed again in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The inflated view is kept across view recreation; a View can have only one parent, so it
        // is detached from its old parent before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(com.pure.discovr.R.layout.frag_iheartradio_play_view, null);
        } else {

            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // Widgets and listeners are rebound every time, because the fields must point at the views
        // of rootView before any update method runs.
        bindViews();
        bindListeners();
        refreshPlayUI();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed; the action strings here must equal the ones compared in
        // onReceive, including their trailing and doubled spaces.
        if (receiverRegistered == false) {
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
            getActivity().registerReceiver(updateReceiver, filter);
            receiverRegistered = true;

        }
        AppLog.logger.log("MUZO-UI", "IHeartRadioPlayView OnReume updateUIAll");
        // Redraws everything, so changes missed while paused are shown at once.
        updateUIAll("OnReume");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (receiverRegistered == true) {
            getActivity().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Cancels any pending auto-hide, then flips the box: opening it switches to the highlighted
     * icon and schedules a hide after 5 seconds. A box in the INVISIBLE state is left unchanged.
     */
    private void toggleVolumeBar() {


        handler.removeCallbacks(hideVolumeRunnable);
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreIcon(R.drawable.audioplay_playhome_016_highlighted_an);


            handler.postDelayed(hideVolumeRunnable, 5000);
        }

    }

    private void hideVolumeBar() {
        // Removing the pending hide keeps a stale Runnable from running after the box has already
        // closed.
        handler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the redraw is delayed by 200 ms instead of running at
        // once.
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    AppLog.logger.log("MUZO-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    updateUIAll("setUserVisibleHint");
                }
            }, 200);

        }
        // volumeBox is null until bindViews has run, and this hint can arrive before that;
        // otherwise the box is hidden both when the page is shown and when it is hidden.
        if (volumeBox != null) {
            hideVolumeBar();
        }
    }

    /**
     * Redraws every part of the screen from the current DeviceInfoExt. The order matters:
     * updateButtonStates disables favoriteButton and enables seekTimeBar, then
     * updateFavoriteStatus and updateSeekBarState may change those again.
     */
    private void updateUIAll(String reason) {
        if (getActivity() == null) return;
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) return;
        boolean newIHeart = deviceInfoExt.isNewIHeartRadio();
        // Content that is not new-style iHeartRadio is handed to
        // FragMenuContentCT.switchPlayControl when the legacy play control is configured; this
        // screen then draws nothing.
        if (!newIHeart && AppConfig.useLegacyPlayControl) {
            AppLog.logger.log("BasePlayView", className + " updateUIAll is not NewIHeartRadio  " + reason);
            FragMenuContentCT.switchPlayControl(getActivity(), deviceInfoExt);
        } else {
            updateTitleHeader();
            updateTrackInfo(deviceInfoExt, "onResume");
            updateTimeBar(deviceInfoExt);
            updateVolumeBar(deviceInfoExt);
            updateButtonStates(deviceInfoExt);
            updateSourceTitle(deviceInfoExt);
            updatePlayButton(deviceInfoExt);
            updateCover(deviceInfoExt);
            updatePlayMode(deviceInfoExt);
            updateFavoriteStatus(deviceInfoExt);
            updateSeekBarState(deviceInfoExt);
        }
    }


    /**
     * Switches between two header styles. The new header shows only a skinned background with
     * wrap-content size. The classic one clears that background, uses fixed width_150 and width_40
     * dimensions and shows the group name.
     */
    private void updateTitleHeader() {
        if (titleView == null) return;


        View headerBox = rootView.findViewById(com.pure.discovr.R.id.play_view_header);
        if (AppConfig.newHeaderLayout && hasPlaybackSupport()) {
            titleView.setText("");
            Drawable bg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (bg != null) {
                titleView.setBackground(bg);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(params);
            // Assumes the header view sits in a LinearLayout and the title in a RelativeLayout;
            // the casts fail otherwise.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerBox.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            headerBox.setLayoutParams(layoutParams);
        } else {
            titleView.setBackground(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.width = resources.getDimensionPixelSize(R.dimen.width_150);
            titleView.setLayoutParams(params);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerBox.getLayoutParams();
            layoutParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
            headerBox.setLayoutParams(layoutParams);

            DeviceItem master = getCurrentDevice();
            if (master == null) {
                titleView.setText("");
                return;
            }


            String groupName = master.getGroupName();
            titleView.setText(groupName);
        }

    }

    private void updateTrackInfo(DeviceInfoExt info, String reason) {
        if (getActivity() == null) return;

        // The source icon, favorite and list buttons are hidden only when there is no track source
        // and the medium is blank, "UNKNOWN" or "NONE". Example: source "" with medium "NONE"
        // hides them; source "" with medium "RADIO-NETWORK" shows them.
        if (StringUtils.isBlank(info.getDlnaTrackSource())
                && (StringUtils.isBlank(info.getDlnaPlayMedium())
                || info.getDlnaPlayMedium().equals("UNKNOWN")
                || info.getDlnaPlayMedium().equals("NONE"))) {
            sourceImageView.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            songListButton.setVisibility(View.INVISIBLE);
        } else {
            sourceImageView.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            songListButton.setVisibility(View.VISIBLE);

        }
        if (songNameText != null) {
            String s = info.albumInfo.title;
            // A null or empty title becomes "" before it is shown; the artist is shown unchanged.
            if (TextUtils.isEmpty(s)) {
                s = "";
            }
            songNameText.setText(s);

        }

        if (singerNameText != null) {
            String source = info.getDlnaTrackSource();

            String s = info.albumInfo.artist;


            singerNameText.setText(s);

        }
    }

    /**
     * Draws the elapsed and total time and the seek bar; it returns early if any of the three
     * widgets or the device info is missing.
     */
    private void updateTimeBar(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) return;
        if (timeTotalText == null) return;
        if (timeTickText == null) return;
        if (seekTimeBar == null) return;


        long timeTick = 0;
        long timeTotal = 0;


        timeTick = deviceInfoExt.getDlnaTickTime();
        timeTotal = deviceInfoExt.getDlnaTotalTime();

        String timeTick1 = timeTickText.getText().toString();
        String timeTotal1 = timeTotalText.getText().toString();


        // Equal or inconsistent values reset both to 0. Example: tick 240 and total 240 gives 0/0,
        // and tick 30 with total 0 also gives 0/0, so the bar shows empty.
        if (timeTick == timeTotal) {
            timeTick = 0;
            timeTotal = 0;
        }
        if (timeTick > timeTotal) {
            timeTick = 0;
            timeTotal = 0;
        }


        timeTotalText.setText(DlnaPlayerStatus.getTimeTotal(timeTotal));
        seekTimeBar.setMax((int) timeTotal);


        timeTickText.setText(DlnaPlayerStatus.getTimeTick(timeTick));
        // The thumb is moved only when it is not already 1 or 2 units ahead of the reported tick.
        // Example with tick 50: progress 52 (delta 2) is kept, progress 53 (delta 3) and progress
        // 48 (delta -2) are reset to 50.
        if (seekAutoUpdate) {
            int delta = (int) (seekTimeBar.getProgress() - timeTick);
            if (delta <= 0 || delta > 2) {
                seekTimeBar.setProgress((int) timeTick);
            }
        }
    }

    private void updateVolumeBar(DeviceInfoExt deviceInfoExt) {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(deviceInfoExt.getDlnaCurrentVolume());
        }
    }

    /**
     * For RADIO-NETWORK and STATION-NETWORK with an iHeartRadio source, only play and next stay
     * enabled. For every other medium all controls are disabled. For those two media with another
     * source nothing is changed and the previous states remain.
     */
    private void updateButtonStates(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) return;
        String status = deviceInfoExt.getDlnaPlayMedium();
        seekTimeBar.setEnabled(true);

        if (status.equals("RADIO-NETWORK")) {
            String source = deviceInfoExt.getDlnaTrackSource();
            if (source != null && source.contains("iHeartRadio")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);

                nextButton.setEnabled(true);
                songListButton.setEnabled(true);
                songListButton.setEnabled(false);
            }
        } else if (status.equals("STATION-NETWORK")) {
            String source = deviceInfoExt.getDlnaTrackSource();
            if (source != null && source.contains("iHeartRadio")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                songListButton.setEnabled(true);

                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);

                songListButton.setEnabled(false);

            }
        } else {
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            favoriteButton.setEnabled(false);

            songListButton.setEnabled(false);

        }
    }

    /**
     * For new-style iHeartRadio the album name is the source title, with " Radio" added for custom
     * stations; example: album "Classic Rock" becomes "Classic Rock Radio". The source icon is
     * updated in every case.
     */
    private void updateSourceTitle(DeviceInfoExt deviceInfoExt) {
        if (sourceImageView == null) return;
        if (deviceInfoExt == null) return;

        boolean isNewIHeart = deviceInfoExt.isNewIHeartRadio();
        if (isNewIHeart) {
            String sourceTitleStr = deviceInfoExt.albumInfo.album;
            if (deviceInfoExt.isIHeartRadioCustom()) {
                sourceTitleStr = sourceTitleStr + " Radio";
            }
            sourceTitleText.setText(sourceTitleStr);
        }


        int resId = getSourceIcon(deviceInfoExt);
        setSourceImage(resId);
    }

    /**
     * Resource ids of 0 or below are ignored; the drawable goes through SkinHelper.mutateDrawable
     * before it is shown.
     */
    private void setSourceImage(int iconResId) {
        if (iconResId > 0) {
            if (sourceImageView == null) return;
            Drawable normalDrawable = resources.getDrawable(iconResId);
            if (normalDrawable == null) return;
            Drawable drawable_w = SkinHelper.mutateDrawable(normalDrawable);
            if (drawable_w != null) {
                sourceImageView.setImageDrawable(drawable_w);
            }

        }
    }

    /**
     * The paused icon stands for every status that is not playing: STOPPED, PAUSED_PLAYBACK,
     * unknown, empty or null. TRANSITIONING leaves the current icon as it is. Live stations use
     * their own play and next icons.
     */
    private void updatePlayButton(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || playButton == null) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }
        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (playStatus != null && playStatus.length() > 0) {
            if (playStatus.equals("STOPPED")) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            } else if (playStatus.equals("PLAYING")) {
                if(deviceInfoExt.isIHeartRadioLive()){
                    setPlayIcon(R.drawable.select_icon_playctrl_niheartradio_cvtplay);
                }else{
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
                }
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            } else if (playStatus.equals("TRANSITIONING")) {

            } else {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            }

            setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
            updateNextButton(deviceInfoExt);

        } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
        }
    }

    private void updateNextButton(DeviceInfoExt deviceInfoExt){
        if(deviceInfoExt.isIHeartRadioLive()){
            setNextIcon(R.drawable.select_icon_playctrl_niheartradio_next);
        }else{
            setNextIcon(R.drawable.select_icon_playtrl_cvtnext);
        }
    }

    /**
     * If title, artist and album are all empty, the cover is cleared; otherwise the album art URI
     * is loaded, even when it is null.
     */
    private void updateCover(DeviceInfoExt deviceInfoExt) {
        String album = deviceInfoExt.albumInfo.album;
        String title = deviceInfoExt.albumInfo.title;
        String artist = deviceInfoExt.albumInfo.artist;

        boolean empty = TextUtils.isEmpty(title) && TextUtils.isEmpty(artist) && TextUtils.isEmpty(album);
        if (empty) {

            clearCover();
            publishCover((Bitmap) null);
        } else {

            String url = deviceInfoExt.albumInfo.albumArtURI;
            loadAlbumCover(url);
        }
    }

    /**
     * Only new-style iHeartRadio content checks favorites, as a refresh without toggling.
     */
    private void updateFavoriteStatus(DeviceInfoExt deviceInfoExt) {

        if (deviceInfoExt == null) return;
        boolean newIHeart = deviceInfoExt.isNewIHeartRadio();
        if (newIHeart) {
            syncFavoriteStatus(false);
        }
    }

    /**
     * Live stations hide the time box but keep its space (INVISIBLE). Custom stations show it
     * read-only with the thumb fully transparent. Other content gets an enabled bar and an opaque
     * thumb (alpha 255).
     */
    private void updateSeekBarState(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt.isIHeartRadioLive()) {
            songTimeBox.setVisibility(View.INVISIBLE);

        } else {
            if (deviceInfoExt.isIHeartRadioCustom()) {
                songTimeBox.setVisibility(View.VISIBLE);
                seekTimeBar.setEnabled(false);

                seekTimeBar.getThumb().setAlpha(0);
            } else {
                songTimeBox.setVisibility(View.VISIBLE);
                seekTimeBar.setEnabled(true);
                seekTimeBar.getThumb().setAlpha(255);

            }
        }
    }


    /**
     * toggle is true for a favorite tap and false for a redraw. It needs saved user info with both
     * profileId and sessionId. Without them it fetches user info from the device and, once the
     * message is "Auto_Define", stores it and calls itself again with the same toggle. "not login"
     * and "action timeout" only dismiss loading; other messages do nothing.
     */
    private void syncFavoriteStatus(boolean toggle) {
        DeviceItem master = getCurrentDevice();

        if (master == null || master.devInfoExt == null || !(master.devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo))
            return;
        NIHeartRadioGetUserInfoItem userInfo = master.iheartradioUser;
        if (userInfo == null || StringUtils.isBlank(userInfo.profileId) || StringUtils.isBlank(userInfo.sessionId)) {
            AppLog.logger.log("MUZO-UI", "IHEART_NEW 1. 没有保存盒子用户信息");
            NIHeartRadioService.getInstance().fetchUserInfo(master, "iHeartRadio", new NIHeartRadioService.UserInfoCallback() {
                @Override
                public void onUserInfo(final NIHeartRadioGetUserInfoItem item) {
                    if (handler != null) {
                        // Results are posted to handler, so the stored user info, the view changes
                        // and the recursive call all run on the handler's thread.
                        handler.post(new Runnable() {
                            public void run() {
                                if (item.msg.equals("Auto_Define")) {
                                    master.iheartradioUser = item;
                                    saveUserInfo(master, item);
                                    syncFavoriteStatus(toggle);
                                } else if (item.msg.equals("not login")) {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                } else if (item.msg.equals("action timeout")) {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                }

                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            // On error the button is shown as not favorite and disabled, and the
                            // whole check is run again.
                            public void run() {
                                updateFavoriteButton(false, false);
                                syncFavoriteStatus(toggle);
                            }
                        });
                    }
                }
            });
        } else {
            AppLog.logger.log("MUZO-UI", "IHEART_NEW 1. 保存了盒子用户信息");
            // With user info present, a tap decides between add and delete, while a redraw shows
            // the cached state at once and then reloads the list.
            if (toggle) {
                toggleFavorite();
            } else {
                refreshStations(true, true);
            }
        }
    }


    /**
     * User info is stored per device, keyed by the device uuid.
     */
    private void saveUserInfo(DeviceItem master, NIHeartRadioGetUserInfoItem getUserInfoItem) {
        String uuid = master.uuid;
        NIHeartRadioManager.getInstance().saveUserInfo(getUserInfoItem, uuid);
    }

    /**
     * refreshFeatured shows the cached favorite state at once. refreshStationList requests up to
     * 999 favorites from offset 0 and, when they arrive, checks the cached list again rather than
     * the items passed to the callback. Errors leave the button as it is.
     */
    private void refreshStations(boolean refreshFeatured, boolean refreshStationList) {
        DeviceInfoExt deviceInfo = getDeviceInfo();
        if (deviceInfo == null || !(deviceInfo.albumInfo instanceof IHeartRadioAlbumInfo))
            return;
        final IHeartRadioAlbumInfo featured = (IHeartRadioAlbumInfo) deviceInfo.albumInfo;
        if (refreshFeatured) {
            List<FavoriteItem> ret = IHeartRadioApi.getCachedFavoriteStations(deviceInfo.getDeviceUUID());
            updateFavoriteButton(containsStation(featured.featuredStationId, ret), true);
        }

        if (refreshStationList) {
            IHeartRadioApi.getFavoriteStations(deviceInfo.getDeviceUUID(), 999, 0, false, new IHeartRadioApi.ItemsCallback<FavoriteItem>() {
                @Override
                public void onLoaded(List<FavoriteItem> items2, boolean hasMore) {
                    List<FavoriteItem> ret = IHeartRadioApi.getCachedFavoriteStations(deviceInfo.getDeviceUUID());
                    boolean favorite = containsStation(featured.featuredStationId, ret);
                    updateFavoriteButton(favorite, true);
                }

                @Override
                public void onError(Throwable t) {
                }
            });
        }
    }

    /**
     * The choice comes from the cached list alone: a station already in it goes to the delete
     * confirmation, any other station is added.
     */
    private void toggleFavorite() {
        DeviceInfoExt deviceInfo = getDeviceInfo();
        if (deviceInfo == null || !(deviceInfo.albumInfo instanceof IHeartRadioAlbumInfo))
            return;
        IHeartRadioAlbumInfo featured = (IHeartRadioAlbumInfo) deviceInfo.albumInfo;

        List<FavoriteItem> ret = IHeartRadioApi.getCachedFavoriteStations(deviceInfo.getDeviceUUID());
        boolean favorite = containsStation(featured.featuredStationId, ret);
        if (favorite) {
            confirmDeleteFavorite(featured);
        } else {
            addFavorite(featured);
        }
    }

    /**
     * Returns false for a null or empty list and skips null entries. featuredStationId is the
     * receiver of equals, so it must not be null. Example: "123" against [null, {"45"}, {"123"}]
     * returns true at the third entry.
     */
    private boolean containsStation(String featuredStationId, List<FavoriteItem> ret) {
        if (ret == null || ret.size() == 0) {
            return false;
        }

        for (int i = 0, size = ret.size(); i < size; i++) {
            FavoriteItem stationItem = ret.get(i);
            if (stationItem == null) continue;
            if (featuredStationId.equals(stationItem.stationId)) {
                return true;
            }
        }
        return false;
    }

    private void updateFavoriteButton(final boolean favorite, final boolean enabled) {
        // Posted, so it is safe to call from network callbacks; it sets the enabled state and
        // swaps between the favorite and unfavorite icons.
        handler.post(new Runnable() {
            public void run() {
                favoriteButton.setEnabled(enabled);
                if (favorite) {
                    setFavoriteIconIfValid(R.drawable.select_niheartradio_favorite, 1);
                } else {
                    setFavoriteIconIfValid(R.drawable.select_niheartradio_unfavorite, 0);
                }
            }
        });
    }


    /**
     * Asks before deleting. Cancel closes the dialog and re-enables the button. Yes checks the
     * cached list again at that moment, because it may have changed while the dialog was open, and
     * deletes only if the station is still a favorite.
     */
    private void confirmDeleteFavorite(final IHeartRadioAlbumInfo favorite) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        dialog.show();

        dialog.setTitleText("");
        dialog.setMessage(SkinHelper.lookupString("playview_Are_you_sure_you_want_to_delete_this_preset_"));
        dialog.setNegativeButton(SkinHelper.lookupString("playview_No"), ThemeColors.buttonTextColor);
        dialog.setPositiveButton(SkinHelper.lookupString("playview_Yes"), ThemeColors.buttonTextColor);


        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void clickCancel() {
                dialog.dismiss();
                favoriteButton.setEnabled(true);
            }

            @Override
            public void clickOption() {
                List<FavoriteItem> ret = IHeartRadioApi.getCachedFavoriteStations(getDeviceInfo().getDeviceUUID());
                boolean favorite2 = containsStation(favorite.featuredStationId, ret);
                if (favorite2) {
                    removeFavorite(favorite);
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * The callback is created on first use and reused. The station type is matched
     * case-insensitively by substring, in the order LIVE, CUSTOM, PODCAST. A type that matches
     * none of them sends no request.
     */
    private void addFavorite(IHeartRadioAlbumInfo featured) {
        if (addFavoriteCallback == null) {
            addFavoriteCallback = new AddFavoriteCallback();
        }
        if (featured.stationType.toUpperCase().contains("LIVE")) {
            IHeartRadioApi.addStationToFavorites(featured.featuredStationId, addFavoriteCallback);
        } else if (featured.stationType.toUpperCase().contains("CUSTOM")) {
            IHeartRadioApi.getStation("CR", featured.featuredStationId, addFavoriteCallback);

        } else if (featured.stationType.toUpperCase().contains("PODCAST")) {
            IHeartRadioApi.getStation("CT", featured.featuredStationId, addFavoriteCallback);
        }
    }

    /**
     * The same type matching as addFavorite picks the code passed to removeStation; if none
     * matches, the code stays blank and nothing is sent.
     */
    private void removeFavorite(IHeartRadioAlbumInfo featured) {
        String stationType = "";
        if (featured.stationType.toUpperCase().contains("LIVE")) {
            stationType = "LR";
        } else if (featured.stationType.toUpperCase().contains("CUSTOM")) {
            stationType = "CR";
        } else if (featured.stationType.toUpperCase().contains("PODCAST")) {
            stationType = "CT";
        }
        if (!StringUtils.isBlank(stationType)) {
            if (removeFavoriteCallback == null) {
                removeFavoriteCallback = new RemoveFavoriteCallback();
            }
            IHeartRadioApi.removeStation(stationType, featured.featuredStationId, removeFavoriteCallback);

        }
    }


    /**
     * Looks up every widget in rootView; the back button's label is set only when the layout
     * contains that button.
     */
    public void bindViews() {
        collapseButton = (Button) rootView.findViewById(com.pure.discovr.R.id.vcollapse);


        coverImageView = (ImageView) rootView.findViewById(com.pure.discovr.R.id.vihr_img);
        sourceImageView = (ImageView) rootView.findViewById(com.pure.discovr.R.id.vsource);
        sourceTitleText = (TextView) rootView.findViewById(com.pure.discovr.R.id.vsource_title);
        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        if (backButton != null) {
            backButton.setText(SkinHelper.lookupString("app_title"));
        }


        timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        seekTimeBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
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
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);


        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);

    }

    /**
     * All buttons share clickListener, which tells them apart by view identity. The volume seek
     * bar goes through DelayVolumeSeekBarListener, not directly to volumeDelayListener.
     */
    public void bindListeners() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);


        songListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);


        titleView.setOnClickListener(clickListener);
        seekTimeBar.setOnSeekBarChangeListener(progressChangeListener);
        volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekBarListener(volumeDelayListener));
        // The root view consumes every touch, so touches on empty areas do not reach views
        // underneath the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        volumeBox.setOnTouchListener(parentTouchListener);

        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // Sizes are known only after layout, so the cover is resized in the first global layout
        // pass; the listener then removes itself so it runs once per binding.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustCoverSize();
                ViewTreeObserver ob = rootView.getViewTreeObserver();
                ob.removeOnGlobalLayoutListener(this);


            }
        });
    }

    /**
     * Sets the square cover size from the image area height and the screen width. Example with
     * width 1080: rlHeight 1000 exceeds 864, so the size is 864; rlHeight 800 gives 720.
     */
    private void adjustCoverSize() {
        if (getActivity() == null) return;

        RelativeLayout imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        int rlHeight = imagesLayout.getHeight();
        Log.i("BasePlayView", "rlHeight:" + rlHeight);
        int width = getResources().getDisplayMetrics().widthPixels;
        Log.i("BasePlayView", "width:" + width);
        int size;
        if (rlHeight > width * 0.80f) {
            size = (int) (width * 0.80f);
        } else {
            size = (int) (rlHeight * 0.90f);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImageView
                .getLayoutParams();
        params.width = size;
        params.height = size;
        coverImageView.setLayoutParams(params);
    }

    private void setVolume(int volume) {
        DeviceItem master = getCurrentDevice();
        if (master == null) return;


        DlnaService player = WAApplication.instance.getPlayer();
        int oldVolelume = master.devInfoExt.getDlnaCurrentVolume();
        int delta = volume - oldVolelume;
        // For a group master, every slave gets the same absolute volume, written locally at once
        // and sent later through handler, followed by the master itself. A device that is not a
        // master is changed only when WAApplication.isOnline is false.
        if (master.pendSlave.equals("master")) {
            List<DeviceItem> slaveList = DeviceGroupManager.getInstance().getDevicesByRouter(master.uuid);


            for (final DeviceItem slave : slaveList) {

                int slaveVolume = slave.devInfoExt.getDlnaCurrentVolume();
                int newVolume = volume;

                slave.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);

                // Slave commands are posted, so they run on the handler's thread after this method
                // has returned.
                handler.post(new Runnable() {
                    public void run() {
                        SlaveDeviceActions.setSlaveVolume(master, slave, volume);
                    }
                });

            }

            master.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (player != null) {
                player.setVolume(volume);
            }
        } else {
            if (WAApplication.instance.isOnline == false) {

                master.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                if (player != null) {
                    player.setVolume(volume);
                }
            }
        }

    }

    private void setSeekAutoUpdate(boolean isTicking) {
        this.seekAutoUpdate = isTicking;
    }

    /**
     * Cancel only closes the dialog. Options opens NFragExplicitContent in R.id.vfrag, hides the
     * content menu of the pager activity and then closes the dialog.
     */
    private void showExplicitDialog(String title1, String message1, String cancel, String option) {
        DialogHelper.showOptionDialog(getActivity(), title1, message1, cancel, option, new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void clickCancel() {
                DialogHelper.dismissDialog();
            }

            @Override
            public void clickOption() {
                NFragExplicitContent frag = new NFragExplicitContent();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
                ((MusicContentPagersActivity) getActivity()).showCtMenu(false);
                DialogHelper.dismissDialog();

            }
        });
    }

    private void setFavoriteIconIfValid(int resId, int status) {
        if (resId > 0) {
            setFavoriteIcon(resId, status);
        }
    }

    /**
     * Called from onCreateView after the listeners are bound.
     */
    public void refreshPlayUI() {
        onUiCreated();
    }

    private void onUiCreated() {


    }

    /**
     * Skips a URL that is already the latest request. Otherwise it clears the active flag so
     * clearCover can run again, records the URL and loads it with the default album image as
     * placeholder and error image. Callbacks act only if their URL is still the latest: if A is
     * requested and then B, a late result for A is ignored.
     */
    private void loadAlbumCover(String coverUrl) {
        if (coverUrl != null && coverUrl.equals(placeholderImage)) {
            return;
        }

        active = false;
        placeholderImage = coverUrl;
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_album_default)
                .setErrorResId(R.drawable.global_album_default).build();
        final ImageView imageView = coverImageView;
        final String url = coverUrl;
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), coverUrl, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // After a successful load the cover is shown at once, and the blur runs on its own
                // thread so the main thread is not blocked.
                if (TextUtils.equals(url, placeholderImage)) {
                    showCoverBitmap(bitmap, imageView);
                    IHeartRadioPlayViewFragment.BlurCoverThread blur = new IHeartRadioPlayViewFragment.BlurCoverThread(bitmap);
                    blur.start();
                }
            }

            @Override
            public void onError() {
                if (TextUtils.equals(url, placeholderImage)) {
                    showCoverBitmap(null, imageView);
                    showBlurBackground((Bitmap) null);
                }
            }
        });
    }

    /**
     * publishCover runs on the calling thread; the ImageView change is posted to handler. A null
     * bitmap shows the default album fallback image.
     */
    private void showCoverBitmap(final Bitmap bitmap, final ImageView imageView) {
        if (imageView == null || getActivity() == null) {
            return;
        }
        publishCover(bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    AlbumImageFallback.setFallbackImage(imageView, getActivity(), R.drawable.global_album_default);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Called from the blur thread as well, so the backdrop change is posted; updateBitmap still
     * runs on the calling thread. A null bitmap shows the default backdrop image.
     */
    private void showBlurBackground(final Bitmap bitmap) {

        if (getActivity() == null || handler == null || shadowView == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (bitmap == null) {
                    AlbumImageFallback.setFallbackImage(shadowView, getActivity(), R.drawable.icon_playtrl_i_bg);
                } else {
                    shadowView.setImageBitmap(bitmap);
                }

            }
        });

        updateBitmap(bitmap);
    }

    private void updatePlayMode(DeviceInfoExt deviceInfoExt) {
        if (modeButton != null) {
            int mode = deviceInfoExt.getDlnaPlayMode();

            // Modes 0, 1 and 2 each get their own icon. Mode 3 is rewritten locally to 2 and gets
            // the icon of 2. Any other value is rewritten to 0. Example: mode 7 is stored as 0 and
            // shows the icon of 0.
            switch (mode) {
                case 0:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                    break;
                case 1:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle);
                    break;
                case 2:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                    break;
                case 3:
                    deviceInfoExt.setDlnaPlayModeByLocal(2);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);

                    break;
                default:

                    deviceInfoExt.setDlnaPlayModeByLocal(0);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                    break;
            }


        }
    }

    /**
     * Ignores ids of 0 or below and views that are not bound yet; every icon setter below goes
     * through this check.
     */
    private void setImageResourceIfValid(int resId, ImageView view) {
        if (resId > 0 && view != null) {
            view.setImageResource(resId);
        }
    }

    private void setFavoriteIcon(int resId, int isSelected) {
        setImageResourceIfValid(resId, favoriteButton);
    }

    private void setMoreIcon(int resId) {
        setImageResourceIfValid(resId, moreButton);
    }

    private void setPlayIcon(int resId) {
        setImageResourceIfValid(resId, playButton);
    }

    private void setPrevIcon(int resId) {
        setImageResourceIfValid(resId, prevButton);
    }

    private void setNextIcon(int resId) {
        setImageResourceIfValid(resId, nextButton);
    }

    private void setModeIcon(int resId) {
        setImageResourceIfValid(resId, modeButton);
    }

    /**
     * Only AlbumInfoMessage payloads are handled. The DeviceInfoExt is read when the notification
     * arrives, and the matching partial update is posted to handler. The two cover types are
     * ignored here, and unknown types cause a full redraw.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (getActivity() == null || handler == null) return;


        DeviceInfoExt deviceInfoExt = getDeviceInfo();


        if (deviceInfoExt == null) return;

        if (data instanceof AlbumInfoMessage) {
            MessageAlbumType albumType = ((AlbumInfoMessage) data).getType();

            if (albumType.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateTrackInfo(deviceInfoExt, "from onUpdate");
                    }
                });
            } else if (albumType.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateTimeBar(deviceInfoExt);
                    }
                });
            } else if (albumType.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    public void run() {
                        updatePlayButton(deviceInfoExt);
                    }
                });
            } else if (albumType.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateVolumeBar(deviceInfoExt);
                    }
                });
            } else if (albumType.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                // After an alias change the header is redrawn and two broadcasts are sent so other
                // screens can update their alias text.
                handler.post(new Runnable() {
                    public void run() {
                        updateTitleHeader();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (albumType.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {
            } else if (albumType.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        AppLog.logger.log("MUZO-UI", "IHeartRadioPlayView update updateUIAll");
                        updateUIAll("update");
                    }
                });
            }
        }
    }

    /**
     * Any track source containing "iHeartRadio" gets the iHeartRadio icon, and everything else the
     * DLNA icon; both are positive resource ids, so setSourceImage always applies one.
     */
    private int getSourceIcon(DeviceInfoExt deviceInfoExt) {
        String source = deviceInfoExt.getDlnaTrackSource();
        boolean isNewIHeart = source != null && source.contains("iHeartRadio");
        int resId = isNewIHeart ? R.drawable.sourcemanage_sourcehome_008_selected : R.drawable.icon_source_type_dlna;
        return resId;
    }

    /**
     * active works as a latch: once set, repeated clears do nothing until loadAlbumCover resets
     * it. Clearing the recorded URL means the previous cover URL no longer counts as already
     * requested and will load again.
     */
    private void clearCover() {
        if (active)
            return;
        active = true;
        placeholderImage = "";
        final ImageView imageView = coverImageView;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.global_album_default);
                }
                AlbumImageFallback.setFallbackImage(shadowView, getActivity(), R.drawable.icon_playtrl_i_bg);

            }
        });
        updateBitmap((Bitmap) null);
    }

    /**
     * Blurs the loaded cover on a separate thread and hands the result to showBlurBackground,
     * which posts the view change back to handler.
     */
    class BlurCoverThread extends Thread {

        private Bitmap source;

        BlurCoverThread(Bitmap source) {
            this.source = source;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void run() {
            super.run();
            // Returns without blurring if there is no bitmap or the fragment has already been
            // detached.
            if (source == null || getActivity() == null) {
                return;
            }

            Bitmap bitmap = BitmapBlurer.blur(source, getActivity());
            showBlurBackground(bitmap);
        }
    }

    /**
     * Both outcomes show a toast and reload the favorite list, which also re-enables the favorite
     * button with the resulting state; only success broadcasts the favorite change to other
     * screens.
     */
    class RemoveFavoriteCallback extends EmptyResultCallback {
        @Override
        public void onSuccess(Object data) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("playview_Station_deleted_from_your_Favorite_Stations"));
            refreshStations(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("playview_Delete_fail"));
            refreshStations(false, true);
        }
    }

    /**
     * Mirrors RemoveFavoriteCallback for additions: a toast, a list reload that re-enables the
     * button, and on success a broadcast of the favorite change.
     */
    class AddFavoriteCallback extends EmptyResultCallback {
        @Override
        public void onSuccess(Object data) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("playview_Station_added_to_your_Favorite_Stations"));
            refreshStations(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("playview_Add_fail"));
            refreshStations(false, true);
        }
    }
}
