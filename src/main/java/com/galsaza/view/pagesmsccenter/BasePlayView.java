/*
 * Base fragment for the playback pages, with helpers that read the device selected in
 * WAApplication. Cover bitmaps and the device UUID are static fields, so all subclass instances
 * share them. updateBitmap and publishCover store a bitmap first and then notify
 * AlbumInfoObservable, so observers can read the new static value. hasPlaybackSupport and the
 * Spotify checks return false whenever no device or no device info is selected.
 */
package com.galsaza.view.pagesmsccenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;

public class BasePlayView extends Fragment {

	/**
	 * Static, so it holds the class name of whichever subclass instance ran onCreate most
	 * recently.
	 */
	protected static String className = "";
	protected String placeholderImage = "unkown_image";
	/**
	 * Static cover images are shared by every BasePlayView subclass; a write from one page is seen
	 * by all others.
	 */
	public static Bitmap coverBitmap = null;
	public static Bitmap lastBitmap = null;
	public static BitmapDrawable lastDrawable = null;
	protected boolean active = false;

	protected static String deviceUuid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		className = getClass().getName();
	}

	protected void updateBitmap(Bitmap bm) {
		lastBitmap = bm;
		// Keeps lastDrawable in step with lastBitmap; a null bitmap clears both.
		lastDrawable = (bm == null) ? null : new BitmapDrawable(bm);
		AlbumInfoObservable.getInstance().updateCoverCommonBlurBg(
				new Object[] { bm });
	}

	protected void publishCover(Bitmap bm) {
		coverBitmap = bm;
		// The notification carries null, so observers must read the new cover from the static
		// coverBitmap.
		AlbumInfoObservable.getInstance().updateCover(null);
	}

	/**
	 * True if either wide feature 1 or 2 is present or the device reports a non-empty usb value;
	 * false when there is no device or no status.
	 */
	protected boolean hasPlaybackSupport() {
		DeviceItem device = getCurrentDevice();
		boolean ret = false;
		if (device != null && device.devStatus != null) {
			int streams = device.devStatus.streams;
			int plm_support = device.devStatus.plm_support;
			int capability = device.devStatus.capability;

			Capability cap2 = new Capability(capability, plm_support, streams);
			ret |= CapabilityUtil.hasWideFeature(cap2, 1);
			ret |= CapabilityUtil.hasWideFeature(cap2, 2);
			ret |= !TextUtils.isEmpty(device.devStatus.usb);
		}
		return ret;
	}

	protected boolean isCurrentDevice(DeviceInfoExt device) {
		return isDeviceUuid(device.getDeviceUUID());
	}

	protected boolean isDeviceUuid(String uuid) {
		// String.equals returns false for a null argument, so a null uuid never matches.
		return deviceUuid.equals(uuid);
	}

	protected void setDeviceUuid(String uuid) {
		deviceUuid = uuid;
	}

	protected DeviceItem getCurrentDevice() {
		DeviceItem device = WAApplication.instance.selectedDevice;
		return device;
	}

	protected DeviceInfoExt getDeviceInfo() {
		DeviceItem device = WAApplication.instance.selectedDevice;
		return device == null ? null : device.devInfoExt;
	}

	/**
	 * Matching trims and upper-cases the medium, so " spotify " counts as Spotify.
	 */
	protected boolean isSpotify() {
		boolean ret = false;
		DeviceInfoExt deviceExt = getDeviceInfo();
		if (deviceExt != null) {
			String mediumStr = deviceExt.getDlnaPlayMedium();
			if (!TextUtils.isEmpty(mediumStr)
					&& mediumStr.trim().toUpperCase().equals("SPOTIFY")) {
				ret = true;
			}
		}

		return ret;
	}

	protected boolean isSpotifyShow() {
		boolean ret = false;
		DeviceInfoExt deviceExt = getDeviceInfo();
		if (deviceExt != null) {
			String mediumStr = deviceExt.getDlnaPlayMedium();
			String sourceStr = deviceExt.getDlnaTrackSource();
			// Also requires the track source to start with "spotify:show", ignoring case.
			if (!TextUtils.isEmpty(mediumStr)
					&& mediumStr.trim().toUpperCase().equals("SPOTIFY")
					&& sourceStr.trim().toUpperCase()
							.startsWith("spotify:show".toUpperCase())) {
				ret = true;
			}
		}

		return ret;
	}
}
