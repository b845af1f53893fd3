/*
 * Drives a full-screen playback control page for the selected networked player. It shows title,
 * artist, cover, blurred background, progress and transport buttons, and sends play, pause, stop,
 * seek, skip and favourite actions back to the player. State arrives three ways: broadcasts caught
 * by playerReceiver while the page is resumed, AlbumInfoObservable notifications handled in
 * update, and the favourites result in showCategories; each path ends in refreshAllUi or one of
 * its narrower update methods. Button availability is chosen per play medium and track source and
 * applied through six-slot boolean arrays. Cover loads are keyed by URL in placeholderImage so
 * that late results for an older track are dropped, and blurring runs on a separate thread before
 * the result is posted back through handler.
 */
package com.galsaza.action.tuneIn;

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
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.common.log.LinkLog;
import com.zentalia.tuneIn.model.Programs;
import com.zentalia.tuneIn.presenter.TuneInPresenter;
import com.zentalia.tuneIn.view.page.contract.CategoryView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.BitmapBlurer;
import com.galsaza.action.AlbumFavoriteAction;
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
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.DlnaService;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import config.AppConfig;
import config.ThemeColors;

import org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TuneInPlayControlFragment extends BasePlayView implements CategoryView, Observer {
    private static String tag = TuneInPlayControlFragment.class.getSimpleName();

    private ImageView shadowView;
    private ImageView shadowPercentView;
    private SeekBar seekBar;
    private TextView songNameView, singerNameView;
    private ImageView playBtn;
    private ImageView albumCoverView = null;
    private ImageView menuBtn, backBtn, deviceListBtn;
    private ImageView favoriteBtn;
    private ImageView forwardBtn, backwardBtn;
    private TextView timeTickView, timeTotalView;
    private TextView titleView;
    private ImageView stopBtn;


    private View rootView;
    private RelativeLayout timeBox;

    /**
     * Application-wide resources, assigned in onCreate. styleSeekBar and the drawable setters read
     * it, and the fragment lifecycle runs onCreate before onCreateView, so it is set before any of
     * them use it.
     */
    Resources resources = null;
    /**
     * Answers local favourite lookups in updateFavoriteState; created once in onCreate.
     */
    private AlbumFavoriteAction favoriteManager;

    /**
     * Replaced on every onCreateView by findViews. onResume loads favourites through it and
     * toggleFavorite sends the current album id to it.
     */
    private TuneInPresenter presenter;
    /**
     * When true, each successful cover load also starts a BlurCoverThread; nothing in this class
     * sets it to false.
     */
    private boolean blurEnabled = true;

    /**
     * Only post and postDelayed are used with this handler, and handleMessage adds nothing to the
     * base behaviour. Built with the no-argument constructor, it runs posted work on the looper of
     * the thread that created the fragment, which is how blur-thread and callback results reach
     * the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * CategoryView callback carrying the favourite programs. It first shows the not-favourite
     * icon, then switches to the favourite icon if any program title equals the current album id.
     * With no match, or when albumInfo or its id is null, the icon stays at state 0; without
     * device info nothing changes.
     */
    @Override
    public void showCategories(Programs programs) {
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt != null) {
            setFavoriteState(0);
            for (Programs.Program program : programs.getPrograms()) {
                if (program.getTitle() != null && deviceInfoExt.albumInfo != null
                        && deviceInfoExt.albumInfo.id != null
                        && program.getTitle().equals(
                        deviceInfoExt.albumInfo.id)) {
                    setFavoriteState(1);
                }
            }
        }
    }

    /**
     * The loading, retry, request-start and failure callbacks of CategoryView are accepted but
     * change nothing on this page.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showRetry() {

    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onFailure() {

    }

    /**
     * Blurs a cover bitmap away from the UI thread and hands the result to showShadowBitmap, which
     * posts the view change through handler. The activity is checked when the thread runs because
     * the fragment may have been detached after the load finished; in that case nothing is shown.
     */
    class BlurCoverThread extends Thread {
        private Bitmap bitmap;

        BlurCoverThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            if (bitmap != null && getActivity() != null) {
                Bitmap bitmapS = BitmapBlurer.blur(bitmap, getActivity());
                showShadowBitmap(bitmapS);
            }
        }
    }

    /**
     * Observes the shared album info observable for the whole fragment lifetime, not only while
     * resumed, so notifications reach update even when the page is paused.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoObservable.getInstance().addObserver(this);
        favoriteManager = new AlbumFavoriteAction();
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the singleton observable would keep calling update on a destroyed
        // fragment and keep it reachable.
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstanceState) {
        // The inflated root is kept across view recreation, so the same view objects are reused. A
        // view can have only one parent, which is why the else branch detaches it from the old
        // container before it is returned again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tunein_play_view,
                    null);
        } else {
            if(rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        // findViews also builds a new presenter, so onResume can call presenter.loadFavorites only after
        // a view has been created.
        this.findViews();
        this.bindListeners();
        this.setupViews();
        return rootView;
    }

    /**
     * Prevents registering or unregistering playerReceiver twice. Registration happens in onResume
     * and removal in onPause, so broadcasts are handled only while the page is resumed.
     */
    boolean receiverRegistered = false;

    @Override
    public void onResume() {
        super.onResume();

        if (!receiverRegistered) {
            // Each action must match the sender's string exactly, including trailing and doubled
            // spaces, because IntentFilter compares actions as whole strings.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("play medium update ");
            intentFilter.addAction("volume update ");
            intentFilter.addAction("album info update ");
            intentFilter.addAction("album cover update ");
            intentFilter.addAction("tracksource update ");
            intentFilter.addAction("total time update ");
            intentFilter.addAction("tick time update ");
            intentFilter.addAction("play status update");
            intentFilter.addAction("play mode update ");
            intentFilter.addAction("alias   update");
            intentFilter.addAction("all status   update");
            intentFilter.addAction("mute update ");
            intentFilter.addAction("play controller volume bar hide");
            intentFilter.addAction("volume button open and update infos");
            intentFilter.addAction("alexa pandora skip limit");


            getActivity().registerReceiver(playerReceiver, intentFilter);
            receiverRegistered = true;
        }

        AppLog.d("MUZO-UI", "IHeartRadioPlayView OnReume updateUIAll");
        // Favourites are reloaded on every resume, and the whole page is rebuilt because
        // broadcasts sent while paused were never received.
        presenter.loadFavorites();
        refreshAllUi();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume. The flag avoids the IllegalArgumentException
        // Android throws when a receiver that is not registered is unregistered.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(playerReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean func) {
        super.setUserVisibleHint(func);
        // Only a change to visible triggers work, and the refresh is delayed by 200 ms on handler
        // instead of running inline.
        if (func) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.d("MUZO-UI", "IHeartRadioPlayView setUserVisibleHint updateUIAll");
                    refreshAllUi();
                }
            }, 200);

        }
    }

    private int currentState = -1;

    /**
     * Makes the shadow, its overlay and the cover visible. refreshAllUi calls this on every
     * refresh through updateShadowVisibility, so these views are visible after each refresh.
     */
    private void showCoverShadow() {
        currentState = 1;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        albumCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs at most once until loadAlbumCover sets active back to false, so repeated refreshes with
     * empty metadata do not keep resetting the cover. placeholderImage is reset so that a later
     * load of the previous URL is not skipped as a duplicate. The cover change is posted to
     * handler, while updateBitmap(null) is called directly.
     */
    private void showDefaultCover() {
        if (!active) {
            active = true;
            placeholderImage = "";
            AppLog.d(tag, "showDefCover");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (albumCoverView != null) {
                        albumCoverView.setImageResource(getDefaultCoverRes());
                    }
                }
            });
            updateBitmap((Bitmap) null);
        }
    }

    /**
     * Drawable used as the fallback for the blurred shadow view; it returns the same resource
     * whatever getDeviceInfo returns.
     */
    public int getCoverPlaceholderRes() {
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
        }

        return R.drawable.launchflow_launchimage_001_an;
    }

    /**
     * Cover shown when there is no metadata, and also the placeholder and error image for cover
     * loads; it returns the same resource in every case.
     */
    public int getDefaultCoverRes() {
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt == null) {
        }

        return R.drawable.ic_notification;
    }

    /**
     * The title falls back from the device name to ssidName when the name is blank after trimming.
     * A blank ssidName becomes empty text, and having no selected device clears the title.
     */
    private void updateTitle() {
        if (titleView != null) {
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem == null) {
                titleView.setText("");
            } else {
                String title = deviceItem.Name;
                if (title.trim().length() == 0) {
                    title = deviceItem.ssidName;
                    if (StringUtils.isBlank(title))
                        title = "";
                }
                titleView.setText(title);
            }
        }
    }


    /**
     * Rebuilds the page from the selected device's info and broadcasts two intents so the header
     * and bottom bar refresh their alias text. Order matters here: updatePlayControls re-enables
     * the seek bar, so the Alexa or Pandora check that disables it must come last. updateProgress
     * runs before updatePlayControls and therefore sees the seek bar state left by the previous
     * refresh.
     */
    private void refreshAllUi() {
        if (getActivity() == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = getDeviceInfo();

        if (deviceInfoExt == null) {
            AppLog.d(tag, className + " updateUIAll --- deviceInfoExt == null");
            return;
        }

        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }
        updateTitle();
        updateTrackInfo(deviceInfoExt, "onResume");
        updateProgress(deviceInfoExt);
        updatePlayControls(deviceInfoExt);
        updatePlayButton(deviceInfoExt);
        updateShadowVisibility(deviceInfoExt);
        updateSongCover(deviceInfoExt);
        updateFavorite(deviceInfoExt);
        if (deviceInfoExt.isAlexaOrPandora()) {
            seekBar.setEnabled(false);
        }
    }

    /**
     * The favourite button is made INVISIBLE, keeping its space, when there is no track source and
     * no real play medium (UNKNOWN and NONE count as none). It is also made INVISIBLE for any
     * Deezer source. For example, a blank source with medium NONE gives 0, and a TuneIn source
     * gives 1. A missing song title becomes empty text, and for TuneIn sources in mainland China
     * the artist line is replaced by a skin string.
     */
    private void updateTrackInfo(DeviceInfoExt deviceInfoExt, String from) {
        if (StringUtils.isBlank(deviceInfoExt.getDlnaTrackSource())
                && (StringUtils.isBlank(deviceInfoExt.getDlnaPlayMedium())
                || deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN") || deviceInfoExt
                .getDlnaPlayMedium().equals("NONE")))
            setFavoriteVisibility(0);
        else
            setFavoriteVisibility(1);

        if (deviceInfoExt != null
                && deviceInfoExt.getDlnaTrackSource().contains("Deezer")) {
            setFavoriteVisibility(0);
        }


        if (songNameView != null) {
            String songName = deviceInfoExt.albumInfo.title;
            if (TextUtils.isEmpty(songName))
                songName = "";
            songNameView.setText(songName);
        }

        if (singerNameView != null) {
            String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
            String singerName = deviceInfoExt.albumInfo.artist;
            if (PlayQueueSourceUtil.isTuneIn(dlnaTrackSource)
                    && DeviceUtils.isChineseMainland())
                singerName = SkinHelper.lookupString("playview_tunein");
            singerNameView.setText(singerName);
        }
    }

    /**
     * Shows tick and total from the device info after correcting suspicious readings. Equal tick
     * and total are treated as unreliable. If the labels on screen are also equal, both values
     * become 0. Otherwise the tick is re-read from the current tick label and kept, and written
     * back to the device info, only if it is more than one below total. A tick past total also
     * resets both values to 0.
     */
    private void updateProgress(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        if (timeTotalView == null || timeTickView == null || seekBar == null) {
            return;
        }

        long tick = 0;
        long total = 0;

        tick = deviceInfoExt.getDlnaTickTime();
        total = deviceInfoExt.getDlnaTotalTime();
        String tick2 = timeTickView.getText().toString();
        String total2 = timeTotalView.getText().toString();

        // Example: tick and total are both 200 and the labels differ. If the tick label parses to
        // 120, 121 < 200 holds, so 120 is used and stored. If it parses to 199, 200 < 200 fails,
        // so both drop to 0.
        if (tick == total) {
            if (tick2.trim().equals(total2.trim())) {
                tick = total = 0;
            } else {
                tick = DlnaPlayerStatus.fromTimeString(tick2);
                if (tick + 1 < total) {
                    deviceInfoExt.setDlnaTickTime(tick);
                } else {
                    tick = total = 0;
                }
            }
        }

        if (tick > total) {
            tick = total = 0;
        }

        // The seek bar is disabled for line-in style inputs and for Alexa or Pandora. Line-in
        // style inputs get 00:00 labels and stop here; Alexa or Pandora fall through and still
        // display their real values.
        if (!seekBar.isEnabled()) {
            if (!deviceInfoExt.isAlexaOrPandora()) {
                updateTickTime(0);
                updateTotalTime(0);
                return;
            } else {
                DlnaPlayerStatus.fromTimeString(tick2);
                DlnaPlayerStatus.fromTimeString(total2);
            }
        }

        updateTotalTime(total);
        seekBar.setMax((int) total);

        // While the user drags, seekUpdateEnabled is false and the bar is left alone. Otherwise, a
        // bar one or two units ahead of the device tick is kept as it is, together with its label.
        // For example, progress 102 with tick 100 gives 2 and returns, while progress 104 gives 4
        // and snaps back to 100. A bar behind the tick always updates.
        if (seekUpdateEnabled) {
            int diffTime = (int) (seekBar.getProgress() - tick);
            if (diffTime > 0 && diffTime <= 2) {
                return;
            } else {
                seekBar.setProgress((int) tick);
                updateTickTime(tick);
            }
        }
    }

    /**
     * Zero is shown as 00:00 instead of being passed to the formatter; updateTickTime below
     * follows the same rule for the elapsed label.
     */
    private void updateTotalTime(long time) {
        if (timeTotalView != null) {
            if (time == 0)
                timeTotalView.setText("00:00");
            else
                timeTotalView.setText(DlnaPlayerStatus.getTimeTotal(time));
        }
    }

    private void updateTickTime(long time) {
        if (timeTickView != null) {
            if (time == 0)
                timeTickView.setText("00:00");
            else
                timeTickView.setText(DlnaPlayerStatus.getTimeTick(time));
        }
    }

    /**
     * Chooses which transport buttons are usable for the current play medium. setControlsEnabled
     * reads six slots from each flags array: 0 favourite, 3 backward, 4 play, 5 forward, while
     * slots 1 and 2 are applied to no button. The seek bar is re-enabled first, and only the
     * physical inputs turn it off again. A medium not listed disables all four buttons.
     */
    private void updatePlayControls(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        seekBar.setEnabled(true);

        if (playMedium.equals("AIRPLAY")) {
            // AirPlay example: favourite off, and backward, play and forward on.
            boolean[] flags = {false, true, false, true, true, true};
            setControlsEnabled(flags);
        } else if (playMedium.equals("SONGLIST-LOCAL")) {
            // USB disk queues differ from other local song lists only in slot 0, so favouriting is
            // off for them.
            if (PlayQueueSourceUtil.isUsbDiskQueue(deviceInfoExt.getDlnaTrackSource())) {
                boolean[] flags = {false, true, true, true, true, true};
                setControlsEnabled(flags);
            } else {
                boolean[] flags = {true, true, true, true, true, true};
                setControlsEnabled(flags);
            }
        } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
            if (PlayQueueSourceUtil.isUsbDiskQueue(deviceInfoExt.getDlnaTrackSource())) {
                boolean[] flags = {false, true, true, true, true, true};
                setControlsEnabled(flags);
            } else {
                boolean[] flags = {true, true, true, true, true, true};
                setControlsEnabled(flags);
            }
        } else if (playMedium.equals("THIRD-DLNA")) {
            boolean[] flags = {false, true, false, false, true, false};
            setControlsEnabled(flags);
        } else if (playMedium.equals("LINE-IN")
                || playMedium.equals("BLUETOOTH")
                || playMedium.equals("OPTICAL")
                || playMedium.equals("CO_AXIAL")) {

            // Physical inputs: with no media present every button is off, otherwise only play
            // stays usable. In both cases the seek bar is disabled and reset to 0.
            if (deviceInfoExt.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")) {
                // 无设备连接
                boolean[] flags = {false, false, false, false, false, false};
                setControlsEnabled(flags);
            } else {
                // 有设备连接
                boolean[] flags = {false, false, false, false, true, false};
                setControlsEnabled(flags);
            }

            seekBar.setEnabled(false);
            seekBar.setProgress(0);
        } else if (playMedium.trim().toUpperCase().equals("SPOTIFY")) {
            // This is the only medium comparison that trims and upper-cases first, so a value such
            // as " spotify" still matches.
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (PlayQueueSourceUtil.isQPlay(playMedium)) {
            boolean[] flags = {false, true, false, true, true, true};
            setControlsEnabled(flags);
        } else if (PlayQueueSourceUtil.isAliRpc(playMedium)) {
            boolean[] flags = {false, true, false, true, true, true};
            setControlsEnabled(flags);
        } else if (playMedium.equals("ALEXA")) {
            boolean[] flags = {false, false, false, false, true, true};
            setControlsEnabled(flags);
        } else if (playMedium.equals("ALEXA_PANDORA")) {
            boolean[] flags = {false, true, false, false, true, true};
            setControlsEnabled(flags);
        } else if (playMedium.equals("SONGLIST-NETWORK")) {
            // The three network media pass on to source-specific tables keyed on the track source.
            updateSongListControls(deviceInfoExt);
        } else if (playMedium.equals("RADIO-NETWORK")) {
            updateRadioControls(deviceInfoExt);
        } else if (playMedium.equals("STATION-NETWORK")) {
            updateStationControls(deviceInfoExt);
        } else {
            boolean[] flags = {false, false, false, false, false, false};
            setControlsEnabled(flags);
        }
    }

    /**
     * Picks flags by substring of the track source, and the first match wins, so the order of the
     * checks decides for sources whose names contain more than one key. A blank source, or one
     * with no match, leaves the buttons as they were before this call.
     */
    private void updateStationControls(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        final String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isBlank(trackSource))
            return;
        if (trackSource.contains("Douban")) {
            boolean[] flags = {true, true, false, false, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Pandora")) {
            boolean[] flags = {false, true, false, false, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("iHeartRadio")) {
            boolean[] flags = {false, false, false, false, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("TuneIn")) {
            boolean[] flags = {true, true, false, false, true, false};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Qingtingfm")) {
            boolean[] flags = {false, true, false, false, true, false};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Rhapsody")
                || trackSource.contains("AldiLife")) {
            boolean[] flags = {false, true, false, false, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Qobuz")) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Deezer")) {
            boolean[] flags = {false, false, false, false, true, true};
            setControlsEnabled(flags);
        }

    }

    /**
     * Same scheme for radio. Only RadioNet requires the whole source to equal the name, ignoring
     * case. UPnP servers are recognised through PlayQueueSourceUtil before the Ximalaya check is
     * reached.
     */
    private void updateRadioControls(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        final String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isBlank(trackSource))
            return;
        if (trackSource.contains("Douban")) {
            boolean[] flags = {true, true, false, false, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Pandora")) {
            boolean[] flags = {false, true, false, false, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("TuneIn")) {
            boolean[] flags = {true, true, false, false, true, false};
            setControlsEnabled(flags);
        } else if (trackSource.contains("vTuner")) {
            boolean[] flags = {true, true, false, false, true, false};
            setControlsEnabled(flags);
        } else if (trackSource.contains("iHeartRadio")) {
            boolean[] flags = {false, false, false, false, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.equalsIgnoreCase("RadioNet")) {
            boolean[] flags = {false, true, false, false, true, false};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Qingtingfm")) {
            boolean[] flags = {false, true, false, false, true, false};
            setControlsEnabled(flags);
        } else if (PlayQueueSourceUtil.isUpnpServer(trackSource)) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Ximalaya")) {
            boolean[] flags = {false, true, false, false, true, false};
            setControlsEnabled(flags);
        }
    }

    /**
     * Song-list table. Unlike the other two, it ends in an else that applies a default set
     * (favourite off, the rest on), so every non-blank source sets the buttons. TuneIn,
     * remote-local and TianTianDongTing sources are detected through PlayQueueSourceUtil; the rest
     * use ordered substring checks.
     */
    private void updateSongListControls(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        final String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isBlank(trackSource))
            return;
        if (PlayQueueSourceUtil.isTuneIn(trackSource)) {
            boolean[] flags = {true, true, false, false, true, false};
            setControlsEnabled(flags);
        } else if (PlayQueueSourceUtil.isRemoteLocal(trackSource)) {
            boolean[] flags = {true, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (PlayQueueSourceUtil.isTianTianDongTing(trackSource)) {
            boolean[] flags = {true, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Ximalaya")) {
            boolean[] flags = {true, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Qingtingfm")) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Tidal")) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("_RemoteLocal")) {
            boolean[] flags = {true, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Rhapsody")
                || trackSource.contains("AldiLife")) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Qobuz")) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Deezer")) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else if (trackSource.contains("Prime")) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);

            DeviceInfoExt deviceInfoExt1 = deviceInfoExt;
            // The rating link is taken from just after the first opening ratingURI tag up to the
            // last closing one. Without the tags, the start becomes -1 + 16 = 15 and the end is
            // -1, so substring throws and the catch keeps the first flags. A null metadata string
            // ends the same way.
            String primeMetaData = deviceInfoExt1.getDlnaTrackMetaData();
            String ratingOpenTag = "<upnp:ratingURI>";
            String ratingClosetag = "</upnp:ratingURI>";
            try {
                final String ratingUrl = primeMetaData.substring(primeMetaData.indexOf(ratingOpenTag) + ratingOpenTag.length(), primeMetaData.lastIndexOf(ratingClosetag));
                // A link accepted by either the WEB_URL pattern or URLUtil applies flags2 in place
                // of the first set.
                if (Patterns.WEB_URL.matcher(ratingUrl).matches() || URLUtil.isValidUrl(ratingUrl)) {
                    boolean[] flags2 = {false, true, false, true, true, true};
                    setControlsEnabled(flags2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (trackSource.contains("UPnPServer")) {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        } else {
            boolean[] flags = {false, true, true, true, true, true};
            setControlsEnabled(flags);
        }
    }

    /**
     * Applies slots 0, 3, 4 and 5 to the favourite, backward, play and forward buttons and skips
     * slots 1 and 2. An array shorter than six touches only the slots it has; for example, a
     * length of 4 sets favourite and backward only. A null or empty array changes nothing.
     */
    private void setControlsEnabled(boolean[] is) {
        if (is == null || is.length == 0) {
            return;
        }
        for (int index = 0, len = is.length; index < len; index++) {
            if (index == 0)
                favoriteBtn.setEnabled(is[0]);

            else if (index == 3)
                backwardBtn.setEnabled(is[3]);

            else if (index == 4)
                playBtn.setEnabled(is[4]);

            else if (index == 5)
                forwardBtn.setEnabled(is[5]);
        }
    }

    /**
     * PLAYING shows the _d variant. STOPPED, PAUSED_PLAYBACK, any other status, an empty status or
     * a missing play button show the _n variant. The previous and next icons are applied
     * afterwards, except on the early returns.
     */
    private void updatePlayButton(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || playBtn == null) {
            setPlayIcon(R.drawable.tunein_music_play_n);
            return;
        }

        String status = deviceInfoExt.getDlnaPlayStatus();
        if (status == null || status.length() <= 0) {
            setPlayIcon(R.drawable.tunein_music_play_n);
            return;
        }

        LinkLog.log(tag, "playStatus=" + status);

        if (status.equals("STOPPED")) {
            setPlayIcon(R.drawable.tunein_music_play_n);
        } else if (status.equals("PLAYING")) {
            setPlayIcon(R.drawable.tunein_music_play_d);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            setPlayIcon(R.drawable.tunein_music_play_n);
        } else if (status.equals("TRANSITIONING")) {
            // keep the current icon while transitioning
        } else {
            setPlayIcon(R.drawable.tunein_music_play_n);
        }

        setPrevIcon(R.drawable.select_icon_playtrl_backward);
        setNextIcon(R.drawable.select_icon_playtrl_forward);

    }

    private void updateShadowVisibility(DeviceInfoExt deviceInfoExt) {
        showCoverShadow();
    }

    /**
     * Alexa or Pandora covers are always loaded from the URL, even without metadata. For other
     * sources, empty title, artist and album together mean nothing is playing: the default cover
     * is shown and a null cover is published. Otherwise the URL is loaded, and loadAlbumCover
     * skips it if it is already the current one.
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        AppLog.d(tag, "updateSongCover");

        if (deviceInfoExt.isAlexaOrPandora()) {
            AppLog.d(tag, "updateSongCover --- isAlexaOrPandora");
            loadAlbumCover(deviceInfoExt.albumInfo.albumArtURI);
        } else if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title)
                && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist)
                && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            showDefaultCover();
            publishCover((Bitmap) null);
        } else {
            loadAlbumCover(deviceInfoExt.albumInfo.albumArtURI);
        }
    }

    /**
     * Null device info leaves the favourite icon as it is.
     */
    private void updateFavorite(DeviceInfoExt deviceInfoExt) {
        if (null != deviceInfoExt) {
            updateFavoriteState(deviceInfoExt);
        }
    }

    /**
     * Replaces the seek bar track with flat colours: gray for the background and secondary
     * progress, and the theme accent for progress. The layer ids let SeekBar find each layer.
     * Wrapping the accent in a ScaleDrawable scaled horizontally from the left makes the level
     * SeekBar sets on that layer show the filled part. The old bounds are copied because the new
     * drawable has none until the next layout.
     */
    private void styleSeekBar() {
        if (seekBar != null) {
            ColorDrawable background = new ColorDrawable(resources.getColor(
                    R.color.gray));
            ColorDrawable secondaryProgress = new ColorDrawable(resources.getColor(
                    R.color.gray));
            ScaleDrawable progress = new ScaleDrawable(new ColorDrawable(ThemeColors.accentColor), Gravity.LEFT, 1, -1);

            LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, secondaryProgress, progress});
            drawable.setId(0, android.R.id.background);
            drawable.setId(1, android.R.id.secondaryProgress);
            drawable.setId(2, android.R.id.progress);

            Rect bounds = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(drawable);
            seekBar.getProgressDrawable().setBounds(bounds);
        }
    }


    /**
     * Looks up every view in rootView and must run before bindListeners and the update methods,
     * several of which use these fields without null checks. Each time the view is created, it
     * also builds a new presenter bound to the current activity.
     */
    public void findViews() {
        presenter = new TuneInPresenter(getActivity(), this);


        backBtn = (ImageView) rootView.findViewById(R.id.tunein_palycontrol_back);
        albumCoverView = (ImageView) rootView.findViewById(R.id.vihr_img);
        timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        menuBtn = (ImageView) rootView.findViewById(R.id.tunein_playcontrol_menu);
        deviceListBtn = (ImageView) rootView.findViewById(R.id.tunein_devicelist_btn);
        stopBtn = (ImageView) rootView.findViewById(R.id.vsong_stop);
        timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        seekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        backwardBtn = (ImageView) rootView.findViewById(R.id.vsong_backward);
        playBtn = (ImageView) rootView.findViewById(R.id.vsong_play);
        forwardBtn = (ImageView) rootView.findViewById(R.id.vsong_forward);

        singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameView = (TextView) rootView.findViewById(R.id.vsong_name);
        favoriteBtn = (ImageView) rootView.findViewById(R.id.vfavorite);
        styleSeekBar();
    }

    /**
     * The root touch listener consumes every touch that reaches the root, so touches on empty
     * areas of the page do not fall through to views behind it. The global layout listener removes
     * itself on the first layout pass and does nothing else. The menu and device-list buttons open
     * side pages only when the host is MusicContentPagersActivity.
     */
    public void bindListeners() {
        backBtn.setOnClickListener(clickListener);
        forwardBtn.setOnClickListener(clickListener);
        playBtn.setOnClickListener(clickListener);
        backwardBtn.setOnClickListener(clickListener);
        favoriteBtn.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        stopBtn.setOnClickListener(clickListener);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            }
        });
        deviceListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                }
            }
        });

    }


    /**
     * False while the user drags the seek bar, so updateProgress does not move the thumb under the
     * finger. It is set back to true when the drag ends, even if the seek fails.
     */
    private boolean seekUpdateEnabled = true;

    private void setSeekUpdateEnabled(boolean enabled) {
        seekUpdateEnabled = enabled;
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            // Dropping the thumb at the very end skips to the next track, unless the max is 0, in
            // which case it seeks to 0. Any other position seeks there. The player is then told to
            // play and refresh.
            long progress = seekBar.getProgress();
            try {
                DlnaService service = WAApplication.instance.getSelectedPlayer();
                if (service != null) {
                    if (progress == seekBar.getMax()) {
                        if (progress != 0) {
                            service.next();
                        } else {
                            service.seekTo((int) progress);
                        }
                    } else {
                        service.seekTo((int) progress);
                    }
                    service.play();
                    service.refresh();
                }

            } catch (Exception e) {
            } finally {
                // Exceptions from the player are swallowed, but this block still runs. It shows
                // the dropped position and re-enables progress updates. It also records the
                // position as the local tick, restarts the auto timer's start time and clears the
                // refresh flag that onStartTrackingTouch set on both progress timers.
                updateTickTime(progress);

                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                setSeekUpdateEnabled(true);

                if (deviceInfoExt != null) {
                    deviceInfoExt.setDlnaTickTimeByLocal(progress);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);

                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            // Freezes updateProgress for the drag, then asks the player to play and refresh and
            // marks both progress timers for refresh. Without a selected player the timers are
            // left unchanged.
            setSeekUpdateEnabled(false);

            DlnaService service = WAApplication.instance.getSelectedPlayer();
            if (service != null) {
                service.play();
                service.refresh();

                DeviceInfoExt deviceInfoExt = getDeviceInfo();
                if (deviceInfoExt != null) {
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

        }
    };

    View.OnTouchListener parentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };


    long lastProgress = 0;


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Clicks do nothing without a selected device. Each button is matched by identity
            // against the fields set in findViews.
            DeviceItem deviceItem = getCurrentDevice();
            final View view = arg0;
            if (deviceItem == null || view == null) {
                return;
            }

            DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

            if (view == backwardBtn) {
                rewind();
            } else if (view == forwardBtn) {
                fastForward();
            } else if (view == playBtn) {
                togglePlayPause();
            } else if (view == favoriteBtn) {
                toggleFavorite();
            } else if (view == backBtn) {
                FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
            } else if (view == titleView) {
                // When TuneIn is enabled in AppConfig and playback is supported, the title opens
                // FragGlobalActivity on fragment index 1 with a slide-in animation; otherwise it
                // shows the right page of the hosting activity.
                if (AppConfig.tuneInEnabled && hasPlaybackSupport()) {
                    Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                    intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_INDEX, 1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                }

                else {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                }
            } else if (view == stopBtn) {
                stopPlayback();
            }
        }
    };

    private void rewind() {
        int progress = seekBar.getProgress();
        // Steps 30 units back only when more than 30 remain. Smaller positions are left unchanged.
        // The bar and label move and a seek is sent to the player.
        if (progress > 30) {
            progress -= 30;
            seekBar.setProgress(progress);
            updateTickTime(progress);
            seekPlayerTo(progress);
        }
    }

    /**
     * Sends the seek to the selected player and ignores any exception. It then records the
     * position as the local tick in the device info, if there is one, so later progress checks
     * compare against it.
     */
    private void seekPlayerTo(int progress) {
        try {
            DlnaService service = WAApplication.instance.getSelectedPlayer();
            if (service != null) {
                service.seekTo(progress);
            }
        } catch (Exception e) {
        }
        DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt != null) {
            deviceInfoExt.setDlnaTickTimeByLocal(progress);
        }
    }

    /**
     * Adds 30 units with no upper check. SeekBar clamps the value to its max. The bar and label
     * move and a seek to the clamped position is sent to the player.
     */
    private void fastForward() {
        int progress = seekBar.getProgress();
        progress += 30;
        seekBar.setProgress(progress);
        // Reading the value back gives the clamped position. For example, with max 200 and
        // progress 190, 220 is set, the bar holds 200, and 200 is shown and sent.
        progress = seekBar.getProgress();
        updateTickTime(progress);
        seekPlayerTo(progress);
    }

    /**
     * Chooses the action from the status cached in the device info, then stores the expected new
     * status locally so the icon changes at once. The pause-play timer's start time is updated
     * first. STOPPED and PAUSED_PLAYBACK start playback and PLAYING pauses; any other status, such
     * as TRANSITIONING, sends nothing and keeps the status.
     */
    private void togglePlayPause() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        deviceItem.devInfoExt.mPausePlayDelayedTimer.updateStartTime();

        String status = deviceInfoExt.getDlnaPlayStatus();
        String trackSource = deviceInfoExt.getDlnaTrackSource();

        if (status.equals("STOPPED")) {
            WAApplication.instance.getPlayer().play();
            status = "PLAYING";
        } else if (status.equals("PLAYING")) {
            WAApplication.instance.getPlayer().pause();
            status = "PAUSED_PLAYBACK";
        } else if (status.equals("PAUSED_PLAYBACK")) {
            WAApplication.instance.getPlayer().play();

            // For a source exactly equal to Prime, play is sent from pause but the local status
            // stays PAUSED_PLAYBACK, so the icon waits for the device to report the change.
            if (!trackSource.equals("Prime")) {
                status = "PLAYING";
            }
        }

        deviceInfoExt.setDlnaPlayStatusByLocal(status);
        updatePlayButton(deviceInfoExt);

    }

    /**
     * Sends stop only when the status is not already STOPPED, then stores STOPPED locally and
     * refreshes the play icon. The pause-play timer is updated as in togglePlayPause.
     */
    private void stopPlayback() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        deviceItem.devInfoExt.mPausePlayDelayedTimer.updateStartTime();

        String status = deviceInfoExt.getDlnaPlayStatus();
        if (!status.equals("STOPPED")) {
            WAApplication.instance.getPlayer().stop();
            status = "STOPPED";
        }

        deviceInfoExt.setDlnaPlayStatusByLocal(status);
        updatePlayButton(deviceInfoExt);
    }

    private void toggleFavorite() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }

        // Only the album id goes to the presenter; no icon is changed here.
        presenter.toggleFavorite(deviceInfoExt.albumInfo.id);
    }

    /**
     * Called from the vTuner callbacks in checkStationFavorite; posting through handler runs the
     * icon change on the handler's thread. true shows the _d icon with state 1, and false shows
     * the _n icon with state 0.
     */
    private void updateFavoriteIcon(final boolean faved) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (faved) {
                        setFavoriteIcon(R.drawable.tunein_favorites_title_d, 1);
                    } else {
                        setFavoriteIcon(R.drawable.tunein_favorites_title_n, 0);
                    }
                }
            });

        }
    }

    /**
     * Resource ids of 0 or below are ignored.
     */
    private void setFavoriteIcon(int resId, int state) {
        if (resId > 0) {
            setFavoriteDrawable(resId, state);
        }
    }

    public void setupViews() {

    }

    /**
     * Starts a bitmap load through GlideMgtUtil unless url is already the current one, so repeated
     * refreshes for one track start only one load; a null url is never treated as a duplicate.
     * Setting placeholderImage before the load lets both callbacks drop results from an older URL
     * once a newer load has begun. Memory caching stays on, the disk cache keeps the source, and
     * the default cover is the placeholder and error image.
     */
    private void loadAlbumCover(final String url) {
        // check if the current url is loading
        if (url != null && url.equals(placeholderImage)) {
            return;
        }
        active = false;
        placeholderImage = url;
        final ImageView cover = albumCoverView;
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(getDefaultCoverRes())
                .setErrorResId(getDefaultCoverRes()).build();

        // The load uses the application context rather than the activity, though getActivity must
        // still be non-null when this line runs.
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (TextUtils.equals(url, placeholderImage)) {
                    // Publish only if this is still the current
                    // queried URL

                    showCoverBitmap(bitmap, cover);
                    if (blurEnabled) {
                        new BlurCoverThread(bitmap).start();
                    }
                }
            }

            @Override
            public void onError() {
                if (TextUtils.equals(url, placeholderImage)) {
                    showCoverBitmap(null, cover);
                    showShadowBitmap((Bitmap) null);
                }
            }
        });

    }

    /**
     * Publishes the bitmap, or null, through publishCover on the calling thread, then posts the
     * image change. A null bitmap gets the fallback built from the default cover resource. Nothing
     * happens once the fragment is detached or the cover view is missing.
     */
    private void showCoverBitmap(final Bitmap bitmap, final ImageView cover) {
        if (cover == null || getActivity() == null) {
            return;
        }

        publishCover(bitmap);

        handler.post(new Runnable() {
            @Override
            public void run() {
                int defRes = getDefaultCoverRes();
                if (bitmap == null)
                    AlbumImageFallback.setFallback(cover, getActivity(), defRes);
                else
                    cover.setImageBitmap(bitmap);
            }
        });

    }

    /**
     * Called from BlurCoverThread with the blurred bitmap and from the cover error path with null.
     * The shadow view change is posted, but updateBitmap runs on the calling thread, which may be
     * the blur thread.
     */
    private void showShadowBitmap(final Bitmap bitmap) {
        Activity activity = getActivity();
        if (activity == null || handler == null || shadowView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                int defaultRes = getCoverPlaceholderRes();
                if (bitmap == null)
                    AlbumImageFallback.setFallback(shadowView, getActivity(), defaultRes);
                else
                    shadowView.setImageBitmap(bitmap);
            }
        });

        updateBitmap(bitmap);
    }

    /**
     * Passes the drawable through SkinHelper.mutateDrawable before setting it. Ids of 0 or below
     * and a null image view are ignored.
     */
    private void setDrawableResource(int resId, ImageView img) {
        if (resId > 0 && img != null) {
            Drawable d = resources.getDrawable(resId);
            if (d != null) {
                d = SkinHelper.mutateDrawable(d);
                if (d != null && d != null) {
                    img.setImageDrawable(d);
                }
            }
        }
    }

    private void setFavoriteDrawable(int resId, int state) {
        if (resId > 0) {
            Drawable d = resources.getDrawable(resId);
            if (d != null) {
                d = SkinHelper.mutateDrawable(d);
                if (d != null && d != null) {
                    favoriteBtn.setImageDrawable(d);
                }
            }
        }
    }

    private void setPlayIcon(int drawableResId) {
        setDrawableResource(drawableResId, playBtn);
    }

    private void setPrevIcon(int drawableResId) {
        setDrawableResource(drawableResId, backwardBtn);
    }

    private void setNextIcon(int drawableResId) {
    }

    /**
     * Maps 1 to VISIBLE, 0 to INVISIBLE so the layout keeps its space, and -1 to GONE; other
     * values change nothing.
     */
    private void setFavoriteVisibility(int visibility) {
        if (visibility == 1) {
            favoriteBtn.setVisibility(View.VISIBLE);
        } else if (visibility == 0) {
            favoriteBtn.setVisibility(View.INVISIBLE);
        } else if (visibility == -1) {
            favoriteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses how favourite status is found for the current source. Prime hides the button. Douban
     * reads the song's like flag from DoubanAlbumInfo and ignores values other than 1 or 0. vTuner
     * asks the remote favourites list asynchronously. Every other source is checked through
     * favoriteManager. In the Douban and local branches, a disabled favourite button gets state
     * -1.
     */
    private void updateFavoriteState(DeviceInfoExt deviceInfoExt) {
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (trackSource.contains("Prime")) {
            setFavoriteVisibility(0);
        } else {
            if (PlayQueueSourceUtil.isDouban(trackSource)) {
                if (deviceInfoExt.albumInfo instanceof DoubanAlbumInfo) {
                    DoubanAlbumInfo item = (DoubanAlbumInfo) deviceInfoExt.albumInfo;
                    if (favoriteBtn.isEnabled()) {
                        String songLike = item.Songlike;
                        if (songLike.trim().equals("1")) {
                            setFavoriteState(1);
                        } else if (songLike.trim().equals("0")) {
                            setFavoriteState(0);
                        }
                    } else {
                        setFavoriteState(-1);
                    }
                }
            } else if (PlayQueueSourceUtil.isVTuner(trackSource)) {
                long id = deviceInfoExt.albumInfo.song_id;
                checkStationFavorite(trackSource, id);
            } else {
                boolean isFaved;
                String playUri = deviceInfoExt.getDlnaTrackURI();
                AlbumInfo albumInfo = deviceInfoExt.albumInfo;
                // This writes into the albumInfo held by the device info, so the favourite lookup,
                // and anything else that reads that object, sees the current track URI.
                albumInfo.playUri = playUri;
                // TuneIn stations have their own favourites; every other source uses isFavorite.
                if (PlayQueueSourceUtil.isTuneIn(trackSource)) {
                    isFaved = favoriteManager.isTuneInFavorite(albumInfo);
                } else {
                    isFaved = favoriteManager.isFavorite(albumInfo);
                }

                if (favoriteBtn.isEnabled()) {
                    if (isFaved) {
                        setFavoriteState(1);
                    } else {
                        setFavoriteState(0);
                    }
                } else {
                    setFavoriteState(-1);
                }
            }
        }
    }

    /**
     * Two chained requests: first a token, then the favourites list from a URL carrying the
     * initialised mac value. Only items whose ItemType is Station are cast and compared by
     * StationId, and the first match ends the scan. Every path hides the loading indicator and
     * updates the icon, and any failure is shown as not favourite.
     */
    private void checkStationFavorite(String vTunerFilter, final long stationId) {
        VTunerApi.fetchToken(new RemoteApiCallback() {
            @Override
            public void onSuccess() {
                String URL = VTunerUrls.favoritesUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize();
                VTunerApi.fetchList(URL, new StationListCallback() {
                    @Override
                    public void onItems(List<VTunerBaseItem> items) {
                        boolean isFaved = false;
                        int size = items.size();
                        for (int i = 0; i < size; i++) {
                            VTunerBaseItem item = items.get(i);
                            if (item.ItemType.equals("Station")) {
                                VTunerStationItem item2 = (VTunerStationItem) item;
                                if (item2.StationId == stationId) {
                                    isFaved = true;
                                    break;
                                }
                            }
                        }
                        updateFavoriteIcon(isFaved);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        updateFavoriteIcon(false);
                    }
                });
            }

            @Override
            public void onError(final Throwable e) {
                WAApplication.instance.showLoading(getActivity(),
                        false, null);
                updateFavoriteIcon(false);
            }
        });
    }

    /**
     * States -1 and 0 both show the outline _n icon, and 1 shows the _d icon; other values do
     * nothing. The icon is set directly rather than posted, so callers must already be on the UI
     * thread.
     */
    public void setFavoriteState(int state) {
        switch (state) {
            case -1:
                setFavoriteIcon(R.drawable.tunein_favorites_title_n, -1);
                break;

            case 0:
                setFavoriteIcon(R.drawable.tunein_favorites_title_n, 0);
                break;

            case 1:
                setFavoriteIcon(R.drawable.tunein_favorites_title_d, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Observer callback from AlbumInfoObservable. Each case posts its work through handler instead
     * of touching views on the notifying thread. Album info, seek time, play status and alias
     * messages each refresh only their part. The two cover types are ignored, and any other
     * message type triggers refreshAllUi. Arguments that are not AlbumInfoMessage, and missing
     * device info, are ignored.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
        if (getActivity() == null || handler == null) {
            return;
        }
        // Captured before posting, so the posted runnables use this object even if the selected
        // device changes before they run.
        final DeviceInfoExt deviceInfoExt = getDeviceInfo();
        if (deviceInfoExt != null) {
            if (arg1 instanceof AlbumInfoMessage) {
                MessageAlbumType type = ((AlbumInfoMessage) arg1).getType();
                if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                    // 更新歌曲信息
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            updateTrackInfo(deviceInfoExt, "from onUpdate");

                        }
                    });
                } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                    // 更新播放进度
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(deviceInfoExt);
                        }
                    });
                } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                    // 更新播放状态
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayButton(deviceInfoExt);
                        }
                    });
                } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                    // 更新别名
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
                            AppLog.d("MUZO-UI", "IHeartRadioPlayView update updateUIAll");
                            refreshAllUi();
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives the actions registered in onResume, and ignores all of them while FragMenuContentCT
     * reports a panel transition. A tick update refreshes only the progress; every other action
     * that gets past the early returns rebuilds the whole page.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (FragMenuContentCT.panelTransitioning) {
                return;
            }

            // The skip-limit hint is shown only when the broadcast's uuid matches the selected
            // device. This action then still falls through to the full refresh, while the
            // volume-open action returns without any update.
            if (action.equals("alexa pandora skip limit")) {
                DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                String skipLimitHint = intent.getStringExtra("skip_limit_hint");

                String uuid = intent.getStringExtra("uuid");

                if (uuid != null && deviceItem != null && uuid.equals(deviceItem.uuid)) {
                    if (skipLimitHint != null)
                        WAApplication.instance.showToast(getActivity(), true, skipLimitHint);
                }

            } else if (action.equals("volume button open and update infos")) {
                return;
            }

            final DeviceInfoExt deviceInfoExt = getDeviceInfo();
            if (deviceInfoExt == null) {
                return;
            }

            if (action.equals("tick time update ")) {
                updateProgress(deviceInfoExt);
            } else {
                refreshAllUi();
            }

        }
    };
}
