/*
 * Holds the live playback state of one networked speaker (track metadata and album info, URI,
 * volume, channel, play status and mode, progress, battery, firmware flag and group slave list)
 * and turns each change into UI notifications. Setters compare the new value with the stored one
 * and act only on a change, calling updateUI (album observable plus a broadcast, only for the
 * selected device) and updateDragUI (right-panel observable, for any device with a non-empty
 * UUID). The DelayedTimer fields gate device-reported values: the gated setters accept a report
 * only when the matching timer's isValidate() is true or upnp_version is at least 1000, while the
 * ...ByLocal setters skip the gate. setDlnaTrackMetaData picks a parser from the play medium and
 * track source, and setDlnaSlaveList reconciles this device's slaves in DeviceGroupManager while
 * holding its lock.
 */
package com.galsaza.model;

import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.deezer.DeezerAlbumParser;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.rhapsody.RhapsodyAlbumParser;
import com.galsaza.action.spotify.SpotifyAlbumParser;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.spotify.SpotifyAlbumInfo;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.delayvolume.DelayedTimer;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.mymusic.SilentMediaPlayer;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioProgramManager;

import config.AppConfig;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.b.DoubanAlbumParser;
import org.teleal.cling.support.playqueue.callback.source.TrackMetadata;

public class DeviceInfoExt implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deviceUUID = "";
	private String dlnaSlaveList = "";
	private String dlnaTrackMetaData = "";
	/**
	 * Compared against 1000 by the gated setters: at 1000 or above, reported play mode, volume,
	 * progress and play status are accepted without consulting their timers.
	 */
	public int upnp_version = 0;
	private int dlnaPlayMode = 0;
	private int dlnaCurrentVolume = 1;
	/**
	 * setDlnaTotalTime stores -1 as 0 and ignores zero or other negative values, so this keeps the
	 * last positive duration.
	 */
	private long dlnaTotalTime;;
	private long dlnaTickTime;

	private String dlnaTrackURI = "";

	/**
	 * Kept as a string; setDlnaDesireMute ignores null and only notifies when the text differs.
	 */
	private String dlnaDesireMute = "0";
	private String dlnaAlbumArtURI = "";
	private int dlnaChannel = 0;
	/**
	 * Compared by exact string against "PLAYING" and "PAUSED_PLAYBACK" in isStatusPlayingOrPaused
	 * and the play-log check.
	 */
	private String dlnaPlayStatus = "STOPPED";

	/**
	 * Either updated in place through parse() or replaced by a parsed subclass instance in
	 * setDlnaTrackMetaData, so holders of an older reference may not see later tracks.
	 */
	public AlbumInfo albumInfo = new AlbumInfo();
	public AlbumInfo nextAlbumInfo = new AlbumInfo();

	/**
	 * The isXxx predicates trim and upper-case this before comparing, while setDlnaPlayMedium
	 * compares it with incoming values case-sensitively.
	 */
	private String dlnaPlayMedium = "UNKNOWN";
	private String dlnaTrackSource = "";

	private String silenceUpgradeTime = "";
	private String releaseNote = "";

	private int verUpdateFlag = 0;

	private int batteryFlag = 0;
	private int batteryPercent = 0;

	// MARK: Timers
	public DelayedTimer mVolumeDelayedTimer = new DelayedTimer(15000L);
	/**
	 * The volume, pause-play, loop-mode, progress and progress-auto timers are consulted by the
	 * setters below; previous and next are only created here and exposed as public fields.
	 */
	public DelayedTimer mPreviousDelayedTimer = new DelayedTimer(1000L);
	public DelayedTimer mNextDelayedTimer = new DelayedTimer(1000L);
	public DelayedTimer mPausePlayDelayedTimer = new DelayedTimer(1500L);
	public DelayedTimer mLoopModeDelayedTimer = new DelayedTimer(1500L);
	/**
	 * Restarted on each accepted metadata change and by setDlnaTickTimeByLocal; while
	 * isRefreshing() is true, timestamped volume reports and automatic tick updates are dropped.
	 */
	public DelayedTimer mProgressDelayedTimer = new DelayedTimer(6000L);
	public DelayedTimer mProgressAutoDelayedTimer = new DelayedTimer(1000L);

	private int batteryMains = 0;

	public int getBatteryMains() {
		return batteryMains;
	}

	/**
	 * The battery-mains action has no dedicated branch in updateDragUI, so it reaches the right
	 * panel through notifyDeviceUpdate.
	 */
	public void setBatteryMains(int batteryMains) {
		this.batteryMains = batteryMains;

		// 更新界面
		MessageDataItem msg = new MessageDataItem();
		msg.strDevUUID = this.getDeviceUUID();
		updateDragUI("Action_Update_DragUI_Battery_Mains",
				msg);
	}

	public String getSilenceUpgradeTime() {
		return silenceUpgradeTime;
	}

	public void setSilenceUpgradeTime(String silenceUpgradeTime) {
		this.silenceUpgradeTime = silenceUpgradeTime;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	/**
	 * Returns the constant 1 declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public String getDlnaSlaveList() {
		return dlnaSlaveList;
	}

	public String getDlnaTrackMetaData() {
		return dlnaTrackMetaData;
	}

	public long getDlnaTotalTime() {
		return dlnaTotalTime;
	}

	public long getDlnaTickTime() {
		return dlnaTickTime;
	}

	public int getDlnaPlayMode() {
		return dlnaPlayMode;
	}

	public int getDlnaCurrentVolume() {
		return dlnaCurrentVolume;
	}

	public String getDlnaTrackURI() {
		return dlnaTrackURI;
	}

	public String getDlnaDesireMute() {
		return dlnaDesireMute;
	}

	public String getDlnaAlbumArtURI() {
		return dlnaAlbumArtURI;
	}

	public int getDlnaChannel() {
		return dlnaChannel;
	}

	public String getDlnaPlayStatus() {
		return dlnaPlayStatus;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}

	public AlbumInfo getNextAlbumInfo() {
		return nextAlbumInfo;
	}

	public String getDlnaPlayMedium() {
		return dlnaPlayMedium;
	}

	public String getDlnaTrackSource() {
		return dlnaTrackSource;
	}

	public void setDlnaTrackMetaData(String dlnaTrackMetaData) {
		// A report dropped here leaves the old string stored, so when the same metadata arrives
		// later in the foreground it still counts as a change and is parsed.
		if (AppConfig.updateMetadataInBackground || WAApplication.instance.isAppInForeground()) {
			String currMetaData = this.dlnaTrackMetaData;

			// An empty current or incoming string forces reprocessing even when both are equal, so
			// two consecutive empty reports each run the parse path and notifications.
			if (!currMetaData.equals(dlnaTrackMetaData)
					|| TextUtils.isEmpty(currMetaData)
					|| TextUtils.isEmpty(dlnaTrackMetaData)) {
				// Restarting the progress timer here makes the timestamped volume setter and
				// setDlnaTickTimeByAuto return early until it stops refreshing.
				mProgressDelayedTimer.resetDelayedTimer();
				this.dlnaTrackMetaData = dlnaTrackMetaData;
				// Only the first matching branch parses. Play medium is checked before track
				// source, so a medium of SPOTIFY wins over any source. A caught parse exception
				// leaves info null, which skips the album update but still runs history and
				// notifications below.
				AlbumInfo info = null;
				if (this.isSpotifyPlay()) {
					try {
						info = SpotifyAlbumParser
								.parseAlbumInfo(dlnaTrackMetaData);
					} catch (Exception e) {
						info = null;
						e.printStackTrace();
					}
				} else if (AppConfig.supportAlexa && isAlexaOrPandora()) {// add alexa or pandora
					try {
						info = org.teleal.cling.support.playqueue.callback.browsequeue.a.AlexaPandoraAlbumParser
								.parseAlbumInfo(dlnaTrackMetaData);
					} catch (Exception e) {
						info = null;
						e.printStackTrace();
					}
				} else if (this.getDlnaTrackSource().equals("Douban")) {
					try {
						info = DoubanAlbumParser.parseAlbumInfo(dlnaTrackMetaData);
					} catch (Exception e) {
						info = null;
						e.printStackTrace();
					}
				} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isQPlay(this.getDlnaTrackSource())) {
					// This call has no surrounding try, so an exception from it propagates to the
					// caller after dlnaTrackMetaData has already been stored.
					info = TrackMetadata.parseQPlayAlbumInfo(dlnaTrackMetaData);
				} else if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(this.getDlnaTrackSource())) {
					try {
						info = org.teleal.cling.support.playqueue.callback.browsequeue.c.IHeartRadioAlbumParser
								.parseAlbumInfo(dlnaTrackMetaData);
					} catch (Exception e) {
						info = null;
						e.printStackTrace();
					}
				} else if (this.getDlnaTrackSource().contains("Rhapsody")
						|| this.getDlnaTrackSource().contains("AldiLife")) {
					try {
						info = RhapsodyAlbumParser.parseAlbum(dlnaTrackMetaData);
					} catch (Exception e) {
						info = null;
						e.printStackTrace();
					}
				} else if (this.getDlnaTrackSource().contains("Deezer")) {
					try {
						info = DeezerAlbumParser.parseAlbum(dlnaTrackMetaData);
					} catch (Exception e) {
						info = null;
						e.printStackTrace();
					}
				} else if ("THIRD-DLNA".equals(this.getDlnaPlayMedium())) {
					try {
						info = TrackMetadata.parseAlbumInfo(dlnaTrackMetaData);
					} catch (Exception e) {
						e.printStackTrace();
						String logMsg = "update metadata parse "
								+ " albumInfo failure: " + e.getMessage()
								+ " ===" + dlnaTrackMetaData;
						AppLog.error("MUZO-UI", logMsg);
					}
					// Title and artist go through StringUtils.decodeNumericEntities only for
					// third-party DLNA playback; other branches use the parsed text unchanged.
					if (info != null) {
						info.title = StringUtils.decodeNumericEntities(info.title);
						info.artist = StringUtils
								.decodeNumericEntities(info.artist);
					}
				} else {
					try {
						info = TrackMetadata.parseAlbumInfo(dlnaTrackMetaData);
					} catch (Exception e) {
						info = null;
						e.printStackTrace();
						String logMsg = "update metadata parse "
								+ " albumInfo failure: " + e.getMessage()
								+ " ===" + dlnaTrackMetaData;
						AppLog.error("MUZO-UI", logMsg);
					}
				}

				if (info != null) {
					// Title plus artist before and after the update decide whether the cover
					// notification fires; a new art URI with the same title and artist sends no
					// "album cover update".
					String Str1 = this.albumInfo.title + this.albumInfo.artist;
					String Str2 = info.title + info.artist;
					if (this.albumInfo != null) {
						// These two result types are copied into a fresh instance only when
						// albumInfo is currently another class; when it is already the same class,
						// the parsed object simply becomes albumInfo.
						if (info instanceof DoubanAlbumInfo) {
							if (!(this.albumInfo instanceof DoubanAlbumInfo)) {
								DoubanAlbumInfo doubanInfo = new DoubanAlbumInfo();
								doubanInfo.parse(info);

								doubanInfo.StationID =	((DoubanAlbumInfo) info).StationID;
								doubanInfo.SongID =	((DoubanAlbumInfo) info).SongID;
								doubanInfo.Songlike =	((DoubanAlbumInfo) info).Songlike;

								this.albumInfo = doubanInfo;
								this.albumInfo.sourceType = this.getDlnaTrackSource();
							} else {

								albumInfo = ((DoubanAlbumInfo) (info));
								albumInfo.sourceType = getDlnaTrackSource();
							}
						} else if (info instanceof IHeartRadioAlbumInfo) {
							if (!(albumInfo instanceof IHeartRadioAlbumInfo)) {
								IHeartRadioAlbumInfo newInfo = new IHeartRadioAlbumInfo();
								newInfo.parse(info);

								newInfo.parseChildItem((IHeartRadioAlbumInfo) info);
								albumInfo = newInfo;
								albumInfo.sourceType = getDlnaTrackSource();
							} else {
								albumInfo = ((IHeartRadioAlbumInfo) info);
								albumInfo.sourceType = getDlnaTrackSource();
							}
						} else if (info instanceof RhapsodyAlbumInfo) {
							albumInfo = ((RhapsodyAlbumInfo) info);
							albumInfo.sourceType = getDlnaTrackSource();
						} else if (info instanceof DeezerAlbumInfo) {
							albumInfo = ((DeezerAlbumInfo) info);
							albumInfo.sourceType = getDlnaTrackSource();
						} else if (info instanceof AlexaAlbumInfo) {//added alexa
							albumInfo = ((AlexaAlbumInfo) info);
							albumInfo.sourceType = getDlnaTrackSource();
						} else if (info instanceof SpotifyAlbumInfo) {//added spotify
							albumInfo = ((SpotifyAlbumInfo) info);
							albumInfo.sourceType = getDlnaTrackSource();
						} else {
							// Plain AlbumInfo results: local files served from this phone acquire
							// the silent media player for this device UUID, and every other source
							// releases it, so the player follows the track source on each change.
							if (this
									.getDlnaTrackSource()
									.equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
								try {
									SilentMediaPlayer.getInstance().acquire(
											deviceUUID);
								} catch (Exception e) {
									AppLog.e("MUZO-UI", "playMuteMusic Exception...");
								}
								String albumUri = info.albumArtURI;
								StringBuffer sb = new StringBuffer();
								if (StringUtils.isBlank(albumUri) || !albumUri.startsWith("http://")) {

								} else {
									albumUri = albumUri.replace("http://", "");
									sb.append("http://");
									sb.append(WifiInfoUtils
											.getIpAddress(WAApplication.instance)
											+ ":" + org.lanvalia.mediaserver.MediaServerConfig.port);

									int index = albumUri.indexOf(":");
									if (index > 0) {
										int subIndex = albumUri.indexOf("/",
												index);
										if (subIndex > 0) {
											sb.append(albumUri
													.substring(subIndex));
										}
									}
									info.albumArtURI = sb.toString();
								}

							} else {
								try {
									SilentMediaPlayer.getInstance().release(
											deviceUUID);
								} catch (Exception e) {
									AppLog.e("MUZO-UI", "stopMutePlay Exception...");
								}
							}
							// parse() copies into the existing object, so for plain results
							// albumInfo keeps its identity.
							albumInfo.parse(info);
							albumInfo.sourceType = getDlnaTrackSource();
						}
					}
					// Track and art URIs come from the parsed info in every branch, including the
					// ones that replaced albumInfo.
					this.setDlnaTrackURI(info.playUri);
					this.setDlnaAlbumArtURI(info.albumArtURI);

					if (!Str1.equals(Str2)) {
						updateUI("album cover update ");

						MessageDataItem msg = new MessageDataItem();
						msg.strDevUUID = this.getDeviceUUID();
						updateDragUI("album cover update ", msg);
					}
				}

				// Runs for every accepted metadata change, even when parsing failed, using
				// whatever albumInfo now holds.
				addHistory(albumInfo);

				MessageDataItem msg = new MessageDataItem();
				msg.strDevUUID = this.getDeviceUUID();
				updateDragUI(
						"Action_Update_DragUI_AlbumInfo", msg);

				updateUI("album info update ");

			}

		}

	}

	/**
	 * Stores silently; callers such as setDlnaTrackMetaData send their own notifications.
	 */
	public void setDlnaTrackURI(String dlnaTrackURI) {
		if (!this.dlnaTrackURI.equals(dlnaTrackURI)) {
			this.dlnaTrackURI = dlnaTrackURI;
		}

	}

	public void setDlnaPlayMode(int mode) {
		// Reported play mode is accepted only while the loop-mode timer validates or on firmware
		// version 1000 and above.
		if (mLoopModeDelayedTimer.isValidate() || upnp_version >= 1000) {
			if (this.dlnaPlayMode != mode) {
				this.dlnaPlayMode = mode;
				updateUI("play mode update ");
			}
		}
	}

	/**
	 * Unlike the local progress and play-status setters, this does not restart its timer.
	 */
	public void setDlnaPlayModeByLocal(int mode) {
		if (this.dlnaPlayMode != mode) {
			this.dlnaPlayMode = mode;
			updateUI("play mode update ");
		}
	}

	/**
	 * Timestamp-free variant; unlike setDlnaCurrentVolumeByLocal it does not notify the group
	 * volume.
	 */
	public synchronized void setDlnaCurrentVolume(int volume) {
		if (mVolumeDelayedTimer.isValidate() || upnp_version >= 1000) {
			if (this.dlnaCurrentVolume != volume) {
				this.dlnaCurrentVolume = volume;
				updateUI("volume update ");

				MessageDataItem msg = new MessageDataItem();
				msg.strDevUUID = this.getDeviceUUID();
				msg.obj = this.dlnaCurrentVolume;
				updateDragUI("Action_Update_DragUI_Volume",
						msg);
			}
		}
	}

	public synchronized void setDlnaCurrentChannle(int index, String timeStamp) {
		// Both stamps are parsed as decimal ints, so a non-numeric or out-of-range string throws
		// NumberFormatException to the caller.
		int int_timeStamp = Integer.parseInt(timeStamp);
		int int_oldTimeStamp = Integer.parseInt(this.lastStamp);
		// A jump of more than 60000 resets the stored stamp to "0" so the new one is accepted.
		// Example: stored 200000, incoming 1000: the difference of 199000 resets it, and 1000 >= 0
		// passes. The reset also happens when the channel is unchanged.
		if (Math.abs(int_oldTimeStamp - int_timeStamp) > 60 * 1000) {
			this.lastStamp = "0";
			int_oldTimeStamp = Integer.parseInt(this.lastStamp);
		}
		if (this.dlnaChannel != index) {
			// Within the window, a stamp lower than the stored one is treated as out of order and
			// ignored; a stamp of 0 is always accepted.
			if ((int_timeStamp >= int_oldTimeStamp) || (int_timeStamp == 0)) {
				this.lastStamp = timeStamp;
				this.dlnaChannel = index;
				updateUI("channel update ");
				MessageDataItem msg = new MessageDataItem();
				msg.strDevUUID = this.getDeviceUUID();
				updateDragUI("Action_Update_DragUI_Channel",
						msg);
			}

		}
	}

	/**
	 * Shared by the channel and volume stamp checks and by setTimeStamp, so an accepted volume
	 * report can cause a channel report with a lower stamp to be rejected, and the reverse.
	 */
	String lastStamp = "0";
	/**
	 * Time of the last volume report that passed the 300 ms throttle, in milliseconds since the
	 * epoch.
	 */
	long startVolumeTime = 0;

	/**
	 * Guards run in order: progress refreshing, volume timer, then a 300 ms throttle. Example:
	 * reports at t=0 and t=200 ms; the second returns and does not move startVolumeTime, so one at
	 * t=350 ms passes. The throttle time is updated before the stamp check, so a stale-stamped
	 * report still blocks the next 300 ms.
	 */
	public synchronized void setDlnaCurrentVolume(int volume, String timeStamp) {

		// 忽略快速停止时间内收到的音量值
		if (mProgressDelayedTimer.isRefreshing() == true) {
			return;
		}

		if (!mVolumeDelayedTimer.isValidate()) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		long tickTime = currentTime - startVolumeTime;
		if (tickTime <= 300) {
			return;
		}

		startVolumeTime = System.currentTimeMillis();

		int int_timeStamp = Integer.parseInt(timeStamp);
		int int_oldTimeStamp = Integer.parseInt(this.lastStamp);
		if (Math.abs(int_timeStamp - int_oldTimeStamp) > 60 * 1000) {
			this.lastStamp = "0";
			int_oldTimeStamp = Integer.parseInt(this.lastStamp);
		}

		if (this.dlnaCurrentVolume != volume) {
			if ((int_timeStamp >= int_oldTimeStamp) || (int_timeStamp == 0)) {
				this.lastStamp = timeStamp;
				this.dlnaCurrentVolume = volume;
				updateUI("volume update ");

				MessageDataItem msg = new MessageDataItem();
				msg.strDevUUID = this.getDeviceUUID();
				msg.obj = this.dlnaCurrentVolume;
				updateDragUI("Action_Update_DragUI_Volume",
						msg);
			}
		}

	}

	/**
	 * Overrides the stored stamp directly; later channel or volume reports with a lower stamp
	 * inside the 60000 window are then ignored.
	 */
	public synchronized void setTimeStamp(String timeStamp) {
		this.lastStamp = timeStamp;
	}

	/**
	 * Ungated and unthrottled; besides the volume notification, it also tells the group so every
	 * slider in it is updated.
	 */
	public synchronized void setDlnaCurrentVolumeByLocal(int volume) {

		if (this.dlnaCurrentVolume != volume) {
			this.dlnaCurrentVolume = volume;
			updateUI("volume update ");

			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = this.getDeviceUUID();
			msg.obj = this.dlnaCurrentVolume;
			updateDragUI("Action_Update_DragUI_Volume", msg);

			updateDragUI_Group_Volume();
		}

	}

	/**
	 * 可寻址设备音量更新时，向所属分组发送消息，改变分组内所有设备的滑动条状态。
	 */
	public void updateDragUI_Group_Volume() {
		if (getDeviceUUID().length() != 0) {

			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = this.getDeviceUUID();

			RightFragObservable.getInstance().notifyGroupVolume(msg);
		}
	}

	public void setDlnaSlaveList(String strSlaveList) {
		// groupOpt runs before the change check, so repeated identical slave lists still reach the
		// exit-group logic.
		String oldSlaveList = this.dlnaSlaveList;

		// 主动退出分组，回复FragMenuContentRT拦截状态
		groupOpt(strSlaveList);

		if (!oldSlaveList.equals(strSlaveList)) {
			// Stored before parsing: a JSON error is caught below, and the same string will not be
			// processed again because it now equals the stored one.
			this.dlnaSlaveList = strSlaveList;

			try {
				JSONObject root = new JSONObject(strSlaveList);
				int slaves = root.getInt("slaves");

				// 处理新加入请求的设备
				List<DeviceItem> mJoinItem = new ArrayList<DeviceItem>();
				List<DeviceItem> mExitItem = new ArrayList<DeviceItem>();

				// slave_list is read only when slaves is at least 1; with 0, mJoinItem stays empty
				// and every existing slave of this router is removed below.
				if (slaves >= 1) {
					JSONArray list = root.getJSONArray("slave_list");

					for (int i = 0; i < list.length(); i++) {
						JSONObject content = list.getJSONObject(i);
						DeviceItem item2 = DeviceItem.withJsonConvert(content);
						// Router is set to this device's UUID so the entry is grouped under it;
						// while online, each reported slave is also searched for by UUID.
						item2.Router = deviceUUID;
						mJoinItem.add(item2);


						if (WAApplication.instance.isOnline) {
							WAApplication.serviceManager
									.searchDevice(mJoinItem.get(i).uuid);
						}
					}
				}


				// 所有设备
				boolean isUpdate_Mask_UI = false;
				// Every read and write of DeviceGroupManager in the reconcile happens between this
				// acquire and the release in finally, which runs even when an exception escapes.
				DeviceGroupManager.getInstance().acquireLock();
				try {
				List<DeviceItem> CloneSlavesList = DeviceGroupManager.getInstance()
						.getDevicesByRouter(this.deviceUUID);

				// 标记所有分组中的所有设备
				for (int i = 0; i < CloneSlavesList.size(); i++) {
					DeviceItem item = CloneSlavesList.get(i);
					item.needremoved = 1;
				}

				for (int i = 0; i < mJoinItem.size(); i++) {
					DeviceItem item = mJoinItem.get(i);

					boolean isHave = false;
					for (int j = 0; j < CloneSlavesList.size(); j++) {
						DeviceItem item3 = CloneSlavesList.get(j);
						// For an existing slave, the reported mask, channel, volume, mute and
						// battery are copied onto the stored entry; the volume goes through the
						// local setter, so group volume is notified too.
						if (item3.uuid.equals(item.uuid)) {
							// 已存在更新静音状态，slave和master不一样
							item3.pendMask = item.pendMask;
                            // Offline, the registry's entry is synced as well, and a changed mask
                            // flags a group-changed notification after the lock is released.
                            if (!WAApplication.instance.isOnline) {
                                DeviceItem deviceItem = DeviceRegistry.getInstance().findDevice(item3.uuid);
                                // 更新内置路由器管理DeviceItem静音标志
                                if (deviceItem != null) {
	                                if (!deviceItem.pendMask.equals(item3.pendMask)) {
		                                deviceItem.pendMask = item3.pendMask;
		                                isUpdate_Mask_UI = true;
	                                }
	                                deviceItem.Router = item3.Router;
                                }
                            }
							// 更新当前通道
							item3.devInfoExt
									.setDlnaChannel(item.devInfoExt
											.getDlnaChannel());

							item3.devInfoExt
									.setDlnaCurrentVolumeByLocal(item.devInfoExt
											.getDlnaCurrentVolume());
							item3.devInfoExt.setDlnaDesireMute(item.devInfoExt
									.getDlnaDesireMute());

							item3.devInfoExt
									.setBatteryPercent(
											item.devInfoExt.batteryFlag,
											item.devInfoExt.getBatteryPercent());

							item3.needremoved = 0;

							isHave = true;
							updateSlaveDragUI(item3.uuid);
							break;
						}
					}

					// A reported slave not yet present is stored in the group manager and
					// announced with a group-changed notification.
					if (isHave == false) {
						DeviceGroupManager.getInstance().putDevice(item.uuid,
								item);
						mExitItem.add(item);
						AddSlaveDragUI(item.uuid);
					}

				}

				for (int i = 0; i < CloneSlavesList.size(); i++) {
					DeviceItem item = CloneSlavesList.get(i);
					// Any entry still marked was missing from the report; it is removed and a
					// slave-removed notification is sent.
					if (item.needremoved == 1) {
						// 从内置路由更新设备状态
						DeviceItem devItem2 = DeviceGroupManager
								.getInstance().getDevice(item.uuid);
						if (devItem2 != null) {
							DeviceItem devItem = devItem2.cloneVal();
							devItem.pendSlave = "master";
							devItem.Router = "";
							devItem.RouterAlias = "";
							devItem.devStatus.setInternet(1);
							devItem.devStatus.ssid = devItem2.ssidName;
						}
						// 删除
						DeviceGroupManager.getInstance().removeDevice(item.uuid);
						RemoveSlaveDragUI(item.uuid);
					}
				}
				} finally {
					DeviceGroupManager.getInstance().releaseLock();
				}

				// Sent after the lock is released, so observers that read the group manager do not
				// run while the lock is held.
				if (isUpdate_Mask_UI) {
					// 更新遮罩状态
					updateMaskDragUI();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 主动退出分组处理，设置FragMenuContentRT的slaveExited状态
	 * 
	 * @param strSlaveList
	 *            分组数据
	 */
	private void groupOpt(String strSlaveList) {
		// Acts only when this device is the master the right panel is operating on, an operation
		// is in progress and no group change is under way.
		if (this.deviceUUID != null) {
			if (this.deviceUUID.equals(FragMenuContentRT.masterGroupUuid)
					&& !FragMenuContentRT.isGroupChanging
					&& FragMenuContentRT.isGroupOperating) {
				exitGroupOpt(strSlaveList);
			}
		}
	}

	/**
	 * 主动退出分组
	 * 
	 * @param strSlaveList
	 *            分组数据
	 */
	private void exitGroupOpt(String strSlaveList) {
		// A plain substring test on the raw JSON: if the slave's UUID no longer appears anywhere
		// in it, the panel is told the slave left.
		if (!strSlaveList.contains(FragMenuContentRT.slaveGroupUuid)) {
			FragMenuContentRT.removeFromSlaveList = true;
		}
	}

	/**
	 * Example: stored 180000 with an incoming 0 keeps 180000; an incoming -1 sets 0, and 240000
	 * replaces it.
	 */
	public void setDlnaTotalTime(long time) {
		if (this.dlnaTotalTime != time) {
			if (time == -1) {
				this.dlnaTotalTime = 0;
			} else if (time > 0) {
				this.dlnaTotalTime = time;
			}
		}
	}

	public synchronized void setDlnaTickTime(long time) {
		// Negative times are ignored; while the panel is collapsed the value is still stored but
		// no UI update is sent.
		if (mProgressDelayedTimer.isValidate() || upnp_version >= 1000) {
			if ((this.dlnaTickTime != time) && time >= 0) {
				this.dlnaTickTime = time;

				if (!FragMenuContentCT.panelCollapsed) {
					updateUI("tick time update ");
				}
			}
		}
	}

	/**
	 * Dropped while the progress timer refreshes, then gated by its own shorter auto timer; unlike
	 * setDlnaTickTime it updates the UI regardless of the panel state.
	 */
	public synchronized void setDlnaTickTimeByAuto(long time) {

		if (mProgressDelayedTimer.isRefreshing() == true) {
			return;
		}

		if (mProgressAutoDelayedTimer.isValidate() || upnp_version >= 1000) {
			if ((this.dlnaTickTime != time) && time >= 0) {
				this.dlnaTickTime = time;
				updateUI("tick time update ");
			}
		}
	}

	public synchronized void setDlnaTickTimeByLocal(long time) {

		// Restarting the progress timer before storing makes the remote tick and volume paths hold
		// off after a local seek.
		mProgressDelayedTimer.updateStartTime();

		if ((this.dlnaTickTime != time) && time >= 0) {
			this.dlnaTickTime = time;
			updateUI("tick time update ");
		}
	}

	public void setDlnaPlayStatus(String status) {
		if (status == null)
			return;
		if (mPausePlayDelayedTimer.isValidate() || upnp_version >= 1000) {
			if (!this.dlnaPlayStatus.equals(status)) {
				this.dlnaPlayStatus = status;

				// The registry device is looked up only to check the radio play-log condition,
				// which needs a PLAYING status, the RadioNet source and a title-playUri pair
				// matching the device's recorded playing info.
				DeviceItem device = DeviceRegistry.getInstance().findDevice(deviceUUID);
				if (status.equals("PLAYING")
						&& dlnaTrackSource.equals("RadioNet")
						&& (albumInfo.title + "-" + albumInfo.playUri)
								.equals(device.radiodePlayingInfo)) {

					// The per-device flag makes the play log go out at most once until something
					// else clears it.
					if (device.radiodeStartToPlay_PlaylogSent == false) {

						device.radiodeStartToPlay_PlaylogSent = true;
						device.Radiode_Played = true;

						RadioNetApi radioApi = new RadioNetApi();
						radioApi.sendPlayLog(
								WAApplication.instance.getApplicationContext(),
								albumInfo, RadioProgramManager.PL_MD_RADIO,
								"0", "Radio.net Android Free 1.8", "stream",
								"1", System.currentTimeMillis() + "", "android "
										+ android.os.Build.VERSION.RELEASE, "0",
								null);
					}
				}

				updateUI("play status update");
				MessageDataItem msg = new MessageDataItem();
				msg.strDevUUID = this.getDeviceUUID();
				updateDragUI("play status update", msg);

				// Every accepted status change also asks the menu to hide its fragment, for local
				// and remote changes alike.
				MenuSlideManager.getInstance().notifyFragmentHide();
			}

		}
	}

	public void setDlnaPlayStatusByLocal(String status) {

		// Restarting the timer makes remote status reports wait, so a local play or pause is not
		// immediately overwritten.
		mPausePlayDelayedTimer.updateStartTime();

		if (!this.dlnaPlayStatus.equals(status)) {
			this.dlnaPlayStatus = status;

			updateUI("play status update");
			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = this.getDeviceUUID();
			updateDragUI("play status update", msg);

			MenuSlideManager.getInstance().notifyFragmentHide();
		}
	}

	public void setDlnaDesireMute(String mute) {
		if (mute != null && !this.dlnaDesireMute.equals(mute)) {
			this.dlnaDesireMute = mute;
			updateUI("mute update ");
		}
	}

	/**
	 * Clamps to 0..100, e.g. 130 becomes 100 and -5 becomes 0, and notifies the panel on every
	 * call, even without a change.
	 */
	public void setBatteryPercent(int percent) {
		batteryPercent = percent >= 100 ? 100 : percent;
		batteryPercent = batteryPercent < 0 ? 0 : batteryPercent;

		MessageDataItem msg = new MessageDataItem();
		msg.strDevUUID = this.getDeviceUUID();
		updateDragUI("Action_Update_DragUI_Battery", msg);
	}

	public void setBatteryPercent(int batteryFlag, int percent) {
        // In command mode both arguments are ignored and the level is fetched from the device
        // instead.
        if (AppConfig.queryBatteryByCommand) {
            DeviceCommands.fetchBatteryLevel(getDeviceUUID());
        } else {
			this.batteryFlag = batteryFlag;

			// Values of 100 or more are capped at 100; negative values are stored unchanged, since
			// only the upper bound is checked.
			if (percent != 0) {
				if (this.batteryFlag == 1) {
				}
				if (percent >= 100) {
					this.batteryPercent = 100;
				} else {
					this.batteryPercent = percent;
				}

			} else {
				if (percent == 0) {
					this.batteryPercent = percent;
				}
			}

			// No panel update when both level and flag are zero; every other combination notifies.
			if (this.batteryPercent == 0 && batteryFlag == 0) {
				// 电量和电池标志都为0时不刷新界面
			} else {
				MessageDataItem msg = new MessageDataItem();
				msg.strDevUUID = this.getDeviceUUID();
				updateDragUI("Action_Update_DragUI_Battery",
						msg);
			}

		}
	}

	public int getBatteryPercent() {
		return batteryPercent;
	}

	public int getBatteryFlag() {
		return batteryFlag;
	}

	/**
	 * Always notifies, even when the flag is unchanged.
	 */
	public void setVerUpdateFlag(int flag) {
		this.verUpdateFlag = flag;

		notifyVerUpdateFlag();
	}

	private void notifyVerUpdateFlag() {

		MessageDataItem msg = new MessageDataItem();
		msg.strDevUUID = this.getDeviceUUID();
		updateDragUI("Action_Update_DragUI_Version", msg);

		// Two notifications go out: the version action through the generic device-update path and
		// a dedicated firmware-update notification.
		updateDragUI("Update_Firmware_Fabriq", msg);
	}

	public int getVerUpdateFlag() {
		// When firmware update is disabled, every caller sees 0 whatever flag was stored.
		if (AppConfig.disableFirmwareUpdate) {
			return 0;
		}
		return this.verUpdateFlag;
	}

	public void setReleaseNote(String note) {
		this.releaseNote = note;
	}

	public String getReleaseNote() {
		return this.releaseNote;
	}

	public void setDlnaPlayMedium(String medium) {
		String old = this.dlnaPlayMedium;

		try {
			// Re-encodes the string to UTF-8 bytes and decodes them with the platform default
			// charset before comparing.
			String strTemp = new String(medium.getBytes("UTF-8"));
			medium = strTemp;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		DeviceItem currDev = WAApplication.instance.selectedDevice;

		if (!old.equals(medium)) {
			this.dlnaPlayMedium = medium;
			updateUI("tracksource update ");

			// Menu state is touched only for the selected device; setValueIfNotSkipped pairs with
			// the setValueSkipNext call made by the local setter.
			if (currDev != null && getDeviceUUID().length() != 0
					&& getDeviceUUID().equals(currDev.uuid)) {
				int source = CapabilityUtil.sourceIdFromName(medium);
				MenuSlideManager.getInstance().getPlayMediumState().setValueIfNotSkipped(source);
				MenuSlideManager.getInstance().refreshServices();

				MenuSlideManager.getInstance().notifyLocMusicBars();
			}

		} else {
			// Unchanged medium: the menu is still re-synced if its current source id differs from
			// this medium's, then services and local-music bars refresh.
			if (isSelectedUUID()) {
				int source = CapabilityUtil.sourceIdFromName(medium);
				if (source != MenuSlideManager.getInstance()
						.getPlayMediumState().getValue()) {
					MenuSlideManager.getInstance().getPlayMediumState()
							.setValueIfNotSkipped(source);
					MenuSlideManager.getInstance().refreshServices();

					MenuSlideManager.getInstance().notifyLocMusicBars();
				}
			}
		}
	}

	private AtomicInteger atomicPlayMedium = new AtomicInteger();

	/**
	 * Sets the medium without a change check or gate and uses setValueSkipNext, while the remote
	 * path above uses setValueIfNotSkipped.
	 */
	public void setDlnaPlayMediumByLocal(String medium) {

		atomicPlayMedium.set(1);

		this.dlnaPlayMedium = medium;

		int source = CapabilityUtil.sourceIdFromName(medium);
		MenuSlideManager.getInstance().getPlayMediumState().setValueSkipNext(source);
		updateUI("tracksource update ");

	}

	/**
	 * Ungated; used by slave reconciliation to copy the channel reported by the master.
	 */
	public void setDlnaChannel(int channel) {

		if (this.dlnaChannel != channel) {
			this.dlnaChannel = channel;
			updateUI("channel update ");

			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = this.getDeviceUUID();
			updateDragUI("Action_Update_DragUI_Channel", msg);
		}

	}

	public void setDlnaTrackSource(String source) {
		String old = this.dlnaTrackSource;
		// albumInfo's sourceType is overwritten on every call, while the UI is notified only when
		// the source actually changes.
		this.albumInfo.sourceType = source;
		if (!old.equals(source)) {
			this.dlnaTrackSource = source;
			updateUI("tracksource update ");
		}

	}

	public void setDlnaAlbumArtURI(String albumURI) {
		if (!this.dlnaAlbumArtURI.equals(albumURI)) {
			this.dlnaAlbumArtURI = albumURI;
		}

	}

	boolean isSelectedUUID() {
		DeviceItem currDev = WAApplication.instance.selectedDevice;
		if (currDev != null && getDeviceUUID().length() != 0
				&& getDeviceUUID().equals(currDev.uuid))
			return true;
		else
			return false;

	}

	/**
	 * Only the selected device updates the album observable and broadcasts. The action must match
	 * exactly, trailing spaces included: "play status update" has none, the others do. Unmatched
	 * actions such as "mute update " or "tracksource update " fall through to updateAll.
	 */
	private void updateUI(String action) {
		if (isSelectedUUID()) {
			if (action.equals("play status update")) {
				AlbumInfoObservable.getInstance().updatePlayStatus("");
			} else if (action.equals("tick time update ")) {
				AlbumInfoObservable.getInstance().updateSeekTime("");
			} else if (action.equals("volume update ")) {
				AlbumInfoObservable.getInstance().updateVolume("");
			} else if (action.equals("play mode update ")) {
				AlbumInfoObservable.getInstance().updatePlayMode("");
			} else if (action.equals("album info update ")) {
				AlbumInfoObservable.getInstance().updateAlbumInfo("");
			} else if (action.equals("channel update ")) {
				AlbumInfoObservable.getInstance().updateChannel("");
			}

			else {
				AlbumInfoObservable.getInstance().updateAll("");
			}

			// The broadcast carries the raw action string and the device UUID under the extra key
			// "DeviceUUID".
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("DeviceUUID", getDeviceUUID());
			WAApplication.instance.sendBroadcast(intent);
		}

	}

	public void updateDragUI(String action, MessageDataItem msg) {
		if (getDeviceUUID().length() != 0) {
			// Only volume, channel and firmware have dedicated notifications; battery, album, play
			// status, version and any other action go to notifyDeviceUpdate.
			if (action.equals("Action_Update_DragUI_Volume")) {
				RightFragObservable.getInstance().notifyVolume(msg);
			} else if (action
					.equals("Action_Update_DragUI_Channel")) {
				RightFragObservable.getInstance().notifyChannel(msg);
			} else if (action
					.equals("Update_Firmware_Fabriq")) {
				RightFragObservable.getInstance().notifyFirmwareUpdate(msg);
			}

			else {
				RightFragObservable.getInstance().notifyDeviceUpdate(msg);
			}

		}
	}

	private void updateMaskDragUI() {
		if (getDeviceUUID().length() != 0) {
			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = this.getDeviceUUID();

			RightFragObservable.getInstance().notifyGroupChanged(msg);
		}
	}

	/**
	 * A slave update also refreshes that slave's cover.
	 */
	private void updateSlaveDragUI(String strDevUUID) {
		if (strDevUUID != null && strDevUUID.length() != 0) {
			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = strDevUUID;
			RightFragObservable.getInstance().notifyDeviceUpdate(msg);

			// 更新封面图
			updateDragUICover(strDevUUID);
		}
	}

	private void updateDragUICover(String strDevUUID) {
		if (strDevUUID != null && strDevUUID.length() != 0) {
			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = strDevUUID;
			RightFragObservable.getInstance().notifyCover(msg);
		}
	}

	private void RemoveSlaveDragUI(String strDevUUID) {
		if (strDevUUID != null && strDevUUID.length() != 0) {
			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = strDevUUID;
			RightFragObservable.getInstance().notifySlaveRemoved(msg);
		}
	}

	/**
	 * Adding a slave is announced as a group change.
	 */
	private void AddSlaveDragUI(String strDevUUID) {
		if (strDevUUID != null && strDevUUID.length() != 0) {
			MessageDataItem msg = new MessageDataItem();
			msg.strDevUUID = strDevUUID;
			RightFragObservable.getInstance().notifyGroupChanged(msg);
		}
	}

	// /////// for spotify
	public boolean isSpotifyPlay() {

		// Case and surrounding spaces are ignored, so " spotify " matches.
		if (dlnaPlayMedium != null
				&& dlnaPlayMedium.trim().toUpperCase().equals("SPOTIFY"))
			return true;
		else
			return false;
	}

	// /////// for TuneIn
	public boolean isTuneInPlay() {

		if (dlnaPlayMedium != null
				&& dlnaPlayMedium.trim().toUpperCase().equals("NEWTUNEIN"))
			return true;
		else
			return false;
	}

	/**
	 * Any of the three Alexa-family media matches; the metadata parser branch also requires
	 * AppConfig.supportAlexa.
	 */
	public boolean isAlexaOrPandora() {
		if (dlnaPlayMedium != null) {
			if (dlnaPlayMedium.trim().toUpperCase().equals("ALEXA") ||
					dlnaPlayMedium.trim().toUpperCase().equals("ALEXA_PANDORA") ||
					dlnaPlayMedium.trim().toUpperCase().equals("ALEXA_AUDIBLE"))
				return true;
		}

		return false;
	}

	public boolean isAlexaPandora() {
		if (dlnaPlayMedium != null
				&& dlnaPlayMedium.trim().toUpperCase().equals("ALEXA_PANDORA"))
			return true;
		else
			return false;
	}

	public boolean isStatusPlayingOrPaused() {
		if (dlnaPlayStatus != null
				&& (dlnaPlayStatus.equals("PLAYING") || dlnaPlayStatus
						.equals("PAUSED_PLAYBACK"))) {
			return true;
		}
		return false;
	}

	private void addHistory(AlbumInfo albumInfo) {
		// Only entries with a non-blank play URI are considered for history.
		if (albumInfo != null && albumInfo.playUri.trim().length() > 0) {
			String sourceTye = albumInfo.getSourceType();
			// The non-short-circuit | evaluates all three source checks; a source must match one
			// of them, and iHeartRadio is excluded afterwards.
			boolean isOK = (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocalExact(sourceTye)
					| org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTianTianDongTing(sourceTye)
					| org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isXimalaya(sourceTye));

			if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(sourceTye))
				isOK = false;

			// At 100 stored albums the current one is removed, even when this album is not then
			// added.
			if (AlbumRepository.getAlbumCount() >= 100)
				AlbumRepository.removeAlbum(AlbumRepository.getCurrentAlbum());
			if (isOK == true)
				AlbumRepository.addAlbum(albumInfo);

		}
	}

	public boolean isNewIHeartRadio() {

		// Requires both the exact source "iHeartRadio" and the matching album subclass.
		if (albumInfo != null && getDlnaTrackSource() != null
				&& getDlnaTrackSource().equals("iHeartRadio")
				&& albumInfo instanceof IHeartRadioAlbumInfo)
			return true;
		else
			return false;
	}

	public boolean isIHeartRadioLive() {

		if (albumInfo != null) {
			// isNewIHeartRadio runs first, so the cast runs only when albumInfo is that subclass;
			// stationType is compared upper-cased against "LIVE".
			return isNewIHeartRadio()
					&& ((IHeartRadioAlbumInfo) albumInfo).stationType
							.toUpperCase().equals("LIVE");
		}

		return false;
	}

	public boolean isIHeartRadioCustom() {
		// Same check as the live variant, against "CUSTOM".
		if (albumInfo != null) {
			return isNewIHeartRadio()
					&& ((IHeartRadioAlbumInfo) albumInfo).stationType
							.toUpperCase().equals("CUSTOM");
		}

		return false;
	}

	private void getFWReleaseNote(final DeviceItem item)
	{
		if (item != null) {
			String note = this.getReleaseNote();
			// A cached note lets the notification go out at once without fetching.
			if (!note.isEmpty()) {
				this.notifyVerUpdateFlag();
			}
			else {
				// Only projects with this prefix fetch a note over HTTP; the body is stored on the
				// passed item's devInfoExt, and success and failure both end by notifying, so the
				// version UI updates either way.
				if (item.project.startsWith("CAW-12150")) {
					String temp = "http://firmware.example/wifi_audio_image/YOUR_IMAGE_KEY/CAW-12150_us.txt";
					HttpClient2.getInstance().get(temp, new EmptyResultCallback() {
						@Override
						public void onSuccess(Object result) {
							if (result == null) {
								onFailure(new Exception("err"));
							}
							else {
								HttpResponse response = (HttpResponse)result;
								if (response != null) {
									String note = response.body;
									item.devInfoExt.setReleaseNote(note);

									DeviceInfoExt.this.notifyVerUpdateFlag();
								}
								else {
									onFailure(new Exception("err"));
								}
							}
						}

						@Override
						public void onFailure(Exception error) {
							DeviceInfoExt.this.notifyVerUpdateFlag();
						}
					});
				}
				else {
					this.notifyVerUpdateFlag();
				}
			}
		}
	}
}
