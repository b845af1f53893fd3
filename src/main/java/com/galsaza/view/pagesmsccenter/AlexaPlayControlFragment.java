/*
 * Drives a now-playing screen for the selected device while its album info is an AlexaAlbumInfo.
 * It inflates one cached layout, binds its clicks and seek bars, and redraws titles, progress,
 * volume, transport buttons, source badges and the cover from the device's DeviceInfoExt. Updates
 * arrive in two ways: as broadcasts matched by exact action string while the fragment is resumed,
 * and as AlbumInfoObservable notifications between onCreate and onDestroy, which are posted to the
 * fragment's Handler. updateUI is the full refresh, and the narrower updaters each repaint one
 * part while sharing the flags isDueros, isTvs, allowProgressUpdate and coverMode. User actions go
 * to the selected DlnaService player and are also written locally into DeviceInfoExt, so the
 * screen can show the new state at once, while cover bitmaps load asynchronously and a BlurThread
 * derives the blurred backdrop off the calling thread.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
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
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.CircleImageView;
import com.views.view.images.BitmapBlurer;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DlnaService;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.service.delayvolume.VolumeChangeListener;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.statusbar.SystemBarTintManager;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that AlbumInfoObservable can deliver album, progress, status, volume and
 * alias changes through update.
 */
public class AlexaPlayControlFragment extends BasePlayView implements Observer
{

    private TextView songNameText;
    private TextView singerNameText;
    private TextView timeTickText;
    private TextView timeTotalText;
    private RelativeLayout songTimeBox;
    private SeekBar timeSeekBar;

    private ImageView previousButton;   // 上一曲
    private ImageView playButton;       // 播放、暂停
    private ImageView nextButton;       // 下一曲
    private ImageView moreButton;       // 音量
    private ImageView shadowImage;      // 图片背景图
    private ImageView shadowPercentImage;
    private ImageView subSourceImage;
    private ImageView ihrImage;
    private ImageView modeButton;
    private ImageView favoriteButton;
    private ImageView songListButton;

    private CircleImageView rotateCoverImage = null;
    private CircleImageView circleCoverImage = null;

    private Button collapseButton = null;       // 折叠
    private Button backButton;                  // 返回
    private TextView titleText;                          // 标题

    Resources resources = null;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment; the delayed volume hide, the deferred refreshes and the cover and backdrop
     * changes in this class are all posted here and run on that thread.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
        }
    };

    private View rootView;

    /**
     * Records whether updateReceiver is registered, so onResume registers it only once and onPause
     * only unregisters a registered receiver; the platform throws IllegalArgumentException when
     * asked to unregister one that is not registered.
     */
    boolean receiverRegistered = false;

    /**
     * Handles the actions registered in onResume, comparing them with equals, so strings with
     * trailing or doubled spaces must match the senders character for character.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // Every update is dropped while FragMenuContentCT.panelTransitioning is set.
            if( FragMenuContentCT.panelTransitioning )
            {
                return;
            }

            String action = intent.getAction();
            // The skip-limit hint is shown only when the broadcast's uuid matches the selected
            // device and a message is present; this branch does not return, so it falls through to
            // the full refresh below.
            if(action.equals("alexa pandora skip limit"))
            {
                DeviceItem currentDevice = WAApplication.instance.selectedDevice;
                String message = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");

                if(uuid != null && currentDevice != null && uuid.equals(currentDevice.uuid)) {
                    if(message != null) {
                        WAApplication.instance.showToast(AlexaPlayControlFragment.this.getActivity(), true, message);
                    }
                }
            }
            else if (action.equals("play controller volume bar hide")) {
                // Hiding the volume bar needs no device info, so this action ends here.
                hideVolumeBar();
                return;
            }
            else if( action.equals( "volume button open and update infos"))
            {
                // This registered action ends here without any repaint.
                return;
            }

            // Every remaining action needs device info, and without it the broadcast is dropped.
            DeviceInfoExt deviceInfoExt = getDeviceInfo();
            if( deviceInfoExt == null )
            {
                return;
            }

            // Tick and volume actions repaint only their own part; every other registered action,
            // the skip-limit one included, runs the full updateUI.
            if (action.equals("tick time update ")) {
                updateProgress(deviceInfoExt);
            } else if (action.equals("volume update ")) {
                updateVolume(deviceInfoExt);
            } else {
                AppLog.appLogger.log("PLAYER-UI", "IHeartRadioPlayView BroadcastReceiver updateUIAll");
                updateUI("BroadcastReceiver");
            }
        }
    };

    private LinearLayout contentLayout;
    private LinearLayout volumeBox;
    private ImageView volumeBar;
    private SeekBar volumeSeekBar;
    private RelativeLayout imagesLayout = null;
    private TextView radioNameText = null;
    private boolean isDueros;
    private boolean isTvs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so notifications keep reaching update while
        // the view is destroyed and recreated; update checks getActivity and returns early for the
        // ones that arrive while the fragment is detached.
        AlbumInfoObservable.getInstance().addObserver(this);
        // The resources come from the application, so they are usable before this fragment has a
        // view.
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    /**
     * Attached to volumeBox in bindListeners. It asks the ancestors not to intercept the current
     * gesture, so a parent does not take over a drag inside the volume box, and it returns false
     * so that normal handling of the event continues.
     */
    View.OnTouchListener parentTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Closes the volume box and restores the normal more-button icon. It is scheduled 5000 ms
     * after the box opens or after a volume drag is committed, and it is cancelled whenever the
     * box is toggled or hidden or a drag starts.
     */
    Runnable hideVolumeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            volumeBox.setVisibility(View.GONE);
            setMoreButtonBackground(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };



    /**
     * Receives the callbacks of the DelayVolumeSeekBarListener that bindListeners wraps around
     * volumeSeekBar.
     */
    VolumeChangeListener volumeDelayListener = new VolumeChangeListener()
    {
        @Override
        public void onVolumeChanged(int value)
        {
            // Each reported value goes through setVolume, which stores it locally and sends it to
            // the player, and to every slave when the device is a group master.
            setVolume(value);
        }

        @Override
        public void onVolumeCommitted()
        {
            DeviceItem item = getCurrentDevice();
            if( item != null )
            {
                // setRefreshTime(false) undoes the true that onTrackingProgress set, and
                // updateStartTime restarts the timer from the moment of the commit.
                item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            // Asks other listeners to redraw after the commit, then restarts the auto-hide
            // countdown that onTrackingStarted cancelled.
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            handler.postDelayed(hideVolumeRunnable, 5000);
        }

        @Override
        public void onTrackingStarted()
        {
            // Cancels the pending auto-hide so the box cannot close while the user is still
            // dragging.
            handler.removeCallbacks( hideVolumeRunnable );
        }

        @Override
        public void onTrackingProgress()
        {
            DeviceItem item = getCurrentDevice();
            if( item != null )
            {
                // Marks the device's volume timer as refreshing and restarts it on every progress
                // step of the drag.
                item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }
    };

    /**
     * False while the user drags timeSeekBar; during that time updateProgress rewrites the time
     * texts but leaves the bar's position alone. onStartTrackingTouch sets it to false, and the
     * finally block of onStopTrackingTouch sets it back to true.
     */
    private boolean allowProgressUpdate = true;

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {


        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Reads the released thumb position, which is in the same unit as the max that
            // updateProgress takes from getDlnaTotalTime.
            long progress = timeSeekBar.getProgress();
            try
            {
                DlnaService player = WAApplication.instance.getSelectedPlayer();
                if (player != null)
                {
                    // Releasing at the very end skips to the next track instead of seeking. A max
                    // of zero is excluded, so a track of unknown length with progress 0 and max 0
                    // seeks to 0 instead of skipping. Example: with max 240, a release at 240
                    // calls next() and a release at 239 calls seekTo(239).
                    if (progress == timeSeekBar.getMax() && progress != 0)
                    {
                        player.next();
                    }
                    else
                    {
                        player.seekTo((int) progress);
                    }
                    // Asks the player to report its state and progress again after the command.
                    player.refreshState();
                    player.refreshProgress();
                }
            } catch (Exception ex)
            {
            }
            finally
            {
                // The finally block runs whether or not a player call throws, so the tick text,
                // the local tick and allowProgressUpdate are restored after the drag.
                timeTickText.setText(DlnaPlayerStatus.getTimeTick(progress));
                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                setAllowProgressUpdate(true);
                if( deviceInfoExt != null )
                {
                    // Stores the released position as the local tick so later refreshes start from
                    // it, and clears the refresh flags on both progress timers that
                    // onStartTrackingTouch raised.
                    deviceInfoExt.setDlnaTickTimeByLocal(progress);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Automatic progress updates are frozen first, so a refresh that arrives mid-drag does
            // not move the thumb.
            setAllowProgressUpdate(false);
            DlnaService player = WAApplication.instance.getSelectedPlayer();
            if(player != null ){
                player.refreshState();
                player.refreshProgress();
                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                if( deviceInfoExt != null ){
                    // The refresh flags are raised only when both a player and device info exist;
                    // onStopTrackingTouch clears them again.
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }

        }
    };

    /**
     * Time of the last accepted song-list click, in epoch milliseconds; it starts at 0, so the
     * first click passes the one-second check.
     */
    long lastListClickTime = 0;

    /**
     * One listener for every view bound in bindListeners. It dispatches on view identity and does
     * nothing when there is no current device.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            DeviceItem currentDevice = getCurrentDevice();
            if (currentDevice == null || v == null)
            {
                return;
            }
            DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;

            if (v == previousButton)
            {
                // The previous-track command is sent only when mPreviousDelayedTimer.isValidate()
                // allows it, and the timer is restarted first, so rapid taps are throttled.
                if (currentDevice.devInfoExt.mPreviousDelayedTimer.isValidate())
                {
                    currentDevice.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                    WAApplication.instance.getPlayer().previous();
                }
            }
            else if (v == nextButton)
            {
                WAApplication.instance.getPlayer().next();
            }
            else if(v == moreButton)
            {
                toggleVolumeBar();
            }
            else if(v == contentLayout)
            {
                hideVolumeBar();
            }
            else if(v == playButton)
            {
                if (currentDevice != null)
                {
                    // Toggle: STOPPED or PAUSED_PLAYBACK sends play and becomes PLAYING, and
                    // PLAYING sends pause and becomes PAUSED_PLAYBACK. Any other status, such as
                    // TRANSITIONING, sends nothing and is written back unchanged. The result is
                    // stored locally and the play icon is redrawn at once.
                    currentDevice.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                    String playStatus = deviceInfoExt.getDlnaPlayStatus();
                    if (playStatus.equals("STOPPED"))
                    {
                        WAApplication.instance.getPlayer().play();
                        playStatus = "PLAYING";
                    }
                    else if (playStatus.equals("PLAYING"))
                    {
                        WAApplication.instance.getPlayer().pause();
                        playStatus = "PAUSED_PLAYBACK";
                    }
                    else if (playStatus.equals("PAUSED_PLAYBACK"))
                    {
                        WAApplication.instance.getPlayer().play();
                        playStatus = "PLAYING";
                    }
                    deviceInfoExt.setDlnaPlayStatusByLocal(playStatus);
                    updatePlayStatus(deviceInfoExt);
                }

            }
            else if (v == backButton)
            {
                if (getActivity() instanceof MusicContentPagersActivity)
                {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            }
            else if( v == songListButton )
            {
                // Debounce: a click opens the list only if more than 1000 ms have passed since the
                // last accepted click. Example: after a click accepted at t, a tap at t+600 is
                // ignored, and a tap at t+1200 opens the list and becomes the new reference.
                long clickTime = System.currentTimeMillis();
                if( clickTime - lastListClickTime > 1000 )
                {
                    lastListClickTime = clickTime;

                    Intent intent = new Intent( getActivity(), CurrPlayListActivity.class );
                    startActivity( intent );
                }
            }
            else if( v == favoriteButton  )
            {

            }

            else if( v == collapseButton )
            {
                // Collapses the sliding panel that holds this player.
                FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false );
            }

            else if( v == titleText )
            {
                // With the global menu enabled and playback supported, the title opens
                // FragGlobalActivity at index 1 with a slide-in animation; otherwise it shows the
                // right page of the hosting MusicContentPagersActivity.
                if(AppConfig.globalMenuEnabled && hasPlaybackSupport() ){
                    if( getActivity() != null){
                        Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                        intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_INDEX, 1);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                    }
                }
                else{
                    MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                    activity.showRightPage( true );
                }

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in rootView and reused when the view is recreated. A reused
        // root that is still attached to an old parent is detached first, because a view can have
        // only one parent.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_alexa_play_view, null);
        }
        else
        {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Lookups, listener binding and smoothness run on every call, even for a reused root, so
        // each call adds one more global layout listener, and that listener lays out the cover on
        // its first callback.
        initViews();
        bindListeners();
        initCoverSmoothness();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!receiverRegistered)
        {
            // Each action added here must match a literal that updateReceiver compares against,
            // trailing spaces included.
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("play medium update ");
            intentfilter.addAction("volume update ");
            intentfilter.addAction("album info update ");
            intentfilter.addAction("album cover update ");
            intentfilter.addAction("tracksource update ");
            intentfilter.addAction("total time update ");
            intentfilter.addAction("tick time update ");
            intentfilter.addAction( "play status update");
            intentfilter.addAction("play mode update ");
            intentfilter.addAction("alias   update");
            intentfilter.addAction("all status   update");
            intentfilter.addAction("mute update ");
            intentfilter.addAction("play controller volume bar hide");
            intentfilter.addAction("volume button open and update infos");
            intentfilter.addAction("alexa pandora skip limit");

            getActivity().registerReceiver(updateReceiver, intentfilter);
            receiverRegistered = true;
        }
        AppLog.appLogger.log("PLAYER-UI", "IHeartRadioPlayView OnReume updateUIAll");
        // A full refresh runs on every resume, because broadcasts sent while the fragment was
        // paused were not received.
        updateUI("OnReume");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (receiverRegistered)
        {
            getActivity().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Cancels any pending auto-hide and then flips the box: an open box closes and gets the normal
     * icon, and a closed box opens with the highlighted icon and a fresh 5000 ms auto-hide. A box
     * that is INVISIBLE matches neither branch and stays as it is.
     */
    private void toggleVolumeBar()
    {
        handler.removeCallbacks( hideVolumeRunnable );
        if( volumeBox.getVisibility() == View.VISIBLE )
        {
            volumeBox.setVisibility(View.GONE);
            setMoreButtonBackground( R.drawable.select_icon_playtrl_cvtmore_vol );
        }
        else if( volumeBox.getVisibility() == View.GONE )
        {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreButtonBackground( R.drawable.audioplay_playhome_016_highlighted_an );
            handler.postDelayed( hideVolumeRunnable, 5000);
        }
    }

    /**
     * Closes the box whatever its current state and cancels the auto-hide.
     */
    private void hideVolumeBar()
    {
        handler.removeCallbacks( hideVolumeRunnable );
        volumeBox.setVisibility(View.GONE);
        setMoreButtonBackground( R.drawable.select_icon_playtrl_cvtmore_vol );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The refresh is delayed by 200 ms after the fragment becomes visible; updateUI returns at
        // once if the fragment has lost its activity by then.
        if( isVisibleToUser ){

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.appLogger.log("PLAYER-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    updateUI("setUserVisibleHint");
                }
            }, 200 );
        }
        // This can be called before onCreateView, while volumeBox is still null. Once the view
        // exists, the box is closed on every visibility change in either direction.
        if( volumeBox != null )
        {
            hideVolumeBar();
        }
    }

    /**
     * Full refresh in a fixed order. It stops when there is no activity or no device info. When
     * isAlexaOrPandora is false and AppConfig.switchNonAlexaView is set, it hands off to
     * FragMenuContentCT.switchPlayControl and stops. It also stops unless albumInfo is an
     * AlexaAlbumInfo, because updateTrackInfo and updatePlayControls cast to that type.
     */
    private void updateUI(final String tag)
    {
        if( getActivity() == null )
        {
            return;
        }

        AppLog.appLogger.log( "BasePlayView", className + " updateUIAll " + tag );

        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null)
        {
            AppLog.appLogger.log( "BasePlayView", className + " updateUIAll --- deviceInfoExt == null" );
            return;
        }

        if( !deviceInfoExt.isAlexaOrPandora() && AppConfig.switchNonAlexaView )
        {
            AppLog.appLogger.log( "BasePlayView", className + " updateUIAll --- is not AlexaOrPandora" );
            FragMenuContentCT.switchPlayControl( getActivity(), deviceInfoExt );
            return;
        }

        if( ! ( deviceInfoExt.albumInfo instanceof AlexaAlbumInfo ))
        {
            AppLog.appLogger.log( "BasePlayView", className + " updateUIAll --- deviceInfoExt.albumInfo is not AlexaAlbumInfo" );
            return;
        }

        // Tells the header and the bottom bar to redraw the device alias.
        if( getActivity() != null){
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }

        DeviceItem item = getCurrentDevice();
        // isDueros and isTvs each need a non-empty version string in the device status and the
        // matching AppConfig switch. Without a current device they keep their previous values.
        // They are set before the updaters that read them.
        if( item != null ){
            isDueros = !TextUtils.isEmpty(item.devStatus.dueros_ver ) && AppConfig.duerosEnabled;
            isTvs = !TextUtils.isEmpty(item.devStatus.tvs_ver ) && AppConfig.tvsEnabled;
        }

        // refreshCoverView sets coverMode to 0, so updateSongCover after it targets
        // circleCoverImage. updatePlayStatus runs earlier, so on the very first refresh coverMode
        // is still -1 and animateCover does nothing on that pass.
        updateHeader();
        updateTrackInfo( deviceInfoExt, "onResume");
        updateProgress( deviceInfoExt);
        updateVolume( deviceInfoExt);
        updatePlayControls(deviceInfoExt);
        updateSourceIcon(deviceInfoExt);
        updatePlayStatus( deviceInfoExt);
        refreshCoverView();
        updateSongCover( deviceInfoExt);


        setDeviceUuid(deviceInfoExt.getDeviceUUID());
    }

    /**
     * Applies one of two header styles. With the global menu enabled and playback supported, the
     * title has no text and a skin drawable background and wraps its content, and the header
     * height also wraps. Otherwise the title has no background, a fixed width_150 width and the
     * current device's group name (or empty text), and the header is width_40 high.
     */
    private void updateHeader(){
        if( titleText != null && getActivity() != null)
        {
            View headerView = rootView.findViewById( R.id.play_view_header);
            if(AppConfig.globalMenuEnabled && hasPlaybackSupport()){
                titleText.setText("");
                Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_audioplay_playhome_005");
                if( drawable != null )
                {
                    titleText.setBackground(drawable);
                }

                RelativeLayout.LayoutParams titleTextLayoutParams = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
                titleTextLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleText.setLayoutParams( titleTextLayoutParams);

                LinearLayout.LayoutParams headerViewLayoutParams = (LinearLayout.LayoutParams)headerView.getLayoutParams();
                headerViewLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                headerView.setLayoutParams(headerViewLayoutParams);

            }else{
                titleText.setBackground( null );
                RelativeLayout.LayoutParams titleTextLayoutParams = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
                titleTextLayoutParams.width = resources.getDimensionPixelSize( R.dimen.width_150 );
                titleText.setLayoutParams( titleTextLayoutParams);

                LinearLayout.LayoutParams headerViewLayoutParams = (LinearLayout.LayoutParams)headerView.getLayoutParams();
                headerViewLayoutParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
                headerView.setLayoutParams(headerViewLayoutParams);

                DeviceItem item = getCurrentDevice();
                if( item == null )
                {
                    titleText.setText( "" );
                }
                else
                {
                    String deviceName = item.getGroupName();
                    titleText.setText(deviceName);
                }
            }
        }
    }

    // 设置各种信息
    private void updateTrackInfo(DeviceInfoExt deviceInfoExt, String from)
    {
        if( getActivity() == null )
        {
            return;
        }

        // The cast to AlexaAlbumInfo for radioname further down relies on this check.
        if( !( deviceInfoExt.albumInfo instanceof AlexaAlbumInfo ) )
        {
            return;
        }

        // The sub-source badge, favorite button and list button are hidden, keeping their space,
        // when the track source is blank and the play medium is blank, UNKNOWN or NONE; otherwise
        // all three are shown.
        if(StringUtils.isBlank(deviceInfoExt.getDlnaTrackSource()) && (StringUtils.isBlank(deviceInfoExt.getDlnaPlayMedium()) || deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN") || deviceInfoExt.getDlnaPlayMedium().equals("NONE"))) {
            subSourceImage.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility( View.INVISIBLE );
            songListButton.setVisibility(View.INVISIBLE);
        }
        else{
            subSourceImage.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility( View.VISIBLE );
            songListButton.setVisibility(View.VISIBLE);
        }

        // The texts are rewritten only when the title is non-empty, when the info is not for the
        // current device, or when the medium is ALEXA_AUDIBLE. An empty title on the current
        // device with any other medium leaves the previous texts on screen.
        if( !deviceInfoExt.albumInfo.title.isEmpty() || !isCurrentDevice(deviceInfoExt) || deviceInfoExt.getDlnaPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE") ) {

            if (songNameText != null) {
                String songName = deviceInfoExt.albumInfo.title;
                // The placeholder values unknown and un_known, in any letter case, are shown as
                // empty text.
                if (songName.equalsIgnoreCase("unknown") || songName.equalsIgnoreCase("un_known")) {
                    songName = "";
                }
                songNameText.setText(songName);
            }

            if (singerNameText != null) {
                String sourceName = deviceInfoExt.getDlnaTrackSource();
                String singerName = deviceInfoExt.albumInfo.artist;
                // The artist is blanked for track sources that contain the literal checked here,
                // compared case-insensitively.
                if (sourceName.toUpperCase().contains("SIRIUSXM")) {
                    singerName = "";
                }

                singerNameText.setText(singerName);
            }

            if (radioNameText != null) {
                // The radio line prefers AlexaAlbumInfo.radioname and falls back to the album when
                // the radio name is empty or a placeholder; Html.fromHtml renders markup and
                // character entities in the result.
                String radioName = ((AlexaAlbumInfo) deviceInfoExt.albumInfo).radioname;
                if (radioName.equalsIgnoreCase("unknown") || radioName.equalsIgnoreCase("un_known")) {
                    radioName = "";
                }
                if (radioName.isEmpty()) {
                    radioName = deviceInfoExt.albumInfo.album;
                    if (radioName.equalsIgnoreCase("unknown") || radioName.equalsIgnoreCase("un_known")) {
                        radioName = "";
                    }

                }
                radioNameText.setText(Html.fromHtml(radioName));
            }
        }
    }

    // 更新进度条
    private void updateProgress(DeviceInfoExt deviceInfoExt)
    {
        if( deviceInfoExt == null )
        {
            return;
        }

        if( timeTotalText == null || timeTickText == null || timeSeekBar == null )
        {
            return;
        }

        if( getActivity() == null )
        {
            return;
        }

        // The whole time box is hidden, keeping its space, for track sources that contain the
        // literal checked here, compared case-insensitively.
        if(deviceInfoExt.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase())){
            songTimeBox.setVisibility(View.INVISIBLE);
        }
        else{
            songTimeBox.setVisibility(View.VISIBLE);
        }

        long timeTotal = deviceInfoExt.getDlnaTotalTime();
        long timeTick = deviceInfoExt.getDlnaTickTime();
        String timeTotalString = timeTotalText.getText().toString();
        String timeTickString = timeTickText.getText().toString();

        // A tick equal to or beyond the total sets both to zero, so a finished or inconsistent
        // report shows 0 and an empty bar. Example: 240 of 240 and 250 of 240 both become 0 of 0,
        // while 120 of 240 is kept.
        if( timeTick == timeTotal )
        {
            timeTick = 0;
            timeTotal = 0;
        }
        if( timeTick > timeTotal )
        {
            timeTick = 0;
            timeTotal = 0;
        }

        timeTotalText.setText(DlnaPlayerStatus.getTimeTotal(timeTotal));
        // The max is reset from the total on each call, in the same unit that seekTo receives in
        // onStopTrackingTouch.
        timeSeekBar.setMax((int) timeTotal);
        timeTickText.setText(DlnaPlayerStatus.getTimeTick(timeTick));

        // While the user drags, the bar's position is not touched, but the texts above are still
        // updated.
        if(allowProgressUpdate)
        {
            // 另外进度条滑动的时候不由自身控制
            int phases = (int)(timeSeekBar.getProgress() - timeTick);

            // phases is how far the bar is ahead of the reported tick. The bar moves only if it is
            // at or behind the tick, or more than 2 ahead, so a lead of 1 or 2 is not pulled back.
            // Example: bar 101 with tick 100 gives 1 and is kept; bar 98 with tick 100 gives -2
            // and the bar jumps to 100.
            if( phases <= 0 || phases > 2 )
                timeSeekBar.setProgress((int)timeTick);
        }
    }

    // 设置音量值
    private void updateVolume(DeviceInfoExt deviceInfoExt)
    {
        if( getActivity() == null)
        {
            return;
        }

        if( volumeSeekBar == null )
        {
            return;
        }

        // setProgress clamps any value outside the range of volumeSeekBar.
        int value = deviceInfoExt.getDlnaCurrentVolume();
        volumeSeekBar.setProgress(value);
    }

    /**
     * The seek bar, favorite button and list button are disabled for every medium. The transport
     * buttons are then set only for ALEXA_PANDORA, and for ALEXA or ALEXA_AUDIBLE with an
     * AlexaAlbumInfo; for any other medium they keep whatever state they already had.
     */
    private void updatePlayControls(DeviceInfoExt deviceInfoExt)
    {
        if( deviceInfoExt == null )
        {
            return;
        }
        timeSeekBar.setEnabled(false);
        favoriteButton.setEnabled( false );
        songListButton.setEnabled( false );

        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        // This medium enables next and play and always disables previous.
        if (playMedium.equals("ALEXA_PANDORA"))
        {
            nextButton.setEnabled(true);
            previousButton.setEnabled(false);
            playButton.setEnabled(true);
        }
        else if ((playMedium.equals("ALEXA") || playMedium.equals("ALEXA_AUDIBLE")) && deviceInfoExt.albumInfo instanceof AlexaAlbumInfo)
        {
            // Devices flagged isDueros or isTvs get all three buttons enabled regardless of the
            // controls field.
            if(isDueros || isTvs){
                playButton.setEnabled(true);
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else{
                // controls is a bit mask read by isControlEnabled: bit 0 is play, bit 2 is
                // previous and bit 4 is next. Example: 21 (binary 10101) enables all three, 4
                // enables only previous, and any negative value disables all three.
                int control = ((AlexaAlbumInfo) deviceInfoExt.albumInfo).controls;
                AppLog.appLogger.log("BasePlayView", "controls: " + control);
                if (control >= 0)
                {
                    boolean controlAuth = isControlEnabled(control, 0);
                    playButton.setEnabled(controlAuth);
                    previousButton.setEnabled(isControlEnabled(control, 2));
                    controlAuth = isControlEnabled(control, 4);
                    nextButton.setEnabled(controlAuth);
                }
                else
                {
                    playButton.setEnabled(false);
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);
                }

                // Inside this branch the medium is always ALEXA or ALEXA_AUDIBLE, so this
                // condition holds and play ends up enabled whatever bit 0 said.
                if (playMedium.equals("ALEXA_AUDIBLE") || deviceInfoExt.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase()) || playMedium.equals("ALEXA"))
                {
                    playButton.setEnabled(true);
                }
            }
        }
    }

    // 设置音乐来源
    private void updateSourceIcon(DeviceInfoExt deviceInfoExt)
    {
        if( subSourceImage == null )
        {
            return;
        }

        if( deviceInfoExt == null )
        {
            return;
        }

        // 设置图标
        int rid = getSourceIconRes( deviceInfoExt );
        // setSourceBackground skips an id of 0, but getSourceIconRes falls back to the transparent
        // drawable rather than 0, so the badge is always replaced.
        setSourceBackground( rid, deviceInfoExt );

        // 设置source: Amazon Music,  TuneIn ...
        updateSourceView(deviceInfoExt);
    }

    /**
     * Chooses the skin drawable name for the source banner: isDueros wins first, then isTvs, then
     * a track source containing the literal checked here (case-insensitive), else the default key.
     * The drawable is applied only if SkinHelper finds it, so a missing name leaves the old
     * background in place.
     */
    private void updateSourceView(DeviceInfoExt deviceInfoExt){
        ImageView sourceMsgView = (ImageView)rootView.findViewById(R.id.vsource);
        String trackSourc = deviceInfoExt.getDlnaTrackSource();

        if( sourceMsgView == null )
        {
            return;
        }

        String drawableKey = "sourcemanage_sourcehome_023_selected";
        if(isDueros){
            drawableKey = "sourcemanage_sourcehome_034";
        }
        else if(isTvs){
            drawableKey = "sourcemanage_sourcehome_030_selected";
        }
        else if(trackSourc != null && trackSourc.toUpperCase().contains("Deezer".toUpperCase())){
            drawableKey = "sourcemanage_sourcehome_023_selected_blue";
        }

        Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, drawableKey );
        if( drawable != null )
        {
            sourceMsgView.setBackground( drawable );
        }
    }

    // 更新播放按钮状态
    private void updatePlayStatus( DeviceInfoExt deviceInfoExt )
    {
        // Without device info, a play button or a status, the paused icon is shown. Otherwise
        // PLAYING shows the play icon and every other handled status shows the paused icon. When
        // AppConfig.coverRotateEnabled is set, STOPPED, PLAYING, PAUSED_PLAYBACK and unrecognized
        // statuses map to animateCover states 3, 1, 2 and 4. TRANSITIONING leaves both the icon
        // and the rotation unchanged.
        if( deviceInfoExt == null || playButton == null )
        {
            setPlayButtonBackground( R.drawable.select_icon_playtrl_cvtpaused );
            return;
        }

        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (playStatus == null || playStatus.length() <= 0)
        {
            setPlayButtonBackground( R.drawable.select_icon_playtrl_cvtpaused );
            return;
        }

        if (playStatus.equals("STOPPED"))
        {
            setPlayButtonBackground( R.drawable.select_icon_playtrl_cvtpaused );
            if( AppConfig.coverRotateEnabled )
            {
                animateCover(3);
            }
        }
        else if (playStatus.equals("PLAYING"))
        {
            setPlayButtonBackground( R.drawable.select_icon_playtrl_cvtplay );
            if( AppConfig.coverRotateEnabled )
            {
                animateCover(1);
            }
        }
        else if (playStatus.equals("PAUSED_PLAYBACK"))
        {
            setPlayButtonBackground( R.drawable.select_icon_playtrl_cvtpaused );
            if( AppConfig.coverRotateEnabled )
            {
                animateCover(2);
            }
        }
        else if (playStatus.equals("TRANSITIONING"))
        {
        }
        else
        {
            setPlayButtonBackground( R.drawable.select_icon_playtrl_cvtpaused );
            if( AppConfig.coverRotateEnabled )
            {
                animateCover(4);
            }
        }
        // The previous icon is reset on every path that reaches this point, TRANSITIONING
        // included.
        setPreviousButtonBackground( R.drawable.select_icon_playtrl_cvtprev );
    }

    private void refreshCoverView()
    {
        showCircleCover();
    }

    /**
     * For a device where isAlexaOrPandora holds, the cover loads from albumArtURI. Otherwise the
     * cover is cleared only when title, artist and album are all empty, and left as it is in every
     * other case.
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt)
    {
        AppLog.appLogger.log("BasePlayView", "updateSongCover");

        if( deviceInfoExt.isAlexaOrPandora() )
        {
            AppLog.appLogger.log("BasePlayView", "updateSongCover --- isAlexaOrPandora : [" + deviceInfoExt.albumInfo.albumArtURI + "]");
            loadCoverImage(deviceInfoExt);
            return;
        }
        else if( TextUtils.isEmpty( deviceInfoExt.albumInfo.title) &&
                TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) &&
                TextUtils.isEmpty(deviceInfoExt.albumInfo.album) )
        {
            publishCover((Bitmap)null );
        }
    }

    /**
     * Gives both seek bars the same track: gray background and secondary layers, and a progress
     * layer in the theme color. ProgressBar sets the level of the layer with the progress id from
     * progress over max. The ScaleDrawable, anchored left with full width scaling and a height
     * scale of -1 (no height scaling), draws that fraction. Example: progress 60 of 240 colors the
     * left quarter.
     */
    private void setupSeekBarStyle()
    {
        if (timeSeekBar != null)
        {
            ColorDrawable backgroundDrawable = new ColorDrawable( resources.getColor( R.color.gray ));
            ColorDrawable secondaryDrawable = new ColorDrawable( resources.getColor( R.color.gray ));
            ColorDrawable progressDrawable = new ColorDrawable( ThemeColors.progressColor );
            ScaleDrawable scaleDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1.0f);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, secondaryDrawable, scaleDrawable});
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);

            // A newly created drawable has empty bounds, so the old bounds are copied over to let
            // it draw correctly before the next layout.
            Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
            timeSeekBar.setProgressDrawable(layerDrawable);
            timeSeekBar.getProgressDrawable().setBounds(bounds);

        }
        if (volumeSeekBar != null)
        {
            ColorDrawable backgroundDrawable = new ColorDrawable( resources.getColor( R.color.gray ));
            ColorDrawable secondaryDrawable = new ColorDrawable( resources.getColor( R.color.gray ));
            ColorDrawable progressDrawable = new ColorDrawable( ThemeColors.progressColor );
            ScaleDrawable scaleDrawable = new ScaleDrawable( progressDrawable, Gravity.LEFT, 1.0f, -1.0f);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, secondaryDrawable, scaleDrawable});
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);

            Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
            volumeSeekBar.setProgressDrawable(layerDrawable);
            volumeSeekBar.getProgressDrawable().setBounds(bounds);

        }
    }


    // 初始化Views
    public void initViews()
    {
        // Looks up every view from rootView; this must run before bindListeners and before any
        // updater, since they all read these fields.
        collapseButton = (Button)rootView.findViewById(R.id.vcollapse);
        circleCoverImage = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
        rotateCoverImage = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
        ihrImage = (ImageView)rootView.findViewById(R.id.vihr_img);
        subSourceImage = (ImageView)rootView.findViewById(R.id.vsubsource);
        radioNameText = (TextView)rootView.findViewById(R.id.vradio_name);
        songTimeBox = (RelativeLayout)rootView.findViewById(R.id.vsong_timebox);
        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentImage = (ImageView)rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

        if( backButton != null ) {
            // The back button's text is the skin string app_title.
            backButton.setText(SkinHelper.lookupString("app_title"));
        }

        timeTickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);

        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        // The mode button is hidden, keeping its space, and this class never binds a listener to
        // it.
        modeButton.setVisibility( View.INVISIBLE );

        previousButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more );
        contentLayout = (LinearLayout)rootView.findViewById(R.id.vcontent);
        singerNameText = (TextView)rootView.findViewById(R.id.vsinger_name);
        songNameText = (TextView)rootView.findViewById( R.id.vsong_name );

        volumeBox = (LinearLayout)rootView.findViewById(R.id.vvolbox);
        volumeBar = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        favoriteButton = (ImageView)rootView.findViewById(R.id.vfavorite);
        songListButton = (ImageView)rootView.findViewById(R.id.vsong_list);

        // Styling needs the two seek bars found above.
        setupSeekBarStyle();
    }

    // 绑定监听器
    public void bindListeners()
    {
        // All of the views bound here share clickListener, which tells them apart by identity.
        collapseButton.setOnClickListener( clickListener );
        moreButton.setOnClickListener( clickListener );
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener( clickListener);
        backButton.setOnClickListener( clickListener );
        contentLayout.setOnClickListener( clickListener );
        songListButton.setOnClickListener( clickListener );
        favoriteButton.setOnClickListener( clickListener );
        titleText.setOnClickListener(clickListener);

        timeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Events from volumeSeekBar pass through DelayVolumeSeekBarListener, which calls back into
        // volumeDelayListener.
        volumeSeekBar.setOnSeekBarChangeListener( new DelayVolumeSeekBarListener( volumeDelayListener ) );

        // The root consumes every touch that reaches it, so taps on empty areas do not pass
        // through to views behind the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        volumeBox.setOnTouchListener(parentTouchListener);

        // lastHeight starts at -1 and is set on the first layout callback, so layoutCover runs
        // once per listener, after real view heights exist. The listener stays registered, and its
        // later callbacks do nothing.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            int lastHeight = -1;
            public void onGlobalLayout()
            {
                if( lastHeight == -1 ){
                    lastHeight = songTimeBox.getHeight();
                    layoutCover(lastHeight);
                }
            }
        });
    }


    /**
     * Drawable used by setShadowCover as the fallback backdrop when no blurred bitmap is
     * available.
     */
    public int getLaunchImageRes() {
        return R.drawable.launchflow_launchimage_001_an;
    }

    /**
     * Sizes the rotating cover and the ihr image to 29/30 of computeCoverSize, and the inner
     * circle cover to 0.65 of that. Example: 920 px gives 889 px for the outer images (920 × 29 /
     * 30 = 889.3, truncated) and 577 px for the circle (889 × 0.65 = 577.85, truncated).
     */
    private void layoutCover(int songTimeBoxHeight) {
        if( getActivity() == null ) return;

        int dimension = computeCoverSize();
        dimension = (int)( dimension * 29f / 30 );
        RelativeLayout.LayoutParams rotateCoverLP = (RelativeLayout.LayoutParams) rotateCoverImage.getLayoutParams();
        rotateCoverLP.height = dimension;
        rotateCoverLP.width = rotateCoverLP.height;
        rotateCoverImage.setLayoutParams(rotateCoverLP);

        RelativeLayout.LayoutParams ihrImageLP = (RelativeLayout.LayoutParams)ihrImage.getLayoutParams();
        ihrImageLP.height = dimension;
        ihrImageLP.width = ihrImageLP.height;
        ihrImage.setLayoutParams( ihrImageLP );

        RelativeLayout.LayoutParams circleCoverImageLP = (RelativeLayout.LayoutParams) circleCoverImage.getLayoutParams();
        circleCoverImageLP.height = (int)( dimension * 0.65f);
        circleCoverImageLP.width = circleCoverImageLP.height;
        circleCoverImage.setLayoutParams(circleCoverImageLP);
    }

    /**
     * Starts from the screen height and subtracts the heights of the header, source, option, time
     * and play-control areas, the volume bar, a width_80 margin and the status bar. A result
     * larger than the screen width is replaced by the width minus width_40. Example: height 1920,
     * width 1080 and deductions of 1000 give 920, which is kept; deductions of 600 give 1320,
     * which becomes 1080 minus width_40.
     */
    private int computeCoverSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxSize = dm.heightPixels;
        int minSize = dm.widthPixels;

        View headerLayout = rootView.findViewById(R.id.play_view_header );
        if( headerLayout != null ){
            maxSize -= headerLayout.getHeight();
        }

        View sourceLayout = rootView.findViewById(R.id.rl_source);
        if( sourceLayout != null){
            maxSize -= sourceLayout.getHeight();
        }

        View optionLayout = rootView.findViewById(R.id.rl_option);
        if( optionLayout != null ){
            maxSize -= optionLayout.getHeight();
        }

        if (songTimeBox != null) {
            maxSize -= songTimeBox.getHeight();
        }

        View playLayout = rootView.findViewById(R.id.rl_play_control);
        if( playLayout != null ){
            maxSize -= playLayout.getHeight();
        }

        if (volumeBar != null) {
            // measure(0, 0) passes unspecified specs and yields the bar's natural size, so its
            // height is counted even while volumeBox is hidden.
            volumeBar.measure(0, 0);
            maxSize -= volumeBar.getMeasuredHeight();
        }

        maxSize -= resources.getDimensionPixelSize( R.dimen.width_80 );

        int statuBarHeigth = 0;
        // The status bar height comes from SystemBarTintManager for the hosting activity, and the
        // config is released after it is read.
        SystemBarTintManager.SystemBarConfig tintConfig = new SystemBarTintManager((Activity)rootView.getContext()).getConfig();
        if( tintConfig != null ){
            statuBarHeigth = tintConfig.getStatusBarHeight();
            tintConfig.release();
        }
        maxSize -= statuBarHeigth;

        if (maxSize > minSize) {
            maxSize = minSize - resources.getDimensionPixelSize( R.dimen.width_40 );
        }

        return maxSize;
    }

    /**
     * A group master stores the new volume locally for itself and for every slave that
     * DeviceGroupManager lists, sends it to its own player, and posts one
     * SlaveDeviceActions.setSlaveVolume per slave to the handler. A device that is not a master
     * changes only while WAApplication.instance.isOnline is false; otherwise nothing happens.
     * Without a current device nothing happens either.
     */
    private void setVolume(final int volume)
    {
        DeviceItem item = getCurrentDevice();
        if( item != null )
        {
            DlnaService player = WAApplication.instance.getPlayer();
            final int deltaVolume = volume - item.devInfoExt.getDlnaCurrentVolume() ;

            if( item.pendSlave.equals("master") )
            {
                List<DeviceItem> slaveList = DeviceGroupManager.getInstance().getDevicesByRouter(item.uuid);
                for( final DeviceItem slave : slaveList )
                {
                    int slaveVolume =  slave.devInfoExt.getDlnaCurrentVolume();
                    // Each slave's local volume is set to the master's new value.
                    slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Each slave call is posted rather than made inline, so it runs later
                            // on the handler's thread.
                            SlaveDeviceActions.setSlaveVolume(item, slave, volume );
                        }
                    });
                }
                item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                if(player != null){
                    player.setVolume(volume);
                }
            }
            else if( !WAApplication.instance.isOnline ){
                item.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                if(player != null){
                    player.setVolume(volume);
                }
            }
        }
    }

    private void setAllowProgressUpdate( boolean flag )
    {
        allowProgressUpdate = flag;
    }

    /**
     * Both cover images get the same smoothness value of 20.
     */
    public void initCoverSmoothness() {
        rotateCoverImage.setSmoothness(20);
        circleCoverImage.setSmoothness(20);
        doNothing();
    }

    private void doNothing() {

    }

    /**
     * Loading is skipped when the URI is the placeholder un_known on the current device, except
     * for ALEXA_AUDIBLE. The target view follows coverMode: circleCoverImage for 0, ihrImage for 1
     * or 2, and null for any other value, in which case showCover returns without drawing
     * anything.
     */
    private void loadCoverImage(DeviceInfoExt deviceInfoExt) {
        String albumUrl = deviceInfoExt.albumInfo.albumArtURI;

        if(albumUrl.equals("un_known") && isCurrentDevice(deviceInfoExt) && !deviceInfoExt.getDlnaPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE")){
            return;
        }


        final String albumArtUri = albumUrl;

        ImageView targetImage = null;
        if (coverMode == 0) {
            targetImage = circleCoverImage;
        } else if (coverMode == 1 || coverMode == 2) {
            targetImage = ihrImage;
        }

        final ImageView finalTargetImage = targetImage;
        // Loads the image as a bitmap, with memory caching on, source disk caching, and the
        // placeholder as the error image.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder( GlideMgtUtil.defConfig )
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setErrorResId(getPlaceholderRes())
                .build();
        GlideMgtUtil.loadBitmap(this.getActivity().getApplicationContext(), albumArtUri, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // placeholderImage holds the URI last drawn, so a repeated URI is neither redrawn
                // nor blurred again.
                if (albumArtUri == null || !albumArtUri.equals(placeholderImage)) {
                    showCover(bitmap, finalTargetImage);
                    // Each new cover starts one BlurThread to produce the backdrop.
                    new BlurThread(bitmap).start();
                    placeholderImage = albumArtUri;
                }
            }

            @Override
            public void onError() {
                // On error, both the cover and the backdrop fall back to their placeholder images.
                showCover(null, finalTargetImage);
                setShadowCover((Bitmap) null);
            }
        });
        
    }

    /**
     * publishCover receives the bitmap at once on the calling thread, while the view change is
     * posted to the handler. A null bitmap draws the placeholder through AlbumImageFallback.
     */
    private void showCover(final Bitmap bitmap, final ImageView imageView) {

        if (imageView == null || getActivity() == null) {
            return;
        }
        publishCover(bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int placeHolderRes = getPlaceholderRes();
                if (bitmap == null) {
                    AlbumImageFallback.apply(imageView, getActivity(), placeHolderRes);

                } else {
                     imageView.setImageBitmap(bitmap);
                }
            }
        });

    }

    /**
     * Posts the backdrop change to the handler, with the launch image as the fallback for null. It
     * then calls updateBitmap directly on the calling thread, which is the blur thread when
     * reached from BlurThread. Nothing happens without an activity or shadowImage.
     */
    private void setShadowCover(final Bitmap bitmap){
        if (getActivity() != null && handler != null && shadowImage != null) {
            final int placeHolderRes = getLaunchImageRes();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap == null) {
                        AlbumImageFallback.apply(shadowImage, getActivity(), placeHolderRes);
                    } else {
                        shadowImage.setImageBitmap(bitmap);
                    }
                }
            });
            updateBitmap(bitmap);
        }
    }

    /**
     * Only positive resource ids are applied, and the drawable passes through
     * SkinHelper.mutateDrawable before it becomes the background.
     */
    private void setViewBackground(int drawableId, View view) {
        if (drawableId > 0 && view != null )
        {
            Drawable drawable = resources.getDrawable(drawableId);
            if (drawable != null)
            {
                drawable = SkinHelper.mutateDrawable(drawable);
                if (drawable != null && drawable != null)
                {
                    view.setBackground(drawable);
                }
            }
        }
    }

    /**
     * Same steps as setViewBackground, fixed to subSourceImage.
     */
    private void setSourceBackground(int drawableId, DeviceInfoExt deviceInfoExt) {
        if (drawableId > 0 && subSourceImage != null )
        {
            Drawable drawable = resources.getDrawable(drawableId);
            if (drawable != null)
            {
                drawable = SkinHelper.mutateDrawable(drawable);
                if (drawable != null && drawable != null)
                {
                    subSourceImage.setBackground(drawable);
                }
            }
        }
    }

    private void setMoreButtonBackground(int drawableId) {
        setViewBackground(drawableId, moreButton);
    }

    private void setPlayButtonBackground(int drawableId) {
        setViewBackground(drawableId, playButton);
    }

    private void setPreviousButtonBackground(int drawableId) {
        setViewBackground(drawableId, previousButton);
    }

    /**
     * Called by AlbumInfoObservable for each notification. The device info is captured now, and
     * each handled message type posts one narrow updater to the handler, so the view work runs on
     * the handler's thread. Both cover types are ignored, any other type posts a full updateUI,
     * and data that is not an AlbumInfoMessage is ignored.
     */
    @Override
    public void update(Observable observable, Object data)
    {

        if( getActivity() == null || handler == null )
        {
            return;
        }
        DeviceInfoExt d = getDeviceInfo();
        if (d == null)
        {
            return;
        }

        if (data instanceof AlbumInfoMessage)
        {
            final MessageAlbumType messageAlbumType = ((AlbumInfoMessage) data).getType();
            final DeviceInfoExt deviceInfoExt = d;
            if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO))
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateTrackInfo(deviceInfoExt, "from onUpdate");
                    }
                });
            }
            else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME))
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateProgress(deviceInfoExt);
                    }
                });
            }
            else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS) )
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updatePlayStatus( deviceInfoExt );
                    }
                });
            }
            else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_VOLUME))
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateVolume(deviceInfoExt);
                    }
                });
            }
            else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_ALIAS))
            {
                // Alias changes redraw this header and tell the header and bottom bar to redraw
                // theirs.
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                        if( getActivity() != null){
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            }
            else if (messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) || messageAlbumType.equals(MessageAlbumType.TYPE_UPDATE_COVER))
            {

            }
            else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppLog.appLogger.log("PLAYER-UI", "AlexaPlayControlFragment update updateUIAll");
                        updateUI("update");
                    }
                });
            }
        }
    }

    /**
     * Returns the same drawable for every device. It serves as the error image in loadCoverImage
     * and as the fallback in showCover.
     */
    public int getPlaceholderRes() {
        DeviceInfoExt devInfoExt = getDeviceInfo();
        int placeholderResId = R.drawable.audioplay_playhome_001;

        return placeholderResId;
    }

    /**
     * Maps the play medium to a badge, testing in order with the first match winning. For the
     * plain ALEXA medium, the track source is searched for each listed substring: the first
     * comparison is case-sensitive and the rest are case-insensitive. Anything unmatched gets the
     * transparent drawable.
     */
    private int getSourceIconRes(DeviceInfoExt deviceInfoExt) {
        int res = R.drawable.transparent;
        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        if (playMedium.toUpperCase().equals("ALEXA_PANDORA"))
        {
            res = R.drawable.sourcemanage_sourcehome_pandora_026;
        }
        else if (playMedium.toUpperCase().equals("ALEXA_AUDIBLE"))
        {
            res = R.drawable.sourcemanage_sourcehome_audible;
        }
        else if (playMedium.toString().equals("ALEXA"))
        {
            String trackSource = deviceInfoExt.getDlnaTrackSource();
            if (trackSource.contains("iHeartRadio"))
            {
                res = R.drawable.sourcemanage_sourcehome_iheartradio;
            }
            else if (trackSource.toUpperCase().contains("SIRIUSXM"))
            {
                res = R.drawable.sourcemanage_sourcehome_siriusxm;
            }
            else if(trackSource.toUpperCase().contains("TuneIn".toUpperCase())){
                res = R.drawable.sourcemanage_sourcehome_006_selected;
            }
            else if(trackSource.toUpperCase().contains("Amazon Music".toUpperCase())){
                res = R.drawable.sourcemanage_sourcehome_031_selected;
            }
            else if(trackSource.toUpperCase().contains("Kindle Books".toUpperCase())){
                res = R.drawable.sourcemanage_sourcehome_032;
            }
            else if(trackSource.toUpperCase().contains("SAAVN".toUpperCase())){
                res = R.drawable.sourcemanage_sourcehome_033;
            }
            else if(trackSource.toUpperCase().contains("Deezer".toUpperCase())){
                res = R.drawable.deezer_logo;
            }
        }

        return res;
    }

    /**
     * Sets coverMode to 0, shows the backdrop, the shadow overlay and both circle images, and
     * removes ihrImage from the layout; loadCoverImage and animateCover read coverMode afterwards.
     */
    private void showCircleCover() {
        coverMode = 0;
        shadowImage.setVisibility(View.VISIBLE);
        shadowPercentImage.setVisibility(View.VISIBLE);
        rotateCoverImage.setVisibility(View.VISIBLE);
        circleCoverImage.setVisibility(View.VISIBLE);
        ihrImage.setVisibility(View.GONE);
    }

    /**
     * Stays -1 until the first updateUI calls refreshCoverView. While it is -1, animateCover does
     * nothing and loadCoverImage has no target view.
     */
    private int coverMode = -1;    //0 - circle cover; 1, 2 - ihr cover



    /**
     * Posts a rotation change for both circle images, and only in cover mode 0: 1 starts, 2
     * pauses, 3 cancels and 4 resets, matching PLAYING, PAUSED_PLAYBACK, STOPPED and unrecognized
     * statuses in updatePlayStatus. Any other value does nothing.
     */
    private void animateCover(final int state) {

        if (coverMode == 0 && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 1:
                            if (circleCoverImage != null) {
                                circleCoverImage.roatateStart();
                            }
                            if (rotateCoverImage != null)
                            {
                                rotateCoverImage.roatateStart();
                            }
                            break;
                        case 2:
                            if (circleCoverImage != null) {
                                circleCoverImage.roatatePause();
                            }
                            if (rotateCoverImage != null)
                            {
                                rotateCoverImage.roatatePause();
                            }
                            break;
                        case 3:
                            if (circleCoverImage != null) {
                                circleCoverImage.roatateCancel();
                            }
                            if (rotateCoverImage != null)
                            {
                                rotateCoverImage.roatateCancel();
                            }
                            break;
                        case 4:
                            if (circleCoverImage != null) {
                                circleCoverImage.resetRoatate();
                            }
                            if (rotateCoverImage != null)
                            {
                                rotateCoverImage.resetRoatate();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Tests one bit of the controls mask, and reports bits 6 and above as off. Example: flag 5
     * (binary 101) gives true for bits 0 and 2 and false for bit 4.
     */
    private boolean isControlEnabled(int flag, int bit)
    {
        boolean ret = false;

        if (bit < 6)
        {
            if ((flag & (1 << bit)) == (1 << bit))
                ret = true;
        }

        return ret;
    }

    /**
     * Blurs one cover bitmap on a separate thread and passes the result to setShadowCover, which
     * posts the view change back to the handler. It does nothing if the bitmap is null or the
     * fragment has lost its activity by the time it runs.
     */
    class BlurThread extends Thread
    {
        private Bitmap sourceBitmap;

        BlurThread(Bitmap bitmap) {
            super();
            sourceBitmap = bitmap;
        }

        public void run() {
            super.run();
            if (sourceBitmap != null && getActivity() != null) {
                final Bitmap bmp = BitmapBlurer.blur(sourceBitmap, AlexaPlayControlFragment.this.getActivity());
                setShadowCover(bmp);
            }
        }
    }
}
