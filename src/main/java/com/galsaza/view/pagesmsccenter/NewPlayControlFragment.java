/*
 * Drives the full-screen play control page for the selected device: it reads that device's
 * DeviceInfoExt and draws the title, track text, progress, volume, enabled buttons, source icon,
 * cover art and favorite state. Updates reach it two ways, through broadcast intents that are
 * registered only between onResume and onPause, and through AlbumInfoObservable messages in
 * update(). Both paths end in updateUiAll or a narrower update method run on the main-thread
 * handler. User actions from the shared click listener, the two seek bars and the thumb buttons
 * send commands to the selected DlnaService player, then write the expected result back into
 * DeviceInfoExt through the ByLocal setters and the delayed timers. initViews must run before
 * bindListeners and before any update method, and covers load asynchronously and are checked
 * against placeholderImage so that a late result for an older URL is dropped.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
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
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.douban.DoubanAction;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.prime.PrimeRequestAction;
import com.galsaza.action.prime.StationsTrackDefintion;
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
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DlnaService;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.service.delayvolume.VolumeChangeListener;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.ConfirmDialog2;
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
 * Implements Observer so that AlbumInfoObservable can push album, progress, status, volume and
 * alias changes. It registers in onCreate and unregisters in onDestroy.
 */
public class NewPlayControlFragment extends BasePlayView implements Observer {

	/**
	 * Static, so every instance shares one value. updateUiAll sets it, only while
	 * AppConfig.primeEnabled is on, to whether the track source equals "Prime". With that flag off
	 * it keeps whatever value it last had.
	 */
	public static boolean isPrimeTrack = false;
	/**
	 * optionButton is not looked up in initViews, so bindListeners attaches its listener only when
	 * it is non-null.
	 */
	private ImageView favoriteButton, playListButton, modeButton, prevButton,
			playButton, nextButton, moreButton, optionButton,thumbUpButton,thumbDownButton;
	private Button collapseButton, backButton;
	private TextView titleText;
	private RelativeLayout imagesLayout;
	private ImageView shadowImage, shadowPercentImage;
	private TextView songNameText, artistNameText, tickTimeText,
			totalTimeText, qualityText;
	private SeekBar timeSeekBar, volumeSeekBar;
	private CircleImageView rotateCover, circleImage;
	private ImageView ihrImage, sourceImage, subSourceImage, volumeBar;
	private LinearLayout volumeBox, contentBox;
	private RelativeLayout timeBox;
	/**
	 * Inflated once and reused every time onCreateView runs again, so the view tree and every
	 * field bound by initViews outlive a view rebuild.
	 */
	private View rootView;
	/**
	 * When true, every successful cover load starts a BlurThread, and its result becomes the
	 * blurred shadow image behind the cover.
	 */
	private boolean blurEnabled = true;// 当需要更高性能时,可以用此参数来禁止虚化功能

	/**
	 * Cleared while the user drags the time seek bar so that updateProgress does not move the
	 * thumb under the finger. onStopTrackingTouch sets it again.
	 */
	private boolean progressAutoUpdate = true;
	
	/**
	 * Local favorites store. The song and station add, remove and lookup paths all go through it;
	 * the remote vTuner paths do not.
	 */
	private AlbumFavoriteAction favoriteManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The observer registration here is undone in onDestroy, so the shared observable holds no
		// reference to this fragment after it is destroyed.
		super.onCreate(savedInstanceState);
		AlbumInfoObservable.getInstance().addObserver(this);
		favoriteManager = new AlbumFavoriteAction();
		// Taken from the application object. The styling and icon methods read this field, so they
		// must not run before onCreate.
		resources = WAApplication.instance.getResources();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlbumInfoObservable.getInstance().deleteObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view requires detaching it first, because a View can have only one
		// parent and adding one that still has a parent throws IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_play_control_new, null);
		} else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}
		// Order matters: bindListeners reads the fields that initViews binds, and setupCircleViews
		// needs rotateCover and circleImage. All three run again on a reused view, so listeners
		// are attached afresh each time.
		initViews();
		bindListeners();
		setupCircleViews();
		return rootView;
	}

	Resources resources = null;
	/**
	 * Created without an explicit Looper, so it posts to the thread that constructed the fragment.
	 * The code only uses it with post and postDelayed to move work onto that thread; handleMessage
	 * adds nothing.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * Guards registerReceiver and unregisterReceiver so neither is called twice in a row, which
	 * unregisterReceiver would reject with an exception.
	 */
	boolean receiverRegistered = false;
	/**
	 * Routes broadcast actions: the volume-box action hides the box, one action is swallowed with
	 * no update, tick and volume actions refresh only progress or volume, and every other
	 * registered action, the skip-limit one included, causes a full refresh.
	 */
	BroadcastReceiver playReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// While the sliding panel is moving, every broadcast is ignored, including the
			// volume-box hide, so nothing redraws mid-transition.
			if (!FragMenuContentCT.panelTransitioning) {
				// The skip-limit toast appears only when the intent's uuid matches the selected
				// device and a hint is present. Execution then continues to the device lookup
				// below and ends in updateUiAll, because this action matches neither the tick
				// branch nor the volume branch.
				if (action.equals("alexa pandora skip limit")) {
					DeviceItem curDevice = WAApplication.instance.selectedDevice;
					String skipLimitHint = intent
							.getStringExtra("skip_limit_hint");
					String uuid = intent.getStringExtra("uuid");
					if (uuid != null && curDevice != null) {
						if (uuid.equals(curDevice.uuid)
								&& skipLimitHint != null)
							WAApplication.instance.showToast(getActivity(),
									true, skipLimitHint);
					}
				} else {
					// Both actions return before the device lookup. The second is registered but
					// deliberately triggers no redraw here.
					if (action.equals("play controller volume bar hide")) {
						hideVolumeBox();
						return;
					} else if (action
							.equals("volume button open and update infos")) {
						return;
					}
				}

				DeviceInfoExt deviceInfoExt = getDeviceInfo();

				// Every remaining action needs the selected device's info, so a missing device
				// means no update at all.
				if (deviceInfoExt == null) {
					return;
				}

				// The trailing space is part of the action string and must match both the filter
				// built in onResume and whatever sends the intent exactly, since equals is used.
				if (action.equals("tick time update ")) {
					updateProgress(deviceInfoExt);
				} else if (action.equals("volume update ")) {
					updateVolume(deviceInfoExt);
				} else {
					// Any other registered action, such as play medium, album, cover, status,
					// mode, alias, mute or skip limit, redraws everything.
					updateUiAll();
				}
			}

		}

	};

	@Override
	public void onResume() {
		super.onResume();

		// Registration lives from onResume to onPause, so broadcasts sent while the page is paused
		// are missed. The updateUiAll call below catches up on resume.
		if (!receiverRegistered) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("play medium update ");
			iFilter.addAction("volume update ");
			iFilter.addAction("album info update ");
			iFilter.addAction("album cover update ");
			iFilter.addAction("tracksource update ");
			iFilter.addAction("total time update ");
			iFilter.addAction("tick time update ");
			iFilter.addAction("play status update");
			iFilter.addAction("play mode update ");
			iFilter.addAction("alias   update");
			iFilter.addAction("all status   update");
			iFilter.addAction("mute update ");
			iFilter.addAction("play controller volume bar hide");
			iFilter.addAction("volume button open and update infos");
			iFilter.addAction("alexa pandora skip limit");
			getActivity().registerReceiver(playReceiver, iFilter);
			receiverRegistered = true;
		}
		AppLog.logger.log("MUZO-UI",
				"IHeartRadioPlayView OnReume updateUIAll");
		// Runs on every resume even when the receiver was already registered, so the page always
		// redraws from the current device state.
		updateUiAll();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The unregister mirrors the register in onResume.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(playReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Pending auto-hide is cancelled first so a timer started by an earlier open cannot close the
	 * box that is being opened now. Opening schedules a fresh hide after 5000 ms and switches the
	 * more button to its highlighted icon. A box that is INVISIBLE matches neither branch and is
	 * left unchanged.
	 */
	private void toggleVolumeBox() {// 打开/关闭音量控制器
		handler.removeCallbacks(hideVolumeRunnable);
		if (volumeBox.getVisibility() == View.VISIBLE) {
			volumeBox.setVisibility(View.GONE);
			setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
		} else if (volumeBox.getVisibility() == View.GONE) {
			volumeBox.setVisibility(View.VISIBLE);
			setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
			handler.postDelayed(hideVolumeRunnable, 5000);
		}
	}

	/**
	 * Unconditionally closes the box, cancels the pending auto-hide and restores the normal more
	 * icon. The broadcast receiver, content taps and visibility changes call it.
	 */
	private void hideVolumeBox() {
		handler.removeCallbacks(hideVolumeRunnable);
		volumeBox.setVisibility(View.GONE);
		setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					AppLog.logger.log("MUZO-UI",
							"IHeartRadioPlayView setUserVisibleHint updateUIAll");
					// The runnable can fire after the fragment detaches; updateUiAll returns early
					// when getActivity() is null.
					updateUiAll();
				}

			}, 200);
		}
		if (volumeBox != null) {
			hideVolumeBox();
		}
	}

	/**
	 * Hands off to another play control first: when the device reports one of the source kinds
	 * tested below and that feature is switched on in AppConfig,
	 * FragMenuContentCT.switchPlayControl replaces this page and nothing here is drawn. Otherwise
	 * it runs every update method against the same DeviceInfoExt snapshot.
	 */
	private void updateUiAll() {
		if (getActivity() == null) {
			return;
		}

		DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt == null) {
			AppLog.logger.log("BasePlayView", className
					+ " updateUIAll --- deviceInfoExt == null");
			return;
		}

		if (deviceInfoExt.isAlexaOrPandora() && AppConfig.alexaEnabled) {
			AppLog.logger.log("BasePlayView", className
					+ " updateUIAll --- isAlexaOrPandora");
			FragMenuContentCT.switchPlayControl(getActivity(), deviceInfoExt);
			return;
		}

		if (deviceInfoExt.isNewIHeartRadio() && AppConfig.iHeartRadioEnabled) {
			AppLog.logger.log("BasePlayView", className
					+ " updateUIAll --- isNewIHeartRadio");
			FragMenuContentCT.switchPlayControl(getActivity(), deviceInfoExt);
			return;
		}

		if (deviceInfoExt.isSpotifyPlay() && AppConfig.spotifyEnabled) {
			AppLog.logger.log("BasePlayView", className
					+ " updateUIAll --- isSpotifyPlay");
			FragMenuContentCT.switchPlayControl(getActivity(), deviceInfoExt);
			return;
		}

		// This check reads the dueros_ver field of selectedDevice.devStatus directly rather than
		// the DeviceInfoExt snapshot, so a device with a blank or absent version string falls
		// through to the normal page.
		if (AppConfig.duerosEnabled
				&& WAApplication.instance.selectedDevice.devStatus != null
				&& !StringUtils
						.isBlank(WAApplication.instance.selectedDevice.devStatus.dueros_ver)) {
			AppLog.logger.log("BasePlayView", className
					+ " updateUIAll --- isXiaoDuPlay");
			FragMenuContentCT.switchPlayControl(getActivity(), deviceInfoExt);
			return;
		}

		if (getActivity() != null) {
			// Lets the header and bottom bars refresh their device alias along with this page.
			getActivity().sendBroadcast(new Intent("ct header alias"));
			getActivity().sendBroadcast(new Intent("bottom alias"));
		}
		// Order matters: updateButtonsEnabled must run before updateFavorite, since
		// updateFavoriteState reads favoriteButton.isEnabled(). updateCoverView must run before
		// updateSongCover, since loadCover picks its target view from the coverType set there.
		// updateProgress runs before updateButtonsEnabled, so its seek-bar enabled check sees the
		// state left by the previous refresh.
		updateTitle();
		updateTrackInfo(deviceInfoExt, "onResume");
		updateProgress(deviceInfoExt);
		updateVolume(deviceInfoExt);
		updateButtonsEnabled(deviceInfoExt);
		updateSourceIcon(deviceInfoExt);
		updateSubSource(deviceInfoExt);
		updatePlayStatus(deviceInfoExt);
		updateCoverView(deviceInfoExt);
		updateSongCover(deviceInfoExt);
		updatePlayMode(deviceInfoExt);
		updateFavorite(deviceInfoExt);
		if(AppConfig.primeEnabled){
            // Starts an asynchronous lookup that shows or hides the thumb buttons once it answers.
            updatePrimeRating(deviceInfoExt);
            isPrimeTrack = deviceInfoExt.getDlnaTrackSource().equals("Prime");
        }

		// updateButtonsEnabled has just re-enabled the seek bar, so this disables it again. The
		// branch is reached only when AppConfig.alexaEnabled is off, since otherwise the hand-off
		// above already returned.
		if (deviceInfoExt.isAlexaOrPandora()) {
			timeSeekBar.setEnabled(false);
		}
	}

	/**
	 * Has two layouts. With the header feature on and playback supported, the title shows a skin
	 * drawable instead of text and both it and the header size to their content. Otherwise both
	 * get fixed dimension sizes and the title shows the device name.
	 */
	private void updateTitle() {
		if (titleText == null) {
			return;
		}

		// The casts below assume titleText sits in a RelativeLayout and the header in a
		// LinearLayout. Changing either parent in the layout file would throw ClassCastException
		// here.
		View headerView = rootView.findViewById(R.id.play_view_header);

		// set local title
		if(AppConfig.headerEnabled && hasPlaybackSupport()){
			titleText.setText("");
			Drawable dlra2 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "select_audioplay_playhome_005");
			if(dlra2!=null){
				titleText.setBackground(dlra2);
			}
			RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleText
					.getLayoutParams();
			titleTextParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			titleText.setLayoutParams(titleTextParams);
			
			LinearLayout.LayoutParams headerViewParams = (LinearLayout.LayoutParams) headerView
					.getLayoutParams();
			headerViewParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			headerView.setLayoutParams(headerViewParams);
		} else {
			titleText.setBackground(null);
			RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleText
					.getLayoutParams();
			titleTextParams.width = resources
					.getDimensionPixelSize(R.dimen.width_150);
			titleText.setLayoutParams(titleTextParams);
			
			LinearLayout.LayoutParams headerViewParams = (LinearLayout.LayoutParams) headerView
					.getLayoutParams();
			headerViewParams.height = resources
					.getDimensionPixelSize(R.dimen.width_40);
			headerView.setLayoutParams(headerViewParams);
			// set title
			DeviceItem device = getCurrentDevice();
			if (device == null) {
				titleText.setText("");
			} else {
				String title = device.Name;
				// Falls back when the name is only whitespace, for example Name "   " trims to
				// length 0, so ssidName is shown instead, and a blank ssidName becomes an empty
				// title.
				if(title.trim().length() == 0){
					title = device.ssidName;
					if(StringUtils.isBlank(title)){
						title = "";
					}
				}
				titleText.setText(title);
			}
		}
	}

	/**
	 * Maps 1, 0 and -1 to VISIBLE, INVISIBLE and GONE; any other value leaves visibility
	 * untouched. INVISIBLE keeps the button's space in the row so the neighbouring buttons do not
	 * shift.
	 */
	private void setFavoriteVisibility(int visibility) {
		if (visibility == 1) {
			favoriteButton.setVisibility(View.VISIBLE);
		} else if (visibility == 0) {
			favoriteButton.setVisibility(View.INVISIBLE);
		} else if (visibility == -1) {
			favoriteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same 1, 0 and -1 mapping as setFavoriteVisibility, applied to the play-list button.
	 */
	private void setPlayListVisibility(int visibility) {
		if (visibility == 1) {
			playListButton.setVisibility(View.VISIBLE);
		} else if (visibility == 0) {
			playListButton.setVisibility(View.INVISIBLE);
		} else if (visibility == -1) {
			playListButton.setVisibility(View.GONE);
		}
	}

	/**
	 * When there is no track source and the medium is blank, "UNKNOWN" or "NONE", nothing is
	 * playing. The source icon, favorite and play-list buttons are made invisible but keep their
	 * space; otherwise all three are shown.
	 */
	private void updateTrackInfo(DeviceInfoExt deviceInfoExt, String msg) {

		if (StringUtils.isBlank(deviceInfoExt.getDlnaTrackSource())
				&& (StringUtils.isBlank(deviceInfoExt.getDlnaPlayMedium())
						|| deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN") || deviceInfoExt
						.getDlnaPlayMedium().equals("NONE"))) {
			sourceImage.setVisibility(View.INVISIBLE);
			setFavoriteVisibility(0);
			setPlayListVisibility(0);
		} else {
			sourceImage.setVisibility(View.VISIBLE);
			setFavoriteVisibility(1);
			setPlayListVisibility(1);
		}

		if (deviceInfoExt != null) {
			// Deezer服务
			if (deviceInfoExt.getDlnaTrackSource().contains("Deezer")) {
				setFavoriteVisibility(0);
			}
		}

		if (songNameText != null) {
			String title = deviceInfoExt.albumInfo.title;
			// A null or empty title becomes an empty string so the previous song name does not
			// linger.
			title = TextUtils.isEmpty(title) ? "" : title;
			songNameText.setText(title);
		}

		if (artistNameText != null) {
			String city = deviceInfoExt.getDlnaTrackSource();
			String name = deviceInfoExt.albumInfo.artist;
			// In mainland-China builds, sources that pass isTuneIn show a fixed TuneIn label instead of
			// the artist name.
			name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(city) && DeviceUtils.isChineseMainland() ? SkinHelper
					.lookupString("playview_tunein") : name;
			artistNameText.setText(name);
		}

		// 更新 音频格式 Bar
		updateQuality(deviceInfoExt);
	}

	// 更新 音频格式 Bar
	private void updateQuality(DeviceInfoExt deviceInfoExt) {
		// The quality line is shown only when the track source contains "Qobuz". A quality code
		// outside 1 to 4 leaves the line visible with whatever text it last had.
		if (qualityText != null) {
			if (!deviceInfoExt.getDlnaTrackSource().contains("Qobuz")) {
				qualityText.setVisibility(View.GONE);
			} else {
				qualityText.setVisibility(View.VISIBLE);

				switch (deviceInfoExt.albumInfo.quality) {
				case 1:// MP3
					// Each label is looked up through SkinHelper using the display text itself as
					// the key.
					qualityText.setText(SkinHelper
							.lookupString("MP3 - 320kbps"));
					break;
				case 2:// CD
					qualityText.setText(SkinHelper
							.lookupString("CD - 16 bits / 44,1 kHz"));
					break;
				case 3:// UP 96
					qualityText.setText(SkinHelper
							.lookupString("HiRes - 24 bits / up to 96 kHz"));
					break;
				case 4:// UP 192
					qualityText.setText(SkinHelper
							.lookupString("HiRes - 24 bits / up to 192 kHz"));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Cleans the reported times before drawing them. Equal tick and total, or a tick past the
	 * total, are treated as an invalid bar and shown as zero, except when the on-screen tick text
	 * can still be trusted. Then it either blanks a disabled bar or sets max and progress.
	 */
	private void updateProgress(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null || totalTimeText == null
				|| tickTimeText == null || timeSeekBar == null) {
			return;
		}

		long totalTime = deviceInfoExt.getDlnaTotalTime();
		long tickTime = deviceInfoExt.getDlnaTickTime();

		String tickTimeStr = tickTimeText.getText().toString();
		String totalTimeStr = totalTimeText.getText().toString();

		// Example: the device reports tick 200 and total 200. If both labels already read the same
		// text, the bar is reset to zero. Otherwise the tick is parsed back from the tick label;
		// if that yields 70, then 71 < 200 keeps 70 and stores it in the device info, while a
		// parsed 199 fails 200 < 200 and zeros both.
		if (tickTime == totalTime) {
			if (tickTimeStr.trim().equals(totalTimeStr.trim())) {
				totalTime = 0L;
				tickTime = 0L;
			} else {
				tickTime = DlnaPlayerStatus.fromTimeString(tickTimeStr);

				if (tickTime + 1 < totalTime) {
					deviceInfoExt.setDlnaTickTime(tickTime);
				} else {
					// totalTime == tickTime == 0 表示无效的进度条
					totalTime = 0L;
					tickTime = 0L;
				}
			}
		}

		// A tick beyond the total cannot be drawn, so the bar is zeroed rather than pinned at its
		// end.
		if (tickTime > totalTime) {
			totalTime = 0L;
			tickTime = 0L;
		}
		// A disabled bar, as set for line-in, Bluetooth, optical and coaxial, shows 00:00 on both
		// labels and returns before max or progress change. For isAlexaOrPandora devices the two
		// parse results are discarded and drawing continues normally.
		if (timeSeekBar.isEnabled() == false) {
			if (!deviceInfoExt.isAlexaOrPandora()) {
				setTickTime(0);
				setTotalTime(0);
				return;
			} else {
				DlnaPlayerStatus.fromTimeString(tickTimeStr);
				DlnaPlayerStatus.fromTimeString(totalTimeStr);
			}
		}
		setTotalTime(totalTime);
		// Max is rewritten on every call, so an invalid bar has max 0 and any progress clamps to
		// 0.
		timeSeekBar.setMax((int) totalTime);
		if (progressAutoUpdate) {
			int progress = timeSeekBar.getProgress();
			// delta is thumb position minus reported tick. A thumb 1 or 2 ahead is left alone to
			// avoid jitter; behind by any amount, equal, or more than 2 ahead snaps to the tick.
			// Example: progress 52 and tick 50 gives delta 2, no change; progress 49 and tick 50
			// gives delta -1, set to 50.
			int delta = (int) (progress - tickTime);
			if (delta > 0 && delta <= 2) {// 仅在落后或超前2以上时同步
				// ignore
			} else {
				timeSeekBar.setProgress((int) tickTime);
				setTickTime(tickTime);
			}
		}
	}

	private void setTotalTime(long timeInMillis) {
		if (totalTimeText != null) {
			// Zero is drawn as the literal 00:00 instead of going through the formatter. The same
			// rule applies in setTickTime.
			if (timeInMillis == 0) {
				totalTimeText.setText("00:00");
			} else {
				totalTimeText.setText(DlnaPlayerStatus
						.getTimeTotal(timeInMillis));
			}
		}
	}

	private void setTickTime(long timeInMillis) {
		if (tickTimeText != null) {
			if (timeInMillis == 0) {
				tickTimeText.setText("00:00");
			} else {
				tickTimeText.setText(DlnaPlayerStatus.getTimeTick(timeInMillis));
			}
		}
	}

	private void updateVolume(DeviceInfoExt deviceInfoExt) {
		if (volumeSeekBar != null) {
			// Goes straight to the seek bar, which clamps values outside its own range.
			int currentVolume = deviceInfoExt.getDlnaCurrentVolume();
			volumeSeekBar.setProgress(currentVolume);
		}
	}

	/**
	 * Builds one six-slot array per play medium in the order favorite, play list, mode, previous,
	 * play/pause, next. The time seek bar is re-enabled first, so only the line-in group disables
	 * it. Network song lists, radio and stations delegate to per-source methods, which leave the
	 * previous states when the source is blank or unmatched; an unknown medium disables all six.
	 */
	private void updateButtonsEnabled(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt != null) {
			String playMedium = deviceInfoExt.getDlnaPlayMedium();

			timeSeekBar.setEnabled(true);

			// Allows the play list, previous, play/pause and next buttons, while favorite and mode
			// stay off.
			if (playMedium.equals("AIRPLAY")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = true;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (playMedium.equals("SONGLIST-LOCAL")) {
				// In local and TF song lists, sources that pass isUsbDiskQueue lose only favorite; all other
				// sources get every button.
				if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isUsbDiskQueue(deviceInfoExt.getDlnaTrackSource())) {
					boolean states[] = new boolean[6];
					// 【favorite/playlist/mode/prev/playpause/next】
					states[0] = false;
					states[1] = true;
					states[2] = true;
					states[3] = true;
					states[4] = true;
					states[5] = true;
					setButtonsEnabled(states);
				} else {
					boolean states[] = new boolean[6];
					// 【favorite/playlist/mode/prev/playpause/next】
					states[0] = true;
					states[1] = true;
					states[2] = true;
					states[3] = true;
					states[4] = true;
					states[5] = true;
					setButtonsEnabled(states);
				}
			} else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
				// Gives the TF-card song list the same rules as the local one above, where only
				// sources passing isUsbDiskQueue lose favorite.
				if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isUsbDiskQueue(deviceInfoExt.getDlnaTrackSource())) {// Tf Card歌单
					boolean states[] = new boolean[6];
					// 【favorite/playlist/mode/prev/playpause/next】
					states[0] = false;
					states[1] = true;
					states[2] = true;
					states[3] = true;
					states[4] = true;
					states[5] = true;
					setButtonsEnabled(states);

				} else {
					boolean states[] = new boolean[6];
					// 【favorite/playlist/mode/prev/playpause/next】
					states[0] = true;
					states[1] = true;
					states[2] = true;
					states[3] = true;
					states[4] = true;
					states[5] = true;
					setButtonsEnabled(states);
				}
			} else if (playMedium.equals("THIRD-DLNA")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			} else if (playMedium.equals("LINE-IN")
					|| playMedium.equals("BLUETOOTH")
					|| playMedium.equals("OPTICAL")
					|| playMedium.equals("CO_AXIAL")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = false;
				states[2] = false;
				states[3] = false;
				states[5] = false;
				if (deviceInfoExt.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")) {
					states[4] = false;
				} else {
					states[4] = true;
				}
				setButtonsEnabled(states);

				timeSeekBar.setEnabled(false);
				timeSeekBar.setProgress(0);
			} else if (playMedium.trim().toUpperCase().equals("SPOTIFY")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = true;
				states[3] = true;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isQPlay(playMedium)) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = true;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isAliRpc(playMedium)) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = true;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (playMedium.equals("ALEXA")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = false;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;// next
				setButtonsEnabled(states);
			} else if (playMedium.equals("ALEXA_PANDORA")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;// next
				setButtonsEnabled(states);
			} else if (playMedium.equals("SONGLIST-NETWORK")) {
				enableSongListButtons(deviceInfoExt);
			} else if (playMedium.equals("RADIO-NETWORK")) {
				enableRadioButtons(deviceInfoExt);
			} else if (playMedium.equals("STATION-NETWORK")) {
				enableStationButtons(deviceInfoExt);
			} else {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = false;
				states[2] = false;
				states[3] = false;
				states[4] = false;
				states[5] = false;
				setButtonsEnabled(states);
			}
		}

	}

	/**
	 * Station rules chosen by substring tests on the track source; the first match wins, so a
	 * source containing both "Douban" and "Pandora" takes the Douban set. A blank or unmatched
	 * source returns without touching any button, leaving the previous states in place.
	 */
	private void enableStationButtons(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt != null) {

			String trackSource = deviceInfoExt.getDlnaTrackSource();
			if (StringUtils.isBlank(trackSource)) {
				return;
			}

			if (trackSource.contains("Douban")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = true;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (trackSource.contains("Pandora")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (trackSource.contains("iHeartRadio")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = false;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (trackSource.contains("TuneIn")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = true;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			} else if (trackSource.contains("Qingtingfm")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			} else if (trackSource.contains("Rhapsody")
					|| trackSource.contains("AldiLife")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (trackSource.contains("Qobuz")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = true;
				states[3] = true;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (trackSource.contains("Deezer")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = false;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			}
		}
	}

	/**
	 * Radio rules chosen like the station ones. The "RadioNet" test alone is an exact,
	 * case-insensitive comparison, and isUpnpServer is tried only after the named services have
	 * failed to match.
	 */
	private void enableRadioButtons(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt != null) {
			String trackSource = deviceInfoExt.getDlnaTrackSource();
			if (StringUtils.isBlank(trackSource)) {
				return;
			}

			if (trackSource.contains("Douban")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = true;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (trackSource.contains("Pandora")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (trackSource.contains("TuneIn")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = true;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			} else if (trackSource.contains("vTuner")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = true;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			} else if (trackSource.contains("iHeartRadio")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = false;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (trackSource.equalsIgnoreCase("RadioNet")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			} else if (trackSource.contains("Qingtingfm")) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isUpnpServer(trackSource)) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = true;
				states[3] = true;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if(trackSource.contains("Ximalaya")){
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = false;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			}
		}
	}

	/**
	 * Song-list rules: the three PlayQueueSourceUtil predicates are tried first, then a chain of
	 * substring tests. Any other non-blank source enables everything except favorite.
	 */
	private void enableSongListButtons(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt != null) {
			String trackSource = deviceInfoExt.getDlnaTrackSource();
			if (StringUtils.isBlank(trackSource)) {
				return;
			}

			if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(trackSource)) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = true;
				states[1] = true;
				states[2] = false;
				states[3] = false;
				states[4] = true;
				states[5] = false;
				setButtonsEnabled(states);
			} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocal(trackSource)) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = true;
				states[1] = true;
				states[2] = true;
				states[3] = true;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTianTianDongTing(trackSource)) {
				boolean states[] = new boolean[6];
				// 【favorite/playlist/mode/prev/playpause/next】
				states[0] = true;
				states[1] = true;
				states[2] = true;
				states[3] = true;
				states[4] = true;
				states[5] = true;
				setButtonsEnabled(states);
			} else {
				if(trackSource.contains("Ximalaya")){
					boolean states[] = new boolean[6];
					// 【favorite/playlist/mode/prev/playpause/next】
					states[0] = true;
					states[1] = true;
					states[2] = true;
					states[3] = true;
					states[4] = true;
					states[5] = true;
					setButtonsEnabled(states);
				}
				else if (trackSource.contains("Qingtingfm")) {
					boolean states[] = new boolean[6];
					// 【favorite/playlist/mode/prev/playpause/next】
					states[0] = false;
					states[1] = true;
					states[2] = true;
					states[3] = true;
					states[4] = true;
					states[5] = true;
					setButtonsEnabled(states);
				} else if(trackSource.contains("Tidal")){
						boolean states[] = new boolean[6];
						// 【favorite/playlist/mode/prev/playpause/next】
						states[0] = false;
						states[1] = true;
						states[2] = true;
						states[3] = true;
						states[4] = true;
						states[5] = true;
						setButtonsEnabled(states);
				}else {
					if (trackSource.contains("_RemoteLocal")) {
						boolean states[] = new boolean[6];
						// 【favorite/playlist/mode/prev/playpause/next】
						states[0] = true;
						states[1] = true;
						states[2] = true;
						states[3] = true;
						states[4] = true;
						states[5] = true;
						setButtonsEnabled(states);
					} else if (trackSource.contains("Rhapsody")
							|| trackSource.contains("AldiLife")) {
						boolean states[] = new boolean[6];
						// 【favorite/playlist/mode/prev/playpause/next】
						states[0] = false;
						states[1] = true;
						states[2] = true;
						states[3] = true;
						states[4] = true;
						states[5] = true;
						setButtonsEnabled(states);
					} else if (trackSource.contains("Qobuz")) {
						boolean states[] = new boolean[6];
						// 【favorite/playlist/mode/prev/playpause/next】
						states[0] = false;
						states[1] = true;
						states[2] = true;
						states[3] = true;
						states[4] = true;
						states[5] = true;
						setButtonsEnabled(states);
					} else if (trackSource.contains("Deezer")) {
						boolean states[] = new boolean[6];
						// 【favorite/playlist/mode/prev/playpause/next】
						states[0] = false;
						states[1] = true;
						states[2] = true;
						states[3] = true;
						states[4] = true;
						states[5] = true;
						setButtonsEnabled(states);
					} else  if (trackSource.contains("Prime")) {
						boolean states[] = new boolean[6];
						// 【favorite/playlist/mode/prev/playpause/next】
						states[0] = false;
						states[1] = true;
						states[2] = true;
						states[3] = true;
						states[4] = true;
						states[5] = true;
						setButtonsEnabled(states);
						String metaData = deviceInfoExt.getDlnaTrackMetaData();
						String baseTrackURI = "";
						try {
							String uriStart = "<upnp:ratingURI>";
							String uriEnd = "</upnp:ratingURI>";
							// Without the tags, indexOf gives -1, so the start is -1 + 16 = 15 and
							// lastIndexOf gives -1. substring(15, -1) throws, the catch logs it,
							// and the first set stays. A null metadata string ends the same way.
							baseTrackURI = metaData.substring(
									metaData.indexOf(uriStart) + uriStart.length(),
									metaData.lastIndexOf(uriEnd));
							if (Patterns.WEB_URL.matcher(baseTrackURI).matches()
									|| URLUtil.isValidUrl(baseTrackURI)) {
								states[0] = false;
								states[1] = true;
								states[2] = false;
								states[3] = true;
								states[4] = true;
								states[5] = true;
								setButtonsEnabled(states);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(trackSource.contains("UPnPServer")) {
						boolean states[] = new boolean[6];
						// 【favorite/playlist/mode/prev/playpause/next】
						states[0] = false;
						states[1] = true;
						states[2] = true;
						states[3] = true;
						states[4] = true;
						states[5] = true;
						setButtonsEnabled(states);
					}else {
						boolean states[] = new boolean[6];
						// 【favorite/playlist/mode/prev/playpause/next】
						states[0] = false;
						states[1] = true;
						states[2] = true;
						states[3] = true;
						states[4] = true;
						states[5] = true;
						setButtonsEnabled(states);
					}
				}
			} // end of else

		} // end of if
	}

	/**
	 * Applies each slot to its button by index; enabling never changes visibility. A null or empty
	 * array does nothing, a shorter array updates only the leading buttons, and entries past the
	 * sixth are ignored.
	 */
	private void setButtonsEnabled(boolean states[]) {// 【favorite/playlist/mode/prev/playpause/next】

		if (states == null || states.length == 0) {
			return;
		}

		for (int i = 0, len = states.length; i < len; i++) {
			if (i == 0) {
				favoriteButton.setEnabled(states[0]);
			} else if (i == 1) {
				playListButton.setEnabled(states[1]);
			} else if (i == 2) {
				modeButton.setEnabled(states[2]);
			} else if (i == 3) {
				prevButton.setEnabled(states[3]);
			} else if (i == 4) {
				playButton.setEnabled(states[4]);
			} else if (i == 5) {
				nextButton.setEnabled(states[5]);
			}
		}
	}

	private void updateSubSource(DeviceInfoExt deviceInfoExt) {

		if (subSourceImage == null || deviceInfoExt == null) {
			return;
		}

		String trackSource = deviceInfoExt.getDlnaTrackSource();
		if (StringUtils.isBlank(trackSource)) {
			subSourceImage.setVisibility(View.GONE);
			return;
		}

		// The sub-source badge is shown only for an exact "Deezer" source whose album info is a
		// DeezerAlbumInfo with quality 4. Every other case hides it, including a blank source.
		if (trackSource.equals("Deezer")
				&& deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
			DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
			if (albumInfo.quality == 4) {
				subSourceImage.setVisibility(View.VISIBLE);
			} else {
				subSourceImage.setVisibility(View.GONE);
			}
		} else {
			subSourceImage.setVisibility(View.GONE);
		}

	}

	private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {
		if (sourceImage == null || deviceInfoExt == null) {
			return;
		}

		// getSourceIcon always returns a positive drawable id, so setSourceIcon below always
		// replaces the icon.
		int resId = getSourceIcon(deviceInfoExt);

		if (resId != R.drawable.icon_source_type_dlna) {
			setSourceIcon(resId);
		} else {
			setSourceIcon(resId);
		}
	}

	/**
	 * Maps the DLNA status to the play icon and, when cover rotation is on, to a rotation command:
	 * 3 for stopped, 1 for playing, 2 for paused, and 4 for any other non-empty status.
	 * "TRANSITIONING" keeps both the icon and the rotation as they are. A null or empty status
	 * shows the paused icon and skips the previous and next icon refresh.
	 */
	private void updatePlayStatus(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null || playButton == null) {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
			return;
		}

		String status = deviceInfoExt.getDlnaPlayStatus();

		if (status != null && status.length() > 0) {
			if (status.equals("STOPPED")) {
				setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
				if (AppConfig.coverRotationEnabled) {
					controlCoverRotation(3);
				}
			} else if (status.equals("PLAYING")) {
				setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_main);
				if (AppConfig.coverRotationEnabled) {
					controlCoverRotation(1);
				}
			} else if (status.equals("PAUSED_PLAYBACK")) {
				setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
				if (AppConfig.coverRotationEnabled) {
					controlCoverRotation(2);
				}
			} else if (status.equals("TRANSITIONING")) {
				// keep the current icon while transitioning
			} else {
				setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
				if (AppConfig.coverRotationEnabled) {
					controlCoverRotation(4);
				}
			}

			setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_main);
			setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main);
		} else {// 如果是null 默认是停止状态
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
		}

	}

	/**
	 * Chooses the cover layout and records it in coverType, which loadCover, showDefaultCover and
	 * controlCoverRotation read. isSpotify gives type 2, an exact "Deezer" source type 1, and
	 * anything else the rotating disc, type 0.
	 */
	private void updateCoverView(DeviceInfoExt deviceInfoExt) {
		if (isSpotify()) {
			showDefaultCoverIhr();
		} else {
			if (deviceInfoExt != null
					&& "Deezer".equals(deviceInfoExt.getDlnaTrackSource())) {
				showCircleCover();
			} else {
				showRotateCover();
			}
		}

		if (isSpotify()) {
			shadowImage.setVisibility(View.GONE);
			shadowPercentImage.setVisibility(View.GONE);
		}
	}

	private void updateSongCover(DeviceInfoExt deviceInfoExt) {
		AppLog.logger.log("BasePlayView", "updateSongCover");
		
		// isAlexaOrPandora devices always load the reported art URI, even when title, artist and
		// album are all empty.
		if(deviceInfoExt.isAlexaOrPandora()){
			AppLog.logger.log("BasePlayView", "updateSongCover --- isAlexaOrPandora");
			loadCover(deviceInfoExt.albumInfo.albumArtURI);
			return;
		}

		// With no metadata at all the default cover is shown and the stored bitmap is cleared, so
		// no stale art or blur remains.
		if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title)
				&& TextUtils.isEmpty(deviceInfoExt.albumInfo.artist)
				&& TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
			showDefaultCover();
			updateBitmap((Bitmap) null);
			return;
		}

		loadCover(deviceInfoExt.albumInfo.albumArtURI);
	}

	/**
	 * Spotify uses a four-mode mapping of play-mode numbers to icons, while other sources use the
	 * three-mode one.
	 */
	private void updatePlayMode(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt != null) {
			if (isSpotify()) {
				updateSpotifyPlayMode(deviceInfoExt);
			} else {
				updateNormalPlayMode(deviceInfoExt);
			}
		}
	}

	private void updateFavorite(DeviceInfoExt deviceInfoExt) {

		if (deviceInfoExt != null) {
			updateFavoriteState(deviceInfoExt);
		}
	}

	/**
	 * Replaces the seek bar's drawable with three layers. Layer 0 is the gray background, layer 1
	 * the gray secondary progress, and layer 2 the progress, a ScaleDrawable of the theme colour.
	 * Its horizontal scale of 1.0 at Gravity.LEFT grows with the drawable level the seek bar sets
	 * from its progress, and the -1 vertical scale leaves height unscaled.
	 */
	private void styleTimeSeekBar() {
		if (timeSeekBar != null) {
			Drawable progress = new ColorDrawable(resources
					.getColor(R.color.gray));
			Drawable background = new ColorDrawable(resources
					.getColor(R.color.gray));
			Drawable secondaryProgress = new ScaleDrawable(
					new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT,
					1.0f, -1);

			LayerDrawable layers = new LayerDrawable(new Drawable[] {
					progress, background, secondaryProgress });
			layers.setId(0, android.R.id.background);
			layers.setId(1, android.R.id.secondaryProgress);
			layers.setId(2, android.R.id.progress);

			// Copies the old bounds because a newly set drawable has empty bounds until the next
			// layout and would draw nothing in the meantime.
			Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
			timeSeekBar.setProgressDrawable(layers);
			timeSeekBar.getProgressDrawable().setBounds(bounds);
		}
	}

	/**
	 * Saves the thumb choice per rating URI in the private "PrimeMusicConfig" preferences; apply
	 * writes in the background without blocking.
	 */
	private void savePrimeConfig(String key,String Value){
		SharedPreferences prime_config = getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prime_config.edit();
		editor.putString(key, Value);
		editor.apply();
	}

	/**
	 * Returns an empty string for an unknown key. updatePrimeRating reads that as nothing stored
	 * and falls back to the server's value.
	 */
	private String getPrimeConfig(String key){
		SharedPreferences prime_config = getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE);
		return prime_config.getString(key, "");
	}

	/**
	 * Both are filled by updatePrimeRating's success callback and read by the thumb click
	 * handlers. They stay empty until the first successful lookup.
	 */
	private String ratingUri = "";
	private String thumbRating = "";

	/**
	 * Shows the thumb buttons only for a "Prime" track whose metadata holds a valid ratingURI, and
	 * only once the asynchronous track-definition request succeeds. Every failure path hides both
	 * buttons, but a non-"Prime" source returns early and leaves them as they were.
	 */
	private void updatePrimeRating(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null)
			return;
		if (!deviceInfoExt.getDlnaTrackSource().equals("Prime"))
			return;
		if (deviceInfoExt != null) {
			String metaData = deviceInfoExt.getDlnaTrackMetaData();
			if (metaData.contains("ratingURI")) {
				String baseTrackURI = null;
				try {
					String uriStart = "<upnp:ratingURI>";
					String uriEnd = "</upnp:ratingURI>";
					// Missing tags make this substring throw, as traced in enableSongListButtons,
					// and baseTrackURI then stays null, which hides the buttons below.
					baseTrackURI = metaData.substring(metaData.indexOf(uriStart) + uriStart.length(), metaData.lastIndexOf(uriEnd));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (baseTrackURI != null) {
					// Either check is enough for the value to count as a URL.
					if (Patterns.WEB_URL.matcher(baseTrackURI).matches() || URLUtil.isValidUrl(baseTrackURI)) {
						// A separate effectively final copy is needed because the anonymous
						// callback below may only capture effectively final locals, and
						// baseTrackURI is assigned twice.
						String finalBaseTrackURI = baseTrackURI;
						PrimeRequestAction.GetStationsTrackDefintion(getActivity(), baseTrackURI, new PrimeRequestAction.OnGetStationTrack() {
							@Override
							public void onSuccess(StationsTrackDefintion stationsTrackDefintion) {
								try {
									thumbUpButton.setVisibility(View.VISIBLE);
									thumbDownButton.setVisibility(View.VISIBLE);
									// The full rating URI is the extracted base plus the rating
									// path from the first track definition. It doubles as the
									// preferences key, so a locally saved thumb overrides the
									// server's value for the same track.
									ratingUri = finalBaseTrackURI + stationsTrackDefintion.getTrackDefinitions().getTrack_def_0().getTrackRating().getRatingURI();
									String thumb = getPrimeConfig(ratingUri);
									if(thumb.equals("")){
										thumb = stationsTrackDefintion.getTrackDefinitions().getTrack_def_0().getTrackRating().getThumbRating();
									}

									// A thumb string other than the three known values leaves
									// status at -1, so neither icons nor thumbRating change.
									int status = -1;
									switch (thumb){
										case "thumbs_up":{
											status = 0;
										}break;
										case "thumbs_down":{
											status = 1;
										}break;
										case "neutral":{
											status = 2;
										}break;
									}

									switch (status){
										case 0:{ //thumb_up
											thumbUpButton.setImageResource(R.drawable.prime_thumb_up_pressed);
											thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
											thumbRating = "thumbs_up";
										}break;
										case 1:{ //thumb_down
											thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
											thumbDownButton.setImageResource(R.drawable.prime_thumb_down_pressed);
											thumbRating = "thumbs_down";
										}break;
										case 2:{ //neutral
											thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
											thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
											thumbRating = "neutral";
										}break;
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(Exception error) {
								thumbUpButton.setVisibility(View.GONE);
								thumbDownButton.setVisibility(View.GONE);
							}
						});
					} else {
						thumbUpButton.setVisibility(View.GONE);
						thumbDownButton.setVisibility(View.GONE);
					}
				} else {
					thumbUpButton.setVisibility(View.GONE);
					thumbDownButton.setVisibility(View.GONE);
				}
			} else {
				thumbUpButton.setVisibility(View.GONE);
				thumbDownButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the same three-layer drawable as styleTimeSeekBar, applied to the volume bar.
	 */
	private void styleVolumeSeekBar() {
		if (volumeSeekBar != null) {
			Drawable progress = new ColorDrawable(resources
					.getColor(R.color.gray));
			Drawable background = new ColorDrawable(resources
					.getColor(R.color.gray));
			Drawable secondaryProgress = new ScaleDrawable(
					new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT,
					1.0f, -1);

			LayerDrawable layers = new LayerDrawable(new Drawable[] {
					progress, background, secondaryProgress });
			layers.setId(0, android.R.id.background);
			layers.setId(1, android.R.id.secondaryProgress);
			layers.setId(2, android.R.id.progress);

			Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
			volumeSeekBar.setProgressDrawable(layers);
			volumeSeekBar.getProgressDrawable().setBounds(bounds);
		}
	}

	/**
	 * Binds every view field from rootView, so the view must already be inflated. It ends by
	 * styling both seek bars, which needs the resources set in onCreate.
	 */
	public void initViews() {
		collapseButton = ((Button) rootView.findViewById(R.id.vcollapse));

		circleImage = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
		rotateCover = (CircleImageView) rootView
				.findViewById(R.id.vrotate_cover);
		ihrImage = (ImageView) rootView.findViewById(R.id.vihr_img);
		sourceImage = (ImageView) rootView.findViewById(R.id.vsource);
		subSourceImage = (ImageView) rootView.findViewById(R.id.vsubsource);
		qualityText = (TextView) rootView.findViewById(R.id.vquality);

		timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);

		shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
		shadowPercentImage = (ImageView) rootView
				. findViewById(R.id.vshadow_percent);
		backButton = (Button) rootView.findViewById(R.id.vbtn_back);
		titleText = (TextView) rootView.findViewById(R.id.vtitle);
		imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
		thumbUpButton = (ImageView) rootView.findViewById(R.id.prime_thumb_up);
		thumbDownButton = (ImageView) rootView.findViewById(R.id.prime_thumb_down);

		if (backButton != null) {
			// The back button shows the app title from the skin strings rather than a fixed label.
			String name = SkinHelper.lookupString("app_title");
			backButton.setText(name);
		}

		tickTimeText = (TextView) rootView.findViewById(R.id.vsong_timetick);
		totalTimeText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
		timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);

		modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
		prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
		playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
		nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
		moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);

		contentBox = (LinearLayout) rootView.findViewById(R.id.vcontent);
		artistNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
		songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
		volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
		volumeBar = (ImageView) rootView.findViewById(R.id.vvolume_bar);
		volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
		favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
		playListButton = (ImageView) rootView.findViewById(R.id.vsong_list);

		styleTimeSeekBar();
		styleVolumeSeekBar();
	}

	/**
	 * Posted 5000 ms after the box opens or a volume drag is committed, and removed whenever the
	 * box is toggled, hidden or touched again.
	 */
	Runnable hideVolumeRunnable = new Runnable() {

		@Override
		public void run() {
			volumeBox.setVisibility(View.GONE);
			setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
		}
	};

	/**
	 * Wrapped by DelayVolumeSeekBarListener in bindListeners. Volume changes go to setVolume, and
	 * dragging cancels the auto-hide. During the drag the device's volume timer is flagged as
	 * refreshing and restarted; on commit the flag is cleared, the timer restarted, a drag-UI
	 * broadcast sent and the auto-hide rescheduled.
	 */
	VolumeChangeListener volumeDelayListener = new VolumeChangeListener() {

		@Override
		public void onVolumeChanged(int volume) {
			setVolume(volume);
		}

		@Override
		public void onVolumeCommitted() {
			DeviceItem curDevice = getCurrentDevice();
			if (curDevice != null) {
				curDevice.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
				curDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
			}
			WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
			handler.postDelayed(hideVolumeRunnable, 5000);
		}

		@Override
		public void onTrackingStarted() {
			handler.removeCallbacks(hideVolumeRunnable);
		}

		@Override
		public void onTrackingProgress() {
			DeviceItem curDevice = getCurrentDevice();
			if (curDevice != null) {
				curDevice.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
				curDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
			}
		}
	};

	/**
	 * Dragging the time bar: touch start stops automatic progress updates, asks the player for
	 * fresh state, and flags both progress timers. Release either seeks or skips, then restores
	 * automatic updates.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			long sp = timeSeekBar.getProgress();
			try {
				DlnaService player = WAApplication.instance.getSelectedPlayer();
				if (player != null) {
					// Releasing at the very end skips to the next track instead of seeking.
					// Example: max 240 and release at 240 calls playNext; with max 0 the sp != 0
					// test sends seekTo(0) instead.
					if (sp == timeSeekBar.getMax() && sp != 0) {
						player.playNext();
					} else {
						player.seekTo((int) sp);
					}
					player.refreshState();
					player.refreshProgress();
				}
			} catch (Exception e) {

			} finally {
				// The finally block runs even when the player call throws, so the tick label,
				// local tick time and automatic updates are always restored.
				setTickTime(sp);
				DeviceInfoExt pie = getDeviceInfo();
				setProgressAutoUpdate(true);
				if (pie != null) {
					pie.setDlnaTickTimeByLocal(sp);
					pie.mProgressAutoDelayedTimer.updateStartTime();
					pie.mProgressAutoDelayedTimer.setRefreshTime(false);
					pie.mProgressDelayedTimer.setRefreshTime(false);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			setProgressAutoUpdate(false);

			DlnaService locPlayer = WAApplication.instance.getSelectedPlayer();

			if (locPlayer != null) {
				locPlayer.refreshState();
				locPlayer.refreshProgress();

				DeviceInfoExt deviceInfoExt = getDeviceInfo();
				if (deviceInfoExt != null) {
					deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
					deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

	};

	/**
	 * Applies a volume from the volume bar. A group master pushes the same absolute value to every
	 * member and then to itself, storing each value locally first. A non-master device is changed
	 * only while WAApplication.instance.isOnline is false.
	 */
	private void setVolume(int volume) {

		DeviceItem curDevice = getCurrentDevice();
		if (curDevice == null) {
			return;
		}

		DlnaService player = WAApplication.instance.getPlayer();
		int add_vol = volume - curDevice.devInfoExt.getDlnaCurrentVolume();
		if (curDevice.pendSlave.equals("master")) {
			List<DeviceItem> mlist = DeviceGroupManager.getInstance()
					.getDevicesByRouter(curDevice.uuid);

			for (final DeviceItem member : mlist) {
				member.devInfoExt.getDlnaCurrentVolume();
				member.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
				final DeviceItem item = curDevice;
				// Each member's network call is posted to the handler, so it runs after the loop
				// and in member order, not inline.
				handler.post(new Runnable() {

					@Override
					public void run() {
						SlaveDeviceActions.setSlaveVolume(item, member, volume);
					}

				});
			}
			curDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
			if (player != null) {
				player.setVolume(volume);
			}
		} else {
			if (!WAApplication.instance.isOnline) {
				curDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
				if (player != null) {
					player.setVolume(volume);
				}
			}
		}
	}

	private void setProgressAutoUpdate(boolean autoUpdate) {
		progressAutoUpdate = autoUpdate;
	}

	/**
	 * Attaches one shared click listener to the buttons and content area, then the seek-bar
	 * listeners, touch handlers, a one-time layout listener and the thumb buttons.
	 */
	public void bindListeners() {
		collapseButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		modeButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		contentBox.setOnClickListener(clickListener);
		playListButton.setOnClickListener(clickListener);
		favoriteButton.setOnClickListener(clickListener);
		titleText.setOnClickListener(clickListener);
		timeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		volumeSeekBar
				.setOnSeekBarChangeListener(new DelayVolumeSeekBarListener(
						volumeDelayListener));

		if (optionButton != null) {
			optionButton.setOnClickListener(clickListener);
		}
		// Returning true consumes every touch that reaches the root, so taps on empty areas of the
		// page are not delivered to views behind it.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});

		// Lets a drag inside the volume box stay with the volume bar instead of being taken by an
		// enclosing scroller or panel.
		volumeBox.setOnTouchListener(parentTouchListener);

		// Cover sizes depend on measured heights, which are zero before the first layout pass, so
		// the sizing waits for this callback.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						adjustCoverSize();
						// 当布局的步骤完毕后就销毁这个观察者
						rootView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
		// Toggles thumbs-down: a second tap sends "neutral". The position is the tick time times
		// 1000 sent as a string, so tick 42 becomes "42000". On success the choice is remembered
		// per rating URI, and a new thumbs-down also toasts and skips to the next track. A failure
		// changes nothing.
		if(thumbDownButton != null){thumbDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DeviceInfoExt deviceInfoExt = getDeviceInfo();
				String status = thumbRating.equals("thumbs_down") ? "neutral" :"thumbs_down";
				PrimeRequestAction.GotoThumbStatus(getActivity(), status, ratingUri, deviceInfoExt.getDlnaTickTime()*1000+"", new PrimeRequestAction.IPrimeCallback() {
					@Override
					public void onSuccess() {
						thumbRating = status;
						if(status.equals("thumbs_down")){
							WAApplication.instance.showToast(getActivity(),true,SkinHelper.lookupString("Amazon_Musicthumb_down"));
							thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
							thumbDownButton.setImageResource(R.drawable.prime_thumb_down_pressed);
							WAApplication.instance.getPlayer().playNext();
						}else {
							thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
							thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
						}
						savePrimeConfig(ratingUri,status);
					}

					@Override
					public void onFailure(Exception error) {
					}
				});
			}
		});}

		// Toggles thumbs-up in the same way as thumbs-down, but a thumbs-up only toasts and
		// updates the icons, without skipping.
		if(thumbUpButton != null){
			thumbUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final DeviceInfoExt deviceInfoExt = getDeviceInfo();
					String status = thumbRating.equals("thumbs_up") ? "neutral" :"thumbs_up";
					PrimeRequestAction.GotoThumbStatus(getActivity(), status, ratingUri, deviceInfoExt.getDlnaTickTime()*1000+"", new PrimeRequestAction.IPrimeCallback() {
						@Override
						public void onSuccess() {
							thumbRating = status;
							if(status.equals("thumbs_up")){
								WAApplication.instance.showToast(getActivity(),true,SkinHelper.lookupString("Amazon_Musicthumb_up"));
								thumbUpButton.setImageResource(R.drawable.prime_thumb_up_pressed);
								thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
							}else {
								thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
								thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
							}
							savePrimeConfig(ratingUri,status);
						}

						@Override
						public void onFailure(Exception error) {

						}
					});
				}
			});
		}
	}

	/**
	 * Sizes the square covers to the smaller of 80% of screen width and 90% of the images area
	 * height; the inner circle gets 65% of that. Example: width 1080 gives 864, so a 1000 px area
	 * uses 864 and the circle int(561.6) = 561, while a 700 px area uses 630.
	 */
	private void adjustCoverSize() {
		if (getActivity() == null)
			return;
		RelativeLayout magesLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_images);
		int layoutHeight = magesLayout.getHeight();

		// Get screen width from Resources
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int targetCoverSize;

		if (layoutHeight > (screenWidth * 0.8f)) {
			// If layout height > 80% of screen width, use 80% of screen width
			// for images.
			targetCoverSize = (int) (screenWidth * 0.8f);
		} else {
			// Else, use 90% of the layout height.
			targetCoverSize = (int) (layoutHeight * 0.9f);
		}

		RelativeLayout.LayoutParams rotateParams = (RelativeLayout.LayoutParams) rotateCover
				.getLayoutParams();
		rotateParams.height = targetCoverSize;
		rotateParams.width = rotateParams.height;
		rotateCover.setLayoutParams(rotateParams);

		RelativeLayout.LayoutParams ihrParams = (RelativeLayout.LayoutParams) ihrImage
				.getLayoutParams();
		ihrParams.height = targetCoverSize;
		ihrParams.width = ihrParams.height;
		ihrImage.setLayoutParams(ihrParams);

		RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) circleImage
				.getLayoutParams();
		circleParams.height = (int) (0.65f * targetCoverSize);
		circleParams.width = circleParams.height;
		circleImage.setLayoutParams(circleParams);
	}

	/**
	 * Returns false so the touched view still handles the event; it only stops parents from
	 * intercepting the gesture.
	 */
	View.OnTouchListener parentTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getParent().requestDisallowInterceptTouchEvent(true);

			return false;
		}

	};

	public void onPageSelected() {

	}

	/**
	 * Time of the last accepted play-list tap, used to debounce repeated taps.
	 */
	long lastClickTime = 0;
	/**
	 * Dispatches clicks by view identity. Nothing happens without a current device, and
	 * optionButton has no action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final DeviceItem currDevice = getCurrentDevice();
			if (currDevice == null) {// 下面代码引用空指针
				return;
			}

			if (v == null) {
				return;
			}

			final DeviceInfoExt deviceInfoExt = currDevice.devInfoExt;

			if (v == modeButton) {
				onModeClick();
			} else if (v == prevButton) {
				onPrevClick();
			} else if (v == nextButton) {
				onNextClick();
			} else if (v == moreButton) {
				toggleVolumeBox();
			} else if (v == contentBox) {
				hideVolumeBox();
			} else if (v == playButton) {
				onPlayPauseClick();
			} else if (v == backButton) {
				if (getActivity() instanceof MusicContentPagersActivity) {
					((MusicContentPagersActivity) getActivity())
							.showLeftPage(true);
				}
			} else if (v == playListButton) {
				// Example: a tap at 10,000 ms opens the list, a tap at 10,800 ms is ignored
				// because 800 is not above 1000, and a tap at 11,100 ms opens it again.
				long lastClick = System.currentTimeMillis();
				if (lastClick - lastClickTime > 1000) {
					lastClickTime = lastClick;
					Intent intent = new Intent(getActivity(),
							CurrPlayListActivity.class);
					startActivity(intent);
				}
			} else if (v == favoriteButton) {
				onFavoriteClick();
			} else if (v == collapseButton) {
				FragMenuContentCT.setSlidingPanelExpanded(getActivity(), false);
			} else if (v == titleText) {
				// With the header feature on, the title opens FragGlobalActivity on fragment index
				// 1 with a slide-in animation; otherwise the host pager shows its right page.
				if (AppConfig.headerEnabled && hasPlaybackSupport()) {
					Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
					intent.putExtra(FragGlobalActivity.EXTRA_FRAGMENT_INDEX, 1);
					startActivityForResult(intent, 0);
					getActivity().overridePendingTransition(R.anim.push_left_in, 0);
				} else {
					((MusicContentPagersActivity) getActivity()).showRightPage(true);
				}
			} else if (v == optionButton) {
			}
		}

	};

	/**
	 * Toggles the favorite for the current track. It needs a title or a track URI, writes that URI
	 * into the shared album info as playUri, and then picks the store by source. Remote-local
	 * songs are stored only when the exact predicate holds, Douban uses its like and unlike calls,
	 * TuneIn stations use the station store, vTuner goes through the network, and everything else
	 * uses the local song store.
	 */
	private void onFavoriteClick() {

		final DeviceItem currDevice = getCurrentDevice();

		if (currDevice == null) {
			return;
		}

		final DeviceInfoExt deviceInfoExt = currDevice.devInfoExt;

		if (deviceInfoExt == null) {
			return;
		}

		String uri = deviceInfoExt.getDlnaTrackURI();

		if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title)
				&& TextUtils.isEmpty(uri)) {
			return;
		}

		String source = deviceInfoExt.getDlnaTrackSource();

		AlbumInfo albumInfo;
		if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocal(source)) {
			albumInfo = deviceInfoExt.albumInfo;
			albumInfo.playUri = uri;
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDouban(source)) {
			albumInfo = deviceInfoExt.albumInfo;
			albumInfo.playUri = uri;
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(source)) {
			albumInfo = deviceInfoExt.albumInfo;
			albumInfo.playUri = uri;
		} else {
			albumInfo = deviceInfoExt.albumInfo;
			albumInfo.playUri = uri;
		}

		if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocal(source)) {
			if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocalExact(source)) {
				collectFavorite(source, albumInfo);
			} else {
				WAApplication.instance.showToast(getActivity(), true,
						SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDouban(source)) {// 豆瓣歌单
			if (deviceInfoExt.albumInfo instanceof DoubanAlbumInfo) {
				DoubanAlbumInfo doubanAlbum = (DoubanAlbumInfo) deviceInfoExt.albumInfo;
				// Songlike "1" offers removal and "0" likes the song; any other value, or a
				// disabled button, does nothing.
				String songIsLiked = doubanAlbum.Songlike;
				if (favoriteButton.isEnabled()) {
					if (songIsLiked.trim().equals("1")) {
						confirmRemoveFavorite(source, doubanAlbum, 0);
					} else if (songIsLiked.trim().equals("0")) {
						likeSong(doubanAlbum);
					}
				}
			}
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(source)) {
			albumInfo.sourceType = "TuneIn";
			addStationFavorite(source, albumInfo);
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isVTuner(source)) {// vTuner电台
			// The loading indicator stays up until a vTuner callback hides it.
			WAApplication.instance.showLoading(getActivity(), true, SkinHelper
					.lookupString("playview_Please_wait"));
			toggleVTunerFavorite(source, albumInfo.song_id);
		} else {
			collectFavorite(source, albumInfo);
		}

	}

	/**
	 * Spotify cycles through four play modes and other sources through three.
	 */
	private void onModeClick() {

		final DeviceItem currDevice = getCurrentDevice();
		if (currDevice == null || currDevice.devInfoExt == null) {
			return;
		}

		if (isSpotify()) {
			cycleLoopModeLong();
		} else {
			cycleLoopModeShort();
		}
	}

	private void onPrevClick() {

		final DeviceItem currDevice = getCurrentDevice();
		if (currDevice == null || currDevice.devInfoExt == null) {
			return;
		}

		// Taps are accepted only while the previous-track timer reports valid, so repeated taps
		// inside its window are dropped. Accepting one restarts the window.
		if (currDevice.devInfoExt.mPreviousDelayedTimer.isValidate()) {
			currDevice.devInfoExt.mPreviousDelayedTimer.updateStartTime();
			WAApplication.instance.getPlayer().playPrevious();
		}
	}

	private void onNextClick() {

		final DeviceItem currDevice = getCurrentDevice();
		if (currDevice == null || currDevice.devInfoExt == null) {
			return;
		}

		DeviceInfoExt deviceInfoExt = currDevice.devInfoExt;

		String source = deviceInfoExt.getDlnaTrackSource();
		// For a "Deezer" station with skiplimit above 0 a subscription dialog is shown instead of
		// skipping. If the album info is not a DeezerAlbumInfo, the tap does nothing.
		if (source.equals("Deezer")
				&& deviceInfoExt.getDlnaPlayMedium().equals(
						"STATION-NETWORK")) {
			if (deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
				DeezerAlbumInfo deezerAlnum = (DeezerAlbumInfo) deviceInfoExt.albumInfo;

				AppLog.logger.log("MUZO-UI",
						"Deezer skiplimit:" + deezerAlnum.skiplimit);

				if (deezerAlnum.skiplimit > 0) {
					showSkipLimitDialog();
				} else {
					WAApplication.instance.getPlayer().playNext();
				}
			}
		} else {
			WAApplication.instance.getPlayer().playNext();
		}
	}

	/**
	 * Sends play or pause by the current status and draws the expected state at once through
	 * setDlnaPlayStatusByLocal. Resuming a "Prime" track keeps the local status at
	 * "PAUSED_PLAYBACK", so its icon waits for the device's report. Any other status sends no
	 * command and just redraws.
	 */
	private void onPlayPauseClick() {

		final DeviceItem currDevice = getCurrentDevice();
		if (currDevice == null) {
			return;
		}

		DeviceInfoExt deviceInfoExt = currDevice.devInfoExt;
		if (deviceInfoExt == null) {
			return;
		}

		currDevice.devInfoExt.mPausePlayDelayedTimer.updateStartTime();

		String status = deviceInfoExt.getDlnaPlayStatus();
		String src = deviceInfoExt.getDlnaTrackSource();

		if (status.equals("STOPPED")) {
			WAApplication.instance.getPlayer().play();
			status = "PLAYING";
		} else if (status.equals("PLAYING")) {
			WAApplication.instance.getPlayer().pause();
			status = "PAUSED_PLAYBACK";
		} else if (status.equals("PAUSED_PLAYBACK")) {
			WAApplication.instance.getPlayer().play();

			if (!src.equals("Prime")) {
				status = "PLAYING";
			}
		}

		deviceInfoExt.setDlnaPlayStatusByLocal(status);
		updatePlayStatus(deviceInfoExt);
	}

	/**
	 * Posts the icon change so that network callbacks on any thread can call it. true shows the
	 * filled favorite drawable and false the empty one.
	 */
	private void showFavoriteIcon(final boolean exist) {
		if (handler == null) {
			return;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (exist) {
					setFavoriteImage(R.drawable.icon_favorite_p, 1);
				} else {
					setFavoriteImage(R.drawable.icon_favorite_f, 0);
				}
			}
		});
	}

	private void setFavoriteImage(int resId, int visibility) {
		// Non-positive ids are ignored.
		if (resId > 0) {
			setFavoriteDrawable(resId, visibility);
		}
	}

	/**
	 * Removes a vTuner favorite: it fetches a token, then removes. Every outcome hides the loading
	 * indicator and shows the not-favorite icon, and both error paths also show the cannot-add
	 * toast.
	 */
	private void removeFavorite(final long stationId) {
		VTunerApi.fetchToken(new RemoteApiCallback() {
			@Override
			public void onSuccess() {
				VTunerApi.removeFavorite(stationId, new RemoteApiCallback() {
					@Override
					public void onSuccess() {
						WAApplication.instance.showLoading(getActivity(),
								false, null);
						showFavoriteIcon(false);
					}

					@Override
					public void onError(Throwable exception) {
						WAApplication.instance.showLoading(getActivity(),
								false, null);
						showFavoriteIcon(false);
						WAApplication.instance.showToast(
								getActivity(),
								true,
								SkinHelper
										.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
					}
				});

			}

			@Override
			public void onError(Throwable exception) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				showFavoriteIcon(false);
				WAApplication.instance.showToast(
						getActivity(),
						true,
						SkinHelper
								.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		});

	}

	/**
	 * Adds a vTuner favorite after fetching a token. Success toasts and shows the favorite icon;
	 * either failure toasts and shows the empty icon.
	 */
	private void addFavorite(final long stationId) {
		VTunerApi.fetchToken(new RemoteApiCallback() {
			@Override
			public void onSuccess() {
				VTunerApi.addFavorite(stationId, new RemoteApiCallback() {
					@Override
					public void onSuccess() {
						WAApplication.instance.showLoading(getActivity(),
								false, null);
						WAApplication.instance.showToast(
								getActivity(),
								true,
								SkinHelper.lookupString("playview_collect_success"));
						showFavoriteIcon(true);
					}

					@Override
					public void onError(Throwable exception) {
						WAApplication.instance.showLoading(getActivity(),
								false, null);
						showFavoriteIcon(false);
						WAApplication.instance.showToast(
								getActivity(),
								true,
								SkinHelper
										.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
					}
				});

			}

			@Override
			public void onError(Throwable exception) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(
						getActivity(),
						true,
						SkinHelper
								.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
				showFavoriteIcon(false);
			}
		});

	}

	/**
	 * Likes a Douban song. The loading indicator is backed by a 30 * 1000 ms timeout that hides it
	 * if no callback arrives. Either callback clears that timeout with
	 * removeCallbacksAndMessages(null), which also drops every other pending post on this handler,
	 * such as the volume auto-hide.
	 */
	private void likeSong(final DoubanAlbumInfo doubanAlbum) {
		DoubanAction action = new DoubanAction();

		WAApplication.instance.showLoading(getActivity(), true, SkinHelper
				.lookupString("playview_Please_wait"));

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}

		}, 30 * 1000);
		action.sendSongAction(doubanAlbum.SongID, "like_song",
				new DoubanAction.DoubanCallback() {

					@Override
					public void onSuccess() {
						if (getActivity() == null) {
							return;
						}

						WAApplication.instance.showLoading(getActivity(),
								false, null);

						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
						}

						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									setFavoriteState(1);
									WAApplication.instance.showToast(
											getActivity(),
											true,
											SkinHelper
													.lookupString("playview_collect_success"));
								}
							});
						}
					}

					@Override
					public void onError(Throwable exception) {
						if (getActivity() == null) {
							return;
						}

						WAApplication.instance.showLoading(getActivity(),
								false, null);
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
						}
						// On error the favorite icon returns to not-liked directly, without a
						// post.
						setFavoriteState(0);
						WAApplication.instance.showToast(
								getActivity(),
								true,
								SkinHelper
										.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
					}
				});

	}

	/**
	 * Unlikes a Douban song with the same timeout and clean-up as likeSong. On error the icon is
	 * put back to liked.
	 */
	private void unlikeSong(final DoubanAlbumInfo doubanAlbum) {
		DoubanAction action = new DoubanAction();

		WAApplication.instance.showLoading(getActivity(), true, SkinHelper
				.lookupString("playview_Please_wait"));

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}

		}, 30 * 1000);
		action.sendSongAction(doubanAlbum.SongID, "unlike_song",
				new DoubanAction.DoubanCallback() {
					@Override
					public void onSuccess() {
						if (getActivity() == null) {
							return;
						}

						WAApplication.instance.showLoading(getActivity(),
								false, null);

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
					public void onError(Throwable exception) {
						if (getActivity() == null) {
							return;
						}

						WAApplication.instance.showLoading(getActivity(),
								false, null);
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
						}
						setFavoriteState(1);
						WAApplication.instance.showToast(
								getActivity(),
								true,
								SkinHelper
										.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
					}
				});

	}

	/**
	 * Toggles a TuneIn station: it is added when absent, with a toast for success or failure, and
	 * when present the user is asked to confirm removal.
	 */
	private void addStationFavorite(String source, AlbumInfo albumInfo) {
		if (!favoriteManager.isTuneInFavorite(albumInfo)) {
			if (favoriteManager.addTuneInStation(albumInfo)) {
				WAApplication.instance
						.showToast(
								getActivity(),
								true,
								SkinHelper
										.lookupString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));

				setFavoriteState(1);
			} else {
				WAApplication.instance.showToast(
						getActivity(),
						true,
						SkinHelper
								.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		} else {
			confirmRemoveFavorite(source, albumInfo, 0);
		}
	}

	/**
	 * The local store's result is not checked; the icon always goes to not-favorite.
	 */
	private void unfavoriteStation(AlbumInfo albumInfo) {
		favoriteManager.removeTuneInStation(albumInfo);
		setFavoriteState(0);
	}

	/**
	 * Toggles a song in the local store the same way addStationFavorite toggles stations.
	 */
	private void collectFavorite(String source, AlbumInfo albumInfo) {
		if (!favoriteManager.isFavorite(albumInfo)) {
			if (favoriteManager.addFavorite(albumInfo)) {
				WAApplication.instance.showToast(getActivity(), true,
						SkinHelper.lookupString("playview_collect_success"));

				setFavoriteState(1);
			} else {
				WAApplication.instance
						.showToast(
								getActivity(),
								true,
								SkinHelper
										.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		} else {
			confirmRemoveFavorite(source, albumInfo, 0);
		}
	}

	private void unfavoriteSong(AlbumInfo albumInfo) {
		favoriteManager.removeFavorite(albumInfo);
		setFavoriteState(0);
	}

	/**
	 * Sends a confirmed removal to the store matching the source, as onFavoriteClick does. The
	 * vTuner branch reads only stationId, since toggleVTunerFavorite passes a null album info.
	 */
	private void removeFavoriteByType(String source, AlbumInfo albumInfo,
			long stationId) {
		if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocal(source)) {
			unfavoriteSong(albumInfo);
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDouban(source)) {
			unlikeSong((DoubanAlbumInfo) albumInfo);
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(source)) {
			unfavoriteStation(albumInfo);
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isVTuner(source)) {
			removeFavorite(stationId);
		} else {
			unfavoriteSong(albumInfo);
		}
	}

	private void confirmRemoveFavorite(final String source,
			final AlbumInfo albumInfo, final long stationId) {

		// Station removals name the station title in the message, and all others use a generic
		// prompt. Confirm dismisses the dialog and then removes; cancel only dismisses.
		final ConfirmDialog2 confirmDialog = new ConfirmDialog2(getContext());

		if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(source)) {
			String msg = SkinHelper
					.lookupString("playview_Confirm_to_cancel_collection_of_stations")
					+ ": " + albumInfo.title;
			confirmDialog.setMessage(msg);
		} else {
			String msg = SkinHelper.lookupString("playview_Remove_from_the_list_");
			confirmDialog.setMessage(msg);
		}
		confirmDialog.setMessageColor(WAApplication.instance.getResources()
				.getColor(R.color.black));

		String cancel = SkinHelper.lookupString("playview_Cancel");
		String cormfirm = SkinHelper.lookupString("devicelist_Confirm");

		confirmDialog.setButtonTexts(cancel, cormfirm);
		confirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {

			@Override
			public void onConfirm(Dialog dialog) {
				confirmDialog.dismiss();
				removeFavoriteByType(source, albumInfo, stationId);
			}

			@Override
			public void onCancel(Dialog dialog) {
				confirmDialog.dismiss();
			}

		});

		confirmDialog.show();
	}

	/**
	 * Both rotating cover views get smoothness 20.
	 */
	public void setupCircleViews() {
		rotateCover.setSmoothness(20);
		circleImage.setSmoothness(20);

		initExtras();
	}

	private void initExtras() {

	}

	/**
	 * Stays -1 until updateCoverView first runs. With -1, loadCover has no target view, so
	 * showCover returns early, but a blur is still started and the shadow updated. Type 0 loads
	 * into circleImage, not rotateCover.
	 */
	private int coverType = -1; // 0圆盘，1 Deezer，2 Spotify

	/**
	 * Skips a URL equal to the one already requested, so repeated refreshes do not reload the same
	 * art. Recording the URL in placeholderImage lets the callbacks drop late results: if A is
	 * requested and then B, A's callback sees A differ from B and is ignored.
	 */
	private void loadCover(String url) {
		if (url != null && url.equals(placeholderImage)) {
			return;
		}

		// Clearing the latch lets the next showDefaultCover run again after a real cover was
		// requested.
		active = false;
		placeholderImage = url;

		ImageView vCover = null;

		if (coverType == 0) {
			vCover = circleImage;
		} else if (coverType == 1 || coverType == 2) {
			vCover = ihrImage;
		}
		// Memory cache on, decoded as a Bitmap, source data cached on disk, and the same
		// Spotify-aware resource used for both placeholder and error.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).
				setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId()).build();
		final ImageView coverView=vCover;
		GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(),url,
				config,
				new BitmapLoadingListener() {
					@Override public void onSuccess(Bitmap bmp) {
						if (TextUtils.equals(url, placeholderImage)) {
							showCover(bmp,coverView);
							if(blurEnabled){
								new BlurThread(bmp).start();
							}
						}
					}

					@Override public void onError() {
						if (TextUtils.equals(url, placeholderImage)) {
							showCover((Bitmap)null,coverView);
							showShadowCover((Bitmap)null);
						}
					}
				});
	}

	/**
	 * updateBitmap runs on the calling thread, while the view change is posted to the handler. A
	 * null bitmap shows the placeholder through AlbumImageFallback.
	 */
	private void showCover(final Bitmap bitmap,final ImageView vCover) {
		if (vCover == null)
			return;

		if (getActivity() == null) {
			return;
		}
		updateBitmap(bitmap);

		handler.post(new Runnable() {

			@Override
			public void run() {
				int resId = getPlaceholderResId();
				if (bitmap == null) {
					AlbumImageFallback.apply(vCover, getActivity(), resId);
				} else {
					vCover.setImageBitmap(bitmap);
				}
			}

		});
	}

	/**
	 * Usually called from BlurThread off the main thread, so the image change is posted while
	 * publishCover runs directly on the calling thread. A null bitmap shows the default cover
	 * resource.
	 */
	private void showShadowCover(final Bitmap bitmap) {

		if (getActivity() == null) {
			return;
		}

		if (handler == null) {
			return;
		}

		if (shadowImage == null) {
			return;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				int resId = getDefCoverResId();
				if (bitmap == null) {
					AlbumImageFallback.apply(shadowImage, getActivity(), resId);
				} else {
					shadowImage.setImageBitmap(bitmap);
				}
			}

		});
		publishCover(bitmap);
	}

	/**
	 * Reported modes 0, 1 and 2 each get their own icon. Mode 3 is stored locally as 2 and drawn
	 * as shuffle, and any other value, for example 4, is stored as 0.
	 */
	private void updateNormalPlayMode(DeviceInfoExt deviceInfoExt) {
		if (modeButton != null) {
			switch (deviceInfoExt.getDlnaPlayMode()) {
			case 0: {
				setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
			}
				break;
			case 1: {
				setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
			}
				break;
			case 2: {
				setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
			}
				break;
			case 3: {
				deviceInfoExt.setDlnaPlayModeByLocal(2);
				setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
			}
				break;
			default: {
				deviceInfoExt.setDlnaPlayModeByLocal(0);
				setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
			}
				break;
			}
		}
	}

	/**
	 * Ignores non-positive ids, null views and null drawables, and sets the drawable only after
	 * SkinHelper.mutateDrawable returns one.
	 */
	private void setIconDrawable(int resId, ImageView view) {
		if (resId > 0 && view != null) {
			Drawable drawable = resources.getDrawable(resId);
			if (drawable != null) {
				Drawable skinned = SkinHelper.mutateDrawable(drawable);
				if (skinned != null) {
					view.setImageDrawable(skinned);
				}
			}
		}
	}

	/**
	 * Applies the SkinHelper-mutated drawable to the source icon, ignoring non-positive ids and
	 * null drawables.
	 */
	private void setSourceIcon(int resId) {
		if (resId > 0 && sourceImage != null) {
			Drawable drawable = resources.getDrawable(resId);
			if (drawable != null) {
				Drawable skinned = SkinHelper.mutateDrawable(drawable);
				if (skinned != null) {
					int tintColor = -1;
					if (tintColor != -1) {
						skinned = SkinHelper.tintDrawable(WAApplication.instance, skinned, tintColor);
					}
					if (skinned != null) {
						sourceImage.setImageDrawable(skinned);
					}
				}
			}
		}
	}

	private void setFavoriteDrawable(int resId, int visibility) {
		if (resId > 0) {
			Drawable drawable = resources.getDrawable(resId);
			if (drawable != null) {
				Drawable skinned = SkinHelper.mutateDrawable(drawable);
				if (skinned != null) {
					favoriteButton.setImageDrawable(skinned);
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
	}

	private void setModeIcon(int resId) {
		setIconDrawable(resId, modeButton);
	}

	/**
	 * Synchronized on the fragment and cycles 0 to 2 to 1 and back to 0. Example: mode 2 becomes 1
	 * with the single-loop icon. Any other mode, such as 3, is sent to the player unchanged. The
	 * loop timer is restarted before and after so device reports arriving meanwhile do not
	 * overwrite the local choice.
	 */
	synchronized void cycleLoopModeShort() {
		DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt == null) {
			return;
		}

		deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
		int playMode = deviceInfoExt.getDlnaPlayMode();
		switch (playMode) {
		case 0:
			playMode = 2;
			setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
			break;
		case 1:
			playMode = 0;
			setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
			break;
		case 2:
			playMode = 1;
			setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
			break;
		default:
			break;
		}
		deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
		WAApplication.instance.getPlayer().setPlayMode(playMode);
		deviceInfoExt.setDlnaPlayModeByLocal(playMode);
	}

	/**
	 * Draws modes 0, 2, 3 and 4 with their own icons; mode 1 or anything else is stored locally as
	 * 0.
	 */
	private void updateSpotifyPlayMode(DeviceInfoExt deviceInfoExt) {
		if (modeButton != null) {
			switch (deviceInfoExt.getDlnaPlayMode()) {
			case 0:
				setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
				break;
			case 2:
				setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtloopshufflelist);
				break;
			case 3:
				setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
				break;
			case 4:
				setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_x);
				break;
			default:
				deviceInfoExt.setDlnaPlayModeByLocal(0);
				setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
				break;
			}
		}
	}

	/**
	 * Cycles 0 to 2 to 3 to 4 and back to 0. Mode 1 is outside the cycle and is sent unchanged.
	 */
	synchronized void cycleLoopModeLong() {
		DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt == null) {
			return;
		}

		deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
		int playMode = deviceInfoExt.getDlnaPlayMode();
		switch (playMode) {
		case 0:
			playMode = 2;
			setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtloopshufflelist);
			break;
		case 2:
			playMode = 3;
			setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
			break;
		case 3:
			playMode = 4;
			setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_x);
			break;
		case 4:
			playMode = 0;
			setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
			break;
		default:
			break;
		}
		deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
		WAApplication.instance.getPlayer().setPlayMode(playMode);
		deviceInfoExt.setDlnaPlayModeByLocal(playMode);
	}

	private void setSpotifyModeIcon(int resId) {
		setIconDrawable(resId, modeButton);
	}

	/**
	 * Sets the favorite icon from the source's store. "Prime" sources make the button invisible,
	 * overriding updateTrackInfo, which runs earlier. Douban reads Songlike, vTuner asks the
	 * server, and everything else checks the local store. A disabled button gets state -1.
	 */
	private void updateFavoriteState(DeviceInfoExt deviceInfoExt) {
		String source = deviceInfoExt.getDlnaTrackSource();
		if (source.contains("Prime")) {
			setFavoriteVisibility(0);
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDouban(source)) {
			if (deviceInfoExt.albumInfo instanceof DoubanAlbumInfo) {
				DoubanAlbumInfo doubanAlbum = (DoubanAlbumInfo) deviceInfoExt.albumInfo;
				if (favoriteButton.isEnabled()) {
					String songIsLiked = doubanAlbum.Songlike;
					if (songIsLiked.trim().equals("1")) {
						setFavoriteState(1);
					} else if (songIsLiked.trim().equals("0")) {
						setFavoriteState(0);
					}
				} else {
					setFavoriteState(-1);
				}
			}
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isVTuner(source)) {
			checkVTunerFavorite(source, deviceInfoExt.albumInfo.song_id);
		} else {
			String uri = deviceInfoExt.getDlnaTrackURI();
			AlbumInfo albumInfo = deviceInfoExt.albumInfo;
			albumInfo.playUri = uri;
			// Sources passing isTuneIn are stored as stations, all others as songs, matched on the
			// playUri set just above.
			boolean exists = org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(source)
					? favoriteManager.isTuneInFavorite(albumInfo)
					: favoriteManager.isFavorite(albumInfo);
			if (favoriteButton.isEnabled()) {
				if (exists) {
					setFavoriteState(1);
				} else {
					setFavoriteState(0);
				}
			} else {
				setFavoriteState(-1);
			}
		}
	}

	/**
	 * After a token fetch, reads the vTuner favorites list and looks for a "Station" item with the
	 * same StationId. The cast happens only after the type check. Any error shows the icon as not
	 * favorite.
	 */
	private void checkVTunerFavorite(String source, final long stationId) {
		VTunerApi.fetchToken(new RemoteApiCallback() {
			@Override
			public void onSuccess() {
				VTunerApi.fetchList(VTunerUrls.favoritesUrl() + "&mac="
						+ VTunerTokerItem.getInstance().vTuner_initialize(),
						new StationListCallback() {
							@Override
							public void onItems(List<VTunerBaseItem> list) {
								boolean found = false;
								for (int i = 0, size = list.size(); i < size; i++) {
									VTunerBaseItem item = list.get(i);
									if (item.ItemType.equals("Station")
											&& ((VTunerStationItem) item).StationId == stationId) {
										found = true;
										break;
									}
								}
								showFavoriteIcon(found);
								WAApplication.instance.showLoading(getActivity(), false, null);
							}

							@Override
							public void onError(Throwable exception) {
								WAApplication.instance.showLoading(getActivity(), false, null);
								showFavoriteIcon(false);
							}
						});
			}

			@Override
			public void onError(Throwable exception) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				showFavoriteIcon(false);
			}
		});
	}

	/**
	 * -1, 0 and 1 pick the none, empty and filled favorite drawables; any other value changes
	 * nothing.
	 */
	public void setFavoriteState(int state) {
		switch (state) {
		case -1:
			setFavoriteImage(R.drawable.icon_favorite_none, -1);
			break;
		case 0:
			setFavoriteImage(R.drawable.icon_favorite_f, 0);
			break;
		case 1:
			setFavoriteImage(R.drawable.icon_favorite_p, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * May be called off the main thread, so every view update is posted to the handler, using the
	 * DeviceInfoExt captured when the message arrived. Each known type refreshes one area, the two
	 * cover types are ignored here, and any other type redraws everything.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (getActivity() == null || handler == null) {
			return;
		}

		final DeviceInfoExt deviceInfoExt = getDeviceInfo();
		if (deviceInfoExt == null || !(data instanceof AlbumInfoMessage)) {
			return;
		}

		MessageAlbumType type = ((AlbumInfoMessage) data).getType();
		if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateTrackInfo(deviceInfoExt, "from onUpdate");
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
					updateTitle();
					if (getActivity() != null) {
						getActivity().sendBroadcast(new Intent("ct header alias"));
						getActivity().sendBroadcast(new Intent("bottom alias"));
					}
				}
			});
		} else if (!type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
				&& !type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AppLog.logger.log("MUZO-UI", "NewPlayControlFragment update updateUIAll");
					updateUiAll();
				}
			});
		}
	}

	/**
	 * Checks the vTuner favorites list as checkVTunerFavorite does. A found station goes to the
	 * removal dialog with a null album info, and a missing one is added.
	 */
	private void toggleVTunerFavorite(final String source, final long stationId) {
		VTunerApi.fetchToken(new RemoteApiCallback() {
			@Override
			public void onSuccess() {
				VTunerApi.fetchList(VTunerUrls.favoritesUrl() + "&mac="
						+ VTunerTokerItem.getInstance().vTuner_initialize(),
						new StationListCallback() {
							@Override
							public void onItems(List<VTunerBaseItem> list) {
								boolean found = false;
								for (int i = 0, size = list.size(); i < size; i++) {
									VTunerBaseItem item = list.get(i);
									if (item.ItemType.equals("Station")
											&& ((VTunerStationItem) item).StationId == stationId) {
										found = true;
										break;
									}
								}
								if (found) {
									confirmRemoveFavorite(source, null, stationId);
								} else {
									addFavorite(stationId);
								}
							}

							@Override
							public void onError(Throwable exception) {
								WAApplication.instance.showLoading(getActivity(), false, null);
								showFavoriteIcon(false);
								WAApplication.instance.showToast(getActivity(), true,
										SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
							}
						});
			}

			@Override
			public void onError(Throwable exception) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				showFavoriteIcon(false);
				WAApplication.instance.showToast(getActivity(), true,
						SkinHelper.lookupString("playview_This_song_cannot_be_added_to_Favorites_"));
			}
		});
	}

	/**
	 * Shown when a skip-limited Deezer station blocks the next track. It cannot be dismissed by
	 * touching outside; Cancel closes it and the option button opens the subscription page with an
	 * ACTION_VIEW intent.
	 */
	private void showSkipLimitDialog() {
		if (getActivity() == null) {
			return;
		}

		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
		dialog.show();
		dialog.titleView.setSingleLine(false);
		dialog.setTitleText("");
		dialog.setMessageText(SkinHelper.getLocalizedString(WAApplication.instance, 0,
				"deezer_Subscribe_to_Premium__to_get_unlimited_skip"));
		dialog.setCancelText(SkinHelper.lookupString("playview_Cancel"));
		dialog.setOptionText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Subscribe"));
		dialog.showOptionButton(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnOptionClickListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void clickCancel() {
				dialog.dismiss();
			}

			@Override
			public void clickOption() {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://dzr.fm/airable"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Picks the first source substring that matches, so the order of the checks matters. A
	 * non-blank source that matches nothing gets the DLNA icon. Only a blank source falls through
	 * to the medium checks: for example source "" with medium "BLUETOOTH" gives the Bluetooth
	 * icon. Branches that assign nothing keep the USB icon default, and a null source returns the
	 * DLNA icon.
	 */
	private int getSourceIcon(DeviceInfoExt deviceInfoExt) {
		int resId = R.drawable.icon_source_type_dlna;
		int iconId = R.drawable.icon_source_type_usb;
		String source = deviceInfoExt.getDlnaTrackSource();
		String medium = deviceInfoExt.getDlnaPlayMedium();
		if (source == null) {
			return resId;
		}

		if (source.contains("_RemoteLocal")) {
			iconId = R.drawable.icon_source_type_phone;
		} else if (source.contains("USBDiskQueue")) {
			// USB icon
		} else if (source.contains("MyFavouriteQueue")) {
			iconId = R.drawable.icon_source_type_dlna;
		} else if (source.equalsIgnoreCase("RadioNet")) {
			iconId = R.drawable.sourcemanage_sourcehome_025_selected;
		} else if (source.contains(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.TIAN_TIAN_DONG_TING)) {
			iconId = R.drawable.sourcemanage_sourcehome_004_selected;
		} else if (source.contains(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.TTPOD_SEARCH)) {
			iconId = R.drawable.sourcemanage_sourcehome_004_selected;
		} else if (source.contains("TuneIn")) {
			iconId = R.drawable.sourcemanage_sourcehome_006_selected;
		} else if (source.contains("vTuner")) {
			iconId = R.drawable.sourcemanage_sourcehome_018_selected;
		} else if (source.contains("Douban")) {
			iconId = R.drawable.sourcemanage_sourcehome_007_selected;
		} else if (source.contains("Pandora")) {
			iconId = R.drawable.sourcemanage_sourcehome_005_selected;
			// Inside the Pandora branch, the isAlexaOrPandora medium overrides the plain Pandora
			// icon.
			if (medium != null && medium.toUpperCase().equals("ALEXA_PANDORA")) {
				iconId = R.drawable.sourcemanage_sourcehome_pandora_026;
			}
		} else if (source.contains("Ximalaya")) {
			iconId = R.drawable.sourcemanage_sourcehome_009_selected;
		} else if (source.toUpperCase().contains("SPOTIFY")) {
			iconId = R.drawable.spotify_logo;
		} else if (source.contains("iHeartRadio")) {
			iconId = R.drawable.sourcemanage_sourcehome_008_selected;
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isQPlay(source)) {
			iconId = R.drawable.sourcemanage_sourcehome_012_selected;
		} else if (source.contains("Qingtingfm")) {
			iconId = R.drawable.sourcemanage_sourcehome_011_selected;
		} else if (source.contains("QPLAY")) {
			iconId = R.drawable.sourcemanage_sourcehome_012_selected;
		} else if (source.contains("Tidal")) {
			iconId = R.drawable.sourcemanage_sourcehome_013_selected;
		} else if (source.contains("Rhapsody")) {
			iconId = R.drawable.sourcemanage_sourcehome_016_selected;
		} else if (source.contains("AldiLife")) {
			iconId = R.drawable.sourcemanage_sourcehome_aldi_selected;
		} else if (source.contains("Qobuz")) {
			iconId = R.drawable.sourcemanage_sourcehome_022_selected;
		} else if (source.contains("Deezer")) {
			iconId = R.drawable.deezer_logo;
		} else if (source.contains("Prime")) {
			iconId = R.drawable.prime_music_icon;
		} else if (source.trim().length() != 0) {
			return resId;
		} else if (medium.equals("AIRPLAY")) {
			iconId = R.drawable.icon_source_type_airplay;
		} else if (medium.equals("BLUETOOTH")) {
			iconId = R.drawable.icon_source_type_bt;
		} else if (medium.equals("LINE-IN")) {
			iconId = R.drawable.icon_source_type_line_in;
		} else if (medium.equals("SECORD_LINEIN")) {
			iconId = R.drawable.sourcemanage_sourcehome_linein2_selected;
		} else if (medium.toUpperCase().equals("FM")) {
			iconId = R.drawable.sourcemanage_sourcehome_radio_selected;
		} else if (medium.equals("SONGLIST-LOCAL_TF")) {
			// USB icon
		} else if (medium.equals("OPTICAL")) {
			iconId = R.drawable.icon_source_type_optical;
		} else if (medium.toUpperCase().equals("UDISK")) {
			// USB icon
		} else if (medium.toUpperCase().equals("EXTERNAL_TFCARD")) {
			iconId = R.drawable.icon_menu_tf_pressed;
		} else if (medium.toUpperCase().equals("EXTERNAL_USB")) {
			// USB icon
		} else if (medium.toUpperCase().equals("SPOTIFY")) {
			iconId = R.drawable.spotify_logo;
		} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isAliRpc(medium)) {
			iconId = R.drawable.icon_source_type_alirpc;
		} else if (medium.toUpperCase().equals("ALEXA_PANDORA")) {
			iconId = R.drawable.sourcemanage_sourcehome_pandora_026;
		} else if (medium.toUpperCase().equals("RCA")) {
			iconId = R.drawable.icon_menu_rcaf;
		} else if (medium.toUpperCase().equals("CO_AXIAL")) {
			iconId = R.drawable.sourcemanage_sourcehome_037_selected;
		} else if (medium.toUpperCase().equals("XLR")) {
			iconId = R.drawable.sourcemanage_sourcehome_035_selected;
		} else if (medium.toUpperCase().equals("HDMI")) {
			iconId = R.drawable.sourcemanage_sourcehome_043_selected;
		} else if (medium.toUpperCase().equals("CD")) {
			iconId = R.drawable.sourcemanage_sourcehome_047_selected;
		} else {
			iconId = R.drawable.icon_source_type_dlna;
		}

		resId = iconId;
		return resId;
	}

	/**
	 * Selects layout 0, the rotating disc: shadows, rotating cover and inner circle shown, square
	 * image hidden.
	 */
	private void showRotateCover() {
		coverType = 0;
		shadowImage.setVisibility(View.VISIBLE);
		shadowPercentImage.setVisibility(View.VISIBLE);
		rotateCover.setVisibility(View.VISIBLE);
		circleImage.setVisibility(View.VISIBLE);
		ihrImage.setVisibility(View.GONE);
	}

	/**
	 * Selects layout 1: shadows and the square image shown, both disc views hidden.
	 */
	private void showCircleCover() {
		coverType = 1;
		shadowImage.setVisibility(View.VISIBLE);
		shadowPercentImage.setVisibility(View.VISIBLE);
		rotateCover.setVisibility(View.GONE);
		circleImage.setVisibility(View.GONE);
		ihrImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Selects layout 2: only the square image shown, with no shadows.
	 */
	private void showDefaultCoverIhr() {
		coverType = 2;
		shadowImage.setVisibility(View.GONE);
		shadowPercentImage.setVisibility(View.GONE);
		rotateCover.setVisibility(View.GONE);
		circleImage.setVisibility(View.GONE);
		ihrImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Latched by active, so repeated calls show the default only once until loadCover clears the
	 * latch. Resetting placeholderImage lets a later loadCover of any real URL through. With
	 * coverType -1 there is no target view and only the shadow is reset.
	 */
	private void showDefaultCover() {
		if (active) {
			return;
		}

		active = true;
		placeholderImage = "";
		AppLog.logger.log("BasePlayView", "showDefCover");

		final ImageView vCover;
		if (coverType == 0) {
			vCover = circleImage;
		} else if (coverType != 1 && coverType != 2) {
			vCover = null;
		} else {
			vCover = ihrImage;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (vCover != null) {
					vCover.setImageResource(getPlaceholderResId());
				}
				int resId = getDefCoverResId();
				AlbumImageFallback.apply(shadowImage, getActivity(), resId);
			}
		});
		publishCover((Bitmap) null);
	}

	/**
	 * Returns a fixed drawable used as the fallback for the shadow image.
	 */
	public int getDefCoverResId() {
		getDeviceInfo();
		return R.drawable.launchflow_launchimage_001_an;
	}

	/**
	 * A Spotify-specific placeholder is used only when device info exists and isSpotify holds.
	 */
	public int getPlaceholderResId() {
		return getDeviceInfo() != null && isSpotify() ? R.drawable.audioplay_playhome_001_spotify
				: R.drawable.audioplay_playhome_001;
	}

	// 1 开始，2 暂停，3 取消，4 重置
	private void controlCoverRotation(final int action) {
		// Acts only on layout 0, the rotating disc, and posts the command so both disc views
		// change together on the handler's thread.
		if (coverType != 0 || handler == null) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (action) {
				case 1:
					if (circleImage != null) {
						circleImage.roatateStart();
					}
					if (rotateCover != null) {
						rotateCover.roatateStart();
					}
					break;
				case 2:
					if (circleImage != null) {
						circleImage.roatatePause();
					}
					if (rotateCover != null) {
						rotateCover.roatatePause();
					}
					break;
				case 3:
					if (circleImage != null) {
						circleImage.roatateCancel();
					}
					if (rotateCover != null) {
						rotateCover.roatateCancel();
					}
					break;
				case 4:
					if (circleImage != null) {
						circleImage.resetRoatate();
					}
					if (rotateCover != null) {
						rotateCover.resetRoatate();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Blurs a cover off the main thread and hands the result to showShadowCover, which posts the
	 * view change back to the handler. Nothing happens when the bitmap is null or the fragment has
	 * no activity.
	 */
	class BlurThread extends Thread {

		private Bitmap bitmap;

		BlurThread(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			super.run();
			if (bitmap != null && getActivity() != null) {
				Bitmap blurred = BitmapBlurer.blur(bitmap, getActivity());
				showShadowCover(blurred);
			}
		}
	}
}
